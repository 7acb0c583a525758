/*
 * Base for parse strategies; subclasses set the package-visible type field while building and
 * report it through getType.
 */
package com.huawei.fabricinsight.commonsdk.syslogparser.config.strategy;

/**
 * 抽象策略
 */
public abstract class AbstractStrategy {

    /**
     * 策略类型
     */
    String type;

    public abstract String getType();

}
