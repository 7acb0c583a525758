package com.huawei.cloudsop.odaehelper.api.conn;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dataset管理
 *
 */
public class DatasetHelper {
    private static final OssLog LOGGER = OssLogFactory.getLogger(DatasetHelper.class);

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * dataset名称到其配置(JSON)的映射, 连接实现类从这里读取dataset
     */
    private static final Map<String, String> DATASETS = new ConcurrentHashMap<>();

    /**
     * 创建dataset
     *
     * @param name    dataset名称
     * @param configs dataset配置(JSON, 如 type, schema, partitionPolicy)
     * @return 0 成功, -1 dataset已存在
     */
    public static int create(String name, String configs) {
        return DATASETS.putIfAbsent(name, configs) == null ? 0 : -1;
    }

    /**
     * 更新dataset
     *
     * @param name    dataset名称
     * @param configs dataset配置
     * @return 0 成功, -1 dataset不存在
     */
    public static int update(String name, String configs) {
        return DATASETS.replace(name, configs) == null ? -1 : 0;
    }

    /**
     * 查询dataset配置
     *
     * @param name dataset名称
     * @return 配置, 不存在时为""
     */
    public static String get(String name) {
        return DATASETS.getOrDefault(name, "");
    }

    /**
     * 查询指定类型的dataset配置
     *
     * @param name dataset名称
     * @param type dataset类型(配置中的type)
     * @return 配置, 不存在或类型不同时为""
     */
    public static String get(String name, String type) {
        return get(name, type, null);
    }

    /**
     * 查询指定类型与分区策略的dataset配置
     *
     * @param name       dataset名称
     * @param type       dataset类型(配置中的type)
     * @param partPolicy 分区策略(配置中的partitionPolicy), 为null时不比较
     * @return 配置, 不存在或类型、分区策略不同时为""
     */
    public static String get(String name, String type, String partPolicy) {
        String configs = get(name);
        if (configs.isEmpty()) {
            return "";
        }
        try {
            JsonNode node = MAPPER.readTree(configs);
            boolean sameType = type == null || type.equals(node.path("type").asText());
            boolean samePolicy = partPolicy == null || partPolicy.equals(node.path("partitionPolicy").asText());
            return sameType && samePolicy ? configs : "";
        } catch (IOException e) {
            LOGGER.warn("Dataset {} has configs that are not JSON", name);
            return "";
        }
    }
}
