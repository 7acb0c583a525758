package com.huawei.aamonitor.util.etcd;

import com.huawei.aamonitor.util.consts.AAMConst;
import com.huawei.aamonitor.util.log.LogbackUtil;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.logging.log4j.Logger;

/**
 * etcd v3 客户端 (etcd's JSON gateway)
 */
public enum AAMEtcdClient {
    INSTANCE;

    private static final Logger LOG = LogbackUtil.getInstance();

    private static final Duration TIMEOUT = Duration.ofSeconds(3);

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();

    /**
     * One endpoint per etcd server, in the order of the etcd params; the first that answers takes a request.
     */
    private volatile List<String> endpoints = new ArrayList<>();

    /**
     * Opens the clients of the etcd servers
     *
     * @param servers "ip:port" of every etcd server
     * @return true when at least one server answers
     */
    public boolean init(List<String> servers) {
        List<String> urls = new ArrayList<>();
        boolean reachable = false;
        for (String server : servers) {
            String url = "http://" + server.trim();
            urls.add(url);
            try {
                post(url, "/v3/maintenance/status", MAPPER.createObjectNode());
                reachable = true;
            } catch (IOException e) {
                LOG.error("etcd server {} is not reachable: {}", server, e.getMessage());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        endpoints = urls;
        return reachable;
    }

    /**
     * Puts a key whose lease ends after ttlSeconds; ttlSeconds <= 0 puts it without lease
     *
     * @param key key
     * @param value value
     * @param ttlSeconds time to live in seconds
     * @return true when the key was written
     */
    public boolean set(String key, String value, int ttlSeconds) {
        for (int i = 0; i < AAMConst.DEFAULT_ETCD_RETRY_COUNT; i++) {
            for (String endpoint : endpoints) {
                try {
                    ObjectNode put = MAPPER.createObjectNode()
                            .put("key", encode(key))
                            .put("value", encode(value));
                    if (ttlSeconds > 0) {
                        JsonNode lease = post(endpoint, "/v3/lease/grant",
                                MAPPER.createObjectNode().put("TTL", ttlSeconds));
                        put.put("lease", lease.path("ID").asText());
                    }
                    post(endpoint, "/v3/kv/put", put);
                    return true;
                } catch (IOException e) {
                    LOG.error("set {} on {} failed: {}", key, endpoint, e.getMessage());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        return false;
    }

    private JsonNode post(String endpoint, String path, ObjectNode body) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(URI.create(endpoint + path))
                .timeout(TIMEOUT)
                .POST(HttpRequest.BodyPublishers.ofString(MAPPER.writeValueAsString(body)))
                .build();
        HttpResponse<String> response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            throw new IOException("HTTP " + response.statusCode() + " " + response.body());
        }
        return MAPPER.readTree(response.body());
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(AAMConst.DEFAULT_CHARSET));
    }
}
