package com.huawei.cloudsop.odaehelper.schema.exception;

/**
 * exception when schema conversion is illegal.
 * 
 */
public class SchemaCastException extends SchemaException {
  /**
   * serial version UID.
   */
  private static final long serialVersionUID = 6099960538958367459L;

  public SchemaCastException(String message) {
    super(message);
  }

  /**
   * Keeps the underlying failure as the cause so its stack trace is preserved.
   */
  public SchemaCastException(String message, Throwable e) {
    super(message, e);
  }
}
