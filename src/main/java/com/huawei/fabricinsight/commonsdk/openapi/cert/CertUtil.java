/*
 * Looks up the certificates of one service by posting a single-entry query to a fixed REST path
 * and reducing the reply to a plain list.
 */
package com.huawei.fabricinsight.commonsdk.openapi.cert;

import com.huawei.fabricinsight.commonsdk.extendutil.FIJOJsonRestUtil;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;

import java.util.ArrayList;
import java.util.List;

public final class CertUtil {
    private static final ICLog LOGGER = ICLogFactory.getLog(CertUtil.class);

    private static final String CERT_QUERY_URL = "/rest/snbcertmgmt/v2/plain-certs";

    private CertUtil() {}

    /**
     * Returns an empty list when the reply is null, or when data is null or empty. Otherwise only
     * the first ServiceCerts is used: for data [A, B] the result is A's certs list itself, and B
     * is ignored.
     */
    public static List<CertBean> queryCert(String serviceId) {
        List<CertQueryParam> queryInfoList = new ArrayList<>();
        CertQueryParam queryInfo = new CertQueryParam();
        queryInfo.setServiceId(serviceId);
        queryInfoList.add(queryInfo);
        CertQueryResult response = FIJOJsonRestUtil.post(CERT_QUERY_URL, queryInfoList, CertQueryResult.class);
        if (null == response) {
            LOGGER.error("queryCert failed,CertQueryResult is null");
            return new ArrayList<>();
        }
        List<ServiceCerts> data = response.getData();
        ServiceCerts serviceCerts = (null == data || data.isEmpty()) ? null : data.get(0);
        return null == serviceCerts ? new ArrayList<>() : serviceCerts.getCerts();
    }
}
