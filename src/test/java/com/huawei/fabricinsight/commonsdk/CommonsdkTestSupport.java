/*
 * Supplies fixtures for the commonsdk tests: a dynamic-proxy HttpServletRequest that serves
 * headers from a map, a Base64 form of claim JSON for the token header, and an embedded JDK
 * HttpServer bound to a loopback ephemeral port. Handlers registered through server() can use
 * body() to read a request and reply() to answer with a UTF-8 body of exact length. The returned
 * server is already running and is left for the caller to stop.
 */
package com.huawei.fabricinsight.commonsdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Test helpers: a servlet request carrying headers, a sign-in token and a loopback HTTP server.
 */
final class CommonsdkTestSupport {
    private CommonsdkTestSupport() {
    }

    /** A request that answers getHeader/getHeaderNames from the map (names as given). */
    static HttpServletRequest request(Map<String, String> headers) {
        return (HttpServletRequest) Proxy.newProxyInstance(CommonsdkTestSupport.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getHeader":
                        // Lookup ignores case, so a map key "X-User-Token" answers
                        // getHeader("x-user-token"). If two keys differ only in case, the first in
                        // the map's iteration order wins, and an absent header gives null.
                        return headers.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase((String) args[0]))
                                .map(Map.Entry::getValue).findFirst().orElse(null);
                    case "getHeaderNames":
                        return Collections.enumeration(headers.keySet());
                    default:
                        // Every other method returns null, so a method with a primitive result,
                        // such as getIntHeader, would fail on unboxing; only the two header
                        // methods are usable.
                        return null;
                }
            });
    }

    /** The x-user-token value for these claims. */
    static String token(String claimsJson) {
        // The token is plain Base64 of the UTF-8 bytes, with no signature; "{}" becomes "e30=".
        return Base64.getEncoder().encodeToString(claimsJson.getBytes(StandardCharsets.UTF_8));
    }

    static HttpServer server(Map<String, HttpHandler> handlers) throws IOException {
        // Port 0 lets the system pick a free port, which callers read from getAddress(); a backlog
        // of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each map key becomes a context path, and a request goes to the handler whose path is the
        // longest matching prefix.
        handlers.forEach(server::createContext);
        server.start();
        return server;
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length is sent before any bytes, so exactly that many must follow; an empty body
        // gives 0, which HttpServer treats as a chunked response.
        exchange.sendResponseHeaders(status, bytes.length);
        // Closing the response stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }
}
