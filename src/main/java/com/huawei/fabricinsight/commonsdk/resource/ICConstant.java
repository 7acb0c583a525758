/*
 * Collects shared constants: HTTP method names, the keys of the result map that BasicRestAction
 * fills on failure, message keys looked up through ICI18nUtils, status and error codes, charset
 * names and spellings of the two languages.
 */
package com.huawei.fabricinsight.commonsdk.resource;

/**
 * Basic info
 *
 */
public final class ICConstant {
    private ICConstant() {

    }

    // Operation type
    public static final String GET_OPERATION_TYPE = "GET";
    public static final String POST_OPERATION_TYPE = "POST";

    // Json common field
    public static final String STATUS_CODE = "status_code";
    /**
     * With STATUS_CODE, these are the map keys where a failed check stores its status, code and
     * message before result2T converts the map.
     */
    public static final String ERROR_CODE = "error_code";
    public static final String ERROR_MSG = "error_msg";
    /**
     * AUTHENTICATION_FAIL and PARAM_UNLEGEL are message keys; ICI18nUtils.getMessage returns the
     * key itself when it finds no text for it.
     */
    public static final String AUTHENTICATION_FAIL = "authenticationfail";
    public static final String PARAM_UNLEGEL = "commonsdk.param.unlegel";

    public static final String SERVICE = "fabricinsight.common.exp.service";
    public static final String DATA_ILLEGAL_MSG = "fabricinsight.common.exp.data.illegal";
    public static final String AUTH = "fabricinsight.common.exp.authfailed";
    public static final String DB = "fabricinsight.common.exp.database";
    public static final String DATAACCESS_ERROR = "fabricinsight.common.status.dataAccess.error";
    public static final String DUPLICATE = "fabricinsight.common.status.device.collected";

    // Response error code
    public static final int RESPONES_ERR_NOT_PERMMIT = 403;
    public static final int RESPONES_ERR_INVALID_PARAM = 6;
    public static final int HTTP_STATUS_OK = 200;
    /**
     * A failed permission check stores this 500 as the status and 403 only as the error code.
     */
    public static final int HTTP_STATUS_ERROR = 500;
    public static final int DATA_ILLEGAL_CODE = 417;

    // Encode info
    public static final String ENCODE_UTF8 = "UTF-8";
    public static final String ENCODE_ISO88591 = "ISO8859-1";

    // Language info
    public static final String EN_US_LANGUAGE = "en_US";
    public static final String EN_LANGUAGE = "en";
    public static final String EN_LANGUAGE_UPPER = "EN";
    public static final String EN_LANGUAGE_CAPS = "En";
    public static final String EN_US_LANGUAGE_UNDER = "en_us";
    public static final String EN_US_LANGUAGE_CROSS = "en-us";
    /**
     * ICI18nUtils matches this exact value to load Chinese, so zh_cn, zh-cn and the other
     * spellings below load the English file.
     */
    public static final String ZH_CN_LANGUAGE = "zh_CN";
    public static final String ZH_LANGUAGE = "zh";
    public static final String ZH_LANGUAGE_UPPER = "ZH";
    public static final String ZH_LANGUAGE_CAPS = "Zh";
    public static final String ZH_CN_LANGUAGE_UNDER = "zh_cn";
    public static final String ZH_CN_LANGUAGE_CROSS = "zh-cn";

    // FabricInsight Session locale key
    public static final String FABRIC_LOCALE = "fabricLocale";
    public static final String LOCALE = "locale";
}
