/*
 * Loads AQL query templates from the classpath resource aql/clientpath.properties into a map once
 * and serves them by key. The eager singleton INSTANCE runs initAql from its constructor, which
 * hands the map to loadConfig to fill. After that, the map is only read, by getAqlByKey. A missing
 * resource or a read failure leaves the map empty, and every lookup then logs an error and returns
 * an empty string.
 */
package com.huawei.fabricinsight.campusrtlsproservice.util.aql;

import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.util.EscapeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class AqlConfigUtil {

    /**
     * logger
     */
    private static final ICLog LOGGER = ICLogFactory.getLog(AqlConfigUtil.class);

    /**
     * Built during class initialisation, so the resource is read once, before any caller can reach
     * getInstance.
     */
    private static final AqlConfigUtil INSTANCE = new AqlConfigUtil();

    /**
     * Filled only while the constructor runs and only read afterwards.
     */
    private final Map<String, String> aqlMap = new HashMap<String, String>();

    private AqlConfigUtil() {
        initAql();
    }

    /**
     * <p>
     * Description: get instance of AqlConfigUtil
     * </p>
     *
     * @return instance
     */
    public static AqlConfigUtil getInstance() {
        return INSTANCE;
    }

    /**
     * <p>
     * Description: get aql by key
     * </p>
     *
     * @param aqlId: aql id
     * @return aql
     */
    public String getAqlByKey(String aqlId) {
        // Every failure returns an empty string rather than null, so callers can chain String
        // methods on the result without a null check.
        if ((null == aqlId) || aqlId.isEmpty() || aqlMap.isEmpty()) {
            LOGGER.error("aqlId is null or empty or pmAqlMap is empty");
            return "";
        }

        if (!aqlMap.containsKey(aqlId)) {
            LOGGER.error("aqlId = {} is not exist", EscapeUtil.escapeLineFeed(aqlId));
            return "";
        }

        return aqlMap.get(aqlId);
    }

    private void initAql() {
        final String aqlFilePath = "aql/clientpath.properties";
        loadConfig(aqlFilePath, aqlMap);
    }

    private void loadConfig(String filePath, Map<String, String> issueAqlMap) {
        InputStream fileStream = null;
        try {
            ClassLoader cl = this.getClass().getClassLoader();
            if (cl == null) {
                return;
            }
            // A missing resource returns quietly with the map still empty; the problem shows up
            // only later, as logged lookup failures.
            fileStream = cl.getResourceAsStream(filePath);
            if (null == fileStream) {
                return;
            }
            Properties props = new Properties();
            // If load throws, nothing has been copied yet, so the map stays empty.
            props.load(fileStream);
            Enumeration<?> propertyNames = props.propertyNames();
            while (propertyNames.hasMoreElements()) {
                Object ele = propertyNames.nextElement();
                if (ele instanceof String) {
                    String strKey = (String) ele;

                    String strValue = props.getProperty(strKey);
                    // A key repeated in the file arrives here once, with the last value
                    // Properties.load kept for it.
                    issueAqlMap.put(strKey, strValue);
                }
            }
        } catch (IOException e) {
            LOGGER.error("AqlConfigUtil#init aql config error");
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    LOGGER.error("AqlConfigUtil#init aql config close error");
                }
            }
        }
    }
}
