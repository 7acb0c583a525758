/*
 * Extends the AP-level map data with walkable paths. It can also produce reduced views of itself
 * as MapApInfo or MapBaseInfo. Those views copy only height, width, mapId and scale (plus AP
 * positions for MapApInfo). So tenantId, siteId and imageExtension keep their empty-string
 * defaults in the copies.
 */
package com.huawei.fabricinsight.campusrtlsproservice.service.map;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class MapModel extends MapApInfo {
    private List<WalkablePath> walkablePaths;

    public MapApInfo getApInfo() {
        MapApInfo mapApInfo = new MapApInfo();
        mapApInfo.setHeight(getHeight());
        mapApInfo.setWidth(getWidth());
        mapApInfo.setMapId(getMapId());
        mapApInfo.setScale(getScale());
        // The same list reference is passed on, not copied, so changes to the list through either
        // object show in both.
        mapApInfo.setApPositions(getApPositions());
        return mapApInfo;
    }

    public MapBaseInfo getMapBaseInfo() {
        MapBaseInfo mapBaseInfo = new MapBaseInfo();
        mapBaseInfo.setHeight(getHeight());
        mapBaseInfo.setWidth(getWidth());
        mapBaseInfo.setMapId(getMapId());
        mapBaseInfo.setScale(getScale());
        return mapBaseInfo;
    }

    /**
     * This replaces Lombok's toString and prints only walkablePaths, leaving out the AP positions
     * and base fields.
     */
    @Override
    public String toString() {
        return "MapModel(walkablePaths=" + getWalkablePaths() + ")";
    }
}
