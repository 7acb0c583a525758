/*
 * Plain holder for a syslog record before storage, with no JSON annotations; the SyslogModel
 * constructor reads its getters to build a TBL_SYSLOG row. Several names differ from the stored
 * model (occurTs, recvTs, deviceMac, deviceName, deviceIp, desc), and detail is a Map rather than
 * a String.
 */
package com.huawei.fabricinsight.commonsdk.sysloghandle.model;

import java.util.Map;

/**
 * Syslog object model
 */
public class SyslogOriginalModel {
    private String host = null;
    private String module = null;
    /**
     * Copied to SyslogModel.severity unchanged. It must be set before the resulting model is
     * inserted, since the insert binds it with setInt.
     */
    private Integer severity = null;
    private String neDn = null;
    private String brief = null;
    /**
     * Key-value detail that SyslogModel turns into a single String through JsonUtils.parse2String;
     * it stays null unless set.
     */
    private Map<String, String> detail = null;
    private String originalDetail = null;
    private String tenantId = null;
    /**
     * Not read by the SyslogModel constructor, so it never reaches the stored row through that
     * path.
     */
    private String keyword;
    /**
     * Boxed timestamps that stay null until set. SyslogModel copies them as they are, so
     * createInsertStat would fail to unbox them if they were left null.
     */
    private Long occurTs;
    private Long recvTs;
    private String deviceMac;
    private String deviceName;
    private String deviceIp;
    private String desc;

    public String getHost() {
        return host;
    }

    public String getModule() {
        return module;
    }

    public Integer getSeverity() {
        return severity;
    }

    public String getNeDn() {
        return neDn;
    }

    public String getBrief() {
        return brief;
    }

    public Map<String, String> getDetail() {
        return detail;
    }

    public String getOriginalDetail() {
        return originalDetail;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getKeyword() {
        return keyword;
    }

    public Long getOccurTs() {
        return occurTs;
    }

    public Long getRecvTs() {
        return recvTs;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public String getDesc() {
        return desc;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setSeverity(Integer severity) {
        this.severity = severity;
    }

    public void setNeDn(String neDn) {
        this.neDn = neDn;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setDetail(Map<String, String> detail) {
        this.detail = detail;
    }

    public void setOriginalDetail(String originalDetail) {
        this.originalDetail = originalDetail;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setOccurTs(Long occurTs) {
        this.occurTs = occurTs;
    }

    public void setRecvTs(Long recvTs) {
        this.recvTs = recvTs;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
