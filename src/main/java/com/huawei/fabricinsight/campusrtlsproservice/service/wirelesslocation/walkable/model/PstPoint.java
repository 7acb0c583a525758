/*
 * Plain holder for a 2D coordinate, used both as a point and as a vector, paired with an origin
 * coordinate. The fields are package-private, so subclasses in this package, such as
 * PstNearestModel, write them directly without the setters.
 */
package com.huawei.fabricinsight.campusrtlsproservice.service.wirelesslocation.walkable.model;

/**
 * point with x and y. this could be one point, could be vector
 *
 */
public class PstPoint {
    double pointX;
    double pointY;

    // origin point if position correct
    double originPointX;
    double originPointY;

    public double getPointX() {
        return pointX;
    }

    public double getPointY() {
        return pointY;
    }

    public double getOriginPointX() {
        return originPointX;
    }

    public double getOriginPointY() {
        return originPointY;
    }

    public void setPointX(double pointX) {
        this.pointX = pointX;
    }

    public void setPointY(double pointY) {
        this.pointY = pointY;
    }

    public void setOriginPointX(double originPointX) {
        this.originPointX = originPointX;
    }

    public void setOriginPointY(double originPointY) {
        this.originPointY = originPointY;
    }

    /**
     * Leaves all four coordinates at 0.
     */
    public PstPoint() {
        // nothing to do
    }

    public PstPoint(double pointX, double pointY,
            double originPointX, double originPointY) {
        this.pointX = pointX;
        this.pointY = pointY;
        this.originPointX = originPointX;
        this.originPointY = originPointY;
    }

}
