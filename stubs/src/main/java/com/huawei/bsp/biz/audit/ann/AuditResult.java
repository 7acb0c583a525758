// Stand-in for the platform's AuditResult: outcome of an audited action.
package com.huawei.bsp.biz.audit.ann;

public enum AuditResult {
    SUCCESSFUL,
    FAILURE,
    PARTIAL_SUCCESS
}
