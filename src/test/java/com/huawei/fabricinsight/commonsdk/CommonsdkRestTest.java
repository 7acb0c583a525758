/*
 * Drives the SDK's REST, permission, action, audit and HTTPS client code against two loopback
 * servers started once for the class. The plain gateway answers the relative URLs that BER_IP and
 * BER_PORT point at. Those properties are saved before being overridden and restored at the end.
 * The HTTPS server signs clients in and serves /x, and its certificate is handed out by the
 * gateway's cert route. Shared static state (issued tokens, a sign-in counter, a one-shot expiry
 * flag) is written by the server threads and read by the tests. Audit checks count the lines of
 * the app's audit.log before and after each action.
 */
package com.huawei.fabricinsight.commonsdk;

import static com.huawei.fabricinsight.commonsdk.CommonsdkTestSupport.body;
import static com.huawei.fabricinsight.commonsdk.CommonsdkTestSupport.reply;
import static com.huawei.fabricinsight.commonsdk.CommonsdkTestSupport.request;
import static com.huawei.fabricinsight.commonsdk.CommonsdkTestSupport.token;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.as.util.Pair;
import com.huawei.bsp.biz.audit.ann.AuditResult;
import com.huawei.bsp.biz.audit.ann.LogSeverity;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.fabricinsight.commonsdk.auth.model.ResourceType;
import com.huawei.fabricinsight.commonsdk.extendutil.FIJOJsonRestUtil;
import com.huawei.fabricinsight.commonsdk.openapi.Request;
import com.huawei.fabricinsight.commonsdk.openapi.RestClient;
import com.huawei.fabricinsight.commonsdk.openapi.RestMethod;
import com.huawei.fabricinsight.commonsdk.openapi.impl.BaseRestClient;
import com.huawei.fabricinsight.commonsdk.openapi.impl.DefaultACRestClient;
import com.huawei.fabricinsight.commonsdk.openapi.impl.DefaultFSRestClient;
import com.huawei.fabricinsight.commonsdk.openapi.impl.DefaultRequestBuilder;
import com.huawei.fabricinsight.commonsdk.openapi.impl.DefaultRestClient;
import com.huawei.fabricinsight.commonsdk.openapi.impl.HttpOperator;
import com.huawei.fabricinsight.commonsdk.openapi.impl.OMSException;
import com.huawei.fabricinsight.commonsdk.openapi.model.FSSystemInfo;
import com.huawei.fabricinsight.commonsdk.openapi.model.SystemInfo;
import com.huawei.fabricinsight.commonsdk.rest.BasicRestAction;
import com.huawei.fabricinsight.commonsdk.util.AuthUtil;
import com.huawei.fabricinsight.commonsdk.util.CipherUtil;
import com.huawei.fabricinsight.commonsdk.util.OperationLogUtil;
import com.huawei.fabricinsight.commonsdk.util.RestUtil;
import com.huawei.fabricinsight.commonsdk.util.SecurityLogUtil;
import com.huawei.fabricinsight.commonsdk.util.SystemLogUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * REST, auth, action, audit and HTTPS-client jobs against loopback servers: a plain HTTP gateway
 * (BER_IP/BER_PORT) and an HTTPS outside system.
 */
class CommonsdkRestTest {
    /**
     * A well-formed subnet id for which the gateway answers with a path ending in site-1, the site
     * the token's group maps to.
     */
    private static final String SUBNET = "11111111-2222-3333-4444-555555555555";

    /**
     * A subnet id that makes the instance lookup answer "{}", with no pathList.
     */
    private static final String SUBNET_NO_PATH = "99999999-2222-3333-4444-555555555555";

    /**
     * User token carrying the claims the checks read: the user name expected as the audit userId,
     * role 1, group g1 and domain d1.
     */
    private static final String TOKEN = token("{\"userID\":\"u1\",\"userName\":\"alice\",\"roleIds\":[1],"
        + "\"resourceGroups\":[\"g1\"],\"domainID\":\"d1\",\"projectId\":\"p1\"}");

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @TempDir
    static Path tmp;

    private static HttpServer gateway;

    private static HttpsServer outside;

    private static String certContent;

    /**
     * Tokens currently accepted by /x; synchronized because the server's handler threads add and
     * clear them.
     */
    private static final Set<String> VALID_TOKENS = Collections.synchronizedSet(new HashSet<>());

