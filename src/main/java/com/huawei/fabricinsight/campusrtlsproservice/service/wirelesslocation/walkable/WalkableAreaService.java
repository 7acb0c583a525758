/*
 * Fetches walkable areas from a REST endpoint. The query map, minus its time-range keys, is sent
 * by POST as a JSON body, and the reply is parsed into WalkableResp, whose data list is returned.
 * A missing response or an unparseable reply yields a new empty list instead of null.
 */
package com.huawei.fabricinsight.campusrtlsproservice.service.wirelesslocation.walkable;

import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.fabricinsight.campusrtlsproservice.service.wirelesslocation.walkable.model.WalkableAreaModel;
import com.huawei.fabricinsight.campusrtlsproservice.service.wirelesslocation.walkable.model.WalkableResp;
import com.huawei.fabricinsight.commonsdk.util.JsonUtils;
import com.huawei.fabricinsight.commonsdk.util.RestUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * walkable area service.
 *
 */
@Component
public class WalkableAreaService {
    private static final String WALKABLE_URL =
            "/rest/campusrtlsservice/v1/clientlocation/walkable";

    public List<WalkableAreaModel> queryWalkableArea(Map<String, String> params) {
        RestfulParametes restfulParametes = new RestfulParametes();
        // Removes the keys from the caller's own map, so params must be mutable and the caller
        // sees the time keys gone afterwards.
        params.remove("startTime");
        params.remove("endTime");
        restfulParametes.setRawData(JsonUtils.parse2String(params));
        RestfulResponse response = RestUtil.post(restfulParametes, WALKABLE_URL);

        if (response == null) {
            return new LinkedList<>();
        }
        WalkableResp walkableResp = JsonUtils.parse2Object(
                response.getResponseContent(), WalkableResp.class);
        if (walkableResp == null) {
            return new LinkedList<>();
        }
        return walkableResp.getData();
    }
}
