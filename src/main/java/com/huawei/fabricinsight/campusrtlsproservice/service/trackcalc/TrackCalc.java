/*
 * Reconstructs which walkable segments a sequence of location points followed and returns them as
 * start/end pairs. The constructor indexes the segments by id and computes each segment's
 * neighbours once. getTracePath then assigns each point to a containing segment and groups the hit
 * segments into clusters joined through shared endpoints. Next it links each pair of clusters
 * through a shared or adjacent untraced neighbour. Linking sets end flags that Path.getPathResult
 * reads, so it must run before results are collected.
 */
package com.huawei.fabricinsight.campusrtlsproservice.service.trackcalc;

import com.huawei.fabricinsight.campusrtlsproservice.model.Point;
import com.huawei.fabricinsight.campusrtlsproservice.service.map.WalkablePath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 路径查询
 */
@SuppressWarnings("PMD")
public class TrackCalc {
    /**
     * At least two clusters are needed before any pair can be linked.
     */
    private static final int JUDGENUM = 2;
    private final Map<String, PathCorrelation> pathCorrelationMap = new HashMap<>();

    public TrackCalc(List<WalkablePath> walkablePaths) {
        for (WalkablePath path : walkablePaths) {
            PathCorrelation pathCorrelation = new PathCorrelation(path.getId(), path.getStartPoint(), path.getEndPoint());
            pathCorrelationMap.put(path.getId(), pathCorrelation);
        }
        // Every ordered pair is compared, including each segment with itself, which
        // judgeCorrelation skips; the cost grows with the square of the segment count.
        for (PathCorrelation pathCorrelation : pathCorrelationMap.values()) {
            for (PathCorrelation pathCorrelationCompare : pathCorrelationMap.values()) {
                pathCorrelation.judgeCorrelation(pathCorrelationCompare);
            }
        }
    }

    public List<PathResult> getTracePath(List<Point> pointList) {
        if (null == pointList || pointList.isEmpty()) {
            return Collections.emptyList();
        }
        Map<String, Path> pathMap = getPathByPointList(pointList);
        if (pathMap.isEmpty()) {
            return Collections.emptyList();
        }
        List<PathGroup> pathGroupList = getPathGroup(pathMap);
        List<PathCorrelation> connectionList = getConnection(pathGroupList);
        // count is the integer average of points per hit segment. For example, 45 points over 4
        // segments gives 11, so an unconnected segment needs at least 2 points.
        return getPathResult(pathGroupList, connectionList, pointList.size() / pathMap.size());
    }

    private List<PathResult> getPathResult(List<PathGroup> pathGroupList, List<PathCorrelation> connectionList, int count) {
        List<PathResult> resultList = new ArrayList<>();
        for (PathGroup pathGroup : pathGroupList) {
            List<PathResult> results = pathGroup.getPathResult(count);
            resultList.addAll(results);
        }

        for (PathCorrelation connection : connectionList) {
            // Linking segments carry no observed points, so they are reported with their full
            // endpoints.
            resultList.add(new PathResult(connection.getStartPoint(), connection.getEndPoint()));
        }
        return resultList;
    }

    private List<PathCorrelation> getConnection(List<PathGroup> pathGroupList) {
        List<PathCorrelation> connectionList = new ArrayList<>();
        if (JUDGENUM > pathGroupList.size()) {
            return connectionList;
        }
        // Each unordered pair of clusters is examined once.
        for (int i = 0; i < pathGroupList.size() - 1; i++) {
            PathGroup pathGroup = pathGroupList.get(i);
            for (int j = i + 1; j < pathGroupList.size(); j++) {
                PathGroup pathGroupAnother = pathGroupList.get(j);
                List<PathCorrelation> connections = getConnection(pathGroup, pathGroupAnother);
                connectionList.addAll(connections);
            }
        }
        return connectionList;
    }

    private List<PathCorrelation> getConnection(PathGroup pathGroup, PathGroup pathGroupAnother) {
        List<PathCorrelation> connectionList = new ArrayList<>();
        // A neighbour bordering both clusters is preferred as a one-segment bridge, and the first
        // such id stops the search.
        for (String pathId : pathGroup.getCorrelations()) {
            if (pathGroupAnother.containCorrelation(pathId)) {
                updatePathCorrelationExist(pathGroup, pathId);
                updatePathCorrelationExist(pathGroupAnother, pathId);
                connectionList.add(pathCorrelationMap.get(pathId));
                return connectionList;
            }
        }
        // Otherwise a two-segment bridge is sought: one neighbour of each cluster that touch each
        // other. Only the first pair found in HashMap key order is used.
        for (String pathId : pathGroup.getCorrelations()) {
            PathCorrelation pathCorrelation = pathCorrelationMap.get(pathId);
            for (String anotherPathId : pathGroupAnother.getCorrelations()) {
                PathCorrelation anotherPathCorrelation = pathCorrelationMap.get(anotherPathId);
                if (isCorrelation(pathCorrelation, anotherPathCorrelation)) {
                    updatePathCorrelationExist(pathGroup, pathId);
                    updatePathCorrelationExist(pathGroupAnother, anotherPathId);
                    connectionList.add(pathCorrelation);
                    connectionList.add(anotherPathCorrelation);
                    return connectionList;
                }
            }
        }
        return connectionList;
    }