    /**
     * Counts sign-ins across all three sign-in routes and numbers the issued tokens.
     */
    private static final AtomicInteger TOKEN_CALLS = new AtomicInteger();

    /**
     * When set, the next /x request clears every valid token; it is volatile because the test
     * thread sets it and a server thread reads it.
     */
    private static volatile boolean expireNext;

    /**
     * Prior BER_IP and BER_PORT values, where null means the property was unset.
     */
    private static final Map<String, String> SAVED = new HashMap<>();

    @BeforeAll
    static void start() throws Exception {
        Map<String, HttpHandler> gw = new LinkedHashMap<>();
        // Echoes the request body back unchanged, which lets a test see exactly what a client
        // sent.
        gw.put("/echo", ex -> reply(ex, 200, body(ex)));
        gw.put("/fail", ex -> reply(ex, 500, "{}"));
        // Grants only when the path ends in "/op1/1", that is operation op1 for role 1; every
        // other role or operation gets "false".
        gw.put("/rest/plat/priv/v1/operations/auth/global/",
            ex -> reply(ex, 200, String.valueOf(ex.getRequestURI().getPath().endsWith("/op1/1"))));
        // Maps group g1 to site-1, the site the instance lookup below reports.
        gw.put("/rest/resource/v1/groups/subnet/query-resid", ex -> reply(ex, 200, "{\"g1\":\"site-1\"}"));
        // Returns an empty object for SUBNET_NO_PATH and otherwise a region-to-site path ending in
        // site-1.
        gw.put("/rest/resource/v3/instances/objects", ex -> reply(ex, 200,
            ex.getRequestURI().getQuery().contains(SUBNET_NO_PATH) ? "{}"
                : "{\"pathList\":[[{\"class_Name\":\"EnterpriseRegion\",\"resId\":\"r\"},"
                    + "{\"class_Name\":\"EnterpriseSite\",\"resId\":\"site-1\"}]]}"));
        // Reads certContent on every call, so it can serve the certificate that startOutsideSystem
        // creates after this route is registered.
        gw.put("/rest/snbcertmgmt/v2/plain-certs",
            ex -> reply(ex, 200, "{\"data\":[{\"certs\":[{\"content\":\"" + certContent + "\"}]}]}"));
        gateway = CommonsdkTestSupport.server(gw);
        // Saves the old values first so that stop can put them back.
        for (String key : new String[] {"BER_IP", "BER_PORT"}) {
            SAVED.put(key, System.getProperty(key));
        }
        System.setProperty("BER_IP", "127.0.0.1");
        // The gateway binds an ephemeral port, so its actual port is published only after it
        // starts.
        System.setProperty("BER_PORT", String.valueOf(gateway.getAddress().getPort()));
        startOutsideSystem();
    }

    @AfterAll
    static void stop() {
        gateway.stop(0);
        outside.stop(0);
        // Restores each property, clearing it if it was unset before the class ran, so other test
        // classes see the original environment.
        SAVED.forEach((k, v) -> {
            if (v == null) {
                System.clearProperty(k);
            } else {
                System.setProperty(k, v);
            }
        });
    }

    /** Relative URLs go to the gateway; a non-2xx answer gives null. */
    @Test
    void restUtilAndTypedJsonCalls() {
        // The relative path goes to the gateway's echo route, and Jackson reads the echoed number
        // back as the Integer 1.
        Map<?, ?> echoed = FIJOJsonRestUtil.post("/echo", Collections.singletonMap("a", 1), Map.class);
        assertEquals(1, echoed.get("a"));
        RestfulParametes params = new RestfulParametes();
        params.setRawData("{\"b\":2}");
        assertEquals("{\"b\":2}", RestUtil.post(params, "/echo").getResponseContent());
        // A 500 from the gateway is turned into null by both helpers instead of an exception.
        assertNull(RestUtil.get(new RestfulParametes(), "/fail"));
        assertNull(FIJOJsonRestUtil.post("/fail", Collections.singletonMap("a", 1), Map.class));
    }

