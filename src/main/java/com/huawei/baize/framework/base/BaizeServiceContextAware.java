package com.huawei.baize.framework.base;

/**
 * Receives the service container.
 */
public interface BaizeServiceContextAware {
    /**
     * setBaizeServiceContext
     * @param context BaizeServiceContext
     */
    void setBaizeServiceContext(BaizeServiceContainer context);
}
