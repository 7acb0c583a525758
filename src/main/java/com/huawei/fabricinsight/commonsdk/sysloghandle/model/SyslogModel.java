/*
 * Represents one row of TBL_SYSLOG, with one field per column and mostly snake_case JSON keys. A
 * row enters it either from a SyslogOriginalModel through the converting constructor, or from a
 * query ResultSet in Executer.parseResult through the no-argument constructor and setters.
 * Executer.createInsertStat reads the getters to bind the fourteen insert parameters in column
 * order. All fields start null.
 */
package com.huawei.fabricinsight.commonsdk.sysloghandle.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.fabricinsight.commonsdk.util.JsonUtils;

import javax.validation.Valid;

/**
 * The annotation sits above the Javadoc but still applies to the class, so unknown JSON keys are
 * ignored when reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)

/**
 * Database syslog model
 */
public class SyslogModel {
    /**
     * recvTime, occurTime and severity are boxed and may be null, yet createInsertStat binds them
     * with setLong and setInt. They must therefore be set before an insert, or unboxing throws
     * NullPointerException.
     */
    @Valid
    @JsonProperty("recv_time")
    private Long recvTime = null;

    @Valid
    @JsonProperty("occur_time")
    private Long occurTime = null;

    @Valid
    @JsonProperty("mac")
    private String mac = null;

    @Valid
    @JsonProperty("ne_dn")
    private String neDn = null;

    @Valid
    @JsonProperty("ne_ip")
    private String neIp = null;

    @Valid
    @JsonProperty("ne_name")
    private String neName = null;

    @Valid
    @JsonProperty("host")
    private String host = null;

    @Valid
    @JsonProperty("module")
    private String module = null;

    /**
     * parseResult reads this with getInt, which yields 0 for a SQL NULL, so a stored null comes
     * back as 0. The same holds for the two time fields, which are read with getLong.
     */
    @Valid
    @JsonProperty("severity")
    private Integer severity = null;

    @Valid
    @JsonProperty("brief")
    private String brief = null;

    @Valid
    @JsonProperty("description")
    private String description = null;

    /**
     * Holds the String form of the source Map detail, made by the converting constructor;
     * originalDetail is copied unchanged into its own column.
     */
    @Valid
    @JsonProperty("detail")
    private String detail = null;

    @Valid
    @JsonProperty("original_detail")
    private String originalDetail = null;

    /**
     * Its JSON key is tenantId in camel case, unlike the snake_case keys of the other fields.
     */
    @Valid
    @JsonProperty("tenantId")
    private String tenantId = null;

    /**
     * Needed by Jackson and by Executer.parseResult, which fill the fields through setters.
     */
    public SyslogModel() {
    }

    /**
     * Copies each value across and renames some fields: recvTs to recvTime, occurTs to occurTime,
     * deviceMac to mac, deviceIp to neIp, deviceName to neName and desc to description. keyword is
     * not carried over.
     */
    public SyslogModel(SyslogOriginalModel syslogOriginalModel) {
        brief = syslogOriginalModel.getBrief();
        recvTime = syslogOriginalModel.getRecvTs();
        occurTime = syslogOriginalModel.getOccurTs();
        mac = syslogOriginalModel.getDeviceMac();
        neDn = syslogOriginalModel.getNeDn();
        neIp = syslogOriginalModel.getDeviceIp();
        neName = syslogOriginalModel.getDeviceName();
        host = syslogOriginalModel.getHost();
        module = syslogOriginalModel.getModule();
        severity = syslogOriginalModel.getSeverity();
        description = syslogOriginalModel.getDesc();
        // detail is the only field converted rather than copied: JsonUtils.parse2String turns the
        // source Map into a String.
        detail = JsonUtils.parse2String(syslogOriginalModel.getDetail());
        originalDetail = syslogOriginalModel.getOriginalDetail();
        tenantId = syslogOriginalModel.getTenantId();
    }

    public Long getRecvTime() {
        return recvTime;
    }

    public Long getOccurTime() {
        return occurTime;
    }

    public String getMac() {
        return mac;
    }

    public String getNeDn() {
        return neDn;
    }

    public String getNeIp() {
        return neIp;
    }

    public String getNeName() {
        return neName;
    }

    public String getHost() {
        return host;
    }

    public String getModule() {
        return module;
    }

    public Integer getSeverity() {
        return severity;
    }

    public String getBrief() {
        return brief;
    }

    public String getDescription() {
        return description;
    }

    public String getDetail() {
        return detail;
    }

    public String getOriginalDetail() {
        return originalDetail;
    }

    public String getTenantId() {
        return tenantId;
    }
    @JsonProperty("recv_time")
    public void setRecvTime(Long recvTime) {
        this.recvTime = recvTime;
    }

    @JsonProperty("occur_time")
    public void setOccurTime(Long occurTime) {
        this.occurTime = occurTime;
    }

    @JsonProperty("mac")
    public void setMac(String mac) {
        this.mac = mac;
    }

    @JsonProperty("ne_dn")
    public void setNeDn(String neDn) {
        this.neDn = neDn;
    }

    @JsonProperty("ne_ip")
    public void setNeIp(String neIp) {
        this.neIp = neIp;
    }

    @JsonProperty("ne_name")
    public void setNeName(String neName) {
        this.neName = neName;
    }

    @JsonProperty("host")
    public void setHost(String host) {
        this.host = host;
    }

    @JsonProperty("module")
    public void setModule(String module) {
        this.module = module;
    }

    @JsonProperty("severity")
    public void setSeverity(Integer severity) {
        this.severity = severity;
    }

    @JsonProperty("brief")
    public void setBrief(String brief) {
        this.brief = brief;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("detail")
    public void setDetail(String detail) {
        this.detail = detail;
    }

    @JsonProperty("original_detail")
    public void setOriginalDetail(String originalDetail) {
        this.originalDetail = originalDetail;
    }

    @JsonProperty("tenantId")
    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
