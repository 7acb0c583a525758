/*
 * Defines a two-way conversion between the project's Schema and another schema type, and obtains a
 * converter for Spark StructType from ProxyObjectUtil by implementation class name.
 */
package com.huawei.cloudsop.odaehelper.schema.converter;

import com.huawei.cloudsop.odaehelper.ProxyObjectUtil;
import com.huawei.cloudsop.odaehelper.schema.Schema;

import org.apache.spark.sql.types.StructType;

/**
 * schema converter. Convert schema from/to third party schema.
 * 
 */
public class SchemaConverter {
  public interface Converter<T> {
    public Schema from(T fromSchema);
    public T to(Schema schema);
  }

  public static Converter<StructType> createSparkConverter() {
    return ProxyObjectUtil
        .getProxyObject("com.huawei.cloudsop.odaehelper.schema.converter.SparkSchemaConverterImpl");
  }
}
