/*
 * Holds the shared keys and limits of the service. PARAM_ names are request-map keys read by
 * CheckUtil and RegionUtil, and {{...}} strings are placeholders in AQL query templates. The rest
 * are date formats, time spans, separators and small integers.
 */
package com.huawei.fabricinsight.campusrtlsproservice.util;

public final class ConstantDefine {


    public final static String   Z_VALUE                   = "Z";

    public final static String   UTC                       = " UTC";

    /**
     * Java date patterns: PARSE_DATE_STR reads a time zone after a space, while FORMAT_DATE_STR
     * writes the quoted letter Z literally.
     */
    public final static String   PARSE_DATE_STR            = "yyyy-MM-dd" + "'T'" + "HH:mm:ss.SSS Z";

    public final static String   FORMAT_DATE_STR           = "yyyy-MM-dd" + "'T'" + "HH:mm:ss.SSS" + "'Z'";

    public final static int         PARAM_MAX_LENGTH       = 90000;

    /**
     * Prefix of every region condition built by RegionUtil.getAqlRegionCondition.
     */
    public final static String   AND_STRING                = " and ";

    public final static String   PARAM_CLIENT_MAC          = "clientMac";

    public final static String   AQL_CLIENT_MAC_FILTER     = "{{clientMacFilter}}";

    public final static String   AQL_MAP_ID                = "{{mapId}}";

    public final static String   AQL_LAST_TIME             = "{{lastTime}}";

    public final static String   PARAM_LAST_TIME           = "lastTime";

    /**
     * Time spans in milliseconds: one minute, one hour and one day.
     */
    public final static long   TIMERANGE_1M                = 60000;

    public final static long   TIMERANGE_1H                = 3600000;

    public final static long   TIMERANGE_1D                = 86400000;

    /**
     * Tenant id that CheckUtil.checkTenantId accepts without the hex pattern check.
     */
    public final static String   TENANTID_DEFAULT          = "default-organization-id";

    /**
     * Id of the root region, valid only at level 0 and never turned into an AQL filter.
     */
    public final static String   ROOT_REGION_ID            = "/";

    /**
     * Key of the JSON array of site ids inside the request map, checked by
     * CheckUtil.checkSiteIdList.
     */
    public final static String   PARAM_SITE_ID_LIST        = "siteIdListStr";

    public final static String   PARAM_TENANTID            = "tenantId";

    public final static String   PARAM_REGION_TYPE         = "regionType";

    public final static String   PARAM_MAP_ID              = "mapId";

    public final static String   PARAM_ID                  = "id";

    public final static String   PARAM_LEVEL               = "level";

    public final static String   PARAM_CURRENTPAGE         = "currentPage";

    public final static String   PARAM_DISPLAYLENGTH       = "displayLength";

    public final static String   AQL_RECORDBEGIN           = "{{recordBegin}}";

    public final static String   AQL_RECORDEND             = "{{recordEnd}}";

    public final static String   PARAM_STARTTIME           = "startTime";

    public final static String   PARAM_ENDTIME             = "endTime";

    public final static String   AQL_REGIONFILTER          = "{{regionFilter}}";

    public final static String   AQL_STARTTIME             = "{{startTime}}";

    public final static String   AQL_ENDTIME               = "{{endTime}}";

    public final static String   FILE_SEPARATOR            = "file.separator";

    public final static String   EMPTY_STRING              = "";

    public final static String   QUOTA                     = "'";

    /**
     * Small integers; NUM_1 to NUM_9 must stay compile-time constants because RegionUtil uses them
     * as switch case labels.
     */
    public final static int         NUM_0                  = 0;

    public final static int         NUM_1                  = 1;

    public final static int         NUM_2                  = 2;

    public final static int         NUM_3                  = 3;

    public final static int         NUM_4                  = 4;

    public final static int         NUM_5                  = 5;

    public final static int         NUM_6                  = 6;

    public final static int         NUM_7                  = 7;

    public final static int         NUM_8                  = 8;

    public final static int         NUM_9                  = 9;

    public final static int         NUM_10                 = 10;

    public final static int         NUM_11                 = 11;

    public final static int         NUM_2000               = 2000;

    public final static int         NUM_2001               = 2001;

    /**
     * Joins a Redis key prefix and a tenant id, as in PrivacyFlag#tenantId.
     */
    public final static String   REDIS_SEPARATOR           = "#";

    public static final String   HASCCLIENTFILTERPRIVILEGE = "hasClientFilterPrivilege";

    private ConstantDefine(){

    }
}
