/*
 * Holds one certificate record as Jackson reads it from JSON, with each field tied to its JSON key
 * by @JsonProperty on both the field and its setter. Every JSON key is camelCase except
 * default_status, which maps to defaultStatus. Setters store values without checks, so any key
 * missing from the input leaves its field null, including the two Integer fields. Validity dates
 * are kept as the received strings and are never parsed here.
 */
package com.huawei.fabricinsight.commonsdk.openapi.cert;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CertBean {
    /**
     * cert id
     */
    @JsonProperty("certId")
    private String certId;

    /**
     * cert name
     */
    @JsonProperty("certName")
    private String certName;

    /**
     * serial number
     */
    @JsonProperty("serialNumber")
    private String serialNumber;

    /**
     * cert type
     */
    @JsonProperty("certType")
    private String certType;

    /**
     * the format of certificate file
     */
    @JsonProperty("fileFormat")
    private String fileFormat;

    /**
     * keystore password
     */
    @JsonProperty("storePass")
    private String storePass;

    /**
     * key password
     */
    @JsonProperty("keyPass")
    private String keyPass;

    /**
     * key type
     */
    @JsonProperty("keyType")
    private String keyType;

    /**
     * certificate issuer
     */
    @JsonProperty("issuedBy")
    private String issuedBy;

    /**
     * certificate subject
     */
    @JsonProperty("issuedTo")
    private String issuedTo;

    /**
     * valid from
     */
    @JsonProperty("validFrom")
    private String validFrom;

    /**
     * valid to
     */
    @JsonProperty("validTo")
    private String validTo;

    /**
     * cert update time
     */
    @JsonProperty("certUpdate")
    private String certUpdate;

    /**
     * cert content
     */
    @JsonProperty("content")
    private String content;

    /**
     * remark
     */
    @JsonProperty("remark")
    private String remark;

    /**
     * default status
     */
    @JsonProperty("default_status")
    private Integer defaultStatus;

    /**
     * cert source
     */
    @JsonProperty("certSource")
    private Integer certSource;

    /**
     * certificate fingerprint
     */
    @JsonProperty("certFingerprint")
    private String certFingerprint;

    public String getCertId() {
        return certId;
    }

    public String getCertName() {
        return certName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getCertType() {
        return certType;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    /**
     * Returns the keystore password exactly as received, in plain string form.
     */
    public String getStorePass() {
        return storePass;
    }

    /**
     * Returns the key password exactly as received, in plain string form.
     */
    public String getKeyPass() {
        return keyPass;
    }

    public String getKeyType() {
        return keyType;
    }

    public String getIssuedBy() {
        return issuedBy;
    }

    public String getIssuedTo() {
        return issuedTo;
    }

    /**
     * The start of validity stays a raw string; comparing it as a date needs parsing by the
     * caller.
     */
    public String getValidFrom() {
        return validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public String getCertUpdate() {
        return certUpdate;
    }

    /**
     * Returns the certificate body text as received, with no decoding done here.
     */
    public String getContent() {
        return content;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * A null result means the default_status key was absent or null, which is distinct from any
     * number.
     */
    public Integer getDefaultStatus() {
        return defaultStatus;
    }

    /**
     * Boxed Integer, so it is null when certSource is absent.
     */
    public Integer getCertSource() {
        return certSource;
    }

    /**
     * Returns the fingerprint string as received; nothing here computes or checks it against the
     * content.
     */
    public String getCertFingerprint() {
        return certFingerprint;
    }

    @JsonProperty("certId")
    public void setCertId(String certId) {
        this.certId = certId;
    }

    @JsonProperty("certName")
    public void setCertName(String certName) {
        this.certName = certName;
    }

    @JsonProperty("serialNumber")
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @JsonProperty("certType")
    public void setCertType(String certType) {
        this.certType = certType;
    }

    @JsonProperty("fileFormat")
    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    @JsonProperty("storePass")
    public void setStorePass(String storePass) {
        this.storePass = storePass;
    }

    @JsonProperty("keyPass")
    public void setKeyPass(String keyPass) {
        this.keyPass = keyPass;
    }

    @JsonProperty("keyType")
    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    @JsonProperty("issuedBy")
    public void setIssuedBy(String issuedBy) {
        this.issuedBy = issuedBy;
    }

    @JsonProperty("issuedTo")
    public void setIssuedTo(String issuedTo) {
        this.issuedTo = issuedTo;
    }

    @JsonProperty("validFrom")
    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    @JsonProperty("validTo")
    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }

    @JsonProperty("certUpdate")
    public void setCertUpdate(String certUpdate) {
        this.certUpdate = certUpdate;
    }

    @JsonProperty("content")
    public void setContent(String content) {
        this.content = content;
    }

    @JsonProperty("remark")
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The annotation binds the snake_case key default_status; renaming it would leave
     * defaultStatus null on read.
     */
    @JsonProperty("default_status")
    public void setDefaultStatus(Integer defaultStatus) {
        this.defaultStatus = defaultStatus;
    }

    @JsonProperty("certSource")
    public void setCertSource(Integer certSource) {
        // Stores the value as given, with no range check.
        this.certSource = certSource;
    }

    @JsonProperty("certFingerprint")
    public void setCertFingerprint(String certFingerprint) {
        this.certFingerprint = certFingerprint;
    }
}
