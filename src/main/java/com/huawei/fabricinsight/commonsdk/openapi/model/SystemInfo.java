package com.huawei.fabricinsight.commonsdk.openapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Connection data of an outside system. The password is held as cipher text (CipherUtil.encrypt),
 * and the clients decrypt it when they log in.
 */
public class SystemInfo {

    @JsonProperty("ip")
    private String ip = null;

    @JsonProperty("port")
    private Integer port = null;

    @JsonProperty("username")
    private String username = null;

    @JsonProperty("password")
    private String password = null;

    @JsonProperty("updateTime")
    private long updateTime;

    @JsonProperty("serviceId")
    private String serviceId = null;

    /**
     * ip
     */
    public String getIp() {
        return this.ip;
    }

    /**
     * port
     */
    public Integer getPort() {
        return this.port;
    }

    /**
     * username
     */
    public String getUsername() {
        return this.username;
    }

    /**
     * password, cipher text
     */
    public String getPassword() {
        return this.password;
    }

    /**
     * updateTime
     */
    public long getUpdateTime() {
        return this.updateTime;
    }

    /**
     * serviceId
     */
    public String getServiceId() {
        return this.serviceId;
    }

    /**
     * ip
     */
    @JsonProperty("ip")
    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * port
     */
    @JsonProperty("port")
    public void setPort(Integer port) {
        this.port = port;
    }

    /**
     * username
     */
    @JsonProperty("username")
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * password, cipher text
     */
    @JsonProperty("password")
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * updateTime
     */
    @JsonProperty("updateTime")
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * serviceId
     */
    @JsonProperty("serviceId")
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
