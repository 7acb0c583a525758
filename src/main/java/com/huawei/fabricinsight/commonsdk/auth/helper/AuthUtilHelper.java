/*
 * Works out which resources the caller of an HTTP request may reach, and checks requested network
 * elements and subnets against that. getAccessibleProjects reads resource group ids from the
 * request's OM token and, unless the all-groups id is present, posts them in chunks to a group
 * query endpoint, collecting the returned values into a UserManagedObject. recAccessibleSubNet
 * tests subnet ids against such an object, falling back to a graph query that walks from a region
 * down to its site. queryManagedObjectByNedn separately checks, in batches, that each element id
 * is found by the v3 instance query, forwarding the caller's user token header. All members are
 * static and share no mutable state.
 */
package com.huawei.fabricinsight.commonsdk.auth.helper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.exception.AuthServiceException;
import com.huawei.cloudsop.common.tokenhelper.token.CommonTokenManager;
import com.huawei.cloudsop.common.tokenhelper.token.OMToken;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.fabricinsight.commonsdk.auth.model.ResQueryV3Response;
import com.huawei.fabricinsight.commonsdk.auth.model.UserManagedObject;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.util.JsonUtils;
import com.huawei.fabricinsight.commonsdk.util.RestUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.ListUtils;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public final class AuthUtilHelper {
    private static final ICLog LOGGER = ICLogFactory.getLog(AuthUtilHelper.class);

    /**
     * Serves both as the chunk size for resource group ids and as the limit parameter sent on the
     * v3 queries.
     */
    private static final int PAGE_SIZE_1000 = 1000;
    private static final int HTTP_STATUS_OK = 200;
    /**
     * Number of element ids put into one v3 query condition; for example 120 ids produce three
     * requests of 50, 50 and 20.
     */
    private static final int SUB_LIST_SIZE_50 = 50;
    private static final String URL_ENCODE_UTF_8 = "UTF-8";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String APPLICATION_JSON = "application/json";
    private static final String PLAT_QUERYBYCONDITION_PATH_V3 = "/rest/resource/v3/instances/objects";

    /**
     * The only attribute asked for through content-selector, so each returned element deserializes
     * as a small string map.
     */
    private static final String REF_PARENT_SUBNET = "refParentSubnet";

    private AuthUtilHelper() {
    }

    /**
     * 查询用户可访问的资源对象。拥有全部资源组（"2"）时标记为all，否则根据资源组查询对应的资源ID。
     */
    public static UserManagedObject getAccessibleProjects(HttpServletRequest context) {
        // Starts with all=false and an empty managedObject list, so every early return below
        // grants nothing.
        UserManagedObject userManagedObject = new UserManagedObject();
        OMToken token = null;
        try {
            // A token that cannot be parsed yields the empty result instead of an exception.
            token = CommonTokenManager.getInstanse().parserOMToken(context);
        } catch (AuthServiceException e) {
            LOGGER.error("parse token error");
            return userManagedObject;
        }

        List<String> resGroupIds = token.getResourceGroups();
        // Granting the all-groups id returns at once with managedObject left empty, so callers
        // must check getAll before reading the list.
        if (null != resGroupIds && resGroupIds.contains("2")) {
            userManagedObject.setAll(true);
            return userManagedObject;
        }

        // Spring's isEmpty(Object) is true only for null or an empty string, so this catches a
        // null list; an empty list passes, produces no chunks and ends with an empty managed list.
        if (StringUtils.isEmpty(resGroupIds)) {
            LOGGER.error("resGroupIds error");
            return userManagedObject;
        }

        // Each partition of up to 1000 ids becomes one POST; for example 2500 ids give chunks of
        // 1000, 1000 and 500.
        List<List<String>> resGroupIdsSubList = ListUtils.partition(resGroupIds, PAGE_SIZE_1000);
        Map<String, String> resGroups = new HashMap<>();
        for (List<String> resGroupIdsSub : resGroupIdsSubList) {
            // Responses are merged into one map; if a key appears in more than one response, the
            // later chunk's value wins.
            resGroups.putAll(getResGroupsByIds(resGroupIdsSub));
        }

        // Only the map values are kept as managed objects; the group id keys are dropped.
        List<String> managedObjectList = parseToManagedObject(resGroups);
        userManagedObject.setManagedObject(managedObjectList);

        return userManagedObject;
    }

    /**
     * Returns true only when every id in neDns is found: ids go out as an "in" filter on
     * NetworkElement in batches of 50, and the first batch with a null response or a differing
     * object count returns false. An empty set sends no request and returns true.
     */
    public static boolean queryManagedObjectByNedn(HttpServletRequest req, Set<String> neDns) {
        List<String> dnList = new ArrayList<>(neDns);
        List<List<String>> subList = ListUtils.partition(dnList, SUB_LIST_SIZE_50);
        for (List<String> list : subList) {
            String url = null;
            try {
                // Only the JSON condition and the content-selector list are URL-encoded; the path,
                // resource type and limit are appended as they are.
                url = new StringBuilder(PLAT_QUERYBYCONDITION_PATH_V3)
                    .append("/NetworkElement")
                    .append("?limit=" + PAGE_SIZE_1000)
                    .append("&condition=")
                    .append(URLEncoder.encode("{\"filter\":{\"simple\":[{"
                                            + "\"name\":\"id\","
                                            + "\"operator\":\"in\","
                                            + "\"value\":" + JsonUtils.parse2String(list) + ","
                                            + "\"caseSensitive\":true}]}}", URL_ENCODE_UTF_8))
                    .append("&content-selector=")
                    .append(URLEncoder.encode(JsonUtils.parse2String(Arrays.asList(REF_PARENT_SUBNET)), URL_ENCODE_UTF_8))
                    .toString();
            } catch (UnsupportedEncodingException e) {
                LOGGER.error( "buildQueryUrl exception");
            }
            // RefParentSubnetRef carries the full generic type so Jackson fills objList with maps
            // instead of untyped objects.
            ResQueryV3Response<Map<String, String>> response = queryResByCondition(url, new RefParentSubnetRef(), getHeaders(req));
            // The match is judged by count alone: a batch of 50 ids passes when objList holds 50
            // entries.
            if (response == null || list.size() != response.getObjList().size()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when each subnet id is covered: ids listed in managedObject count at once, and
     * the rest are treated as region ids that count when the site found beneath them is listed.
     */
    public static boolean recAccessibleSubNet(List<String> subnetIds, UserManagedObject userManagedObject) {
        List<String> result = new ArrayList<>();
        List<String> regionList = new ArrayList<>();
        for (String subnetId : subnetIds) {
            if (userManagedObject.getManagedObject().contains(subnetId)) {
                result.add(subnetId);
                continue;
            }
            regionList.add(subnetId);
        }

        // When every id matched directly, no remote query is made.
        if (result.size() == subnetIds.size()) {
            return true;
        }
        // Each remaining id costs one graph query, and the loop stops at the first region whose
        // site is not managed; with ids a, b, c where a is listed, b's site is listed and c's is
        // not, result holds 2 of 3 and the method returns false.
        for (String regionId : regionList) {
            //查找region下的site，用户无site的权限时直接跳出循环
            String siteId = querySiteIdByRegionId(regionId);
            if (userManagedObject.getManagedObject().contains(siteId)) {
                result.add(regionId);
                continue;
            }
            break;
        }
        return result.size() == subnetIds.size();
    }

    /**
     * Builds a traversal that starts at the region vertex, emits EnterpriseSite vertices while
     * following SubnetLocatedInSubnet out-edges up to 9 times, and returns the first site id
     * querySiteId extracts; a rejected id or an encoding failure returns an empty string.
     */
    private static String querySiteIdByRegionId(String regionId) {
        // regionId 会直接拼入查询语句，含引号或反斜杠时不做查询
        if (regionId != null && (regionId.contains("'") || regionId.contains("\\"))) {
            LOGGER.error("querySiteIdByRegionId# invalid regionId.");
            return "";
        }
        StringBuilder urlStr = new StringBuilder("/rest/resource/v3/instances/objects?query-text=");
        try {
            String upCondition = "\"g.V(\'{{resId}}\').hasLabel(\'EnterpriseRegion\')"
                    + ".emit(hasLabel(\'EnterpriseSite\'))"
                    + ".repeat(out(\'SubnetLocatedInSubnet\')).times(9)"
                    + ".hasLabel(\'EnterpriseSite\').path()\"";
            upCondition = upCondition.replace("{{resId}}", regionId);
            // The whole traversal text, including its surrounding double quotes, is URL-encoded
            // before limit is appended.
            urlStr.append(URLEncoder.encode(upCondition, URL_ENCODE_UTF_8))
                .append("&limit=")
                .append(PAGE_SIZE_1000);
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("querySiteIdByRegionId# happend exception.");
            return "";
        }
        return querySiteId(urlStr.toString());
    }

    /**
     * Sends a GET and scans pathList, where each path is an array of vertex nodes; the first node,
     * in path order, whose class_Name is EnterpriseSite supplies resId. A missing response, body,
     * parse result or pathList all give an empty string.
     */
    private static String querySiteId(String url) {
        String siteId = "";
        // Only Content-Type is sent here; unlike queryManagedObjectByNedn, no header is copied
        // from the incoming request.
        Map<String, String> header = new HashMap<>();
        header.put(CONTENT_TYPE, APPLICATION_JSON);
        RestfulParametes restParam = new RestfulParametes();
        restParam.setHeaderMap(header);

        RestfulResponse response = RestUtil.get(restParam, url);
        if (null == response || null == response.getResponseContent()) {
            return siteId;
        }

        JsonNode nodeAll = JsonUtils.parse2Object(response.getResponseContent(), JsonNode.class);
        if (null == nodeAll) {
            return siteId;
        }
        JsonNode pathList = nodeAll.get("pathList");
        if (null == pathList) {
            return siteId;
        }
        Iterator<JsonNode> dataIterator = pathList.elements();

        while (dataIterator.hasNext()) {
            JsonNode node = dataIterator.next();
            Iterator<JsonNode> childIterator = node.elements();
            while (childIterator.hasNext()) {
                JsonNode childNode = childIterator.next();
                String className = childNode.get("class_Name").textValue();
                if ("EnterpriseSite".equals(className)) {
                    return childNode.get("resId").textValue();
                }
            }
        }
        return siteId;
    }

    /**
     * Copies only the x-user-token header, matched case-insensitively, from the incoming request
     * so it is forwarded on the v3 query; every other header is dropped, and a null header
     * enumeration gives an empty map.
     */
    private static Map<String, String> getHeaders(HttpServletRequest request) {
        Enumeration<String> headerNames = request.getHeaderNames();
        Map<String, String> header = new HashMap<>();
        if (headerNames != null) {
            while (headerNames.hasMoreElements()) {
                String headerName = headerNames.nextElement();
                if ("x-user-token".equalsIgnoreCase(headerName)) {
                    header.put(headerName, request.getHeader(headerName));
                }
            }
        }
        return header;
    }

    /**
     * Sends a GET through RestAdapter over the backend restful proxy and deserializes the body
     * with the given TypeReference; a null body or a ServiceException returns null, which
     * queryManagedObjectByNedn treats as a failed batch.
     */
    private static <K, V> V queryResByCondition(String url, TypeReference<V> resClazz, Map<String, String> headerParam) {
        RestfulParametes restfulParametes = new RestfulParametes();
        Map<String, String> header = headerParam;
        if (header == null) {
            header = new HashMap<>();
        }
        // The caller's header map is modified in place when one is supplied.
        header.put(CONTENT_TYPE, APPLICATION_JSON);
        restfulParametes.setHeaderMap(header);
        RestfulResponse resp = null;
        try {
            resp = new RestAdapter(RestfulBackendProxy.getRestful()).get(url, restfulParametes);
            String respStr = resp.getResponseContent();
            if (null == respStr) {
                LOGGER.error("restV3Get## fail to query elemetn by v3 get");
                return null;
            }
            return JsonUtils.parse2Object(respStr, resClazz);
        } catch (ServiceException e) {
            LOGGER.error("query failed srvice exception");
            return null;
        }
    }

    /**
     * Posts one chunk of group ids as a JSON array body; on status 200 the body is parsed into a
     * string-to-string map, otherwise an empty map is returned so the chunk adds nothing.
     */
    private static Map<String, String> getResGroupsByIds(List<String> resGroupIds) {

        RestfulParametes restParam = new RestfulParametes();
        Map<String, String> header = new HashMap<>();
        header.put(CONTENT_TYPE, APPLICATION_JSON);
        restParam.setHeaderMap(header);

        restParam.setRawData(JsonUtils.parse2String(resGroupIds));
        String resGroupsUrl = "/rest/resource/v1/groups/subnet/query-resid";
        RestfulResponse resp = RestUtil.post(restParam, resGroupsUrl);

        if (resp != null && resp.getStatus() == HTTP_STATUS_OK) {
            String respContent = resp.getResponseContent();
            return JsonUtils.parse2Object(respContent, new GroupIdToSiteIdReference());
        } else {
            return new HashMap<>();
        }

    }

    /**
     * Returns the map's values in iteration order; an empty map, or one containing the "2" key,
     * gives an empty list.
     */
    private static List<String> parseToManagedObject(Map<String, String> resGroupsResponse) {
        List<String> managedObjectList = new ArrayList<>();
        if (CollectionUtils.isEmpty(resGroupsResponse) || resGroupsResponse.containsKey("2")) {
            return managedObjectList;
        }

        Iterator<Map.Entry<String, String>> resGroups = resGroupsResponse.entrySet().iterator();
        while (resGroups.hasNext()) {
            managedObjectList.add(resGroups.next().getValue());
        }
        return managedObjectList;
    }

    /**
     * v3接口查询网元refParentSubnet的返回类型
     */
    private static class RefParentSubnetRef extends
        TypeReference<ResQueryV3Response<Map<String, String>>> {
    }

    /**
     * Captures Map<String, String> as a concrete type for Jackson so the group query body parses
     * into a string-keyed map.
     */
    private static class GroupIdToSiteIdReference extends
        TypeReference<Map<String, String>> {
    }
}
