/*
 * Carries the optional filter criteria of a syslog query, which Jackson binds from their own keys
 * while ignoring unknown keys. Executer.updateFilter passes the whole object and the shared
 * parameter map to a fixed sequence of SQLBuildUtil builders: MAC, NE name, NE IP, module,
 * severity, brief, tenant, detail, then description. It appends their returned fragments in that
 * order after the time range. Every list starts empty rather than null, so an absent key leaves an
 * empty list, while a key sent as JSON null reaches its setter and stores null.
 */
package com.huawei.fabricinsight.commonsdk.sysloghandle.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

/**
 * filter model for get request
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FilterCondition {
    /**
     * MAC, NE name, module and brief each have a *_like and a *_exact list. NE IP pairs *_match
     * with *_exact instead.
     */
    @Valid
    @JsonProperty("mac_like")
    private List<String> macLike = new ArrayList<>();
    @Valid
    @JsonProperty("mac_exact")
    private List<String> macExact = new ArrayList<>();
    @Valid
    @JsonProperty("ne_ip_match")
    private List<String> neIpMatch = new ArrayList<>();
    @Valid
    @JsonProperty("ne_ip_exact")
    private List<String> neIpExact = new ArrayList<>();
    @Valid
    @JsonProperty("ne_name_like")
    private List<String> neNameLike = new ArrayList<>();
    @Valid
    @JsonProperty("ne_name_exact")
    private List<String> neNameExact = new ArrayList<>();
    @Valid
    @JsonProperty("module_like")
    private List<String> moduleLike = new ArrayList<>();
    @Valid
    @JsonProperty("module_exact")
    private List<String> moduleExact = new ArrayList<>();
    /**
     * The only numeric filter list; the others hold Strings.
     */
    @Valid
    @JsonProperty("severity")
    private List<Integer> severity = new ArrayList<>();
    @Valid
    @JsonProperty("brief_like")
    private List<String> briefLike = new ArrayList<>();
    @Valid
    @JsonProperty("brief_exact")
    private List<String> briefExact = new ArrayList<>();
    /**
     * The JSON key is tenantId_exact, in mixed case unlike the snake_case keys, and there is no
     * tenant like-list.
     */
    @Valid
    @JsonProperty("tenantId_exact")
    private List<String> tenantIdExact = new ArrayList<>();
    /**
     * Bound from the key desc, with no like/exact split.
     */
    @Valid
    @JsonProperty("desc")
    private List<String> desc = new ArrayList<>();
    /**
     * Unlike the list fields this defaults to null, so code reading it must check for null before
     * using the nested DetailFilter.
     */
    @Valid
    @JsonProperty("detail")
    private DetailFilter detail = null;

    /**
     * Each getter returns the stored list itself, so a caller that adds to it changes the filter
     * that later builders see.
     */
    public List<String> getMacLike() {
        return macLike;
    }

    public List<String> getMacExact() {
        return macExact;
    }

    public List<String> getNeIpMatch() {
        return neIpMatch;
    }

    public List<String> getNeIpExact() {
        return neIpExact;
    }

    public List<String> getNeNameLike() {
        return neNameLike;
    }

    public List<String> getNeNameExact() {
        return neNameExact;
    }

    public List<String> getModuleLike() {
        return moduleLike;
    }

    public List<String> getModuleExact() {
        return moduleExact;
    }

    public List<Integer> getSeverity() {
        return severity;
    }

    public List<String> getBriefLike() {
        return briefLike;
    }

    public List<String> getBriefExact() {
        return briefExact;
    }

    public List<String> getTenantIdExact() {
        return tenantIdExact;
    }

    public List<String> getDesc() {
        return desc;
    }

    public DetailFilter getDetail() {
        return detail;
    }

    /**
     * Each setter repeats its field's JSON key so Jackson binds through it, and stores the given
     * list as is, without copying it.
     */
    @JsonProperty("mac_like")
    public void setMacLike(List<String> macLike) {
        this.macLike = macLike;
    }

    @JsonProperty("mac_exact")
    public void setMacExact(List<String> macExact) {
        this.macExact = macExact;
    }

    @JsonProperty("ne_ip_match")
    public void setNeIpMatch(List<String> neIpMatch) {
        this.neIpMatch = neIpMatch;
    }

    @JsonProperty("ne_ip_exact")
    public void setNeIpExact(List<String> neIpExact) {
        this.neIpExact = neIpExact;
    }

    @JsonProperty("ne_name_like")
    public void setNeNameLike(List<String> neNameLike) {
        this.neNameLike = neNameLike;
    }

    @JsonProperty("ne_name_exact")
    public void setNeNameExact(List<String> neNameExact) {
        this.neNameExact = neNameExact;
    }

    @JsonProperty("module_like")
    public void setModuleLike(List<String> moduleLike) {
        this.moduleLike = moduleLike;
    }

    @JsonProperty("module_exact")
    public void setModuleExact(List<String> moduleExact) {
        this.moduleExact = moduleExact;
    }

    @JsonProperty("severity")
    public void setSeverity(List<Integer> severity) {
        this.severity = severity;
    }

    @JsonProperty("brief_like")
    public void setBriefLike(List<String> briefLike) {
        this.briefLike = briefLike;
    }

    @JsonProperty("brief_exact")
    public void setBriefExact(List<String> briefExact) {
        this.briefExact = briefExact;
    }

    @JsonProperty("tenantId_exact")
    public void setTenantIdExact(List<String> tenantIdExact) {
        this.tenantIdExact = tenantIdExact;
    }

    @JsonProperty("desc")
    public void setDesc(List<String> desc) {
        this.desc = desc;
    }

    @JsonProperty("detail")
    public void setDetail(DetailFilter detail) {
        this.detail = detail;
    }
}
