/*
 * Describes one walkable segment by its id and two endpoints and records which other segments
 * touch it at its start or at its end. TrackCalc calls judgeCorrelation with every segment, this
 * one included, to fill the two neighbour lists once. After that, containStart and containEnd
 * answer adjacency by id. containPoint decides whether a sample point lies on the segment, using a
 * one-degree direction tolerance plus the segment's bounding box.
 */
package com.huawei.fabricinsight.campusrtlsproservice.service.trackcalc;

import com.huawei.fabricinsight.campusrtlsproservice.model.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * 路径查询,pathCorrelation
 */
@SuppressWarnings("PMD")
class PathCorrelation {
    /**
     * One degree expressed in radians, the direction tolerance used by containPoint.
     */
    private static final double ERROR = Math.PI / 180;
    private static final double TWO_PI = Math.PI * 2;
    private final String pathId;
    private final Point startPoint;
    private final Point endPoint;
    private final List<PathCorrelation> startCorrelationList = new ArrayList<>();
    private final List<PathCorrelation> endCorrelationList = new ArrayList<>();

    void judgeCorrelation(PathCorrelation pathCorrelation) {
        Point pathStartPoint = pathCorrelation.getStartPoint();
        Point pathEndPoint = pathCorrelation.getEndPoint();
        if (isEqual(startPoint, pathStartPoint) && isEqual(endPoint, pathEndPoint)) {
            return;  // 自己
        }
        // A segment touching the start is never also checked against the end, so each neighbour
        // lands in at most one list. A segment sharing both endpoints in reverse order goes into
        // the start list.
        if (isEqual(startPoint, pathStartPoint) || isEqual(startPoint, pathEndPoint)) {
            startCorrelationList.add(pathCorrelation);
        } else if (isEqual(endPoint, pathStartPoint) || isEqual(endPoint, pathEndPoint)) {
            endCorrelationList.add(pathCorrelation);
        }
    }

    private boolean isEqual(Point point, Point anotherPoint) {
        // Exact comparison: endpoints connect only when their coordinates are identical.
        return point.getX() == anotherPoint.getX() && point.getY() == anotherPoint.getY();
    }

    PathCorrelation(String pathId, Point startPoint, Point endPoint) {
        this.pathId = pathId;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    String getPathId() {
        return pathId;
    }

    Point getStartPoint() {
        return startPoint;
    }

    Point getEndPoint() {
        return endPoint;
    }

    List<PathCorrelation> getStartCorrelationList() {
        return startCorrelationList;
    }

    List<PathCorrelation> getEndCorrelationList() {
        return endCorrelationList;
    }

    /**
     * The direction from end to start is compared with the direction from the point to start. For
     * start (0,0), end (10,0) and point (5,0), both are π and the box check passes. A point equal
     * to startPoint yields atan2(0,0)=0, so it passes only when the segment direction is within
     * one degree of 0.
     */
    boolean containPoint(Point point) {
        if (ERROR < angleDiff(
            Math.atan2(startPoint.getY() - endPoint.getY(), startPoint.getX() - endPoint.getX()),
            Math.atan2(startPoint.getY() - point.getY(), startPoint.getX() - point.getX()))) {
            return false;
        }
        // The bounding box has zero height or width for axis-aligned segments, so there the point
        // must match the fixed coordinate exactly.
        return Math.min(startPoint.getX(), endPoint.getX()) <= point.getX() && Math.max(startPoint.getX(),
            endPoint.getX()) >= point.getX() && Math.min(startPoint.getY(), endPoint.getY()) <= point.getY() && Math.max(
            startPoint.getY(), endPoint.getY()) >= point.getY();
    }

    /**
     * Wraps around the circle, so 3.1 and -3.1 differ by about 0.083 rather than 6.2.
     */
    private double angleDiff(double angle, double angleOther) {
        double diffAbs = Math.abs(angle - angleOther);
        return Math.min(diffAbs, TWO_PI - diffAbs);
    }

    /**
     * Matches neighbours by id, not by object identity.
     */
    boolean containStart(String judgePathId) {
        return startCorrelationList.stream().anyMatch(
            pathCorrelation -> judgePathId.equals(pathCorrelation.getPathId()));
    }

    boolean containEnd(String judgePathId) {
        return endCorrelationList.stream().anyMatch(
            pathCorrelation -> judgePathId.equals(pathCorrelation.getPathId()));
    }

}
