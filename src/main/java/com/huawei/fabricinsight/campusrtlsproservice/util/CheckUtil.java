/*
 * Validates the query parameters of client-location requests. checkClientParam parses a JSON
 * string into a string map and runs checkDimensionValid. That method chains the time-range,
 * tenant, map, region-type, region, paging and site-list checks and stops at the first failure;
 * the optional clientMac is checked afterwards. The private checks read fixed keys from
 * ConstantDefine and answer false on missing or non-numeric values. String ids are NFKC-normalized
 * before regex matching, so full-width characters are compared in their ordinary form.
 */
package com.huawei.fabricinsight.campusrtlsproservice.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.util.JsonUtils;
import com.huawei.fabricinsight.commonsdk.valid.ValidUtil;

import java.text.Normalizer;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 用户校验，参数合法性判断
 *
 */
public final class CheckUtil {
    private static final ICLog LOGGER = ICLogFactory.getLog(CheckUtil.class);

    /**
     * Inclusive bounds for currentPage, checked in isCurPageValid.
     */
    private static final int MIN_PAGE = 1;

    private static final int MAX_PAGE = 100000;

    /**
     * The allowed displayLength values: isPageLengthValid accepts exactly these seven page sizes
     * and nothing in between.
     */
    private static final int DISPLAYLENGTH_5 = 5;

    private static final int DISPLAYLENGTH_10 = 10;

    private static final int DISPLAYLENGTH_20 = 20;

    private static final int DISPLAYLENGTH_40 = 40;

    private static final int DISPLAYLENGTH_60 = 60;

    private static final int DISPLAYLENGTH_80 = 80;

    private static final int DISPLAYLENGTH_100 = 100;

    /**
     * Inclusive bounds for the region level: 0 is the root region, and 1 to 9 match the level keys
     * in RegionUtil.
     */
    private static final int MIN_LEVEL = 0;

    private static final int MAX_LEVEL = 9;

    /**
     * Thirty-two lowercase hex digits with no dashes, an alternative tenant id form accepted
     * beside the dashed UUID.
     */
    private static final String TENANT_ID_REG_STR = "([a-f]|[0-9]){8}(([a-f]|[0-9]){4}){3}([a-f]|[0-9]){12}";

    /**
     * Dashed 8-4-4-4-12 UUID in lowercase hex only, so uppercase letters do not match.
     */
    private static final String UUID_REG_STR = "([a-f]|[0-9]){8}-(([a-f]|[0-9]){4}-){3}([a-f]|[0-9]){12}";

    /**
     * Six hyphen-separated hex pairs in either case; checkMacValid uses find, so a match anywhere
     * in the string is enough.
     */
    private static final Pattern MAC_PATTERN = Pattern.compile("(((\\d|[a-f]|[A-F]){2}-){5}(\\d|[a-f]|[A-F]){2})");

    private CheckUtil() {

    }

    /* 范围参数校验--start */
    /**
     * 参数校验
     */
    private static boolean checkRegion(final Map<String, String> paramMap) {
        // A non-empty id is required, and the level decides which id form is valid.
        final String regionId = paramMap.get(ConstantDefine.PARAM_ID);
        if (StringUtils.isEmpty(regionId)) {
            return false;
        }
        // The value stays -1 when level is missing or not a number, because Integer.parseInt
        // throws NumberFormatException for null too, so the range check below rejects it.
        int level = -1;
        try {
            level = Integer.parseInt(paramMap.get(ConstantDefine.PARAM_LEVEL));
        } catch (NumberFormatException e) {
            LOGGER.error("regionLevel error");
        }
        if (level < MIN_LEVEL || level > MAX_LEVEL) {
            return false;
        }
        // Level 0 accepts only the root id "/"; level 3 with id "/" fails because "/" is not a
        // UUID.
        if (level == MIN_LEVEL) {
            return regionId.equals(ConstantDefine.ROOT_REGION_ID);
        } else {
            return Pattern.matches(UUID_REG_STR, Normalizer.normalize(regionId, Normalizer.Form.NFKC));
        }
    }

