/*
 * Describes operator data by a SchemaField array plus a nested Schema for custom attributes;
 * IDataInput and IDataOutput both extend it.
 */
package com.huawei.cloudsop.odaehelper.plugin.stage.definition;

import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.schema.Schema;

import java.io.Serializable;

/**
 * 数据定义，描述算子数据的schema
 */
public interface IDataDefinition extends Serializable {
     SchemaField[] getSchema();
     // 对自定义属性的内嵌Schema
    Schema getNestedSchema();
}
