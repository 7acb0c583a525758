/*
 * Reply body for the walkable-area query: RestResponse plus a data list. The list starts as an
 * empty ArrayList, so it is empty rather than null unless setData replaces it.
 */
package com.huawei.fabricinsight.campusrtlsproservice.service.wirelesslocation.walkable.model;

import com.huawei.fabricinsight.campusrtlsproservice.model.RestResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * respond of walkable area.
 *
 */
public class WalkableResp extends RestResponse {
    private List<WalkableAreaModel> data = new ArrayList<>();

    public List<WalkableAreaModel> getData() {
        return data;
    }

    public void setData(List<WalkableAreaModel> data) {
        this.data = data;
    }
}
