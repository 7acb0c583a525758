/*
 * Generic stage that maps one T value to one U through transform; the STAGE_TYPE constant marks
 * every implementation as FUNCTION.
 */
package com.huawei.cloudsop.odaehelper.plugin.stage.function;

import com.huawei.cloudsop.odaehelper.plugin.stage.StageType;

import java.io.Serializable;

/**
 * 有输入也有输出 ,function是通用接口
 *T代表输入数据的类型
 * U代表输出数据的类型
 */
public interface IFunction<T, U> extends Serializable {
    StageType STAGE_TYPE = StageType.FUNCTION;
    U transform(T value);
}
