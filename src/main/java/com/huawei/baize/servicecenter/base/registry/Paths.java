package com.huawei.baize.servicecenter.base.registry;

import javax.annotation.Nonnull;

/**
 * 节点获取的工具类
 */
public final class Paths {
    private Paths() {
        // Throwing here also stops creation through reflection. Use the static get instead.
        throw new IllegalStateException("Utility class");
    }

    /**
     * <p>获取节点方法</p>
     *
     * @param first  第一个节点
     * @param more   其它节点
     * @return 节点
     */
    public static Path get(@Nonnull String first, String... more) {
        // The first part must start with "/" or construction fails.
        return new DefaultPath(first, more);
    }
}
