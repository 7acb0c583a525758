// Stand-in for the platform's SecurityLog: a security audit entry with texts in a second language.
package com.huawei.bsp.biz.audit.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class SecurityLog extends OperationLog {
    private String detailSecond;

    private String operationSecond;

    private String targetObjSecond;
}
