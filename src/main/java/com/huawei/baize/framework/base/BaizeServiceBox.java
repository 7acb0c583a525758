package com.huawei.baize.framework.base;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BaizeService
 *
 * 框架初始化
 *
 */
public final class BaizeServiceBox {

    private static final Logger LOG = LoggerFactory.getLogger(BaizeServiceBox.class);

    private static BaizeServiceContainer container;

    private static final AtomicBoolean INITIALIZED = new AtomicBoolean(false);

    static {
        container = BaizeServiceContainerStarter.getInstance();
    }

    private BaizeServiceBox() {
    }

    /**
     * init service
     */
    public static synchronized void init() {
        init(null);
    }

    /**
     * init service
     * @param config config
     */
    public static synchronized void init(BaizeServiceConfig config) {
        // A second call only logs and returns, so a configuration passed later is ignored and the
        // first one stays in effect.
        if (INITIALIZED.get()) {
            LOG.error("Can not execute method of init twice, the first init call shall prevail.");
            return;
        }

        if (config != null) {
            ((BaizeServiceInitialization) container).configure(config);
        }
        ((BaizeServiceInitialization) container).init();
        // This is set only after the container's init returns, so an exception thrown during init
        // leaves the box uninitialized.
        INITIALIZED.compareAndSet(false, true);
    }

    /**
     * getService 获取业务逻辑服务
     * @param serviceClass baize service interface class
     * @param <T> baize service interface class type
     * @return baize service interface object
     */
    public static <T extends BaizeService> Optional<T> getService(Class<T> serviceClass) {
        // Without this check, a lookup before init would quietly return an empty Optional, because
        // no service has been constructed yet.
        if (!INITIALIZED.get()) {
            throw new UnsupportedOperationException("Service center is not initialized");
        }
        return container.getService(serviceClass);
    }

    /**
     * isInitialized
     * check service is init
     * @return true if initialized
     */
    public static synchronized boolean isInitialized() {
        return INITIALIZED.get();
    }
}
