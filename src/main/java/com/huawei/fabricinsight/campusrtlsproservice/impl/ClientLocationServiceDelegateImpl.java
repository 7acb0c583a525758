/*
 * Serves three client-location queries: current clients, each client's last location, and client
 * paths. Each method checks the raw JSON parameter string for emptiness, length and time range,
 * and on failure returns a PARAM_INVALID response without touching the service. Valid input is
 * parsed into a string map, tagged with the caller's filter privilege, and handed to
 * WirelessLocationProService. Path results are then reshaped by transferResult into flat per-key
 * point lists. Shared state is limited to the injected service and the logger.
 */
package com.huawei.fabricinsight.campusrtlsproservice.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.fabricinsight.campusrtlsproservice.delegate.ClientLocationServiceDelegate;
import com.huawei.fabricinsight.campusrtlsproservice.model.ClientLastLocationResp;
import com.huawei.fabricinsight.campusrtlsproservice.model.ClientLocationResp;
import com.huawei.fabricinsight.campusrtlsproservice.model.ClientPathResp;
import com.huawei.fabricinsight.campusrtlsproservice.model.PositionModel;
import com.huawei.fabricinsight.campusrtlsproservice.service.trackcalc.PathResult;
import com.huawei.fabricinsight.campusrtlsproservice.service.wirelesslocation.WirelessLocationProService;
import com.huawei.fabricinsight.campusrtlsproservice.util.CheckUtil;
import com.huawei.fabricinsight.campusrtlsproservice.util.CommonUtil;
import com.huawei.fabricinsight.campusrtlsproservice.util.ConstantDefine;
import com.huawei.fabricinsight.campusrtlsproservice.util.ResultCodeEnum;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.util.JsonUtils;
import com.huawei.fabricinsight.commonsdk.valid.ValidUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * ClientLocationServiceDelegateImpl returns client's location info.
 */

