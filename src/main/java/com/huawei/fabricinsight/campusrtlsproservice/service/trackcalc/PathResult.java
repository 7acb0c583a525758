/*
 * Start and end point of one reported track segment, with accessors and an all-fields constructor
 * generated by Lombok.
 */
package com.huawei.fabricinsight.campusrtlsproservice.service.trackcalc;

import com.huawei.fabricinsight.campusrtlsproservice.model.Point;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class PathResult {
    private Point startPoint;
    private Point endPoint;
}
