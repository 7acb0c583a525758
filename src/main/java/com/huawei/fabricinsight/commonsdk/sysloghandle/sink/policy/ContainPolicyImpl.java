package com.huawei.fabricinsight.commonsdk.sysloghandle.sink.policy;

import java.util.Locale;

/**
 * If syslog's original detail contains the regex (ignoring case) then syslog passes.
 *
 */
public class ContainPolicyImpl implements IStrategyPolicy {
    @Override
    public boolean validPolicy(String originalDetail, String regex) {
        // A null detail never matches. The "regex" is matched as a plain substring, ignoring case
        // under English locale rules.
        return originalDetail != null
            && originalDetail.toLowerCase(Locale.ENGLISH).contains(regex.toLowerCase(Locale.ENGLISH));
    }
}
