package com.huawei.baize.servicecenter.base.registry;

import javax.annotation.Nonnull;

/**
 * 配置中心的节点抽象类
 */
public interface Path {
    /**
     * <p>转换为string</p>
     *
     * @return String类型
     */
    String toNormalizedString();

    /**
     * <p>判断是不是根目录</p>
     *
     * @return 根目录为true，节点为false
     */
    boolean isRoot();

    /**
     * <p>判断是不是指定节点的父目录</p>
     *
     * @param path        指定节点路径
     * @return true指定节点的父节点，false否
     */
    boolean isParent(@Nonnull String path);

    /**
     * <p>判断是不是指定节点的父目录</p>
     *
     * @param path        指定节点路径
     * @return true指定节点的父节点，false否
     */
    boolean isParent(@Nonnull Path path);

    /**
     * <p>为节点添加子目录</p>
     *
     * @param other  子目录路径
     * @return 新节点
     */
    Path resolve(@Nonnull Path other);

    /**
     * <p>为节点添加子目录</p>
     *
     * @param other  子目录路径
     * @return 新节点
     */
    Path resolve(@Nonnull String other);

    /**
     * <p>判断当前节点是否以参数为前缀</p>
     *
     * @param other  其它节点
     * @return 当前节点是否以参数为前缀
     */
    boolean startsWith(@Nonnull Path other);

    /**
     * <p>判断当前节点是否以参数为前缀</p>
     *
     * @param other  其它节点
     * @return 当前节点是否以参数为前缀
     */
    boolean startsWith(@Nonnull String other);

    /**
     * <p>获取父节点</p>
     *
     * @return 父节点
     */
    Path getParent();
}
