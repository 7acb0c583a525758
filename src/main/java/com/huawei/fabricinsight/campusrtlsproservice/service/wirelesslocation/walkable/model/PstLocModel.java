/*
 * Mutable location record; Lombok @Data generates its accessors, equals, hashCode and toString. It
 * keeps a current position in x and y apart from originalX and originalY, and each pair is
 * replaced together by its own update method.
 */
package com.huawei.fabricinsight.campusrtlsproservice.service.wirelesslocation.walkable.model;

import lombok.Data;

/**
 * location data.
 *
 */
@SuppressWarnings({"PMD.PojoForEntity",
        "PMD.TooManyFields",
        "PMD.FieldDeclarationsShouldBeAtStartOfClass"
})
@Data
public class PstLocModel {
    private String mapId;
    private String tMAC;
    private double x;
    private double y;
    private long ts;
    private double variance;
    private String strongestDevMac;
    private long strongestDevRssi;
    private long devType;
    private String ip;
    private int asso;
    private String ssid;
    // Changed only through updateOriginPoint or the generated setters; update leaves these
    // untouched.
    private double originalX;
    private double originalY;
    private String probeInfo;
    private String apMAC;

    public void update(double newLocX, double newLocY) {
        this.x = newLocX;
        this.y = newLocY;
    }

    public void updateOriginPoint(double newLocX, double newLocY) {
        this.originalX = newLocX;
        this.originalY = newLocY;
    }
}