    private boolean isCorrelation(PathCorrelation pathCorrelation, PathCorrelation anotherPathCorrelation) {
        // True when the other segment appears in either neighbour list.
        for (PathCorrelation startCorrelation : pathCorrelation.getStartCorrelationList()) {
            if (startCorrelation.getPathId().equals(anotherPathCorrelation.getPathId())) {
                return true;
            }
        }
        for (PathCorrelation endCorrelation : pathCorrelation.getEndCorrelationList()) {
            if (endCorrelation.getPathId().equals(anotherPathCorrelation.getPathId())) {
                return true;
            }
        }
        return false;
    }

    private void updatePathCorrelationExist(PathGroup pathGroup, String pathId) {
        // Non-null here because each caller passes an id that is a key of this group's correlation
        // map.
        List<Path> pathList = pathGroup.getPathByCorrelation(pathId);
        for (Path path : pathList) {
            PathCorrelation pathCorrelation = pathCorrelationMap.get(path.getPathId());
            // Marks the end of each traced segment touching the bridge as connected, so that end
            // snaps to the segment's endpoint in the result.
            if (pathCorrelation.containStart(pathId)) {
                path.updateStartCorrelationStatus(true);
            } else if (pathCorrelation.containEnd(pathId)) {
                path.updateEndCorrelationStatus(true);
            }
        }
    }

    private List<PathGroup> getPathGroup(Map<String, Path> pathMap) {
        List<PathGroup> pathGroupList = new ArrayList<>();
        // Records ids already placed in a cluster so each traced segment joins exactly one group.
        Map<String, String> pathSelect = new HashMap<>();
        for (Map.Entry<String, Path> entry : pathMap.entrySet()) {
            if (pathSelect.containsKey(entry.getKey())) {
                continue;
            }
            PathGroup group = new PathGroup();
            // The lookup cannot miss, because every pathMap key was taken from pathCorrelationMap.
            updatePathGroup(pathCorrelationMap.get(entry.getKey()), pathMap, pathSelect, group);
            pathGroupList.add(group);
        }
        return pathGroupList;
    }

    private void updatePathGroup(PathCorrelation pathCorrelation, Map<String, Path> pathMap, Map<String, String> pathSelect, PathGroup group) {
        String pathId = pathCorrelation.getPathId();
        // Stops revisiting, which ends recursion on cycles of adjacent segments.
        if (null != pathSelect.get(pathId)) {
            return;
        }
        Path path = pathMap.get(pathId);
        group.updatePath(path);
        pathSelect.put(pathId, pathId);
        // Traced neighbours are pulled into the same group by depth-first recursion. Untraced ones
        // are recorded as bordering segments of the group.
        for (PathCorrelation startCorrelation : pathCorrelation.getStartCorrelationList()) {
            boolean isStartCorrelationExist = isCorrelationExist(startCorrelation, pathMap);
            if (isStartCorrelationExist) {
                updatePathGroup(startCorrelation, pathMap, pathSelect, group);
            } else {
                group.updatePathCorrelation(startCorrelation.getPathId(), path);
            }
            // An untraced neighbour passes false, which cannot clear a true set by another traced
            // neighbour at the same end.
            path.updateStartCorrelationStatus(isStartCorrelationExist);
        }
        for (PathCorrelation endCorrelation : pathCorrelation.getEndCorrelationList()) {
            boolean isEndCorrelationExist = isCorrelationExist(endCorrelation, pathMap);
            if (isEndCorrelationExist) {
                updatePathGroup(endCorrelation, pathMap, pathSelect, group);
            } else {
                group.updatePathCorrelation(endCorrelation.getPathId(), path);
            }
            path.updateEndCorrelationStatus(isEndCorrelationExist);
        }
    }

    private boolean isCorrelationExist(PathCorrelation correlation, Map<String, Path> pathMap) {
        if (null == correlation) {
            return false;
        }
        return null != pathMap.get(correlation.getPathId());
    }

    private Map<String, Path> getPathByPointList(List<Point> pointList) {
        Map<String, Path> pathMap = new HashMap<>();
        Path path;
        // Each point is credited only to the first containing segment in HashMap iteration order,
        // so a point at a junction counts once. Points on no segment are ignored.
        for (Point point : pointList) {
            for (PathCorrelation pathCorrelation : pathCorrelationMap.values()) {
                if (pathCorrelation.containPoint(point)) {
                    path = pathMap.get(pathCorrelation.getPathId());
                    if (null == path) {
                        path = new Path(pathCorrelation, point);
                        pathMap.put(path.getPathId(), path);
                        break;
                    } else {
                        path.update(point);
                        break;
                    }
                }
            }
        }
        return pathMap;
    }
}
