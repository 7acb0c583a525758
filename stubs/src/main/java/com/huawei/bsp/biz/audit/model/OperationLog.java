// Stand-in for the platform's OperationLog: an audit entry about a user's operation.
package com.huawei.bsp.biz.audit.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class OperationLog extends SystemLog {
    private String targetObj;

    private String terminal;

    private String userId;

    private String domainId;

    private String project;
}
