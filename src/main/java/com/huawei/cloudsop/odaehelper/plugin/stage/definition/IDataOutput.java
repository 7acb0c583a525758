package com.huawei.cloudsop.odaehelper.plugin.stage.definition;

import java.io.Serializable;

/**
 * 数据输出
 * 数据输出需要在标记数据的schema或者自定义schema
 * 算子将产生的数据通过setData放入该对象内
 * @param <U> 输出数据的类型
 */
public interface IDataOutput<U> extends IDataDefinition, Serializable {

    /**
     * The operator hands its produced data over through this method instead of returning it.
     */
    void setData(U data);
}
