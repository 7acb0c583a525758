package com.huawei.cloudsop.odaehelper.schema;

import java.util.Map;

/**
 * apply.
 *
 */
interface ISchemaFunction {

    /**
     * apply.
     *
     * @param props 字段自定义属性
     * @param doc   字段文档
     * @param name  字段名称
     * @return 结果
     */
    Schema apply(Map<String, String> props, String doc, String name);
}
