package com.huawei.fabricinsight.campusrtlsproservice.util;

/**
 * Result codes and messages written into the responses.
 */
public enum ResultCodeEnum {
    /**
     * Matches the success defaults of the response models.
     */
    SUCCESS(200, "Successful."),

    /**
     * The request body failed validation.
     */
    PARAM_INVALID(400, "Invalid parameter.");

    private final Integer resultCode;

    private final String resultMessage;

    ResultCodeEnum(Integer resultCode, String resultMessage) {
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }

    public Integer getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
