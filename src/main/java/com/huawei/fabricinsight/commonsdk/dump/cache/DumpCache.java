/*
 * Loads the dump configuration once and serves it to callers through the single shared instance.
 * init reads conf.json from the application root's etc/insightdump directory and parses it into a
 * DumpConf. It then copies into the cache's own config only the entries that pass isIllegal. If
 * the file text is empty or the parse yields no entries, the cache keeps a null feature and an
 * empty list, and the file is not read again afterwards.
 */
package com.huawei.fabricinsight.commonsdk.dump.cache;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.fabricinsight.commonsdk.dump.model.DumpConf;
import com.huawei.fabricinsight.commonsdk.dump.model.DumpMo;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.util.FileUtil;
import com.huawei.fabricinsight.commonsdk.util.JsonUtils;

import java.io.File;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Data dump configuration cache.
 *
 */
public final class DumpCache {
    private static final ICLog LOGGER = ICLogFactory.getLog(DumpCache.class);

    /**
     * Created eagerly when the class is initialised, so the file read in init happens on the first
     * use of DumpCache.
     */
    private static final DumpCache INSTANCE = new DumpCache();

    private final DumpConf config = new DumpConf();

    private DumpCache() {
        init();
    }

    private String getConfigFile() {
        return DefaultEnvUtil.getAppRoot() + File.separator + "etc" + File.separator
                + "insightdump" + File.separator + "conf.json";
    }

    private void init() {
        LOGGER.error("Begin to read configuration of dump.");

        final String conf = FileUtil.readFileToString(getConfigFile());

        LOGGER.error("Begin to read configuration of dump. CONF_FILE:{}", conf);

        if (StringUtils.isEmpty(conf)) {
            LOGGER.error("Failed to read configuration of dump.");
            return;
        }

        final DumpConf dumpConf = JsonUtils.parse2Object(conf, DumpConf.class);

        // The feature is copied only when at least one dump entry is present; otherwise getFeature
        // keeps returning null.
        if (Objects.nonNull(dumpConf) && CollectionUtils.isNotEmpty(dumpConf.getDumps())) {
            config.setFeature(dumpConf.getFeature());
            for (final DumpMo mo : dumpConf.getDumps()) {
                if (mo.isIllegal()) {
                    LOGGER.error("Configuration of dump is illegal. conf:{}", mo.getTableName());
                    continue;
                }

                config.getDumps().add(mo);
            }
        }

        LOGGER.warn("Read configuration of dump successfully. count:{}", config.getDumps().size());
    }

    public static DumpCache getInstance() {
        return INSTANCE;
    }

    /**
     * get feature name.
     *
     * @return feature name
     */
    public String getFeature() {
        return config.getFeature();
    }

    /**
     * get dump object mo list.
     *
     * @return dump object mo list
     */
    public List<DumpMo> getDumpMoList() {
        // Returns the cache's own list, so changes a caller makes are seen by every later caller.
        return config.getDumps();
    }
}
