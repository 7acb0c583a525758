/*
 * A named node value whose metadata map is created inside the object. The getter hands out a
 * read-only view and the setter merges into the map.
 */
package com.huawei.baize.servicecenter.base.registry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 配置中心上发布的简单实例对象类
 */
public class SimpleInstance implements Instance {
    /**
     * Stays null with the no-argument constructor, since there is no setter.
     */
    private String name; // 服务实例名称

    private final Map<String, String> metadata; // 服务实例元数据

    public SimpleInstance() {
        this.metadata = new HashMap<>();
    }

    public SimpleInstance(String name) {
        this.name = name;
        this.metadata = new HashMap<>();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Map<String, String> getMetadata() {
        // The view reflects later merges made through setMetadata.
        return Collections.unmodifiableMap(metadata);
    }

    @Override
    public void setMetadata(Map<String, String> metadata) {
        // Merges rather than replaces: {a=1} merged with {a=3, b=2} gives {a=3, b=2}. A null
        // argument throws NullPointerException.
        this.metadata.putAll(metadata);
    }
}
