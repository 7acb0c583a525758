/*
 * Holds a map's size, scale, ID and owning identifiers, with Lombok-generated accessors, equals
 * and hashCode.
 */
package com.huawei.fabricinsight.campusrtlsproservice.service.map;

import lombok.Data;

@Data
public class MapBaseInfo {
    private int height;
    private double scale;
    private String mapId;
    private int width;
    /**
     * These three strings start as empty strings, not null.
     */
    private String tenantId = "";
    private String siteId = "";
    private String imageExtension = "";
}