@Component("clientLocationServiceDelegateImpl")
public class ClientLocationServiceDelegateImpl
        implements ClientLocationServiceDelegate {
    private static final ICLog LOGGER = ICLogFactory
            .getLog(ClientLocationServiceDelegateImpl.class);

    /**
     * Spring injects this, and every query below delegates to it once its parameters are
     * validated.
     */
    @Autowired
    private WirelessLocationProService locationService;

    @Override
    public ClientLocationResp queryClients(HttpContext httpContext,
            String param) throws ServiceException {
        // Validation runs before any parsing, so a rejected request never reaches the location
        // service. The one-hour limit here is narrower than the one-day limit the other two
        // queries use.
        ClientLocationResp resp = new ClientLocationResp();
        // time window is 1 hour, 1000 * 3600 = 3600000
        if (StringUtils.isEmpty(param)
                || !ValidUtil.isStrMaxLength(param, ConstantDefine.PARAM_MAX_LENGTH)
                || !CheckUtil.checkClientParam(param, ConstantDefine.TIMERANGE_1H)) {
            LOGGER.error("queryClients#param is invalid.");
            resp.setErrorReson(ResultCodeEnum.PARAM_INVALID.getResultMessage());
            resp.setErrorDetail(ResultCodeEnum.PARAM_INVALID.getResultMessage());
            resp.setErrorDes(ResultCodeEnum.PARAM_INVALID.getResultMessage());
            resp.setErrorAdvice(ResultCodeEnum.PARAM_INVALID.getResultMessage());
            resp.setResultCode(ResultCodeEnum.PARAM_INVALID.getResultCode());
            return resp;
        }

        Map<String, String> params = JsonUtils.parse2Object(param,
                new StringMapTypeReference());
        // The success code is set before the service call, so a parse result of null still returns
        // SUCCESS, just with no data.
        resp.setErrorReson(ResultCodeEnum.SUCCESS.getResultMessage());
        resp.setResultCode(ResultCodeEnum.SUCCESS.getResultCode());
        if (params != null) {
            // The privilege comes from the request context, not the JSON. Map.put replaces any
            // hasClientFilterPrivilege key the caller sent, so the client cannot set it. The value
            // is stored in its String.valueOf form.
            params.put("hasClientFilterPrivilege", String.valueOf(
                    CommonUtil.checkFilterPrivilege(httpContext)));
            resp.setData(locationService.queryClients(params));
        }

        return resp;
    }

    @Override
    public ClientLastLocationResp queryClientLastLocation(
            HttpContext httpContext, String param) throws ServiceException {
        ClientLastLocationResp resp = new ClientLastLocationResp();
        // time window is 1 day, 1000 * 3600 * 24 = 86400000
        if (StringUtils.isEmpty(param)
                || !ValidUtil.isStrMaxLength(param, ConstantDefine.PARAM_MAX_LENGTH)
                || !CheckUtil.checkClientParam(param, ConstantDefine.TIMERANGE_1D)) {
            LOGGER.error("queryClientLastLocation#param is invalid.");
            resp.setErrorReson(ResultCodeEnum.PARAM_INVALID.getResultMessage());
            resp.setErrorDetail(ResultCodeEnum.PARAM_INVALID.getResultMessage());
            resp.setErrorDes(ResultCodeEnum.PARAM_INVALID.getResultMessage());
            resp.setErrorAdvice(ResultCodeEnum.PARAM_INVALID.getResultMessage());
            resp.setResultCode(ResultCodeEnum.PARAM_INVALID.getResultCode());
            return resp;
        }

        Map<String,
                String> paramsMap = JsonUtils.parse2Object(param,
                        new StringMapTypeReference());
        // Unlike queryClients, this early return leaves the result code and data unset on the
        // response.
        if (paramsMap == null) {
            return resp;
        }
        paramsMap.put("hasClientFilterPrivilege", String.valueOf(
                CommonUtil.checkFilterPrivilege(httpContext)));
        Map<String,
                PositionModel> map = locationService
                        .queryLastLocation(paramsMap);
        // Above 2000 keys, one entry (the first one the key iterator yields) is removed, and total
        // is reported as the fixed value 2001 instead of the count. For example, 2500 entries give
        // data holding 2499 entries and total 2001. At exactly 2000 keys, the else branch reports
        // total 2000.
        if (map.keySet().size() > 2000) {
            // remove 1 element
            map.remove(map.keySet().iterator().next());
            resp.setData(map);
            resp.setTotal(2001);
        } else {
            resp.setData(map);
            resp.setTotal(map.keySet().size());
        }

        resp.setErrorReson(ResultCodeEnum.SUCCESS.getResultMessage());
        resp.setResultCode(ResultCodeEnum.SUCCESS.getResultCode());
        return resp;
    }

    @Override
    public ClientPathResp queryClientPath(HttpContext httpContext,
            String param) throws ServiceException {
        ClientPathResp resp = new ClientPathResp();
        // time window is 1 day, 1000 * 3600 * 24 = 86400000
        if (StringUtils.isEmpty(param)
                || !ValidUtil.isStrMaxLength(param, ConstantDefine.PARAM_MAX_LENGTH)
                || !CheckUtil.checkClientParam(param, ConstantDefine.TIMERANGE_1D)) {
            LOGGER.error("queryClientPath#param is invalid.");
            resp.setErrorReson(ResultCodeEnum.PARAM_INVALID.getResultMessage());
            resp.setErrorDetail(ResultCodeEnum.PARAM_INVALID.getResultMessage());
            resp.setErrorDes(ResultCodeEnum.PARAM_INVALID.getResultMessage());
            resp.setErrorAdvice(ResultCodeEnum.PARAM_INVALID.getResultMessage());
            resp.setResultCode(ResultCodeEnum.PARAM_INVALID.getResultCode());
            return resp;
        }

        Map<String,
                String> pathParam = JsonUtils.parse2Object(param,
                        new StringMapTypeReference());
        // An empty map is also rejected here, and the response goes back with no result code or
        // data.
        if (pathParam == null || pathParam.isEmpty()) {
            return resp;
        }
        pathParam.put("hasClientFilterPrivilege", String.valueOf(
                CommonUtil.checkFilterPrivilege(httpContext)));

        Map<String,
                List<PathResult>> map = locationService
                        .queryClientPath(pathParam);

        // The service returns PathResult segments, which are converted to the PositionModel lists
        // the response type carries.
        resp.setData(transferResult(map));
        resp.setErrorReson(ResultCodeEnum.SUCCESS.getResultMessage());
        resp.setResultCode(ResultCodeEnum.SUCCESS.getResultCode());
        return resp;
    }

    /**
     * A named TypeReference subclass keeps the generic Map<String, String> type at runtime, so the
     * JSON parser builds a map of strings rather than a raw map. It is shared by all three
     * queries.
     */
    private static class StringMapTypeReference
            extends TypeReference<Map<String, String>> {
    }

    /**
     * Builds a new map with the same keys. Each key's list of segments becomes a flat list of
     * points, keeping segment order.
     */
    private Map<String, List<PositionModel>> transferResult(
            Map<String, List<PathResult>> map) {
        Map<String, List<PositionModel>> resp = new HashMap<>();
        for (Map.Entry<String,
                List<PathResult>> entry : map.entrySet()) {
            String mac = entry.getKey();
            List<PathResult> pathResults = entry.getValue();
            List<PositionModel> positionModels = new LinkedList<>();
            // Each segment adds two points, its start then its end, so three segments give six
            // points. A point shared by consecutive segments therefore shows up twice. Only the x
            // and y values are copied.
            for (PathResult pathResult : pathResults) {

                PositionModel start = new PositionModel();
                start.setX(pathResult.getStartPoint().getX());
                start.setY(pathResult.getStartPoint().getY());

                PositionModel end = new PositionModel();
                end.setX(pathResult.getEndPoint().getX());
                end.setY(pathResult.getEndPoint().getY());
                positionModels.add(start);
                positionModels.add(end);
            }

            resp.put(mac, positionModels);
        }

        return resp;
    }
}
