/*
 * Collects the privacy setting codes and the Redis key prefixes under which they are stored per
 * tenant, each constant carrying one string in type.
 */
package com.huawei.fabricinsight.campusrtlsproservice.util;

import java.util.Arrays;
import java.util.List;

/**
 * 隐私相关枚举
 *
 */
public enum PrivacyEnum {
    /**
     * 隐私MAC枚举
     */
    PRIVACY_TYPE_CLOSE_FLAG("0"),

    PRIVACY_TYPE_TENANT_FLAG("1"),

    PRIVACY_TYPE_LIST_FLAG("2"),

    PRIVACY_LIMIT_FLAG("1"),

    PRIVACY_LIMIT_CLOSE_FLAG("0"),

    /*表示关闭隐私开关*/
    USER_PRIVACY_NO("0"),
    /*表示开启隐私开关，并且隐藏所有字段*/
    USER_PRIVACY_ALL("1"),
    /*表示开启隐私开关，隐藏部分用户名字段*/
    USER_PRIVACY_NAME("2"),

    /**
     * These two are key prefixes rather than codes; PrivacyStaUtil appends # and the tenant id to
     * them.
     */
    REDIS_PRIVACY_FLAG("PrivacyFlag"),

    REDIS_PRIVACY_LIMIT_FLAG("PrivacyLimitFlag");

    /**
     * Returns the code as a number for the eight numeric constants. The two Redis prefix constants
     * give 0, as do the constants whose code is "0", so 0 alone does not tell them apart.
     */
    public Long getLongValue() {
        List<String> targetList = Arrays.asList(PRIVACY_TYPE_CLOSE_FLAG.type,
                PRIVACY_TYPE_TENANT_FLAG.type,
                PRIVACY_TYPE_LIST_FLAG.type,
                PRIVACY_LIMIT_FLAG.type,
                PRIVACY_LIMIT_CLOSE_FLAG.type,
                USER_PRIVACY_NO.type,
                USER_PRIVACY_ALL.type,
                USER_PRIVACY_NAME.type);
        if (targetList.contains(type)) {
            return Long.valueOf(type);
        }
        return 0L;
    }

    private String type;

    PrivacyEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
