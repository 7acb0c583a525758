package com.huawei.baize.servicecenter.base.registry;

import java.util.Map;

/**
 * 节点属性的抽象接口
 */
public interface Instance {
    /**
     * <p>获取节点属性的key</p>
     *
     * @return key
     */
    String getName();

    /**
     * <p>获取节点的属性</p>
     *
     * @return 获取节点的属性
     */
    Map<String, String> getMetadata();

    /**
     * <p>设置元数据的信息</p>
     *
     * @param metadata  元数据
     */
    void setMetadata(Map<String, String> metadata);
}
