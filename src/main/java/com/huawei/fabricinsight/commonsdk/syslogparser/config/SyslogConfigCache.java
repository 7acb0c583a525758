/*
 * Loads etc/syslog/syslog_ext.json under the application root once, when the singleton is created,
 * and flattens it into one ExtensionModel per keyword. Each keyword of each filter of each source
 * becomes a map entry carrying the source topic, the filter's parse strategy, copies of its sinks
 * and its default topic. The flattened map then replaces the contents of a concurrent cache,
 * dropping keys that are no longer configured.
 */
package com.huawei.fabricinsight.commonsdk.syslogparser.config;

import com.huawei.baize.resource.ResourceUtils;
import com.huawei.baize.resource.exception.BaizeResourceException;
import com.huawei.baize.resource.json.JsonParseUtils;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.syslogparser.config.sink.Sink;
import com.huawei.fabricinsight.commonsdk.syslogparser.model.ExtensionModel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 获取syslog的配置信息
 */
public final class SyslogConfigCache {

    private static final ICLog LOGGER = ICLogFactory.getLog(SyslogConfigCache.class);

    private static final SyslogConfigCache INSTANCE = new SyslogConfigCache();

    /**
     * Concurrent map keyed by keyword, filled only through cacheExtensions.
     */
    private final Map<String, ExtensionModel> extensionCaches = new ConcurrentHashMap<>();

    /**
     * Loading runs inside the constructor, so it happens exactly once, when the static INSTANCE is
     * initialized.
     */
    private SyslogConfigCache() {
        initExtensions();
    }

    public static SyslogConfigCache getInstance() {
        return INSTANCE;
    }

    private void initExtensions() {
        Map<String, ExtensionModel> extensionModels = new HashMap<>();
        try {
            String syslogConfigPath =
                    DefaultEnvUtil.getAppRoot() + File.separator + "etc/syslog/syslog_ext.json";
            SyslogConfig syslogConfig = JsonParseUtils.parseObject(
                    ResourceUtils.load(Paths.get(syslogConfigPath)), SyslogConfig.class);
            // A null parse result returns before cacheExtensions and leaves the cache untouched.
            // An I/O or resource error instead falls through and caches an empty map.
            if (syslogConfig == null) {
                LOGGER.error("parse syslog config error! syslogConfig is null");
                return;
            }
            extensionModels.putAll(parseExtendModels(syslogConfig));
        } catch (IOException | BaizeResourceException e) {
            LOGGER.error("init syslog extensions failed, exception!", e);
        }

        cacheExtensions(extensionModels);
    }

    private Map<String, ExtensionModel> parseExtendModels(SyslogConfig syslogConfig) {
        Map<String, ExtensionModel> extensions = new HashMap<>();

        // A null or empty source list yields an empty map.
        if (CollectionUtils.isEmpty(syslogConfig.getSyslog())) {
            LOGGER.error("parse syslog pub config error! syslog config list is null or empty");
            return extensions;
        }

        for (Syslog syslog : syslogConfig.getSyslog()) {
            List<Filter> filters = syslog.getFilter();
            if (CollectionUtils.isEmpty(filters)) {
                LOGGER.error("parse syslog config error! filter list is null or empty,"
                    + " source topic is {}", syslog.getSourceTopic());
                continue;
            }

            // Filters without keywords are skipped with an error. A filter with no sinks is
            // allowed and gets an empty sink list.
            for (Filter filter : filters) {
                if (CollectionUtils.isEmpty(filter.getKeyword())) {
                    LOGGER.error("parse syslog config error! keyword list is null or empty,"
                            + " source topic is {}", syslog.getSourceTopic());
                    continue;
                }

                for (String keyword : filter.getKeyword()) {
                    // A new sink list is built per keyword, so no two extension models share one
                    // list; only name and type are copied.
                    List<Sink> sinks = new ArrayList<>();
                    CollectionUtils.emptyIfNull(filter.getSink()).forEach(sink -> {
                        Sink sinkConf = new Sink();
                        sinkConf.setName(sink.getName());
                        sinkConf.setType(sink.getType());
                        sinks.add(sinkConf);
                    });

                    ExtensionModel extensionModel = new ExtensionModel(keyword,
                            syslog.getSourceTopic(),
                            filter.getParseStrategy(), sinks,
                            filter.getDefaultTopic());

                    // Duplicate keywords overwrite one another: if two filters, in the same source
                    // or in different ones, both list "X", the one read last wins.
                    extensions.put(keyword, extensionModel);
                    LOGGER.warn("get extension for keyword {}, source topic is {}", keyword,
                            syslog.getSourceTopic());
                }

            }
        }
        return extensions;
    }

    private void cacheExtensions(Map<String, ExtensionModel> newExtensions) {
        // Removing keys absent from the new map before putAll makes the cache equal to the new
        // map. For example, a cache of {A,B} with new entries {B,C} ends as {B,C}, with B
        // replaced.
        extensionCaches.entrySet().removeIf(entry -> !newExtensions.containsKey(entry.getKey()));
        extensionCaches.putAll(newExtensions);
    }
}
