package com.huawei.baize.resource.excel.enums;

/**
 * 数据源类型: each row is a bean or a map
 *
 **/
public enum SourceType {
    BEAN,
    MAP
}
