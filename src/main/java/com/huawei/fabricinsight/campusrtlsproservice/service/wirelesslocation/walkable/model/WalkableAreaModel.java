package com.huawei.fabricinsight.campusrtlsproservice.service.wirelesslocation.walkable.model;

import lombok.Data;

/**
 * One walkable segment as the walkable-area service returns it.
 */
@Data
public class WalkableAreaModel {
    private String pathId;
    private int startX;
    private int startY;
    private int endX;
    private int endY;
}
