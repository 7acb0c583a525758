/*
 * Holds one client position record as a mutable bean that Jackson maps to and from JSON. Fields
 * are auto-detected whatever their visibility, while plain getters and setters are not, so each
 * property is found through its field. Each getter also carries the same JsonProperty name, so it
 * merges into that field's property instead of adding a second one. Unknown keys are skipped on
 * reading, and because every field starts as null, a key missing from the input leaves its field
 * null.
 */
package com.huawei.fabricinsight.campusrtlsproservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;

/**
 * One client position. Jackson reads and writes the fields under their JsonProperty names; a
 * field that was never set is written as null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class PositionModel {
    @JsonProperty("clientMac")
    @Valid
    private String clientMac = null;
    /**
     * Epoch milliseconds of the location row.
     */
    @JsonProperty("timestamp")
    @Valid
    private Long timestamp = null;
    /**
     * Boxed rather than int, so an absent coordinate stays null instead of reading as 0; y follows
     * the same rule.
     */
    @JsonProperty("x")
    @Valid
    private Integer x = null;
    @JsonProperty("y")
    @Valid
    private Integer y = null;
    @JsonProperty("devType")
    @Valid
    private String devType = null;
    @JsonProperty("apMac")
    @Valid
    private String apMac = null;
    @JsonProperty("probeInfo")
    @Valid
    private String probeInfo = null;
    @JsonProperty("asso")
    @Valid
    private Integer asso = null;
    @JsonProperty("ssid")
    @Valid
    private String ssid = null;
    @JsonProperty("ip")
    @Valid
    private String ip = null;

    /**
     * The explicit JsonProperty lets Jackson use this getter for writing despite getterVisibility
     * NONE; a name differing from the field's would yield two properties in the output.
     */
    @JsonProperty("clientMac")
    public String getClientMac() {
        return this.clientMac;
    }

    /**
     * Not annotated, so Jackson does not pick this setter up on its own and fills the field
     * directly on reading; the setters serve Java callers.
     */
    public void setClientMac(String clientMac) {
        this.clientMac = clientMac;
    }

    @JsonProperty("timestamp")
    public Long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @JsonProperty("x")
    public Integer getX() {
        return this.x;
    }

    public void setX(Integer x) {
        this.x = x;
    }

    @JsonProperty("y")
    public Integer getY() {
        return this.y;
    }

    public void setY(Integer y) {
        this.y = y;
    }

    @JsonProperty("devType")
    public String getDevType() {
        return this.devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    @JsonProperty("apMac")
    public String getApMac() {
        return this.apMac;
    }

    public void setApMac(String apMac) {
        this.apMac = apMac;
    }

    @JsonProperty("probeInfo")
    public String getProbeInfo() {
        return this.probeInfo;
    }

    public void setProbeInfo(String probeInfo) {
        this.probeInfo = probeInfo;
    }

    @JsonProperty("asso")
    public Integer getAsso() {
        return this.asso;
    }

    public void setAsso(Integer asso) {
        this.asso = asso;
    }

    @JsonProperty("ssid")
    public String getSsid() {
        return this.ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @JsonProperty("ip")
    public String getIp() {
        return this.ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
