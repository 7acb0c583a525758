/*
 * Starts a local JDK HttpServer with four fixed endpoints. It uses them to check RestfulSendUtils
 * sending, both sync and async; RestRspUtils unwrapping and error mapping; and query strings built
 * by RestParamUtils. /items returns a two-element JSON array, /item echoes the request body with
 * status 201, /fail returns a 404 error body with exceptionId and argument arrays, and /broken
 * returns 500 with text that is not JSON. The server and its base URL are static, started once
 * before all tests and stopped after them.
 */
package com.huawei.baize.web.https.bsp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.baize.web.https.bsp.bean.ParamCollectionType;
import com.huawei.baize.web.https.bsp.bean.RequestParametes;
import com.huawei.baize.web.https.bsp.bean.RestfulType;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RestHelpersTest {
    private static HttpServer server;

    private static String base;

    /** A bean with private fields and no setters. */
    static class Item {
        private String name;

        private int size;
    }

    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 lets the OS pick a free port, which base and send read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/items", ex -> reply(ex, 200, "[{\"name\":\"a\",\"size\":1},{\"name\":\"b\",\"size\":2,\"extra\":true}]"));
        server.createContext("/item", ex -> reply(ex, 201,
                new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        server.createContext("/fail", ex -> reply(ex, 404,
                "{\"exceptionId\":\"item.missing\",\"descArgs\":[\"d\"],\"reasonArgs\":[\"r\"]}"));
        server.createContext("/broken", ex -> reply(ex, 500, "not json"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The declared length is the UTF-8 byte count. With HttpServer, a length of 0, as the
        // empty PATCH echo gives, means chunked encoding with no content.
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        // Closing the exchange ends the response.
        ex.close();
    }

    /**
     * Sends a JSON request to the local server by host and port, so url is only a path. body may
     * be null.
     */
    private static RestfulResponse send(RestfulType type, String url, String body) throws ServiceException {
        RestfulParametes params = new RestfulParametes();
        params.putHttpContextHeader("Content-Type", "application/json");
        params.setRawData(body);
        RestfulOptions options = new RestfulOptions();
        options.setHost("127.0.0.1");
        options.setPort(server.getAddress().getPort());
        return RestfulSendUtils.syncSend(params,
                RequestParametes.builder().method(type).url(url).restfulOptions(options).build());
    }

    /** Sync send to a relative URL, async send to an absolute one; an error body becomes a ServiceException. */
    @Test
    void syncAndAsyncSend() throws Exception {
        // POST to /item echoes the body, and getContent binds it to an Item.
        Item item = RestRspUtils.getContent(send(RestfulType.POST, "/item", "{\"name\":\"c\",\"size\":3}"), Item.class);
        assertEquals("c", item.name);
        assertEquals(3, item.size);

        CompletableFuture<RestfulResponse> done = new CompletableFuture<>();
        // The async form takes an absolute URL and no options. The callback completes the future,
        // and handleExcepion routes failures into it.
        RestfulSendUtils.asyncSend(new RestfulParametes(), RequestParametes.builder().method(RestfulType.GET)
                .url(base + "/items").restfulAsyncCallback(new RestfulAsyncCallback() {
                    @Override
                    public void callback(RestfulResponse response) {
                        done.complete(response);
                    }

                    @Override
                    public void handleExcepion(ServiceException e) {
                        done.completeExceptionally(e);
                    }
                }).build());
        assertEquals(2, RestRspUtils.getContentList(done.get(10, TimeUnit.SECONDS), Item.class).size());

        ServiceException e = assertThrows(ServiceException.class,
                () -> RestRspUtils.getContent(send(RestfulType.DELETE, "/fail", null), Item.class, "no item"));
        assertEquals("item.missing", e.getId());
        assertEquals(404, e.getHttpCode());
        assertEquals("no item", e.getMessage());
        assertArrayEquals(new String[] {"d"}, e.getExceptionArgs().getDescArgs());
        assertArrayEquals(new String[] {"r"}, e.getExceptionArgs().getReasonArgs());
        assertNull(e.getExceptionArgs().getAdviceArgs());
    }

    /** An error body that is not JSON still gives a ServiceException with the status and description. */
    @Test
    void unparsableErrorBody() throws Exception {
        RestfulResponse broken = send(RestfulType.PUT, "/broken", "{}");
        // A body that is not JSON gives the fixed id "get Response Content Exception", the
        // response status, and the description as the only desc argument.
        ServiceException e = assertThrows(ServiceException.class, () -> RestRspUtils.getContentList(broken, Item.class, "bad"));
        assertEquals("get Response Content Exception", e.getId());
        assertEquals(500, e.getHttpCode());
        assertArrayEquals(new String[] {"bad"}, e.getExceptionArgs().getDescArgs());
        // The overload without a class also throws for this error response.
        assertThrows(ServiceException.class, () -> RestRspUtils.getContent(broken));
    }

    /** Query strings for each collection format. */
    @Test
    void queryStrings() throws Exception {
        List<Object> ab = Arrays.asList("a", "b");
        // MULTI repeats the name once per value.
        assertEquals("/p?ids=1&ids=2", RestParamUtils.addParameterToPath("/p", ParamCollectionType.MULTI, "ids", Arrays.asList(1, 2)));
        // An existing query string is extended with "&", and SSV joins values with a space,
        // encoded as "+".
        assertEquals("/p?x=1&n=a+b", RestParamUtils.addParameterToPath("/p?x=1", ParamCollectionType.SSV, "n", ab));
        // TSV joins with a tab (%09), PIPES with "|" (%7C), and a null type falls back to a comma
        // (%2C).
        assertEquals("/p?n=a%09b", RestParamUtils.addParameterToPath("/p", ParamCollectionType.TSV, "n", ab));
        assertEquals("/p?n=a%7Cb", RestParamUtils.addParameterToPath("/p", ParamCollectionType.PIPES, "n", ab));
        assertEquals("/p?n=a%2Cb", RestParamUtils.addParameterToPath("/p", null, "n", ab));
        // An empty collection leaves the path unchanged, while a null collection adds the name
        // with an empty value.
        assertEquals("/p", RestParamUtils.addParameterToPath("/p", ParamCollectionType.CSV, "n", Collections.emptyList()));
        assertEquals("/p?n=", RestParamUtils.addParameterToPath("/p", ParamCollectionType.CSV, "n", null));
        // Both name and value are URL-encoded: "&" becomes %26 and a space becomes "+".
        assertEquals("/p?a%26b=c+d", RestParamUtils.addSingleParamToPath("/p", "a&b", "c d"));
    }

    /** Response unwrapping. */
    @Test
    void responseUnwrapping() throws Exception {
        RestfulResponse list = send(RestfulType.GET, "/items", null);
        List<Item> items = RestRspUtils.getContentList(list, Item.class);
        assertEquals("b", items.get(1).name);
        // With a String as the second argument, getContent returns the raw body unchanged. A null
        // class yields null.
        assertEquals(list.getResponseContent(), RestRspUtils.getContent(list, "unused"));
        assertNull(RestRspUtils.getContent(list, (Class<Item>) null));
        // Binding the array body to a single Item fails with the id "convert response failed!".
        ServiceException convert = assertThrows(ServiceException.class, () -> RestRspUtils.getContent(list, Item.class));
        assertEquals("convert response failed!", convert.getId());
        RestfulResponse empty = send(RestfulType.PATCH, "/item", "");
        // The empty echo from /item also fails to bind to an Item.
        assertThrows(ServiceException.class, () -> RestRspUtils.getContent(empty, Item.class));
    }
}
