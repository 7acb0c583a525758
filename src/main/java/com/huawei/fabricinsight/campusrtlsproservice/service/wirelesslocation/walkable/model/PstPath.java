package com.huawei.fabricinsight.campusrtlsproservice.service.wirelesslocation.walkable.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A walkable segment from the stored map data, used to snap points onto.
 */
@Getter
@AllArgsConstructor
public class PstPath {
    private int startX;
    private int startY;
    private int endX;
    private int endY;

    /**
     * True when the segment starts and ends at the same point.
     */
    public boolean isOnePint() {
        return startX == endX && startY == endY;
    }
}
