/*
 * Builds runnable AQL strings from stored templates and sends them to the query engine over REST.
 * geneAql takes a template from AqlConfigUtil and fills its {{...}} placeholders from the request
 * parameter map: time range, region, client MAC, map id, last time and paging. It then injects
 * tenant and site conditions right after the first "where" that follows the '|' character. Quoted
 * values pass through quoteAqlValue or a UUID check, which throw IllegalStateException on rejected
 * input. queryByAql posts the finished string, and parseResult turns the response body into an
 * iterator of JSON rows using the common SDK helpers.
 */
package com.huawei.fabricinsight.campusrtlsproservice.util.aql;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.fabricinsight.campusrtlsproservice.util.CheckUtil;
import com.huawei.fabricinsight.campusrtlsproservice.util.RegionUtil;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.util.DateUtil;
import com.huawei.fabricinsight.commonsdk.util.EscapeUtil;
import com.huawei.fabricinsight.commonsdk.util.JsonUtils;
import com.huawei.fabricinsight.commonsdk.util.RestUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * aql util
 */
public final class AqlUtil {

    private static final ICLog LOGGER = ICLogFactory.getLog(AqlUtil.class);

    private AqlUtil() {

    }

    /**
     * Makes tenantId='<id>' the first condition of the first "where" after '|'; for example "x | y
     * where a=1" with tenant t1 becomes "x | y where tenantId='t1' and  a=1". An empty query, an
     * empty tenant or no "where" leaves the string unchanged.
     */
    private static String addTenantIdFilter(String aqlStr, String tenantId) {
        if ((StringUtils.isEmpty(aqlStr)) || (StringUtils.isEmpty(tenantId))) {
            return aqlStr;
        }
        int druidTbIndex = aqlStr.indexOf('|');

        // A non-empty query without '|' is rejected instead of being returned unfiltered.
        if (druidTbIndex == -1) {
            throw new IllegalStateException("druidTbIndex is null ");
        }

        int whereIndex = aqlStr.indexOf("where", druidTbIndex);

        if (whereIndex == -1) {
            return aqlStr;
        }

        // whereIndex + 5 steps past the five letters of "where", so the new condition and " and "
        // go between the keyword and the existing conditions.
        return aqlStr.substring(0, whereIndex + 5).concat(" ").concat("tenantId").concat("=")
                .concat(quoteAqlValue(tenantId)).concat(" and ").concat(aqlStr.substring(whereIndex + 5));
    }

    private static String quoteAqlValue(String value) {
        // A value containing a single quote or backslash could end the literal early, so it is
        // refused rather than escaped.
        if (value != null && (value.indexOf('\'') != -1 || value.indexOf('\\') != -1)) {
            throw new IllegalStateException("aql param is invalid");
        }
        return "'" + value + "'";
    }

    /**
     * Same insertion as addTenantIdFilter, but adds siteId in ('a','b') and is skipped when the
     * site list renders empty.
     */
    private static String addDomainSubnetsFilter(String aqlStr, String siteIdListStr) {
        String domainSubnetsAppend = getDomainSubnetsAppend(siteIdListStr);
        if (StringUtils.isEmpty(domainSubnetsAppend) || StringUtils.isEmpty(aqlStr)) {
            return aqlStr;
        }

        int druidTbIndex = aqlStr.indexOf('|');

        if (druidTbIndex == -1) {
            throw new IllegalStateException("druidTbIndex is null");
        }

        int whereIndex = aqlStr.indexOf("where", druidTbIndex);
        if (whereIndex == -1) {
            return aqlStr;
        }

        return aqlStr.substring(0, whereIndex + 5).concat(" ").concat("siteId").concat(" in (")
                .concat(domainSubnetsAppend).concat(") and ").concat(aqlStr.substring(whereIndex + 5));
    }

    /**
     * Turns a JSON array of site ids into a quoted, comma-separated list; for example ["a1","b2"]
     * gives 'a1','b2'. Each id must pass CheckUtil.checkUUID. An empty string, a null parse result
     * or an empty array gives "", which disables the site filter.
     */
    private static String getDomainSubnetsAppend(String siteIdListStr) {
        if (StringUtils.isEmpty(siteIdListStr)) {
            return "";
        }

        List<String> siteIdList = JsonUtils.parse2Object(siteIdListStr, new TypeReference<List<String>>() {
        });

        if (null == siteIdList) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < siteIdList.size(); i++) {
            if (!CheckUtil.checkUUID(siteIdList.get(i))) {
                throw new IllegalStateException("siteId is invalid");
            }

            sb.append('\'').append(siteIdList.get(i)).append('\'');
            // The comma goes between entries, never after the last one.
            if (i != siteIdList.size() - 1) {
                sb.append(',');
            }
        }

