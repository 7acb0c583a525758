/*
 * Singleton cache of AC REST clients keyed by peer IP. getRestClient returns the cached client or
 * creates one through updateRestClient. updateRestClient always stores a fresh client, with no
 * token or HTTP client yet. The lookup, update and delete methods synchronize on the single
 * instance.
 */
package com.huawei.fabricinsight.commonsdk.openapi.impl;

import com.huawei.fabricinsight.commonsdk.openapi.model.SystemInfo;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 默认AC REST客户端缓存
 */
public final class DefaultACRestClientCache {

    /**
     * 定义单例对象
     */
    private static final DefaultACRestClientCache INSTANCE = new DefaultACRestClientCache();

    /**
     * 缓存管理系统
     */
    private final Map<String, DefaultACRestClient> defaultACRestClientCaches = new ConcurrentHashMap<>();

    /**
     * 私有构造器
     */
    private DefaultACRestClientCache() {
    }

    /**
     * @return 默认REST客户端缓存
     */
    public static DefaultACRestClientCache getInstance() {
        return INSTANCE;
    }

    /**
     * @param systemInfo 系统信息
     * @return 可选 AC REST客户端
     */
    public synchronized Optional<DefaultACRestClient> getRestClient(SystemInfo systemInfo) {
        // Only the IP is compared, so a cached client is returned even when other SystemInfo
        // fields have changed. Changed credentials for the same IP take effect only through
        // updateRestClient.
        return defaultACRestClientCaches.containsKey(systemInfo.getIp())
                ? Optional.ofNullable(defaultACRestClientCaches.get(systemInfo.getIp()))
                : Optional.of(updateRestClient(systemInfo));
    }

    /**
     * 更新系统信息
     *
     * @param systemInfo 系统信息
     * @return AC REST客户端
     */
    public synchronized DefaultACRestClient updateRestClient(SystemInfo systemInfo) {
        DefaultACRestClient restClient = new DefaultACRestClient(systemInfo);
        // Replaces any client stored for the same IP; a caller still holding the old client keeps
        // using it.
        defaultACRestClientCaches.put(systemInfo.getIp(), restClient);
        return restClient;
    }

    /**
     * 删除系统信息
     *
     * @param ip ACIP
     */
    public synchronized void deleteRestClient(String ip) {
        // Removing an IP that is not cached does nothing.
        defaultACRestClientCaches.remove(ip);
    }
}