    /** Operation rights through the privilege service, resource rights through groups and sites. */
    @Test
    void permissionAndResourceChecks() {
        assertTrue(AuthUtil.checkPermmition(user("1"), "op1"));
        assertFalse(AuthUtil.checkPermmition(user("2"), "op1"));
        // An operation name containing "/.." must be denied.
        assertFalse(AuthUtil.checkPermmition(user("1"), "op1/.."));
        // A request with only the lower-case token header, and no roles header, is still expected
        // to be granted op1.
        assertTrue(AuthUtil.checkPermmition(request(Collections.singletonMap("x-user-token", TOKEN)), "op1"));
        assertTrue(AuthUtil.checkResource(user("1"), ResourceType.SUBNET.init(SUBNET)));
        // A subnet id that is not UUID-shaped is denied.
        assertFalse(AuthUtil.checkResource(user("1"), ResourceType.SUBNET.init("not-a-uuid")));
        // Roles alone, without a token, are not enough for a resource check.
        assertFalse(AuthUtil.checkResource(request(Collections.singletonMap("x-user-roles", "1"))));
    }

    /** A site lookup reply without pathList denies instead of failing. */
    @Test
    void siteReplyWithoutPathListDenies() {
        assertFalse(AuthUtil.checkResource(user("1"), ResourceType.SUBNET.init(SUBNET_NO_PATH)));
    }

    /** An action runs when allowed (result HTML-escaped), is refused with 403 and an audit entry. */
    @Test
    void restActionTemplate() throws Exception {
        SampleAction action = new SampleAction();
        // Role 1 is granted op1, and the result comes back HTML-escaped, including the slash as
        // "&#x2f;".
        assertEquals("&lt;b&gt;x&lt;&#x2f;b&gt;", action.execute(new HttpContext(user("1")), "x").get("name"));

        // The refusal's audit entry is appended, so it will sit at index before.
        int before = auditLines().size();
        Map<String, Object> refused = action.execute(new HttpContext(user("2")), "x");
        // A refusal comes back as a map with status 500 and the 403 as its error code.
        assertEquals(500, refused.get("status_code"));
        assertEquals(403, refused.get("error_code"));
        JsonNode entry = auditLines().get(before);
        assertEquals("OperationLog", entry.get("logType").asText());
        assertEquals("Sample operation", entry.get("operation").asText());
        assertEquals("FAILURE", entry.get("result").asText());
        assertEquals("alice", entry.get("userId").asText());
        assertEquals("Authentication failed.", entry.get("detail").asText());

        // With no parameter, validateParams fails and the action returns error code 6 and the
        // localized invalid-parameter text.
        Map<String, Object> badParams = action.execute(new HttpContext(user("1")));
        assertEquals(6, badParams.get("error_code"));
        assertEquals("Invalid parameter.", badParams.get("error_msg"));
    }

    /** Operation (split at 1024 chars), security and system audit entries. */
    @Test
    void auditLogs() throws Exception {
        int before = auditLines().size();
        StringBuilder extra = new StringBuilder();
        // 2500 characters split at 1024 give three entries of 1024, 1024 and 452 characters.
        for (int i = 0; i < 2500; i++) {
            extra.append('x');
        }
        OperationLogUtil.addBatchOperationLog(OperationLogUtil.createOperationLog("Op", "Src", "", "Delete",
            AuditResult.SUCCESSFUL), extra.toString(), user("1"));
        SecurityLogUtil.addSecurityLog(new HttpContext(user("1")), "sample.title", "sample.title", AuditResult.FAILURE,
            "authenticationfail");
        SystemLogUtil.addSystemLog(new SystemLogUtil.LogParams("done", "Clean", "Job", LogSeverity.MINOR,
            AuditResult.PARTIAL_SUCCESS));

        // The five new lines are the three operation chunks, then the security entry, then the
        // system entry.
        List<JsonNode> lines = auditLines().subList(before, before + 5);
        int total = 0;
        for (JsonNode op : lines.subList(0, 3)) {
            assertEquals("OperationLog", op.get("logType").asText());
            assertTrue(op.get("detail").asText().startsWith("[Delete]"));
            assertEquals("Src", op.get("targetObj").asText());
            assertEquals("d1", op.get("domainId").asText());
            // Each chunk repeats the "[Delete]" prefix, so the prefix is subtracted before the
            // lengths are added up.
            total += op.get("detail").asText().length() - "[Delete]".length();
        }
        assertEquals(2500, total);
        JsonNode sec = lines.get(3);
        assertEquals("SecurityLog", sec.get("logType").asText());
        // The key sample.title is resolved to the app text, with the second language filled in
        // next to it.
        assertEquals("Title", sec.get("operation").asText());
        assertEquals("标题", sec.get("operationSecond").asText());
        assertEquals("鉴权失败。", sec.get("detailSecond").asText());
        assertEquals("SystemLog", lines.get(4).get("logType").asText());
        assertEquals("PARTIAL_SUCCESS", lines.get(4).get("result").asText());
    }

