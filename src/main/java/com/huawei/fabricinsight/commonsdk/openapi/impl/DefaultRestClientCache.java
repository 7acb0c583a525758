/*
 * Keeps one DefaultRestClient per system IP address in a process-wide singleton, creating a client
 * on first lookup and letting callers replace or drop it. All three methods are synchronized on
 * the instance, so a lookup and the creation it triggers happen as one step.
 */
package com.huawei.fabricinsight.commonsdk.openapi.impl;

import com.huawei.fabricinsight.commonsdk.openapi.model.SystemInfo;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public final class DefaultRestClientCache {

    private static final DefaultRestClientCache INSTANCE = new DefaultRestClientCache();

    private final Map<String, DefaultRestClient> defaultRestClientCaches;

    private DefaultRestClientCache() {
        defaultRestClientCaches = new ConcurrentHashMap<>();
    }

    public static DefaultRestClientCache getInstance() {
        return INSTANCE;
    }

    public synchronized Optional<DefaultRestClient> getRestClient(SystemInfo systemInfo) {
        return defaultRestClientCaches.containsKey(systemInfo.getIp())
            ? Optional.ofNullable(defaultRestClientCaches.get(systemInfo.getIp()))
            : Optional.of(updateRestClient(systemInfo));
    }

    public synchronized DefaultRestClient updateRestClient(SystemInfo systemInfo) {
        DefaultRestClient restClient = new DefaultRestClient(systemInfo);
        // Overwrites any client already stored for this IP. Two SystemInfo objects with the same
        // IP but other settings share one slot, and the last one stored wins.
        defaultRestClientCaches.put(systemInfo.getIp(), restClient);
        return restClient;
    }

    public synchronized void deleteRestClient(String ip) {
        defaultRestClientCaches.remove(ip);
    }

}
