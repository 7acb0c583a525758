/*
 * Maps region levels to the field names used in AQL filters and checks the optional mapId and
 * regionType request parameters for CheckUtil.
 */
package com.huawei.fabricinsight.campusrtlsproservice.util;

import java.text.Normalizer;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public final class RegionUtil {

    private RegionUtil() {

    }

    /**
     * 获取区域层级对应的regionKey，用于aql查询过滤条件
     */
    private static String getRegionLevelKey(final int level) {
        final String regionKey;
        // Levels 1 to 9 map to siteId and regionLevelOne to regionLevelEight; level 0 and any
        // value out of range give null.
        switch (level) {
            case ConstantDefine.NUM_1: regionKey = "siteId";
                break;
            case ConstantDefine.NUM_2: regionKey = "regionLevelOne";
                break;
            case ConstantDefine.NUM_3: regionKey = "regionLevelTwo";
                break;
            case ConstantDefine.NUM_4: regionKey = "regionLevelThree";
                break;
            case ConstantDefine.NUM_5: regionKey = "regionLevelFour";
                break;
            case ConstantDefine.NUM_6: regionKey = "regionLevelFive";
                break;
            case ConstantDefine.NUM_7: regionKey = "regionLevelSix";
                break;
            case ConstantDefine.NUM_8: regionKey = "regionLevelSeven";
                break;
            case ConstantDefine.NUM_9: regionKey = "regionLevelEight";
                break;
            default: regionKey = null;
                break;
        }
        return regionKey;
    }

    public static String getAqlRegionCondition(final int level, final String regionId) {
        final String regionKey = getRegionLevelKey(level);
        // Level 2 with id "AB12" yields " and regionLevelOne='ab12'", the id lowercased with the
        // default locale; a null key or the root id yields "", so no filter is added.
        if (null != regionKey && !ConstantDefine.ROOT_REGION_ID.equals(regionId)) {
            return ConstantDefine.AND_STRING.concat(regionKey).concat("='").concat(regionId.toLowerCase(Locale.getDefault()))
                    .concat("'");
        }
        return ConstantDefine.EMPTY_STRING;
    }

    static boolean checkMapId(final Map<String, String> paramMap) {
        // An absent mapId is allowed, but a present one must be a non-empty lowercase dashed UUID
        // after NFKC normalization, the same pattern as CheckUtil uses.
        if (!paramMap.keySet().contains(ConstantDefine.PARAM_MAP_ID)) {
            return true;
        }
        String mapId = paramMap.get(ConstantDefine.PARAM_MAP_ID);
        if (StringUtils.isEmpty(mapId)) {
            return false;
        }
        return Pattern.matches("([a-f]|[0-9]){8}-(([a-f]|[0-9]){4}-){3}([a-f]|[0-9]){12}",
                Normalizer.normalize(mapId, Normalizer.Form.NFKC));
    }

    static boolean checkRegionType(final Map<String, String> paramMap) {
        if (!paramMap.keySet().contains(ConstantDefine.PARAM_REGION_TYPE)) {
            return true;
        }
        String regionType = paramMap.get(ConstantDefine.PARAM_REGION_TYPE);
        // Only "floor" in any letter case passes, and a null value fails.
        return "floor".equalsIgnoreCase(regionType);
    }
}
