package com.huawei.fabricinsight.commonsdk.sysloghandle.sink.policy;

/**
 * the interface of "filter strategy", there are different implementation of this interface,
 * diff implement has diff strategy.
 *
 */
public interface IStrategyPolicy {
    /**
     * Determine whether the syslog satisfies
     * @param originalDetail original detail of syslog
     * @param regex the keywords of strategy
     * @return whether the syslog satisfies
     */
    boolean validPolicy(String originalDetail, String regex);

}
