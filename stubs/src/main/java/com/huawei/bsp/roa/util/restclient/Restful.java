// Stand-in for the platform's REST client: sends HTTP with java.net.http; relative URLs go to RestfulOptions or the BER_IP/BER_PORT gateway.
package com.huawei.bsp.roa.util.restclient;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

public class Restful {
    private static final Duration TIMEOUT = Duration.ofSeconds(30);

    private final HttpClient client = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();

    public RestfulResponse get(String url, RestfulParametes params, RestfulOptions options) throws ServiceException {
        return send("GET", url, params, options);
    }

    public RestfulResponse put(String url, RestfulParametes params, RestfulOptions options) throws ServiceException {
        return send("PUT", url, params, options);
    }

    public RestfulResponse post(String url, RestfulParametes params, RestfulOptions options) throws ServiceException {
        return send("POST", url, params, options);
    }

    public RestfulResponse patch(String url, RestfulParametes params, RestfulOptions options) throws ServiceException {
        return send("PATCH", url, params, options);
    }

    public RestfulResponse delete(String url, RestfulParametes params, RestfulOptions options) throws ServiceException {
        return send("DELETE", url, params, options);
    }

    public void asyncGet(String url, RestfulParametes params, RestfulOptions options, RestfulAsyncCallback callback)
            throws ServiceException {
        sendAsync("GET", url, params, options, callback);
    }

    public void asyncPut(String url, RestfulParametes params, RestfulOptions options, RestfulAsyncCallback callback)
            throws ServiceException {
        sendAsync("PUT", url, params, options, callback);
    }

    public void asyncPost(String url, RestfulParametes params, RestfulOptions options, RestfulAsyncCallback callback)
            throws ServiceException {
        sendAsync("POST", url, params, options, callback);
    }

    public void asyncPatch(String url, RestfulParametes params, RestfulOptions options, RestfulAsyncCallback callback)
            throws ServiceException {
        sendAsync("PATCH", url, params, options, callback);
    }

    public void asyncDelete(String url, RestfulParametes params, RestfulOptions options, RestfulAsyncCallback callback)
            throws ServiceException {
        sendAsync("DELETE", url, params, options, callback);
    }

    private RestfulResponse send(String method, String url, RestfulParametes params, RestfulOptions options)
            throws ServiceException {
        HttpRequest request = buildRequest(method, url, params, options);
        try {
            return toResponse(client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new ServiceException("framwork.remote.SystemError", "send " + method + " " + request.uri() + " failed", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ServiceException("framwork.remote.SystemError", "send " + method + " " + request.uri() + " interrupted", e);
        }
    }

    private void sendAsync(String method, String url, RestfulParametes params, RestfulOptions options,
            RestfulAsyncCallback callback) throws ServiceException {
        HttpRequest request = buildRequest(method, url, params, options);
        client.sendAsync(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).whenComplete((rsp, err) -> {
            if (err != null) {
                callback.handleExcepion(new ServiceException("framwork.remote.SystemError",
                        "send " + method + " " + request.uri() + " failed", err));
            } else {
                callback.callback(toResponse(rsp));
            }
        });
    }

    private static RestfulResponse toResponse(HttpResponse<String> rsp) {
        RestfulResponse response = new RestfulResponse();
        response.setStatus(rsp.statusCode());
        response.setResponseContent(rsp.body());
        return response;
    }

    private static HttpRequest buildRequest(String method, String url, RestfulParametes params, RestfulOptions options)
            throws ServiceException {
        RestfulParametes parametes = params == null ? new RestfulParametes() : params;
        try {
            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(fullUrl(url, parametes, options)))
                    .timeout(TIMEOUT);
            if (parametes.getHeaderMap() != null) {
                parametes.getHeaderMap().forEach(builder::header);
            }
            HttpRequest.BodyPublisher body = parametes.getRawData() == null
                    ? HttpRequest.BodyPublishers.noBody()
                    : HttpRequest.BodyPublishers.ofString(parametes.getRawData(), StandardCharsets.UTF_8);
            return builder.method(method, body).build();
        } catch (IllegalArgumentException e) {
            throw new ServiceException("framwork.remote.SystemError", "bad request " + method + " " + url, e);
        }
    }

    private static String fullUrl(String url, RestfulParametes params, RestfulOptions options) throws ServiceException {
        if (url == null) {
            throw new ServiceException("framwork.remote.SystemError", "no url");
        }
        StringBuilder sb = new StringBuilder();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            String host = options == null ? null : options.getHost();
            int port = options == null ? 0 : options.getPort();
            if (host == null || host.isEmpty()) {
                host = setting("BER_IP");
            }
            if (port <= 0 && setting("BER_PORT") != null) {
                port = Integer.parseInt(setting("BER_PORT"));
            }
            if (host == null || port <= 0) {
                throw new ServiceException("framwork.remote.SystemError", "no host for relative url " + url);
            }
            sb.append("http://").append(host.contains(":") ? "[" + host + "]" : host).append(':').append(port);
            if (!url.startsWith("/")) {
                sb.append('/');
            }
        }
        sb.append(url);
        Map<String, String> paramMap = params.getParamMap();
        if (paramMap != null && !paramMap.isEmpty()) {
            char sep = url.contains("?") ? '&' : '?';
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                sb.append(sep).append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8));
                if (entry.getValue() != null) {
                    sb.append('=').append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
                }
                sep = '&';
            }
        }
        return sb.toString();
    }

    private static String setting(String name) {
        String value = System.getProperty(name);
        return value != null ? value : System.getenv(name);
    }
}
