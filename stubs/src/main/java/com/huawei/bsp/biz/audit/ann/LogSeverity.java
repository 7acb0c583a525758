// Stand-in for the platform's LogSeverity: level of an audit entry.
package com.huawei.bsp.biz.audit.ann;

public enum LogSeverity {
    MINOR,
    RISK
}
