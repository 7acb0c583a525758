package com.huawei.baize.web.security.uri;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.baize.web.security.hostname.WhitelistHostnameVerifier;
import com.huawei.baize.web.security.ssl.SSLCertification;
import com.huawei.baize.web.security.ssl.params.SSLParams;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManagerFactory;
import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WebSecurityTest {
    /**
     * Store password and key password at once; keytool, the trust store loader and SSLParams must
     * all be given the same value or loading fails.
     */
    private static final String PASSWORD = "changeit";

    /** SecureURIFilter in Jetty answers 400 for a bad URI and passes a good one. */
    @Test
    void secureUriFilterInServletContainer() throws Exception {
        Server server = new Server();
        // No port is set, so Jetty binds a free port when started; the test reads it back through
        // getLocalPort only after start.
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/app");
        // The filter is mapped to every path for REQUEST dispatch only, so it runs on each
        // incoming request before the servlet sees it.
        context.addFilter(new FilterHolder(new SecureURIFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));
        // Any GET that reaches this servlet gets a 200 with body "ok", so a 400 status can only
        // come from the filter refusing the request.
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                resp.getWriter().write("ok");
            }
        }), "/*");
        server.setHandler(context);
        server.start();
        try {
            int port = connector.getLocalPort();
            // A plain file path passes; the next two are refused, one for a path parameter after a
            // semicolon and one for a dot-git segment.
            assertEquals(200, rawGet(port, "/app/files/a.txt"));
            assertEquals(400, rawGet(port, "/app/files/a.txt;jsessionid=1"));
            assertEquals(400, rawGet(port, "/app/files/.git"));
            // a bad escape is refused too (the container may refuse it before the filter)
            assertFalse(SecureURIFilter.validateURI("/app/a%zz"));
        } finally {
            server.stop();
        }
    }

    /**
     * Sends a hand-written HTTP/1.1 request so the path goes out byte for byte with no client-side
     * encoding or rewriting, and returns only the status code.
     */
    private static int rawGet(int port, String path) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            // A 10 second read timeout makes a server that never answers fail the test instead of
            // hanging it.
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            // Connection: close asks the server to end the connection after one response.
            out.write(("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            out.flush();
            // The first 12 bytes of a status line such as "HTTP/1.1 400 Bad Request" are "HTTP/1.1
            // 400", and characters 9 to 11 of that are the code "400".
            String status = new String(socket.getInputStream().readNBytes(12), StandardCharsets.US_ASCII);
            return Integer.parseInt(status.substring(9, 12));
        }
    }

    /** URL normalising. */
    @Test
    void urlNormalising() throws Exception {
        // The default call trims spaces, lowercases scheme and host, drops the default port 80,
        // resolves "./" and "b/../", decodes %7e to "~", removes the slash before the query and
        // drops the fragment.
        assertEquals("http://example.com/a/c/~user?q=1",
                SecureURLUtils.normalizeURL("  HTTP://Example.COM:80/a/./b/../c/%7euser/?q=1#top "));
        // With all three options off the trailing slash and fragment stay, while the host is still
        // lowercased and the non-default port 8443 kept.
        assertEquals("https://example.com:8443/x/?q=1#top",
                SecureURLUtils.normalizeURL("https://EXAMPLE.com:8443/x/?q=1#top", new NormalizeOption(false, false, false)));
        // With all three options on, a scheme-relative URL gets http and its query is dropped.
        assertEquals("http://h/p", SecureURLUtils.normalizeURL("//h/p?x=1", new NormalizeOption(true, true, true)));
        assertEquals("ftp://h/x", SecureURLUtils.normalizeURL("ftp://h/x"));
        // A bad percent escape, a string with no scheme and the empty string each throw
        // URISyntaxException rather than returning a value.
        assertThrows(URISyntaxException.class, () -> SecureURLUtils.normalizeURL("http://h/%zz"));
        assertThrows(URISyntaxException.class, () -> SecureURLUtils.normalizeURL("no-scheme"));
        assertThrows(URISyntaxException.class, () -> SecureURLUtils.normalizeURL(""));
    }

    /** A TLS context from a keytool keystore serves and calls over TLS; the whitelist decides the host. */
    @Test
    void tlsContextAndWhitelistVerifier(@TempDir Path dir) throws Exception {
        Path keystore = dir.resolve("server.p12");
        // Runs keytool from the running JDK to make a self-signed RSA key pair, so the test needs
        // no key files on disk.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=baize-test", "-storetype", "PKCS12", "-keystore", keystore.toString(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
        // Draining the merged output keeps keytool from blocking on a full pipe before it exits.
        keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
        assertEquals(true, keytool.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, keytool.exitValue());

        // The same keystore is loaded as the trust store, so the client trusts exactly the
        // self-signed certificate the server presents.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = java.nio.file.Files.newInputStream(keystore)) {
            trusted.load(in, PASSWORD.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        // One context from SSLCertification is used on both sides: as the server's key source and
        // as the client's trust source.
        SSLContext ctx = new SSLCertification(new SSLParams(keystore, "PKCS12", PASSWORD, tmf.getTrustManagers()[0]))
                .getSslContext();

        // Port 0 lets the OS choose a free port; backlog 0 leaves the queue length to the system
        // default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", ex -> {
            byte[] body = "tls".getBytes(StandardCharsets.UTF_8);
            // The length is fixed to the body size before writing, and closing the exchange ends
            // the response.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            URL url = new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/");
            // the certificate names baize-test, not 127.0.0.1, so the verifier decides
            assertEquals("tls", httpsGet(url, ctx, new WhitelistHostnameVerifier("localhost, 127.0.0.1")));
            assertThrows(IOException.class, () -> httpsGet(url, ctx, new WhitelistHostnameVerifier("localhost,127.0.0.2")));
            // The JDK default context does not trust the self-signed certificate, so the handshake
            // itself fails before the verifier runs.
            assertThrows(SSLHandshakeException.class, () -> httpsGet(url, SSLContext.getDefault(),
                    new WhitelistHostnameVerifier("127.0.0.1")));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Sets the socket factory and verifier on this one connection instead of the JVM-wide
     * defaults, so each call is independent of the others.
     */
    private static String httpsGet(URL url, SSLContext ctx, WhitelistHostnameVerifier verifier) throws IOException {
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        conn.setSSLSocketFactory(ctx.getSocketFactory());
        conn.setHostnameVerifier(verifier);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }
}
