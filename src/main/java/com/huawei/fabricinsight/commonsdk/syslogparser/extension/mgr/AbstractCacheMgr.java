package com.huawei.fabricinsight.commonsdk.syslogparser.extension.mgr;

import com.huawei.fabricinsight.commonsdk.syslogparser.model.ExtensionModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * abstract the cache Mgr.<br>
 *
 */
public abstract class AbstractCacheMgr {

    /**
     * Static, so the flag is shared by every subclass instance. Once one manager builds, all
     * report built.
     */
    private static boolean buildFlag = false;

    /**
     * Per-instance map. A ConcurrentHashMap keeps single reads and writes consistent while another
     * thread updates it.
     */
    private final Map<String, ExtensionModel> cacheExtensions = new ConcurrentHashMap<>();

    /**
     * putExtensions.<br>
     *
     * @param filePaths filePaths
     */
    public abstract void putExtensions(List<String> filePaths);

    /**
     * getExtensions
     *
     * @return map
     */
    public abstract Map<String, ExtensionModel> getExtensions();

    /**
     * getExtension
     *
     * @param keyword keyword
     * @return ExtensionModel
     */
    public abstract ExtensionModel getExtension(String keyword);

    /**
     * buildBaseExtension
     */
    public abstract void buildBaseExtension();

    /**
     * acquireCacheExtension
     *
     * @return cacheExtensions
     */
    protected Map<String, ExtensionModel> acquireCacheExtension() {
        // Returns the live map, not a copy. Subclasses mutate it through this reference.
        return cacheExtensions;
    }

    /**
     * acquireFlag
     *
     * @return buildFlag
     */
    public boolean acquireFlag() {
        return buildFlag;
    }

    /**
     * setBuildFlag
     *
     * @param buildFlag buildFlag
     */
    public static void setBuildFlag(boolean buildFlag) {
        AbstractCacheMgr.buildFlag = buildFlag;
    }
}
