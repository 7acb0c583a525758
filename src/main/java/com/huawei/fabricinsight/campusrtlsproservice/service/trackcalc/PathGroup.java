/*
 * Holds one connected cluster of traced segments, together with the untraced segments that border
 * it. correlationMap maps each bordering segment's id to the traced Paths that touch it. TrackCalc
 * uses it to find neighbours that two clusters share. getPathResult asks each traced Path for its
 * result and drops the nulls.
 */
package com.huawei.fabricinsight.campusrtlsproservice.service.trackcalc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 路径查询Group
 */
class PathGroup {
    private final List<Path> paths = new ArrayList<>();
    /**
     * Key is an untraced neighbour's id. The value lists the traced Paths touching that neighbour,
     * in insertion order, and repeats are allowed.
     */
    private final Map<String, List<Path>> correlationMap = new HashMap<>();

    void updatePath(Path path) {
        paths.add(path);
    }

    void updatePathCorrelation(String pathId, Path path) {
        List<Path> pathList = correlationMap.get(pathId);
        if (null == pathList) {
            pathList = new ArrayList<>();
            pathList.add(path);
            correlationMap.put(pathId, pathList);
        } else {
            pathList.add(path);
        }
    }

    Set<String> getCorrelations() {
        // Returns the live key view of the map, not a copy.
        return correlationMap.keySet();
    }

    boolean containCorrelation(String pathId) {
        return correlationMap.containsKey(pathId);
    }

    List<Path> getPathByCorrelation(String pathId) {
        // Returns null for an id that borders no Path in this group.
        return correlationMap.get(pathId);
    }

    List<PathResult> getPathResult(int count) {
        List<PathResult> results = new ArrayList<>();
        for (Path path : paths) {
            PathResult result = path.getPathResult(count);
            if (null != result) {
                results.add(result);
            }
        }
        return results;
    }
}
