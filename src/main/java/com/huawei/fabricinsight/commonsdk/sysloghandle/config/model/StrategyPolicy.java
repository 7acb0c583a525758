/*
 * Lombok-generated bean pairing a policy key with its regular expression.
 */
package com.huawei.fabricinsight.commonsdk.sysloghandle.config.model;

import lombok.Data;

@Data
public class StrategyPolicy {
    /**
     * PolicyFactory key, e.g. "contain".
     */
    private String strategy;
    private String regex;
}
