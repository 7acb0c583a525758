/*
 * Builds audit records for operations and authentication failures and hands them to
 * AuditLoggerSupport. Callers describe an operation with OperationLogParams, either filled
 * directly or through the create helpers (the I18n one translates every string as a resource key).
 * Every add path ends in addBatchOperationLog, which takes the user, client IP, domain and project
 * from the servlet request. It splits long detail text across several OperationLog records so no
 * record's detail exceeds 1024 characters. Authentication-failure overloads use the localized
 * "authenticationfail" detail with RISK severity and FAILURE result.
 */
package com.huawei.fabricinsight.commonsdk.util;

import com.huawei.bsp.biz.audit.ann.AuditResult;
import com.huawei.bsp.biz.audit.ann.LogSeverity;
import com.huawei.bsp.biz.audit.gapi.AuditLoggerSupport;
import com.huawei.bsp.biz.audit.model.OperationLog;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.fabricinsight.commonsdk.i18n.I18NFactory;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.resource.ICI18nUtils;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public final class OperationLogUtil {
    private static final ICLog LOGGER = ICLogFactory.getLog(OperationLogUtil.class);
    /**
     * Used only by createI18nOperationLog to turn the caller's keys into messages.
     */
    private static final I18NFactory.I18NResource I18NRESOURCE = I18NFactory.getRestInstance();
    private static final String BEGIN_CHAR = "[";
    private static final String END_CHAR = "]";
    /**
     * Upper bound on each record's detail; detail plus its slice of extra text is kept within it.
     */
    private static final int MAX_LOGDETAIL_LENGTH = 1024;

    private OperationLogUtil() {
    }

    /**
     * Put authentication failed log based on context
     * @param context
     * @param logOperation
     * @param logSource
     */
    public static void addAuthenticationFailLog(HttpContext context, String logOperation, String logSource) {
        // A null context is only written to the application log; no audit record is produced.
        if (context == null) {
            LOGGER.error("addAuthenticationFailLog failed, context=null");
            return;
        }
        addAuthenticationFailLog(context.getHttpServletRequest(), logOperation, logSource);
    }

    /**
     * Put authentication failed log based on context
     * @param context
     * @param logOperation
     * @param logSource
     * @param logTarget
     */
    public static void addAuthenticationFailLog(HttpContext context, String logOperation, String logSource,
            String logTarget) {
        if (context == null) {
            LOGGER.error("addAuthenticationFailLog failed, context=null");
            return;
        }
        HttpServletRequest req = context.getHttpServletRequest();
        addAuthenticationFailLog(req, logOperation, logSource, logTarget);
    }

    public static void addAuthenticationFailLog(HttpServletRequest req, String logOperation, String logSource) {
        // Without an explicit target, the source is recorded as the target too.
        addAuthenticationFailLog(req, logOperation, logSource, logSource);
    }

    public static void addAuthenticationFailLog(HttpServletRequest req, String logOperation, String logSource,
            String logTarget) {
        // Unlike the create helpers, this path uses RISK severity rather than MINOR.
        String logDetail = ICI18nUtils.getMessage("authenticationfail");
        OperationLogParams operationLog =
                new OperationLogParams(logDetail, logOperation, logSource, LogSeverity.RISK,
                        AuditResult.FAILURE);
        operationLog.setLogTarget(logTarget);
        addOperationLog(operationLog, req);
    }

    /**
     * create operation log params
     * @param logOperation
     * @param logSource
     * @param logTarget
     * @param logDetail
     * @param auditResult
     * @return
     */
    public static OperationLogParams createOperationLog(String logOperation, String logSource, String logTarget,
            String logDetail, AuditResult auditResult) {
        // Only builds the parameters; nothing is logged until one of the add methods is called
        // with them.
        OperationLogParams logParams = new OperationLogParams();
        logParams.setLogOperation(logOperation);
        logParams.setLogSource(logSource);
        logParams.setLogTarget(logTarget);
        logParams.setLogDetail(logDetail);
        logParams.setLogSeverity(LogSeverity.MINOR);
        logParams.setAuditResult(auditResult);
        return logParams;
    }

    /**
     * create I18n operation log params
     * @param logOperation
     * @param logSource
     * @param logTarget
     * @param logDetail
     * @param auditResult
     * @return
     */
    public static OperationLogParams createI18nOperationLog(String logOperation, String logSource, String logTarget,
            String logDetail, AuditResult auditResult) {
        OperationLogParams logParams = new OperationLogParams();
        // Each argument is a message key, not display text; all four are translated through the
        // same resource.
        logParams.setLogOperation(I18NRESOURCE.getMessage(logOperation));
        logParams.setLogSource(I18NRESOURCE.getMessage(logSource));
        logParams.setLogTarget(I18NRESOURCE.getMessage(logTarget));
        logParams.setLogDetail(I18NRESOURCE.getMessage(logDetail));
        logParams.setLogSeverity(LogSeverity.MINOR);
        logParams.setAuditResult(auditResult);
        return logParams;
    }

    /**
     * Put expected information based on context
     * @param operationLogParams
     * @param context
     */
    public static void addOperationLog(OperationLogParams operationLogParams, HttpContext context) {
        // The context is dereferenced directly, so it must be non-null here, unlike in
        // addAuthenticationFailLog.
        addOperationLog(operationLogParams, context.getHttpServletRequest());
    }

    public static void addOperationLog(OperationLogParams operationLogParams, HttpServletRequest req) {
        // With no extra text, one record is written unless the detail itself reaches the length
        // limit.
        addBatchOperationLog(operationLogParams, null, req);
    }

    public static void addOperationLog(OperationLog log) {
        AuditLoggerSupport.addAuditLog(log);
    }

    /**
     * add Operation log by batch
     * @param operationLogParams
     * @param extraInfo
     * @param req
     */
    public static void addBatchOperationLog(OperationLogParams operationLogParams, String extraInfo,
            HttpServletRequest req) {
        String logExtraInfo = Objects.isNull(extraInfo) ? "" : extraInfo;
        OperationLog log;
        // A null detail becomes "" so the length checks below work.
        String detail = StringUtils.defaultString(operationLogParams.getLogDetail());
        if (StringUtils.isNotEmpty(logExtraInfo)) {
            // When extra text exists, the detail is wrapped as "[detail]" to set it apart from the
            // appended slices.
            detail = BEGIN_CHAR + operationLogParams.getLogDetail() + END_CHAR;
        }
        int detailLength = 0;
        if (StringUtils.isNotEmpty(detail)) {
            detailLength = detail.length();
        }
        // A detail that alone reaches the limit cannot share a record, so it is merged into the
        // extra text and split like it, leaving every slice a full 1024 characters wide. Example:
        // a 1500-character detail gives two records of 1024 and 476 characters.
        if (detailLength >= MAX_LOGDETAIL_LENGTH) {
            logExtraInfo = getLogDetail(detail, logExtraInfo);
            detail = "";
        }
        int logExtraInfoLength = logExtraInfo.length();
        // Room left for extra text per record; at least 1, since detail is here either empty or
        // shorter than 1024.
        int subLength = MAX_LOGDETAIL_LENGTH - detail.length();
        int batchCount = getBatchCount(logExtraInfoLength, subLength);
        String logDetail;
        for (int i = 0; i < batchCount; i++) {
            // Slices are [i*subLength, min((i+1)*subLength, length)). Example: detail "[Delete]"
            // (8 chars) gives subLength 1016; 2500 characters of extra text make three records
            // with slices ending at 1016, 2032 and 2500.
            int endIndex = (i + 1) * subLength < logExtraInfoLength ? (i + 1) * subLength : logExtraInfoLength;
            logDetail = getLogDetail(detail, logExtraInfo.substring(i * subLength, endIndex));
            log = new OperationLog();
            log.setDetail(logDetail);
            // Each record gets its own timestamp, so records of one batch may differ by a few
            // milliseconds.
            log.setDateTime(System.currentTimeMillis());
            log.setLevel(operationLogParams.getLogSeverity());
            log.setOperation(operationLogParams.getLogOperation());
            log.setResult(operationLogParams.getAuditResult());
            log.setSource(operationLogParams.getLogSource());
            // An empty target falls back to the source.
            log.setTargetObj(StringUtils.isNotEmpty(operationLogParams.getLogTarget()) ? operationLogParams
                    .getLogTarget() : operationLogParams.getLogSource());
            log.setTerminal(CommonUtils.getClientIp(req));
            log.setUserId(CommonUtils.getUserName(req));
            log.setDomainId(CommonUtils.getDomainId(req));
            log.setProject(CommonUtils.getProjectId(req));
            addOperationLog(log);
        }
    }

    /**
     * Ceiling division of the extra length by the slice size, never below 1 so a record is written
     * even with no extra text. Example: 2500 and 1016 give 2 remainder 468, so 3.
     */
    private static int getBatchCount(int logExtraInfoLength, int subLength) {
        int batchCount = logExtraInfoLength / subLength;
        int mod = logExtraInfoLength % subLength;
        if (mod != 0) {
            batchCount++;
        }
        if (batchCount == 0) {
            batchCount = 1;
        }
        return batchCount;
    }

    /**
     * Concatenates detail and extra text, skipping null or empty parts, so two nulls give "".
     */
    private static String getLogDetail(String detail, String extraInfo) {
        StringBuilder result = new StringBuilder();
        if (StringUtils.isNotEmpty(detail)) {
            result.append(detail);
        }
        if (StringUtils.isNotEmpty(extraInfo)) {
            result.append(extraInfo);
        }
        return result.toString();
    }

    /**
     * Operation log parameters
     */
    public static class OperationLogParams {
        private String logDetail;

        private String logOperation;

        private String logSource;

        private String logTarget;

        private LogSeverity logSeverity = LogSeverity.MINOR;

        private AuditResult auditResult = AuditResult.SUCCESSFUL;

        public OperationLogParams(String logDetail, String logOperation, String logSource,
                LogSeverity logSeverity, AuditResult auditResult) {
            this.logDetail = logDetail;
            this.logOperation = logOperation;
            this.logSource = logSource;
            this.logSeverity = logSeverity;
            this.auditResult = auditResult;
        }

        public OperationLogParams() {
        }

        public String getLogDetail() {
            return logDetail;
        }

        public String getLogOperation() {
            return logOperation;
        }

        public String getLogSource() {
            return logSource;
        }

        public String getLogTarget() {
            return logTarget;
        }

        public LogSeverity getLogSeverity() {
            return logSeverity;
        }

        public AuditResult getAuditResult() {
            return auditResult;
        }

        public void setLogDetail(String logDetail) {
            this.logDetail = logDetail;
        }

        public void setLogOperation(String logOperation) {
            this.logOperation = logOperation;
        }

        public void setLogSource(String logSource) {
            this.logSource = logSource;
        }

        public void setLogTarget(String logTarget) {
            this.logTarget = logTarget;
        }

        public void setLogSeverity(LogSeverity logSeverity) {
            this.logSeverity = logSeverity;
        }

        public void setAuditResult(AuditResult auditResult) {
            this.auditResult = auditResult;
        }
    }

}
