/*
 * Singleton cache of FS REST clients keyed by IP and service domain together, so one address can
 * serve several domains with separate clients and tokens. getRestClient returns the cached client
 * or creates one. updateRestClient always replaces the entry with a fresh client, and the lookup,
 * update and delete methods synchronize on the single instance.
 */
package com.huawei.fabricinsight.commonsdk.openapi.impl;

import com.huawei.fabricinsight.commonsdk.openapi.model.FSSystemInfo;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 默认FS REST客户端缓存
 */
public final class DefaultFSRestClientCache {

    /**
     * 定义单例对象
     */
    private static final DefaultFSRestClientCache INSTANCE = new DefaultFSRestClientCache();

    /**
     * 缓存管理系统
     */
    private final Map<String, DefaultFSRestClient> defaultFSRestClientCaches = new ConcurrentHashMap<>();

    /**
     * 私有构造器
     */
    private DefaultFSRestClientCache() {
    }

    /**
     * @return 默认REST客户端缓存
     */
    public static DefaultFSRestClientCache getInstance() {
        return INSTANCE;
    }

    /**
     * @param systemInfo 系统信息
     * @return 可选FS REST客户端
     */
    public synchronized Optional<DefaultFSRestClient> getRestClient(FSSystemInfo systemInfo) {
        // The key is ip + "_" + serviceDomainUrl; for example, ip a with domain d gives "a_d", and
        // a null domain becomes the text "null" in the key. Other FSSystemInfo fields, such as
        // credentials or authExtension, are not compared.
        return defaultFSRestClientCaches.containsKey(systemInfo.getIp() + "_"
                + systemInfo.getServiceDomainUrl())
                ? Optional.ofNullable(defaultFSRestClientCaches.get(systemInfo.getIp() + "_"
                        + systemInfo.getServiceDomainUrl()))
                : Optional.of(updateRestClient(systemInfo));
    }

    /**
     * 更新系统信息
     *
     * @param systemInfo 系统信息
     * @return FS REST客户端
     */
    public synchronized DefaultFSRestClient updateRestClient(FSSystemInfo systemInfo) {
        DefaultFSRestClient restClient = new DefaultFSRestClient(systemInfo);
        // Replaces any client under the same key; a caller still holding the old client keeps
        // using it.
        defaultFSRestClientCaches.put(systemInfo.getIp() + "_"
                + systemInfo.getServiceDomainUrl(), restClient);
        return restClient;
    }

    /**
     * 删除系统信息
     *
     * @param ip               FSIP
     * @param serviceDomainUrl 服务域名
     */
    public synchronized void deleteRestClient(String ip, String serviceDomainUrl) {
        // The key is rebuilt the same way, so the ip and domain must match those used when
        // caching, or nothing is removed.
        defaultFSRestClientCaches.remove(ip + "_" + serviceDomainUrl);
    }
}
