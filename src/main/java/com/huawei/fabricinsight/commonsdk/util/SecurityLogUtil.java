/*
 * Writes one security audit record per call to AuditLoggerSupport, filled from the request in the
 * given HttpContext and from translated message keys. addAuthFailSecurityLog is the
 * authentication-failure shortcut with a FAILURE result and the "authenticationfail" detail key.
 * Severity is always MINOR, and the source name also serves as target.
 */
package com.huawei.fabricinsight.commonsdk.util;

import com.huawei.bsp.biz.audit.ann.AuditResult;
import com.huawei.bsp.biz.audit.ann.LogSeverity;
import com.huawei.bsp.biz.audit.gapi.AuditLoggerSupport;
import com.huawei.bsp.biz.audit.model.SecurityLog;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.fabricinsight.commonsdk.i18n.I18NFactory;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.resource.ICI18nUtils;

import javax.servlet.http.HttpServletRequest;

public final class SecurityLogUtil {
    private static final ICLog LOGGER = ICLogFactory.getLog(SecurityLogUtil.class);

    /**
     * Translates the operation and source keys; the detail key goes through ICI18nUtils instead.
     */
    private static final I18NFactory.I18NResource I18NRESOURCE = I18NFactory.getRestInstance();

    private SecurityLogUtil() {
    }

    /**
     * Add authentication failed log
     * @param context
     * @param optName
     * @param sourceName
     */
    public static void addAuthFailSecurityLog(HttpContext context, String optName, String sourceName) {
        addSecurityLog(context, optName, sourceName, AuditResult.FAILURE, "authenticationfail");
    }

    /**
     * Add security log
     * @param context
     * @param optName
     * @param sourceName
     * @param logResult
     * @param detail
     */
    public static void addSecurityLog(HttpContext context, String optName, String sourceName, AuditResult logResult,
            String detail) {
        // The context is used without a null check, so it must be non-null.
        HttpServletRequest req = context.getHttpServletRequest();
        SecurityLog secLog = new SecurityLog();
        secLog.setResult(logResult);
        secLog.setLevel(LogSeverity.MINOR);
        secLog.setDateTime(System.currentTimeMillis());
        // User, client IP, domain and project are resolved from the request for each record.
        secLog.setUserId(CommonUtils.getUserName(req));
        secLog.setTerminal(CommonUtils.getClientIp(req));
        secLog.setDomainId(CommonUtils.getDomainId(req));
        secLog.setProject(CommonUtils.getProjectId(req));
        // The detail, operation and source arguments are message keys; the record stores their
        // translations, not the keys.
        secLog.setDetail(ICI18nUtils.getMessage(detail));
        secLog.setOperation(I18NRESOURCE.getMessage(optName));
        secLog.setSource(I18NRESOURCE.getMessage(sourceName));
        secLog.setTargetObj(I18NRESOURCE.getMessage(sourceName));
        // The getSecondMessage counterparts of the same keys fill the matching Second fields; the
        // source has no Second field of its own, only the target.
        secLog.setDetailSecond(ICI18nUtils.getSecondMessage(detail));
        secLog.setOperationSecond(I18NRESOURCE.getSecondMessage(optName));
        secLog.setTargetObjSecond(I18NRESOURCE.getSecondMessage(sourceName));
        AuditLoggerSupport.addAuditLog(secLog);
        LOGGER.warn("add Security Log success.");
    }
}
