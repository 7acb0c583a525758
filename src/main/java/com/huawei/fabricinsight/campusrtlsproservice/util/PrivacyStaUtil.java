/*
 * Reads per-tenant privacy settings from Redis and masks user fields accordingly. Keys are built
 * as a PrivacyEnum prefix plus # plus the tenant id and read through RedisUtil.get. Masking calls
 * getUserMac/setUserMac and getUserName/setUserName by reflection and leaves the masking rules to
 * StringUtil.
 */
package com.huawei.fabricinsight.campusrtlsproservice.util;

import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class PrivacyStaUtil {
    private static final ICLog LOGGER = ICLogFactory.getLog(PrivacyStaUtil.class);

    private static final String REDIS_KEY = "CLIENT_PRIVACY_STA_CACHE";

    private PrivacyStaUtil() {

    }

    /*判断隐私名称设置值是否是1*/
    public static boolean isNamePrivacy(final String tenantId) {
        // Returns true only when the stored value is "1"; any other value, including null, gives
        // false.
        final String redisKey = PrivacyEnum.REDIS_PRIVACY_LIMIT_FLAG.getType() + ConstantDefine.REDIS_SEPARATOR
                + tenantId;
        final String privacyStaString = RedisUtil.get(redisKey);
        return PrivacyEnum.PRIVACY_LIMIT_FLAG.getType().equals(privacyStaString);
    }

    /*判断是否是全部隐藏*/
    public static boolean checkIsAllPrivacy(final String tenantId) {
        final String redisKey = PrivacyEnum.REDIS_PRIVACY_FLAG.getType() + ConstantDefine.REDIS_SEPARATOR + tenantId;
        final String privacyStaString = RedisUtil.get(redisKey);
        return PrivacyEnum.PRIVACY_TYPE_TENANT_FLAG.getType().equals(privacyStaString);
    }

    /**
     * The MAC is masked first, then the name; a failure in one is logged and does not stop the
     * other.
     */
    public static <T> void hideUserInfo(final T object, final Class clazz) {
        hideMac(object, clazz);
        hideUserName(object, clazz);
    }

    public static <T> void hideMac(final T object, final Class clazz) {
        try {
            // getDeclaredMethod finds only methods declared on clazz itself, so clazz must be the
            // class that declares the accessors; otherwise the object is left unchanged.
            final Method getUserMac = clazz.getDeclaredMethod("getUserMac");
            final Method setUserMac = clazz.getDeclaredMethod("setUserMac", String.class);
            // A null MAC becomes "", which StringUtil.hideMac maps to "" again, so the field ends
            // up empty rather than null.
            final String userMac = getUserMac.invoke(object) == null ? "" : getUserMac.invoke(object).toString();
            setUserMac.invoke(object, StringUtil.hideMac(userMac));
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LOGGER.error("hideMac failse");
        }
    }

    public static <T> void hideUserName(final T object, final Class clazz) {
        try {
            final Method getUserName = clazz.getDeclaredMethod("getUserName");
            final Method setUserName = clazz.getDeclaredMethod("setUserName", String.class);
            final String userName = getUserName.invoke(object) == null ? "" : getUserName.invoke(object).toString();
            setUserName.invoke(object, StringUtil.hideUserName(userName));
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LOGGER.error("hideUserName failse");
        }
    }

    public static String getPrivacyStaString(final String tenantId) {
        String privacyFlag = RedisUtil.get(PrivacyEnum.REDIS_PRIVACY_FLAG.getType() + ConstantDefine.REDIS_SEPARATOR
                + tenantId);
        final String privacyStaString = RedisUtil.get(REDIS_KEY + ConstantDefine.REDIS_SEPARATOR + tenantId);
        // The cached value is returned only when the tenant's PrivacyFlag is "2"; otherwise an
        // empty string comes back even if a value is cached.
        if (privacyStaString != null && PrivacyEnum.PRIVACY_TYPE_LIST_FLAG.getType().equals(privacyFlag)) {
            return privacyStaString;
        } else {
            return ConstantDefine.EMPTY_STRING;
        }
    }
}
