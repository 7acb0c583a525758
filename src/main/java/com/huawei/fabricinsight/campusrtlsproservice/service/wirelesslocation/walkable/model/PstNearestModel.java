/*
 * Keeps the best of a series of candidates, each offered with its distance. A candidate is either
 * a ready point, stored in the inherited pointX and pointY, or a path whose perpendicular foot
 * from a query point is computed only in calcNearestPoint. Ties within 1e-6 go to the later
 * candidate, and isShortEnough checks the kept distance against a fixed threshold.
 */
package com.huawei.fabricinsight.campusrtlsproservice.service.wirelesslocation.walkable.model;

import com.huawei.fabricinsight.campusrtlsproservice.service.wirelesslocation.walkable.PstUtil;

import lombok.Getter;
import lombok.Setter;

/**
 * nearest point around the walkable areas.
 *
 */
@Getter
@Setter
public class PstNearestModel extends PstPoint {
    private static final double SHORT_THRESHOLD = 5.0;
    private static final double MAX_OFFSET = 20.0;
    private static final double HALF = 0.5;

    /**
     * -1 means no candidate yet, so the first candidate offered is always accepted.
     */
    private double minLength = -1;
    private boolean hasNearestPoint;
    private PstPath nearestPath;
    private double calcPointX;
    private double calcPointY;

    public void updateMoreNear(double curLength, double newPointX, double newPointY) {
        if (isMoreNear(curLength)) {
            minLength = curLength;
            pointX = newPointX;
            pointY = newPointY;
            hasNearestPoint = true;
        }
    }

    /**
     * Records the path and the query point instead of a point; earlier pointX and pointY stay set
     * but are ignored while hasNearestPoint is false.
     */
    public void updateMoreNear(double curLength,
            PstPath path, double curPointX, double curPointY) {
        if (isMoreNear(curLength)) {
            minLength = curLength;
            hasNearestPoint = false;
            nearestPath = path;
            calcPointX = curPointX;
            calcPointY = curPointY;
        }
    }

    private boolean isMoreNear(double curLength) {
        if (this.minLength < 0) {
            return true;
        }
        return curLength - this.minLength < PstUtil.DOUBLE_MIN_STEP;
    }

    public PstPoint calcNearestPoint() {
        // is already the nearest point or path is null
        if (hasNearestPoint || nearestPath == null) {
            // With no candidate ever offered this returns (0, 0) from the default fields; the
            // origin coordinates always equal the point.
            return new PstPoint(pointX, pointY, pointX, pointY);
        }
        // is line x = xxx
        if (nearestPath.getStartX() == nearestPath.getEndX()) {
            return new PstPoint(nearestPath.getStartX(), calcPointY,
                    nearestPath.getStartX(), calcPointY);
        }
        // is line y = yyy
        if (nearestPath.getStartY() == nearestPath.getEndY()) {
            return new PstPoint(calcPointX, nearestPath.getStartY(),
                    calcPointX, nearestPath.getStartY());
        }

        // y = k * x + b
        double pathSlope = (double) (nearestPath.getEndY() - nearestPath.getStartY())
                / (nearestPath.getEndX() - nearestPath.getStartX());
        // x' = (k^2 * sx + k * (y0 - sy) + x0) / (k^2 + 1)
        double intersectionX = (pathSlope * pathSlope * nearestPath.getStartX()
                + pathSlope * (calcPointY - nearestPath.getStartY()) + calcPointX)
                / (pathSlope * pathSlope + 1);
        // y' = k * (x' - sx) + sy
        double intersectionY = pathSlope * (intersectionX - nearestPath.getStartX())
                + nearestPath.getStartY();
        // This is the foot of the perpendicular on the infinite line through the path ends, not
        // clamped to the segment. For example, path (0,0)-(2,2) and query (2,0) give k = 1, x' =
        // (0 + 0 + 2) / 2 = 1 and y' = 1, so (1,1).
        return new PstPoint(intersectionX, intersectionY, intersectionX, intersectionY);
    }

    /**
     * Also true when no candidate was offered, since minLength is then -1.
     */
    public boolean isShortEnough() {
        return this.minLength < SHORT_THRESHOLD;
    }
}
