/*
 * Tests the campus RTLS location service end to end against real MariaDB and Redis, using a random
 * tenant, site and map. start saves three system properties and starts a GatewayPeer on a free
 * port, then publishes that port through BER_IP and BER_PORT. It then seeds the rtls_loc rows and
 * Redis privacy and walkable-path data and only then starts a RoaHost that wires the REST beans.
 * Most tests call the ClientLocationService bean directly; one goes over HTTP. Each row's time is
 * a whole number of minutes after T0, so the window that body() builds decides which rows a query
 * sees. stop removes the tenant's rows and keys and restores the properties.
 */
package com.huawei.fabricinsight.campusrtlsproservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.huawei.bsp.roa.host.GatewayPeer;
import com.huawei.bsp.roa.host.RoaHost;
import com.huawei.cloudsop.odaehelper.redis.IJedisOper;
import com.huawei.cloudsop.odaehelper.redis.JedisFactory;
import com.huawei.fabricinsight.campusrtlsproservice.model.ClientLastLocationResp;
import com.huawei.fabricinsight.campusrtlsproservice.model.ClientLocationResp;
import com.huawei.fabricinsight.campusrtlsproservice.model.ClientPathResp;
import com.huawei.fabricinsight.campusrtlsproservice.model.PositionModel;
import com.huawei.fabricinsight.campusrtlsproservice.service.CampusRTLSPROServiceHealth;
import com.huawei.fabricinsight.campusrtlsproservice.service.ClientLocationService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The service through the REST beans as RoaHost wires them, and once over HTTP; the peers are the GatewayPeer
 * stand-in on a free loopback port over MariaDB rows and Redis map data of a tenant of this test alone.
 */
class CampusRtlsServiceTest {
    /**
     * These properties are overwritten in start, saved in OLD first and restored in stop.
     */
    private static final String[] SETTINGS = {"BER_IP", "BER_PORT", "odae.redis.conf.dir"};

    private static final long T0 = 1704067200000L; // 2024-01-01T00:00:00Z

    /**
     * Row times are T0 + minute * MINUTE; for example, minute 20 is T0 + 1,200,000 ms.
     */
    private static final long MINUTE = 60000L;

    /**
     * A random tenant keeps this run's rows and keys apart from any others, and the tenant-scoped
     * delete in stop removes only them.
     */
    private static final String TENANT = UUID.randomUUID().toString().replace("-", "");

    private static final String SITE = UUID.randomUUID().toString();

    /**
     * Used as mapId on every row and as this test's field in the shared walkable-path hash.
     */
    private static final String MAP = UUID.randomUUID().toString();

    private static final String MAC1 = "AA-BB-CC-DD-EE-01";

    private static final String MAC2 = "AA-BB-CC-DD-EE-02";

    private static final String MAC3 = "AA-BB-CC-DD-EE-03";

    /**
     * Holds null for a property that was unset, so stop knows to clear it instead of setting it.
     */
    private static final Map<String, String> OLD = new HashMap<>();

    private static GatewayPeer peer;

    private static RoaHost host;

    private static IJedisOper redis;