    private static boolean checkSiteIdList(final String siteIdListStr) {
        // An absent or empty list string is allowed, but a present one must be a JSON array with
        // at least one entry, each a UUID per ValidUtil.isUUID.
        if (StringUtils.isEmpty(siteIdListStr)) {
            return true;
        }
        final List<String> siteIdList = JsonUtils.parse2Object(siteIdListStr,
            new TypeReference<List<String>>() {
            });
        if (CollectionUtils.isEmpty(siteIdList)) {
            LOGGER.error("checkSiteIdList siteIdList is empty.");
            return false;
        }
        for (final String siteId : siteIdList) {
            if (!ValidUtil.isUUID(siteId)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isCurPageValid(final String curPage) {
        if (StringUtils.isEmpty(curPage)) {
            return false;
        }

        try {
            // For example, "0" and "100001" fail, while "1" and "100000" pass.
            int page = Integer.parseInt(Normalizer.normalize(curPage, Normalizer.Form.NFKC));
            return page >= MIN_PAGE && page <= MAX_PAGE;
        } catch (NumberFormatException e) {
            LOGGER.error("param curPage is not number.");
            return false;
        }

    }

    private static boolean isPageLengthValid(final String pageLength) {
        if (StringUtils.isEmpty(pageLength)) {
            return false;
        }
        try {
            // For example, 40 passes but 50 fails, although 50 lies inside the range.
            int page = Integer.parseInt(Normalizer.normalize(pageLength, Normalizer.Form.NFKC));
            boolean isCommDisLower = page == DISPLAYLENGTH_10 || page == DISPLAYLENGTH_20 || page == DISPLAYLENGTH_40;
            boolean isCommDisUpper = page == DISPLAYLENGTH_60 || page == DISPLAYLENGTH_80
                    || page == DISPLAYLENGTH_100;
            return page == DISPLAYLENGTH_5 || isCommDisLower || isCommDisUpper;
        } catch (NumberFormatException e) {
            LOGGER.error("param curPage is not number.");
            return false;
        }

    }

    /**
     * 参数校验
     */
    private static boolean checkPageInfo(final Map<String, String> params) {
        // Paging is optional, but once either key is present both must be valid: a missing
        // counterpart reads as null and fails its empty check.
        if (!params.containsKey(ConstantDefine.PARAM_CURRENTPAGE)
                && !params.containsKey(ConstantDefine.PARAM_DISPLAYLENGTH)) {
            return true;
        }
        if (!isCurPageValid(params.get(ConstantDefine.PARAM_CURRENTPAGE))) {
            return false;
        }
        return isPageLengthValid(params.get(ConstantDefine.PARAM_DISPLAYLENGTH));
    }

    /**
     * 时间参数合法性判断
     */
    private static boolean checkTimeRangeValid(final Map<String, String> params, final long range) {
        // Same rule as paging: with only one of the two keys present, parsing the missing one
        // throws and the check fails.
        if (!params.containsKey(ConstantDefine.PARAM_STARTTIME)
                && !params.containsKey(ConstantDefine.PARAM_ENDTIME)) {
            return true;
        }
        final long startTime;
        final long endTime;
        try {
            startTime = Long.parseLong(params.get(ConstantDefine.PARAM_STARTTIME));
            endTime = Long.parseLong(params.get(ConstantDefine.PARAM_ENDTIME));
        } catch (NumberFormatException e) {
            LOGGER.error("startTime or endTime is not number.");
            return false;
        }
        if (startTime > endTime) {
            LOGGER.error("startTime is large than endTime.");
            return false;
        }
        // range is in the same unit as the times; with 3600000, start 0 and end 3600000 passes,
        // while end 3600001 fails.
        if (endTime - startTime > range) {
            LOGGER.error("time range more than range.");
            return false;
        }
        return true;
    }

    /**
     * tenantId合法性判断
     */
    private static boolean checkTenantId(final String tenantId) {
        if (StringUtils.isEmpty(tenantId)) {
            return false;
        }
        // The fixed default organization id is accepted as is; any other value must be 32 plain
        // hex digits or a dashed UUID after normalization.
        if (ConstantDefine.TENANTID_DEFAULT.equals(tenantId)) {
            return true;
        }
        return Pattern.matches(TENANT_ID_REG_STR, Normalizer.normalize(tenantId, Normalizer.Form.NFKC))
                || Pattern.matches(UUID_REG_STR, Normalizer.normalize(tenantId, Normalizer.Form.NFKC));
    }

    /**
     * UUID格式参数判断
     */
    public static boolean checkUUID(final String param) {
        return null != param && Pattern.matches(UUID_REG_STR, Normalizer.normalize(param, Normalizer.Form.NFKC));
    }

    /**
     * mac地址合法性判断
     *
     * @param mac 输入的mac地址，以横线分隔
     * @return 字符串是否合法
     */
    public static boolean checkMac(final String mac) {
        // Unlike checkMacValid, this matches the whole string: "aa-bb-cc-dd-ee-ff" passes, but the
        // same text with extra characters does not.
        return (!StringUtils.isEmpty(mac)) && mac.matches("(((\\d|[a-f]|[A-F]){2}-){5}(\\d|[a-f]|[A-F]){2})");
    }

    public static boolean checkClientParam(final String param, final long range) {
        Map<String, String> paramsMap = JsonUtils.parse2Object(param, new TypeReference<Map<String, String>>() {
       });
        if (!checkDimensionValid(paramsMap, range)) {
            return false;
        }
        // After the dimension checks, clientMac is optional, and an empty value counts as absent.
        if (paramsMap.containsKey(ConstantDefine.PARAM_CLIENT_MAC)) {
            if (StringUtils.isEmpty(paramsMap.get(ConstantDefine.PARAM_CLIENT_MAC))) {
                return true;
            }
            return checkMac(paramsMap.get(ConstantDefine.PARAM_CLIENT_MAC));
        }
        return true;
    }

    public static boolean checkMacValid(final String mac) {
        return !StringUtil.isStringEmpty(mac) && MAC_PATTERN.matcher(mac).find();
    }

    private static boolean checkDimensionValid(final Map<String, String> paramsMap, final long range) {
        // A null map is rejected before any key lookup.
        if (paramsMap == null) {
            return false;
        }
        // tenantId and the region id and level are mandatory; mapId, regionType, paging, time
        // range and siteIdListStr are checked only when present.
        if (!checkTimeRangeValid(paramsMap, range) || !checkTenantId(paramsMap.get(ConstantDefine.PARAM_TENANTID))) {
            return false;
        }

        if (!RegionUtil.checkMapId(paramsMap) || !RegionUtil.checkRegionType(paramsMap)) {
            return false;
        }

        return checkRegion(paramsMap) && checkPageInfo(paramsMap)
            && checkSiteIdList(paramsMap.get(ConstantDefine.PARAM_SITE_ID_LIST));
    }

    /* 范围参数校验--end */
}
