/*
 * Adds a list of AP positions to the base map fields. Lombok generates the accessors, and equality
 * includes the inherited fields.
 */
package com.huawei.fabricinsight.campusrtlsproservice.service.map;

import com.huawei.fabricinsight.campusrtlsproservice.model.Position;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class MapApInfo extends MapBaseInfo {
    private List<Position> apPositions;

    /**
     * This replaces Lombok's toString and prints only apPositions, so the inherited map fields do
     * not appear.
     */
    @Override
    public String toString() {
        return "MapApInfo(apPositions=" + getApPositions() + ")";
    }
}
