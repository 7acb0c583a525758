/*
 * Keeps the keyword-to-extension cache for syslog parsing, built from JSON configs.
 * buildBaseExtension adds the base config's extensions to the cache. putExtensions parses a list
 * of extension files, merges keywords that appear in several of them, and makes the result the
 * entire cache content. parseExtendModels turns one parsed config into one ExtensionModel per
 * keyword. All access goes through a static read-write lock shared by every instance.
 */
package com.huawei.fabricinsight.commonsdk.syslogparser.extension.mgr;

import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.syslogparser.config.Filter;
import com.huawei.fabricinsight.commonsdk.syslogparser.config.Syslog;
import com.huawei.fabricinsight.commonsdk.syslogparser.config.sink.Sink;
import com.huawei.fabricinsight.commonsdk.syslogparser.header.SyslogBaseFileHandler;
import com.huawei.fabricinsight.commonsdk.syslogparser.model.ExtensionModel;
import com.huawei.fabricinsight.commonsdk.syslogparser.model.SyslogPubConfig;
import com.huawei.fabricinsight.commonsdk.util.ExtensionUtils;
import com.huawei.fabricinsight.commonsdk.util.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * cache the pub extension files.<br>
 *
 */
public class SyslogConfigCacheMgr extends AbstractCacheMgr {

    private static final ICLog LOGGER = ICLogFactory.getLog(SyslogConfigCacheMgr.class);

    private static final ReadWriteLock LOCK = new ReentrantReadWriteLock();

    private static final Lock READLOCK = LOCK.readLock();

    private static final Lock WRITELOCK = LOCK.writeLock();

    @Override
    public void putExtensions(List<String> filePaths) {
        // Collects the merged extensions of all files; the cache changes only after every file
        // passes, so any rejected file leaves it untouched.
        Map<String, ExtensionModel> extensionModels = new HashMap<>();
        for (String filePath : filePaths) {
            LOGGER.warn("begin to put syslog extensions, filePath={}", ExtensionUtils.getRelativePath(filePath));
            final String fileName = ExtensionUtils.getFileName(filePath);
            // Every path must name syslog_ext.json; one wrong name aborts the whole batch.
            if (!"syslog_ext.json".equals(fileName)) {
                LOGGER.error("the pmConfig extension filename invalid");
                return;
            }
            try {
                // A path that differs from its canonical form, for example one containing "..",
                // aborts the batch. If resolution fails, the error is only logged and the file is
                // still parsed.
                if (!filePath.equals(new File(filePath).getCanonicalPath())) {
                    LOGGER.error("FilePath is illegal!");
                    return;
                }
            } catch (IOException e) {
                LOGGER.error("get filePath is occurs error");
            }
            final SyslogPubConfig pubConfig = JsonUtils.parseFile(new File(filePath), SyslogPubConfig.class);
            if (pubConfig == null) {
                LOGGER.error("parse syslog pub config error! pubConfig is null");
                return;
            }
            Map<String, ExtensionModel> singleFileExtensions = parseExtendModels(pubConfig);
            // Only keywords already seen in an earlier file are merged; new ones go in directly
            // through putAll below.
            for (Entry<String, ExtensionModel> entry : singleFileExtensions.entrySet()) {
                if (!extensionModels.containsKey(entry.getKey())) {
                    continue;
                }
                ExtensionModel existModel = extensionModels.get(entry.getKey());
                // The later file's model replaces the earlier one, so it gains the earlier sinks
                // while keeping its own source topic and strategy.
                entry.getValue().getSinks().addAll(existModel.getSinks());
                if (!StringUtils.isNotEmpty(existModel.getDefaultTopic())
                        && !StringUtils.isNotEmpty(entry.getValue().getDefaultTopic())) {
                    continue;
                }
                // An earlier non-empty default topic wins: earlier "topicA" with a later "" or
                // "topicB" keeps "topicA", while an earlier "" with a later "topicB" gives
                // "topicB".
                String defaultTopic = (StringUtils.isNotEmpty(existModel.getDefaultTopic())
                        ? existModel.getDefaultTopic() : entry.getValue().getDefaultTopic());
                entry.getValue().setDefaultTopic(defaultTopic);
            }
            extensionModels.putAll(singleFileExtensions);
        }
        try {
            // Parsing happens above, outside the lock; the write lock is held only for the swap.
            WRITELOCK.lock();
            cacheExtensions(extensionModels);
        } finally {
            WRITELOCK.unlock();
        }
    }

