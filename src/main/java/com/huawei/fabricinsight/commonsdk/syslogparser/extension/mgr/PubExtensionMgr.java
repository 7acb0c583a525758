/*
 * Singleton front for the syslog extension cache. Each call fetches the cache manager from
 * PubExtendFactory, which loads the base extensions on first use, and delegates to it.
 */
package com.huawei.fabricinsight.commonsdk.syslogparser.extension.mgr;

import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.syslogparser.extension.IPubExtensionMgr;
import com.huawei.fabricinsight.commonsdk.syslogparser.extension.factory.PubExtendFactory;
import com.huawei.fabricinsight.commonsdk.syslogparser.model.ExtensionModel;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

/**
 * manage the lifecycle of all the extension objects.<br>
 * add, delete, init.<br>
 *
 */
public final class PubExtensionMgr implements IPubExtensionMgr {

    private static final ICLog LOGGER = ICLogFactory.getLog(PubExtensionMgr.class);

    private static final PubExtensionMgr INSTANCE = new PubExtensionMgr();

    /**
     * private constructor
     */
    private PubExtensionMgr() {
    }

    /**
     * get the instance of manager(singleton).<br>
     *
     * @return the instance of manager(singleton).
     */
    public static PubExtensionMgr getInstance() {
        return INSTANCE;
    }

    @Override
    public Map<String, ExtensionModel> getExtensions() {
        AbstractCacheMgr cache = PubExtendFactory.getInstance().getCache();
        return cache.getExtensions();
    }

    @Override
    public void putExtensions(List<String> extendFilePaths) {
        LOGGER.warn("begin to put pub extensions");
        // Returning before the cache is touched matters: an empty file list would otherwise
        // replace the cached extensions with an empty set, removing every keyword.
        if (CollectionUtils.isEmpty(extendFilePaths)) {
            LOGGER.error("files from pub is empty!");
            return;
        }
        // Fetching the cache may first load the base extensions, and the put then drops any base
        // keyword that the given files do not define.
        AbstractCacheMgr cache = PubExtendFactory.getInstance().getCache();
        cache.putExtensions(extendFilePaths);
    }

    @Override
    public ExtensionModel getExtension(String keyword) {
        LOGGER.info("begin to query single extension, key word is {}", keyword);
        // Returns null, after logging, when the keyword is not cached.
        AbstractCacheMgr cache = PubExtendFactory.getInstance().getCache();
        return cache.getExtension(keyword);
    }
}
