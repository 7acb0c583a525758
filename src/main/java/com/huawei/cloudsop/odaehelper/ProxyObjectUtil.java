package com.huawei.cloudsop.odaehelper;

import com.huawei.cloudsop.odaehelper.api.exception.ServerException;

/**
 * ProxyObjectUtil for the SDK facades: builds an implementation by class name through
 * {@link com.huawei.cloudsop.odaehelper.api.conn.ProxyObjectUtil} and rethrows its checked
 * ServerException unchecked.
 *
 */
public final class ProxyObjectUtil {
    private ProxyObjectUtil() {
    }

    /**
     * 根据对象名称获取代理类
     *
     * @param proxyName 所需实现类名称
     * @param <T>       泛型
     * @return 指定代理对象
     * @throws IllegalStateException the implementation can not be created
     */
    public static <T> T getProxyObject(String proxyName) {
        try {
            return com.huawei.cloudsop.odaehelper.api.conn.ProxyObjectUtil.getProxyObject(proxyName);
        } catch (ServerException se) {
            throw new IllegalStateException("Can not create proxy object for " + proxyName, se);
        }
    }
}
