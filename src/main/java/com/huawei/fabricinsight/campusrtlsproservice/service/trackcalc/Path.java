/*
 * Collects the sample points that fell on one walkable segment during a trace and keeps the points
 * nearest the segment's start and end as its observed extent. Two correlation flags record whether
 * a traced neighbour touches each end, and once set they stay set. getPathResult combines those
 * flags with the point count. It decides whether the segment is reported and whether each end
 * snaps to the segment endpoint or to the observed point.
 */
package com.huawei.fabricinsight.campusrtlsproservice.service.trackcalc;

import com.huawei.fabricinsight.campusrtlsproservice.model.Point;

/**
 * 路径查询Path
 */
class Path {
    /**
     * An unconnected segment is reported only when its point count exceeds min(count / JUDGERATIO,
     * JUDGEMAX).
     */
    private static final int JUDGERATIO = 10;
    private static final int JUDGEMAX = 5;
    private final String pathId;
    private final Point startPoint;
    private final Point endPoint;
    private Point actualStartPoint;
    private Point actualEndPoint;
    private boolean startCorrelationExist;
    private boolean endCorrelationExist;
    private int pointCount;

    /**
     * 初始化path
     *
     * @param pathCorrelation 同id的path
     * @param point           point外部数据的首个point
     */
    Path(PathCorrelation pathCorrelation, Point point) {
        this.pathId = pathCorrelation.getPathId();
        this.startPoint = pathCorrelation.getStartPoint();
        this.endPoint = pathCorrelation.getEndPoint();
        // The first point seeds both observed ends and counts as one sample.
        this.actualStartPoint = point;
        this.actualEndPoint = point;
        this.pointCount = 1;
        this.startCorrelationExist = false;
        this.endCorrelationExist = false;
    }

    String getPathId() {
        return pathId;
    }

    void update(Point point) {
        pointCount += 1;
        // A point replaces the observed start only if it is at least as close on each axis
        // separately. With start (0,0) and observed (3,3), the point (1,4) is rejected because it
        // is farther in Y.
        if (Math.abs(point.getX() - startPoint.getX()) <= Math.abs(actualStartPoint.getX() - startPoint.getX())
            && Math.abs(point.getY() - startPoint.getY()) <= Math.abs(actualStartPoint.getY() - startPoint.getY())) {
            actualStartPoint = point;
        }
        if (Math.abs(point.getX() - endPoint.getX()) <= Math.abs(actualEndPoint.getX() - endPoint.getX())
            && Math.abs(point.getY() - endPoint.getY()) <= Math.abs(actualEndPoint.getY() - endPoint.getY())) {
            actualEndPoint = point;
        }
    }

    void updateStartCorrelationStatus(boolean isStartCorrelationExist) {
        // OR-ing makes the flag sticky, so a later false from another neighbour cannot clear an
        // earlier true.
        this.startCorrelationExist = this.startCorrelationExist || isStartCorrelationExist;
    }

    void updateEndCorrelationStatus(boolean isEndCorrelationExist) {
        this.endCorrelationExist = this.endCorrelationExist || isEndCorrelationExist;
    }

    PathResult getPathResult(int count) {
        if ((startCorrelationExist && endCorrelationExist)
            || Math.min(count / JUDGERATIO, JUDGEMAX) < pointCount) {
            // A connected end snaps to the segment's endpoint, and an unconnected end uses the
            // nearest observed point.
            Point resultStart = startCorrelationExist ? startPoint : actualStartPoint;
            Point resultEnd = endCorrelationExist ? endPoint : actualEndPoint;
            return new PathResult(resultStart, resultEnd);
        } else {
            // Null tells PathGroup to drop this segment from the results.
            return null;
        }
    }
}