    /** An operation entry with no detail and no extra info is still written. */
    @Test
    void operationLogWithoutDetail() throws Exception {
        int before = auditLines().size();
        // A null detail must still produce a line, with an empty detail field.
        OperationLogUtil.addOperationLog(OperationLogUtil.createOperationLog("Op", "Src", "", null,
            AuditResult.SUCCESSFUL), user("1"));
        List<JsonNode> lines = auditLines();
        assertEquals(before + 1, lines.size());
        assertEquals("", lines.get(before).get("detail").asText());
    }

    /** The three HTTPS clients trust the cert service's certificate, sign in, and sign in again after a 401. */
    @Test
    void httpsClientsRefreshTokenAfter401() throws Exception {
        int port = outside.getAddress().getPort();
        SystemInfo info = new SystemInfo();
        info.setIp("127.0.0.1");
        info.setPort(port);
        info.setUsername("admin");
        info.setPassword(CipherUtil.encrypt("pw".toCharArray()));
        info.setServiceId("svc");
        // The JSON round trip copies the shared connection fields into an FSSystemInfo before the
        // FS-only auth fields are added.
        FSSystemInfo fsInfo = MAPPER.readValue(MAPPER.writeValueAsString(info), FSSystemInfo.class);
        fsInfo.setAuthExtension("{\"authIpAddress\":\"127.0.0.1\",\"authDomainName\":\"dom\","
            + "\"authProjectName\":\"prj\",\"authDomainUrl\":\"iam.local\"}");
        fsInfo.setServiceDomainUrl("svc.local");

        // Each client signs in (token n), its first /x call finds all tokens cleared and gets 401,
        // and it signs in again (token n+1) and retries. That makes exactly two sign-ins and a 200
        // for each client.
        for (BaseRestClient client : new BaseRestClient[] {new DefaultRestClient(info), new DefaultACRestClient(info),
            new DefaultFSRestClient(fsInfo)}) {
            TOKEN_CALLS.set(0);
            expireNext = true;
            RestClient rest = client;
            // Builds a GET for /x with the query a=1, which serveX echoes back as "ok a=1".
            var response = rest.visit(HttpOperator.GET.concatRequest(client, "/x", Collections.singletonMap("a", 1), ""));
            assertEquals(200, response.getStatus(), client.getClass().getSimpleName());
            assertEquals("ok a=1", response.getStringContent());
            assertEquals(2, TOKEN_CALLS.get(), client.getClass().getSimpleName());
        }
    }

    /** A request without a body, such as a plain GET, is built without an entity. */
    @Test
    void requestWithoutBodyBuilds() {
        // Port 1 is never contacted; the request is only built.
        Request get = new DefaultRequestBuilder("https://127.0.0.1:1").resource("/x").method(RestMethod.GET).build();
        assertNull(get.getHttpRequest().getEntity());
    }

    /** A trusted certificate that does not name the address called (localhost) is refused. */
    @Test
    void httpsClientRefusesCertificateOfAnotherName() {
        SystemInfo info = new SystemInfo();
        info.setIp("localhost");
        info.setPort(outside.getAddress().getPort());
        info.setUsername("admin");
        info.setPassword(CipherUtil.encrypt("pw".toCharArray()));
        info.setServiceId("svc");
        DefaultRestClient client = new DefaultRestClient(info);
        assertThrows(OMSException.class,
            () -> client.visit(HttpOperator.GET.concatRequest(client, "/x", Collections.singletonMap("a", 1), "")));
    }

