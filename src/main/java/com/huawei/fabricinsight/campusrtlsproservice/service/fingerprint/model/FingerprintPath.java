/*
 * A plain holder for a key, a map ID and a two-dimensional int array of points, set and read
 * through its accessors.
 */
package com.huawei.fabricinsight.campusrtlsproservice.service.fingerprint.model;

@SuppressWarnings("PMD.ArrayIsStoredDirectly")
public class FingerprintPath {
    private String key;
    private String mapId;
    private int[][] points;

    public String getKey() {
        return key;
    }

    public String getMapId() {
        return mapId;
    }

    public int[][] getPoints() {
        return points;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    /**
     * The caller's array reference is stored as is, with no copy, so later changes to that array
     * show through getPoints.
     */
    public void setPoints(int[][] points) {
        this.points = points;
    }
}
