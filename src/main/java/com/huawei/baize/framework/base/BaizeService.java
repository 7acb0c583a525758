package com.huawei.baize.framework.base;

import java.util.Properties;

/**
 * BaizeService.
 * BaizeService所有实现类的基类
 *
 * 定义初始化接口
 */
public interface BaizeService {
    /**
     * processAfterConstruction
     * 处理对象构造完成后的动作
     */
    void processAfterConstruction();

    /**
     * processAfterConstruction
     * 处理对象构造完成后的动作
     * @param configuration configuration
     */
    void processAfterConstruction(Properties configuration);
}