    /**
     * Builds a request as a signed-in user with the given roles header and a loopback client
     * address.
     */
    private static javax.servlet.http.HttpServletRequest user(String roles) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-User-Token", TOKEN);
        headers.put("x-user-roles", roles);
        headers.put("x-real-client-addr", "127.0.0.1");
        return request(headers);
    }

    /**
     * Parses each audit.log line as JSON; a missing file counts as zero lines, so the before
     * counts still line up.
     */
    private static List<JsonNode> auditLines() throws Exception {
        Path file = Paths.get(DefaultEnvUtil.getAppRoot(), "var", "log", "audit", "audit.log");
        List<JsonNode> lines = new ArrayList<>();
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                lines.add(MAPPER.readTree(line));
            }
        }
        return lines;
    }

    private static void startOutsideSystem() throws Exception {
        Path store = tmp.resolve("outside.p12");
        // Creates a self-signed RSA key whose subject and SAN are the loopback IP, which is what
        // the name check at 472 depends on.
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
            "-genkeypair", "-alias", "outside", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
            "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.toString(),
            "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
        // Fails setup if keytool does not finish within 60 seconds or ends with a non-zero code.
        assertTrue(keytool.waitFor(60, TimeUnit.SECONDS) && keytool.exitValue() == 0, "keytool");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store.toFile())) {
            ks.load(in, "changeit".toCharArray());
        }
        // The certificate's DER bytes in Base64 are what the gateway's cert route hands out for
        // clients to trust.
        certContent = Base64.getEncoder().encodeToString(ks.getCertificate("outside").getEncoded());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // The server only presents its own key, so it needs no trust managers.
        ssl.init(kmf.getKeyManagers(), null, null);

        outside = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        outside.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // This sign-in route accepts only a PUT whose body carries the decrypted password "pw",
        // and returns the token in the body.
        outside.createContext("/rest/plat/smapp/v1/oauth/token", ex -> {
            boolean ok = "PUT".equals(ex.getRequestMethod()) && body(ex).contains("\"value\":\"pw\"");
            reply(ex, ok ? 200 : 400, ok ? "{\"accessSession\":\"" + issue() + "\"}" : "{}");
        });
        // Issues the token inside a data object with errcode "0" when the body carries the
        // password.
        outside.createContext("/controller/v2/tokens", ex -> {
            boolean ok = body(ex).contains("\"password\":\"pw\"");
            reply(ex, ok ? 200 : 400, ok ? "{\"errcode\":\"0\",\"data\":{\"token_id\":\"" + issue() + "\"}}" : "{}");
        });
        // Returns the token in the X-Subject-Token header with a 201, and a 401 when the password
        // is missing.
        outside.createContext("/identity/v3/auth/tokens", ex -> {
            boolean ok = body(ex).contains("\"password\":\"pw\"");
            if (ok) {
                ex.getResponseHeaders().add("X-Subject-Token", issue());
            }
            reply(ex, ok ? 201 : 401, "{}");
        });
        outside.createContext("/x", CommonsdkRestTest::serveX);
        outside.start();
    }

    private static String issue() {
        // Token names follow the sign-in count, e.g. the second sign-in of a round yields "tok-2".
        String token = "tok-" + TOKEN_CALLS.incrementAndGet();
        VALID_TOKENS.add(token);
        return token;
    }

    private static void serveX(HttpExchange ex) throws java.io.IOException {
        // Clients send the token under one of two header names, so both are tried.
        String token = ex.getRequestHeaders().getFirst("X-ACCESS-TOKEN");
        if (token == null) {
            token = ex.getRequestHeaders().getFirst("X-Auth-Token");
        }
        // The flag is one-shot: only the first request after it is set loses its token, and the
        // retry then succeeds.
        if (expireNext) {
            expireNext = false;
            VALID_TOKENS.clear();
        }
        boolean ok = token != null && VALID_TOKENS.contains(token);
        // Echoes the query string so a test can check that the parameters arrived.
        reply(ex, ok ? 200 : 401, ok ? "ok " + ex.getRequestURI().getQuery() : "{}");
    }

    /** A REST action as a service writes one. */
    static class SampleAction extends BasicRestAction<Map<String, Object>> {
        @Override
        protected String[] getPermmitionType() {
            // The action needs op1, which the gateway grants only to role 1.
            return new String[] {"op1"};
        }

        @Override
        protected String getLogSource() {
            return "Sample source";
        }

        @Override
        protected String getLogOperation() {
            return "Sample operation";
        }

        @Override
        protected boolean hasBeenEncoded() {
            // Returning false here goes with the HTML-escaped result the test expects.
            return false;
        }

        @Override
        protected Pair<Boolean, String> validateParams(Object... param) {
            // Valid only with exactly one parameter, so the call without one fails validation.
            return new Pair<>(param.length == 1, null);
        }

        @Override
        protected Map<String, Object> result2T(Map<String, Object> result) {
            return result;
        }

        @Override
        protected Pair<Boolean, String> extValidate(HttpContext httpContext) {
            return null;
        }

        @Override
        protected Map<String, Object> doAction(HttpContext httpContext, Object... para) {
            // Wraps the input in tags so that the escaping of the result can be seen.
            return Collections.singletonMap("name", "<b>" + para[0] + "</b>");
        }
    }
}
