// Stand-in for the platform's SystemLog: an audit entry about an action of the system itself.
package com.huawei.bsp.biz.audit.model;

import com.huawei.bsp.biz.audit.ann.AuditResult;
import com.huawei.bsp.biz.audit.ann.LogSeverity;

import lombok.Data;

@Data
public class SystemLog {
    private LogSeverity level;

    private long dateTime;

    private String operation;

    private String source;

    private AuditResult result;

    private String detail;
}