    @BeforeAll
    static void start() throws Exception {
        for (String name : SETTINGS) {
            OLD.put(name, System.getProperty(name));
        }
        // Port 0 picks any free port; the real one is read back for BER_PORT.
        peer = GatewayPeer.start(0);
        System.setProperty("BER_IP", "127.0.0.1");
        System.setProperty("BER_PORT", String.valueOf(peer.getPort()));
        System.setProperty("odae.redis.conf.dir", Paths.get("src/main/conf").toAbsolutePath().toString());
        // The conf dir was set just before, so the cluster is looked up in src/main/conf.
        redis = JedisFactory.getJedisInstance("campus_issues_redis");
        // Together with the privacy list below, these keys make the tests expect MAC2 to be
        // missing from client answers.
        redis.set("PrivacyFlag#" + TENANT, "2");
        redis.set("CLIENT_PRIVACY_STA_CACHE#" + TENANT, "[\"" + MAC2 + "\"]");
        // Three segments, (0,0)-(10,0), (10,0)-(10,10) and (10,10)-(20,10), onto which the path
        // query snaps points.
        redis.hset("campus_rtls_walkablepath", MAP, "[[[0,0],[10,0]],[[10,0],[10,10]],[[10,10],[20,10]]]");
        // MAC1 has rows at minutes 10 and 20 (the second with asso 0), MAC2 at 15, and MAC3 at
        // 120, outside the first hour. MAC1's minute-30 row is under another site, so site queries
        // skip it.
        insert(MAC1, 10, 1, 2, SITE, 1);
        insert(MAC1, 20, 3, 4, SITE, 0);
        insert(MAC2, 15, 5, 5, SITE, 1);
        insert(MAC3, 120, 6, 6, SITE, 1);
        insert(MAC1, 30, 7, 7, UUID.randomUUID().toString(), 1);
        // Nine points at minutes 70 to 78 that lie near the walkable segments and outside the
        // first hour.
        int[][] walk = {{1, 1}, {5, 1}, {9, 1}, {11, 3}, {9, 6}, {11, 9}, {13, 11}, {16, 9}, {19, 11}};
        for (int i = 0; i < walk.length; i++) {
            insert("AA-BB-CC-DD-EE-05", 70 + i, walk[i][0], walk[i][1], SITE, 1);
        }
        // The host starts last, so the seeded data already exists when it comes up.
        host = RoaHost.start(RoaHost.SERVICE_PACKAGE, 0);
    }

    @AfterAll
    static void stop() throws Exception {
        // host stays null if start failed before creating it.
        if (host != null) {
            host.close();
        }
        peer.close();
        redis.del("PrivacyFlag#" + TENANT);
        redis.del("CLIENT_PRIVACY_STA_CACHE#" + TENANT);
        // Only this test's map field is removed; other fields of the shared hash stay.
        redis.hdel("campus_rtls_walkablepath", new String[] {MAP});
        redis.close();
        try (Connection conn = connect(); PreparedStatement stmt = conn.prepareStatement(
                "DELETE FROM rtls_loc WHERE tenantId = ?")) {
            stmt.setString(1, TENANT);
            stmt.executeUpdate();
        }
        OLD.forEach((name, value) -> {
            if (value == null) {
                System.clearProperty(name);
            } else {
                System.setProperty(name, value);
            }
        });
    }

    private static Connection connect() throws Exception {
        return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/fabricinsight", "fabric", "fabric");
    }

    private static void insert(String mac, int minute, int x, int y, String site, int asso) throws Exception {
        try (Connection conn = connect(); PreparedStatement stmt = conn.prepareStatement("INSERT INTO rtls_loc "
                + "(tMAC, ts, x, y, mapId, tenantId, siteId, devType, apMAC, probeInfo, asso, ssid, ip) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, 'phone', '00-11-22-33-44-55', 'probe', ?, 'campus', ?)")) {
            stmt.setString(1, mac);
            // The time is stored as the UTC LocalDateTime of T0 plus the minute offset.
            stmt.setObject(2, LocalDateTime.ofInstant(Instant.ofEpochMilli(T0 + minute * MINUTE), ZoneOffset.UTC));
            stmt.setInt(3, x);
            stmt.setInt(4, y);
            stmt.setString(5, MAP);
            stmt.setString(6, TENANT);
            stmt.setString(7, site);
            stmt.setInt(8, asso);
            stmt.setString(9, "10.0.0." + minute);
            stmt.executeUpdate();
        }
    }

    private static String body(long hours, String extra) {
        return body(0, hours, extra);
    }