    @Override
    public Map<String, ExtensionModel> getExtensions() {
        try {
            READLOCK.lock();
            // The lock covers only taking the reference; callers then read the live
            // ConcurrentHashMap, so later puts show through.
            return acquireCacheExtension();
        } finally {
            READLOCK.unlock();
        }
    }

    @Override
    public ExtensionModel getExtension(String keyword) {
        try {
            READLOCK.lock();
            Map<String, ExtensionModel> modelMap = acquireCacheExtension();
            if (!modelMap.containsKey(keyword)) {
                LOGGER.error("do not have this cache, keyword = {}", keyword);
                return null;
            }
            return modelMap.get(keyword);
        } finally {
            READLOCK.unlock();
        }
    }

    @Override
    public void buildBaseExtension() {
        try {
            WRITELOCK.lock();
            // The write lock is held through reading and parsing the base config, so readers wait
            // for the first load.
            final String jsonStr = SyslogBaseFileHandler.getInstance()
                    .getConfigContent2String("syslog_ext.json");
            final SyslogPubConfig pubConfig = JsonUtils.parse2Object(jsonStr, SyslogPubConfig.class);
            setBuildFlag(true);
            if (pubConfig == null) {
                LOGGER.error("Base syslog config is null");
                return;
            }
            Map<String, ExtensionModel> existExtensions = acquireCacheExtension();
            // Base extensions are added without removing existing keys.
            existExtensions.putAll(parseExtendModels(pubConfig));
        } finally {
            WRITELOCK.unlock();
        }
    }

    /**
     * Skips syslog entries without filters and filters without keywords; a keyword repeated within
     * one config keeps the last model built for it.
     */
    private Map<String, ExtensionModel> parseExtendModels(SyslogPubConfig pubConfig) {
        final Map<String, ExtensionModel> extensions = new HashMap<>();
        if (CollectionUtils.isEmpty(pubConfig.getSyslog())) {
            LOGGER.error("parse syslog pub config error! syslod list is null or empty");
            return extensions;
        }
        for (Syslog syslog : pubConfig.getSyslog()) {
            final List<Filter> filters = syslog.getFilter();
            if (CollectionUtils.isEmpty(filters)) {
                LOGGER.error("parse syslog pub config error! filter list is null or empty, source topic is {}",
                        syslog.getSourceTopic());
                continue;
            }
            for (Filter filter : filters) {
                if (CollectionUtils.isEmpty(filter.getKeyword())) {
                    LOGGER.error("parse syslog pub config error! keyword list is null or empty, source topic is {}",
                            syslog.getSourceTopic());
                    continue;
                }
                for (String keyword : filter.getKeyword()) {
                    // Each keyword gets its own copied sink list, holding name and type only, so
                    // the sink merge in putExtensions cannot change other keywords from the same
                    // filter.
                    final List<Sink> sinks = new ArrayList<>();
                    CollectionUtils.emptyIfNull(filter.getSink()).forEach(sink -> {
                        Sink conf = new Sink();
                        conf.setName(sink.getName());
                        conf.setType(sink.getType());
                        sinks.add(conf);
                    });
                    final ExtensionModel extensionModel = new ExtensionModel(keyword, syslog.getSourceTopic(),
                            filter.getParseStrategy(), sinks, filter.getDefaultTopic());
                    extensions.put(keyword, extensionModel);
                    LOGGER.warn("get extension for keyword {}, source topic is {}", keyword, syslog.getSourceTopic());
                }
            }
        }
        return extensions;
    }

    private void cacheExtensions(Map<String, ExtensionModel> newExtensions) {
        Map<String, ExtensionModel> existExtensions = acquireCacheExtension();
        // Replaces the content in place: first keys missing from the new set are removed, then all
        // new entries are put. For example, cache {a, b} with new {b, c} becomes {b, c}.
        existExtensions.entrySet().removeIf(entry -> !newExtensions.containsKey(entry.getKey()));
        existExtensions.putAll(newExtensions);
    }
}