        return sb.toString();
    }

    /**
     * <p>
     * Description: parse result
     * </p>
     *
     * @param str str
     * @return Iterator
     */
    public static Iterator<JsonNode> parseResult(String str) {
        JsonNode jsonNode = com.huawei.fabricinsight.commonsdk.util.AqlUtil.parse2Node(str);
        return com.huawei.fabricinsight.commonsdk.util.AqlUtil.parseResult(jsonNode);
    }

    /**
     * <p>
     * Description: query by aql
     * </p>
     *
     * @param aql aql
     * @return rest response
     */
    public static RestfulResponse queryByAql(String aql) {
        // The request body becomes {"query": aql, "context": {"debug": false, "format":
        // "array_object_list"}}.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("query", aql);

        Map<String, Object> contextMap = new HashMap<String, Object>();
        contextMap.put("debug", false);
        contextMap.put("format", "array_object_list");
        map.put("context", contextMap);

        RestfulParametes parameters = new RestfulParametes();
        parameters.setRawData(JsonUtils.parse2String(map));

        return RestUtil.post(parameters, "/rest/odae/v1/queryengine/query/aql");
    }

    private static String replaceLimitParam(String aqlStr, Map<String, String> params) {
        String aql = aqlStr;
        int currentPage = 1;
        int displayLength = 10;

        // Both keys must be present; if either is missing the defaults of page 1 and size 10
        // apply, and non-numeric values throw NumberFormatException.
        if (params.containsKey("currentPage") && params.containsKey("displayLength")) {
            displayLength = Integer.parseInt(params.get("displayLength"));
            currentPage = Integer.parseInt(params.get("currentPage"));
        }

        // Page numbers start at 1: currentPage 3 with displayLength 20 gives recordBegin 40, and
        // the defaults give 0.
        int recordBegin = (currentPage - 1) * displayLength;

        // {{recordEnd}} receives the page size itself, 20 in that example, not an end offset.
        aql = aql.replace("{{recordEnd}}", String.valueOf(displayLength));
        aql = aql.replace("{{recordBegin}}", String.valueOf(recordBegin));

        return aql;
    }

    /**
     * <p>
     * Description: generate aql
     * </p>
     *
     * @param aqlId aql id
     * @param paramMap param map
     * @return aql
     */
    public static String geneAql(String aqlId, Map<String, String> paramMap) {
        LOGGER.info("start geneAql, aqlId is {}", EscapeUtil.escapeLineFeed(aqlId));

        // An unknown id gives "", so every later step returns "" unchanged.
        String aqlStr = AqlConfigUtil.getInstance().getAqlByKey(aqlId);
        // Both bounds are parsed as long and formatted as UTC text; with only one present, neither
        // placeholder is replaced.
        if (paramMap.containsKey("startTime") && paramMap.containsKey("endTime")) {
            aqlStr = aqlStr.replace("{{startTime}}", DateUtil.formatUTCDateStr("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    Long.parseLong(paramMap.get("startTime"))));
            aqlStr = aqlStr.replace("{{endTime}}", DateUtil.formatUTCDateStr("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    Long.parseLong(paramMap.get("endTime"))));
        }

        if (paramMap.containsKey("level") && paramMap.containsKey("id")) {
            int regionLevel = Integer.parseInt(paramMap.get("level"));
            // {{regionFilter}} and {{clientMacFilter}} are always replaced, with an empty string
            // when their parameters are absent.
            aqlStr = aqlStr.replace("{{regionFilter}}",
                    RegionUtil.getAqlRegionCondition(regionLevel, paramMap.get("id")));
        } else {
            aqlStr = aqlStr.replace("{{regionFilter}}", "");
        }

        if (paramMap.containsKey("clientMac")) {
            aqlStr = aqlStr.replace("{{clientMacFilter}}",
                    "and tMAC = " + quoteAqlValue(paramMap.get("clientMac")));
        } else {
            aqlStr = aqlStr.replace("{{clientMacFilter}}", "");
        }

        // {{mapId}} reuses the same "id" parameter as the region filter, quoted.
        aqlStr = aqlStr.replace("{{mapId}}", quoteAqlValue(paramMap.get("id")));

        if (paramMap.containsKey("lastTime")) {
            String lastTime = paramMap.get("lastTime");
            // Parsing only checks that the value is numeric, since it is inserted without quotes;
            // bad input throws NumberFormatException.
            Long.parseLong(lastTime);
            aqlStr = aqlStr.replace("{{lastTime}}", lastTime);
        }

        aqlStr = replaceLimitParam(aqlStr, paramMap);
        // Both filters go straight after "where", so the site condition, added second, ends up
        // first: "where siteId in (...) and  tenantId='t' and ...".
        aqlStr = addTenantIdFilter(aqlStr, paramMap.get("tenantId"));
        aqlStr = addDomainSubnetsFilter(aqlStr, paramMap.get("siteIdListStr"));

        return aqlStr;
    }
}
