/*
 * Singleton that reads the sink JSON file and fills two static tables that other code reads
 * through the getters: the sink keyword list and a keyword-to-policies map. loadSinkConfig first
 * checks the path, then reads and parses the file, and on any failure returns an empty SinkConfig,
 * leaving both tables as a previous call left them. After a successful parse the keyword list is
 * replaced, while the map only ever gains entries and is never cleared.
 */
package com.huawei.fabricinsight.commonsdk.sysloghandle.config;

import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.sysloghandle.config.model.SinkConfig;
import com.huawei.fabricinsight.commonsdk.sysloghandle.config.model.Strategy;
import com.huawei.fabricinsight.commonsdk.sysloghandle.config.model.StrategyPolicy;
import com.huawei.fabricinsight.commonsdk.util.FileUtil;
import com.huawei.fabricinsight.commonsdk.util.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public final class ConfigurationLoader {
    private static final ICLog LOGGER = ICLogFactory.getLog(ConfigurationLoader.class);
    private static final ConfigurationLoader INSTANCE = new ConfigurationLoader();
    // key是keyword，value是该关键字对应的所有过滤策略
    private static final Map<String, List<StrategyPolicy>> FILTER_STRATEGY_MAP = new HashMap<>();
    // sink配置中的关键字
    private static final List<String> SINK_KEYWORDS_LIST = new ArrayList<>();

    // 单例模式
    private ConfigurationLoader() {
    }

    /**
     * 单例模式获取唯一实例
     *
     * @return 唯一实例
     */
    public static ConfigurationLoader getInstance() {
        return INSTANCE;
    }

    /**
     * 获取过滤策略
     *
     * @return 关键字到过滤策略的映射
     */
    public Map<String, List<StrategyPolicy>> getFilterStrategyMap() {
        // Returns the shared static map itself, so changes made by callers affect every reader.
        return FILTER_STRATEGY_MAP;
    }

    /**
     * 获取sink的关键字信息
     *
     * @return 关键字信息
     */
    public List<String> getSinkKeywords() {
        return SINK_KEYWORDS_LIST;
    }

    /**
     * 加载sink的配置文件
     *
     * @param appRootPath AppRootPath
     * @param jobFile     配置文件相对路径
     * @return sink配置，加载失败时返回空配置
     */
    public SinkConfig loadSinkConfig(String appRootPath, String jobFile) {
        // Plain concatenation: root "/opt/app/" and jobFile "conf/sink.json" give
        // "/opt/app/conf/sink.json".
        String filePath = appRootPath + jobFile;
        boolean isCheckPath = checkFilePath(filePath, appRootPath);
        if (!isCheckPath) {
            LOGGER.error("check file path failed");
            return new SinkConfig();
        }
        String fileSource = FileUtil.readFileToString(filePath);
        if (StringUtils.isEmpty(fileSource)) {
            LOGGER.error("Failed to read configuration of syslog sink.");
            return new SinkConfig();
        }
        SinkConfig sinkConfig = JsonUtils.parse2Object(fileSource, SinkConfig.class);
        if (sinkConfig == null) {
            return new SinkConfig();
        }
        // 获取sinkKeywords
        SINK_KEYWORDS_LIST.clear();
        // The list was cleared just above, so a config without sinkKeywords leaves it empty.
        if (sinkConfig.getSinkKeywords() != null) {
            SINK_KEYWORDS_LIST.addAll(sinkConfig.getSinkKeywords());
        }
        // 获取filterStrategy，按关键字放入过滤策略表
        List<Strategy> strategyList = sinkConfig.getFilterStrategy();
        // Returning here leaves the filter map holding whatever earlier loads put into it.
        if (CollectionUtils.isEmpty(strategyList)) {
            LOGGER.info("no filterStrategy");
            return sinkConfig;
        }
        for (Strategy strategy : strategyList) {
            // Strategies for unlisted keywords are skipped. With sinkKeywords ["error"] and
            // strategies for "error" and "warn", only "error" is stored.
            if (SINK_KEYWORDS_LIST.contains(strategy.getKeyword())) {
                // putIfAbsent ignores a second strategy with the same keyword, whether it comes
                // from this file or from an earlier load.
                FILTER_STRATEGY_MAP.putIfAbsent(strategy.getKeyword(), strategy.getStrategyPolicy());
            }
        }
        return sinkConfig;
    }

    /**
     * Accepts only a path that is already canonical and lies under basePath. For example,
     * "/opt/app/../etc/x" canonicalizes to "/opt/etc/x", which differs from the input and is
     * rejected. Relative paths, "." segments, doubled separators and symlinked paths fail the same
     * way.
     */
    private boolean checkFilePath(String filePath, String basePath) {
        File file = new File(filePath);
        String absoluteFilePath;
        try {
            absoluteFilePath = file.getCanonicalPath();
            if (!absoluteFilePath.startsWith(basePath) || !absoluteFilePath.equals(filePath)) {
                return false;
            }
        } catch (IOException e) {
            LOGGER.error("checkFilePath has ioexception!");
            return false;
        }
        return true;
    }
}
