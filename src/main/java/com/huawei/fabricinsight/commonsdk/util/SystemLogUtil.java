/*
 * Writes audit system-log records. Callers fill a LogParams holder, by constructor or setters, and
 * pass it to addSystemLog. That method copies the params into a SystemLog stamped with the current
 * time and hands it to AuditLoggerSupport through the SystemLog overload. The LogParams path
 * swallows a ServiceException from that hand-off with an info-level message, while the SystemLog
 * overload lets it reach the caller. No state is shared between calls beyond the static logger.
 */
package com.huawei.fabricinsight.commonsdk.util;

import com.huawei.bsp.biz.audit.ann.AuditResult;
import com.huawei.bsp.biz.audit.ann.LogSeverity;
import com.huawei.bsp.biz.audit.gapi.AuditLoggerSupport;
import com.huawei.bsp.biz.audit.model.SystemLog;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * SystemLogUtil
 */
public final class SystemLogUtil {
    private static final ICLog LOGGER = ICLogFactory.getLog(SystemLogUtil.class);

    private SystemLogUtil() {
    }

    /**
     * LogParams
     */
    public static class LogParams {
        private String logDetail;

        private String logOperation;

        private String logSource;

        private String logTarget;

        /**
         * This default and the SUCCESSFUL result below apply only to params built with the
         * no-argument constructor; the five-argument constructor overwrites both, null included.
         */
        private LogSeverity logSeverity = LogSeverity.MINOR;

        private AuditResult auditResult = AuditResult.SUCCESSFUL;

        private String batchResultInfo = "";

        /**
         * Starts as an empty list; getExtraInfo returns this same list, so adding to the returned
         * list changes the params, and setExtraInfo stores the caller's list reference as given.
         */
        private List<String> extraInfo = new ArrayList<>();

        public LogParams(String logDetail, String logOperation, String logSource, LogSeverity logSeverity,
                AuditResult auditResult) {
            this.logDetail = logDetail;
            this.logOperation = logOperation;
            this.logSource = logSource;
            this.logSeverity = logSeverity;
            this.auditResult = auditResult;
        }

        public LogParams() {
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

        public String getBatchResultInfo() {
            return batchResultInfo;
        }

        public List<String> getExtraInfo() {
            return extraInfo;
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

        public void setBatchResultInfo(String batchResultInfo) {
            this.batchResultInfo = batchResultInfo;
        }

        public void setExtraInfo(List<String> extraInfo) {
            this.extraInfo = extraInfo;
        }
    }

    /**
     * add system log
     *
     * @param operationLogParams LogParams
     */
    public static void addSystemLog(LogParams operationLogParams) {
        // A null operationLogParams fails with NullPointerException at the first getter below,
        // before anything is recorded.
        SystemLog log = new SystemLog();
        log.setDateTime(System.currentTimeMillis());
        log.setDetail(operationLogParams.getLogDetail());
        log.setLevel(operationLogParams.getLogSeverity());
        log.setOperation(operationLogParams.getLogOperation());
        log.setResult(operationLogParams.getAuditResult());
        log.setSource(operationLogParams.getLogSource());

        // Only ServiceException is caught and reduced to an info message, so the caller gets no
        // sign that the record was lost; runtime exceptions from the audit call still propagate.
        try {
            SystemLogUtil.addSystemLog(log);
        } catch (ServiceException e) {
            LOGGER.info("Failed to record system log");
        }
    }

    /**
     * Throws ServiceException straight to the caller, unlike the LogParams overload, which catches
     * it.
     */
    public static void addSystemLog(SystemLog log) throws ServiceException {
        AuditLoggerSupport.addAuditLog(log);
    }
}
