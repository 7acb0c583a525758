package com.huawei.fabricinsight.commonsdk.syslogparser.extension.factory;

import com.huawei.fabricinsight.commonsdk.syslogparser.extension.mgr.AbstractCacheMgr;
import com.huawei.fabricinsight.commonsdk.syslogparser.extension.mgr.SyslogConfigCacheMgr;

/**
 * provides the syslog extension cache manager, building the base extensions on first use.<br>
 *
 */
public final class PubExtendFactory {

    private static final PubExtendFactory INSTANCE = new PubExtendFactory();

    /**
     * One cache manager is shared by every caller in the JVM.
     */
    private static final AbstractCacheMgr CACHEMGR = new SyslogConfigCacheMgr();

    /**
     * private constructor
     */
    private PubExtendFactory() {

    }

    /**
     * getInstance
     *
     * @return INSTANCE
     */
    public static PubExtendFactory getInstance() {
        return INSTANCE;
    }

    /**
     * getCache
     *
     * @return AbstractCacheMgr
     */
    public synchronized AbstractCacheMgr getCache() {
        // The base extensions are loaded once, on first use, by the first caller; the others wait
        // for it. The flag is set even when the base config fails to parse, so that load is not
        // retried.
        if (!CACHEMGR.acquireFlag()) {
            CACHEMGR.buildBaseExtension();
        }
        return CACHEMGR;
    }
}
