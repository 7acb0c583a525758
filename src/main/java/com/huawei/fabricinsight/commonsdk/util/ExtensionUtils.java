/*
 * Checks and filters syslog extension files. It tests that a PubModel has a base path and files,
 * derives file names and service-relative paths, and keeps only entries named exactly
 * "syslog_ext.json". getSyslogFiles calls the two path helpers for each input path and logs each
 * path as it goes.
 */
package com.huawei.fabricinsight.commonsdk.util;

import com.huawei.bsp.deploy.util.SystemUtil;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.syslogparser.model.PubModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public final class ExtensionUtils {

    private static final ICLog LOGGER = ICLogFactory.getLog(ExtensionUtils.class);

    private ExtensionUtils() {
    }

    /**
     * Returns true only when the model is non-null, has a non-empty base path and has a non-empty
     * files map; every other case is logged and returns false.
     */
    public static boolean isParamInvalid(PubModel pubModel) {

        if (null == pubModel) {
            LOGGER.error("pubmodel is null!");
            return false;
        }

        if (StringUtils.isEmpty(pubModel.getBasePath()) || MapUtils.isEmpty(pubModel.getFiles())) {
            LOGGER.error("pub param invalid!");
            return false;
        }

        return true;
    }

    /**
     * Takes the text after the last File.separator, so "/opt/x/syslog_ext.json" gives
     * "syslog_ext.json" where the separator is '/'. An empty path, or one without a separator,
     * gives "".
     */
    public static String getFileName(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            LOGGER.error("filePath is empty!");
            return "";
        }

        int index = filePath.lastIndexOf(File.separator);
        if (index < 0) {
            LOGGER.error("filePath index of split fail!");
            return "";
        }

        return filePath.substring(index + 1);
    }

    /**
     * Finds the first occurrence of the PROCESS_NAME value and returns what follows the next '/'.
     * With "svc", "/opt/svc/conf/a.json" gives "conf/a.json". An unset variable, no match or no
     * later '/' gives "". The search uses a literal '/', not File.separator.
     */
    public static String getRelativePath(String filePath) {

        String serviceType = SystemUtil.getenv("PROCESS_NAME");
        if (StringUtils.isEmpty(filePath) || StringUtils.isEmpty(serviceType)) {
            LOGGER.error("filePath or serviceName is null!");
            return "";
        }

        int indexOfServiceName = filePath.indexOf(serviceType);
        if (indexOfServiceName < 0) {
            LOGGER.error("filePath index of split fail!");
            return "";
        }

        String subStr = filePath.substring(indexOfServiceName);
        if (StringUtils.isEmpty(subStr)) {
            LOGGER.error("filePath or serviceName is null!");
            return "";
        }

        int subIndex = subStr.indexOf('/');
        if (subIndex < 0) {
            LOGGER.error("filePath index of split fail!");
            return "";
        }

        return subStr.substring(subIndex + 1);

    }

    /**
     * Keeps input order and drops any path whose file name is not exactly "syslog_ext.json"; null
     * or empty input gives a new empty list, never null.
     */
    public static List<String> getSyslogFiles(List<String> files) {
        if (CollectionUtils.isEmpty(files)) {
            LOGGER.error("PubExtensionInit#no pub files to load!");
            return new ArrayList<>();
        }
        List<String> filteredFiles = new ArrayList<>(files.size());
        for (String filePath : files) {
            LOGGER.warn("PubExtensionInit, load file, filepath={}", getRelativePath(filePath));
            String fileName = getFileName(filePath);
            // 只允许加载syslog_ext.json文件
            if (!"syslog_ext.json".equals(fileName)) {
                LOGGER.error("pub file unsupport, filename={}", fileName);
                continue;
            }
            filteredFiles.add(filePath);
        }
        return filteredFiles;
    }
}
