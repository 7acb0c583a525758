/*
 * Deletes data for every item in the dump cache through RdbDumpDao and then records one audit
 * system log summarising the outcome. Both public entry points share the same flow; the second
 * also passes a page size to the DAO. The log is written in a finally block, so results gathered
 * before an exception are still recorded. buildLog sorts the results into successes and failures
 * and sets the overall result, and buildLogDetails turns the two lists into the detail text.
 */
package com.huawei.fabricinsight.commonsdk.dump.service;

import com.huawei.bsp.biz.audit.ann.AuditResult;
import com.huawei.bsp.biz.audit.ann.LogSeverity;
import com.huawei.bsp.biz.audit.model.SystemLog;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.fabricinsight.commonsdk.dump.cache.DumpCache;
import com.huawei.fabricinsight.commonsdk.dump.dao.RdbDumpDao;
import com.huawei.fabricinsight.commonsdk.dump.model.DumpResultMo;
import com.huawei.fabricinsight.commonsdk.i18n.I18NFactory;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.util.SystemLogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 执行dump的服务类
 *
 */
@Component
public class DumpService {
    private static final ICLog LOGGER = ICLogFactory.getLog(DumpService.class);

    private static final I18NFactory.I18NResource I18NRESOURCE = I18NFactory.getRestInstance();

    private static final String I18N_OPT_TITLE = "com.huawei.fabricinsight.commonsdk.dump.log.title";

    private static final String I18N_OPT_SUC = "com.huawei.fabricinsight.commonsdk.dump.log.suc";

    private static final String I18N_OPT_ERR = "com.huawei.fabricinsight.commonsdk.dump.log.err";

    @Autowired
    private RdbDumpDao rdbDumpDao;

    /**
     * dump rdb data
     */
    public void dumpRdbData() {
        LOGGER.warn("Begin to dump rdb data.");
        // Declared before the try so the finally block can log whatever results were collected
        // before a failure.
        List<DumpResultMo> resList = new LinkedList<>();
        try {
            // If one delete throws, the remaining items are skipped and the exception propagates
            // once the finally block has run.
            DumpCache.getInstance().getDumpMoList().forEach(mo -> resList.add(rdbDumpDao.delete(mo)));
        } finally {
            LOGGER.warn("Result of dump rdb data. resList:{}", resList);
            try {
                // A ServiceException from writing the log is only logged, so a dump that completed
                // still returns normally.
                SystemLogUtil.addSystemLog(buildLog(resList));
            } catch (ServiceException e) {
                LOGGER.error("Failed to add system log.", e);
            }
        }
    }

    /**
     * dump rdb data
     * @param pageSize page size
     */
    public void dumpRdbData(long pageSize) {
        LOGGER.warn("Begin to dump rdb data.");
        List<DumpResultMo> resList = new LinkedList<>();
        try {
            // Same flow as the no-argument version; pageSize is passed unchanged to the DAO for
            // every item.
            DumpCache.getInstance().getDumpMoList().forEach(mo -> resList.add(rdbDumpDao.delete(mo, pageSize)));
        } finally {
            LOGGER.warn("Result of dump rdb data. resList:{}", resList);
            try {
                SystemLogUtil.addSystemLog(buildLog(resList));
            } catch (ServiceException e) {
                LOGGER.error("Failed to add system log.", e);
            }
        }
    }

    private SystemLog buildLog(List<DumpResultMo> resList) {
        SystemLog log = new SystemLog();
        log.setLevel(LogSeverity.MINOR);
        log.setDateTime(System.currentTimeMillis());
        log.setOperation(I18NRESOURCE.getMessage(I18N_OPT_TITLE));
        // The feature value held by the cache serves as the message key for the log source.
        log.setSource(I18NRESOURCE.getMessage(DumpCache.getInstance().getFeature()));
        // Stays SUCCESSFUL when resList is null or empty, so a run with nothing to dump is
        // reported as successful.
        AuditResult result = AuditResult.SUCCESSFUL;
        List<DumpResultMo> sucList = new ArrayList<>();
        List<DumpResultMo> errList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(resList)) {
            for (DumpResultMo resultMo : resList) {
                if (resultMo.isDelRes()) {
                    sucList.add(resultMo);
                } else {
                    errList.add(resultMo);
                }
            }

            // Three results with two successes give PARTIAL_SUCCESS; zero of three give FAILURE;
            // three of three leave SUCCESSFUL.
            if (sucList.size() < resList.size()) {
                result = sucList.isEmpty() ? AuditResult.FAILURE : AuditResult.PARTIAL_SUCCESS;
            }
        }
        log.setResult(result);
        log.setDetail(buildLogDetails(sucList, errList));
        return log;
    }

    /**
     * Builds the success heading followed by "table:count;" for each success, then the error
     * heading with the same entries. For example, two successful tables A and B with 10 and 0 rows
     * give heading+"A:10;B:0;". An empty list adds no section, so two empty lists yield "".
     */
    private String buildLogDetails(List<DumpResultMo> sucList, List<DumpResultMo> errList) {
        StringBuilder sbResult = new StringBuilder();

        if (CollectionUtils.isNotEmpty(sucList)) {
            sbResult.append(I18NRESOURCE.getMessage(I18N_OPT_SUC));
            for (DumpResultMo resultMo : sucList) {
                // The table comment text is used as a message key, and the resolved label is
                // written before the row count.
                sbResult.append(I18NRESOURCE.getMessage(resultMo.getTableComments())).append(':')
                        .append(resultMo.getDelCnt()).append(';');
            }
        }

        if (CollectionUtils.isNotEmpty(errList)) {
            sbResult.append(I18NRESOURCE.getMessage(I18N_OPT_ERR));
            for (DumpResultMo resultMo : errList) {
                sbResult.append(I18NRESOURCE.getMessage(resultMo.getTableComments())).append(':')
                        .append(resultMo.getDelCnt()).append(';');
            }
        }
        return sbResult.toString();
    }

}
