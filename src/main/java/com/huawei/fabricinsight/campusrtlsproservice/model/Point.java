package com.huawei.fabricinsight.campusrtlsproservice.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A map point in whole map units, as read from the location rows and the walkable segments.
 */
@Data
@AllArgsConstructor
public class Point {
    private int x;
    private int y;
}