    /**
     * The window starts at T0 + fromMinute minutes and ends after the given hours; body(1500, 1,
     * …) therefore spans minutes 1500 to 1560. extra is spliced in raw before the closing brace,
     * so it must begin with a comma.
     */
    private static String body(long fromMinute, long hours, String extra) {
        long start = T0 + fromMinute * MINUTE;
        return "{\"tenantId\":\"" + TENANT + "\",\"level\":\"1\",\"id\":\"" + SITE + "\",\"startTime\":" + start
                + ",\"endTime\":" + (start + hours * 60 * MINUTE) + extra + "}";
    }

    /**
     * Polls up to 100 times at 100 ms (about ten seconds), then asserts once more so a condition
     * that never came true fails.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static ClientLocationService service() {
        return host.getContext().getBean(ClientLocationService.class);
    }

    @Test
    void healthAnswersAnEmptyObject() throws Exception {
        // With FAIL_ON_EMPTY_BEANS disabled, a result with no properties serializes to {} instead
        // of throwing.
        Object health = host.getContext().getBean(CampusRTLSPROServiceHealth.class).healthCheck(null);
        assertEquals("{}", new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
                .writeValueAsString(health));
    }

    @Test
    void clientsInRegionAndHourArePagedWithPrivacyListedClientLeftOut() throws Exception {
        // The first hour holds MAC1 (minutes 10 and 20) and MAC2 (minute 15); MAC2 is dropped by
        // the privacy list, and MAC1's newest time is minute 20.
        ClientLocationResp resp = service().queryClients(null, body(1, ",\"currentPage\":\"1\",\"displayLength\":\"5\""));
        assertEquals(200, resp.getResultCode());
        assertEquals(Set.of(MAC1), resp.getData().keySet());
        assertEquals(T0 + 20 * MINUTE, resp.getData().get(MAC1).getTimestamp());
        // page 2 starts after the two clients of the window (MAC1, MAC2)
        assertTrue(service().queryClients(null, body(1, ",\"currentPage\":\"2\",\"displayLength\":\"5\""))
                .getData().isEmpty());

        // a day later, six clients with two rows each, five to a page: whole clients with their newest time
        TreeMap<String, Long> newest = new TreeMap<>();
        // Six MACs ending 10 to 15 each get rows at minutes 1500+i and 1510+i, giving twelve rows
        // in the window; each client's newest time is minute 1510+i.
        for (int i = 0; i < 6; i++) {
            insert("AA-BB-CC-DD-EE-1" + i, 1510 + i, 1, 1, SITE, 1);
            insert("AA-BB-CC-DD-EE-1" + i, 1500 + i, 1, 1, SITE, 1);
            newest.put("AA-BB-CC-DD-EE-1" + i, T0 + (1510 + i) * MINUTE);
        }
        List<Map<String, Long>> pages = new ArrayList<>();
        for (int page = 1; page <= 2; page++) {
            String paging = ",\"currentPage\":\"" + page + "\",\"displayLength\":\"5\"";
            pages.add(service().queryClients(null, body(1500, 1, paging))
                    .getData().values().stream().collect(Collectors.toMap(PositionModel::getClientMac,
                            PositionModel::getTimestamp)));
        }
        // headMap gives the MACs ending 10 to 14 and tailMap the one ending 15, so clients must be
        // paged whole and in ascending MAC order.
        assertEquals(List.of(newest.headMap("AA-BB-CC-DD-EE-15"), newest.tailMap("AA-BB-CC-DD-EE-15")), pages);
    }

    @Test
    void badParameterAnswersParamInvalidInEveryField() throws Exception {
        // This body has no paging fields and spans two hours.
        ClientLocationResp resp = service().queryClients(null, body(2, ""));
        assertEquals(400, resp.getResultCode());
        assertEquals(List.of("Invalid parameter."), List.of(resp.getErrorReson(), resp.getErrorDetail(),
                resp.getErrorDes(), resp.getErrorAdvice()).stream().distinct().collect(Collectors.toList()));
        assertTrue(resp.getData().isEmpty());
        // A MAC written with colons instead of dashes is refused.
        ClientPathResp path = service().queryClientPath(null, body(1, ",\"clientMac\":\"AA:BB:CC:DD:EE:01\""));
        assertEquals(400, path.getResultCode());
        assertEquals("Invalid parameter.", path.getErrorAdvice());
    }

    @Test
    void newestRowPerClientOverADay() throws Exception {
        // Over the day, MAC1, MAC3 and the walker remain; MAC2 is privacy-listed and MAC1's
        // other-site row is skipped, giving a total of 3.
        ClientLastLocationResp resp = service().queryClientLastLocation(null, body(24, ""));
        assertEquals(Set.of(MAC1, MAC3, "AA-BB-CC-DD-EE-05"), resp.getData().keySet());
        assertEquals(3, resp.getTotal());
        PositionModel newest = resp.getData().get(MAC1);
        assertEquals(List.of(T0 + 20 * MINUTE, 3, 4, 0, "10.0.0.20"),
                List.of(newest.getTimestamp(), newest.getX(), newest.getY(), newest.getAsso(), newest.getIp()));
    }

    @Test
    void pathIsSnappedOntoTheWalkableSegments() throws Exception {
        // Level 3 is sent with MAP as the id, so this query is scoped to the map rather than the
        // site.
        ClientPathResp resp = service().queryClientPath(null, "{\"tenantId\":\"" + TENANT + "\",\"level\":\"3\",\"id\":\""
                + MAP + "\",\"startTime\":" + T0 + ",\"endTime\":" + (T0 + 24 * 60 * MINUTE)
                + ",\"clientMac\":\"AA-BB-CC-DD-EE-05\"}");
        assertEquals(200, resp.getResultCode());
        List<String> points = resp.getData().get("AA-BB-CC-DD-EE-05").stream()
                .map(p -> p.getX() + "," + p.getY()).collect(Collectors.toList());
        // For example, (1,1) lands on (1,0) on the first segment and (19,11) lands on (19,10) on
        // the last one.
        assertEquals(List.of("1,0", "10,0", "10,0", "10,10", "10,10", "19,10"), points);
    }

    @Test
    void installMarkerIsSetAtStartAndRemovedAtStop() throws Exception {
        // Deleting the marker first ensures the await sees a value set by this new host rather
        // than one left over.
        redis.del("rtls_pro_install_status");
        RoaHost second = RoaHost.start(RoaHost.SERVICE_PACKAGE, 0);
        try {
            await(() -> redis.get("rtls_pro_install_status") != null);
        } finally {
            // Closing happens in finally so the second host stops even if the await fails; the
            // marker must then be gone.
            second.close();
        }
        assertNull(redis.get("rtls_pro_install_status"));
    }

    @Test
    void fourEndpointsAnswerOverHttp() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        String base = "http://127.0.0.1:" + host.getPort() + "/campusrtlsproservice/v1/";
        HttpResponse<String> health = client.send(HttpRequest.newBuilder(URI.create(base + "healthcheck")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, health.statusCode());
        assertEquals("{}", health.body());
        Map<String, String> answers = new HashMap<>();
        for (String call : List.of("clients", "lastlocation", "path")) {
            // Each call posts a first-hour window that also names MAC1 as clientMac.
            HttpResponse<String> rsp = client.send(HttpRequest.newBuilder(URI.create(base + "clientlocation/" + call))
                    .header("x-user-roles", "1").POST(HttpRequest.BodyPublishers.ofString(
                            body(1, ",\"clientMac\":\"" + MAC1 + "\""))).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, rsp.statusCode());
            JsonNode json = new ObjectMapper().readTree(rsp.body());
            assertEquals(200, json.get("resultCode").asInt());
            // path returns a node even when MAC1 is absent, so toString cannot hit a null.
            answers.put(call, json.get("data").path(MAC1).toString());
        }
        assertTrue(answers.get("clients").contains("\"timestamp\":" + (T0 + 20 * MINUTE)));
        assertTrue(answers.get("lastlocation").contains("\"ip\":\"10.0.0.20\""));
        assertEquals("[]", answers.get("path"));
    }
}
