package com.huawei.fabricinsight.commonsdk.sysloghandle.config.model;

import java.util.List;

import lombok.Data;

@Data
public class Strategy {
    /**
     * The brief the policies apply to.
     */
    private String keyword;
    private List<StrategyPolicy> strategyPolicy;
}
