package com.huawei.fabricinsight.campusrtlsproservice.service.map;

import com.huawei.fabricinsight.campusrtlsproservice.model.Point;

import lombok.Data;

/**
 * One walkable segment of a map, from startPoint to endPoint.
 */
@Data
public class WalkablePath {
    private String id;
    private Point startPoint;
    private Point endPoint;
}
