package com.huawei.cloudsop.odaehelper.plugin.stage.definition;

import java.io.Serializable;

/**
 * 数据输入，调用方通过getData拉取数据
 * 数据输入需要在标记数据的schema或者自定义schema
 * @param <U> 获取数据的类型
 */
public interface IDataInput<U>  extends IDataDefinition, Serializable {
    /**
     * Called by the caller to pull the data, whose layout getSchema or getNestedSchema describes.
     */
    U getData();
}
