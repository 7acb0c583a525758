package com.huawei.cloudsop.odaehelper.sql;

/**
 * 
 *  operator type. Spark or Storm.
 * 
 */
public enum OperatorType {
  /**
   * Values of TQLOperator.type; renaming a constant breaks annotated classes.
   */
  SPARK, STORM,
}
