package com.huawei.cloudsop.odaehelper.sql;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * TQLOperator annotation. This annotation is used to annotate a class.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TQLOperator {
  /**
   * Operator's name.
   */
  String name();
  
  /**
   * operator type. Spark or Storm.
   */
  OperatorType type();
}
