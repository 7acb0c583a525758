package com.huawei.baize.framework.base;

import java.util.Optional;

/**
 * Container that hands out registered baize services.
 */
public interface BaizeServiceContainer {
    /**
     * getService
     * @param serviceClass baize service Interface class
     * @param <T> baize service Interface
     * @return baize service object
     */
    <T extends BaizeService> Optional<T> getService(Class<T> serviceClass);
}
