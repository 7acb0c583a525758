package com.huawei.fabricinsight.commonsdk.resource;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.util.CommonUtils;
import com.huawei.fabricinsight.commonsdk.util.FileUtil;
import com.huawei.fabricinsight.commonsdk.util.JsonUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * To support internationalization, two language: Chinese and English.
 * language description reading from package resource file
 *
 */
public final class ICI18nUtils {
    private ICI18nUtils() {

    }

    private static final ICLog LOGGER = ICLogFactory.getLog(ICI18nUtils.class);

    private static final String EN_US_I18N_PATH = "i18n/en_US/i18n.json";
    private static final String ZH_CN_I18N_PATH = "i18n/zh_CN/i18n.json";

    /**
     * Maps a locale string to its parsed messages. It is filled lazily and never cleared, so
     * changes to the resource files are not picked up after the first load. Every locale other
     * than zh_CN loads the English file, but each one is cached under its own key. Synchronized,
     * as requests on several threads fill it.
     */
    private static Map<String, Map<String, String>> cache = Collections.synchronizedMap(new HashMap<>());

    /**
     *
     * @param i18nKey String, i18n key.
     * @return the message in the current language, or the key itself if none is found
     */
    public static String getMessage(final String i18nKey) {
        return getMessage(i18nKey, CommonUtils.getCurrentLanguage());
    }

    /**
     *
     * @param i18nKey String, i18n key.
     * @param locale String, locale string.
     * @return the message in the given locale, or the key itself if none is found
     */
    public static String getMessage(final String i18nKey, final String locale) {
        String result = null;
        // A locale whose file could not be read or parsed is not cached, so the read is tried
        // again on the next call.
        if (cache.containsKey(locale)) {
            result = cache.get(locale).get(i18nKey);
        } else {
            Map<String, String> cur = ICI18nUtils.parseI18NResource(locale);
            if (cur != null) {
                cache.put(locale, cur);
                result = cache.get(locale).get(i18nKey);
            }
        }

        // A missing or empty message falls back to the key. For example, an unknown key "a.b"
        // comes back as "a.b".
        return result == null || result.isEmpty() ? i18nKey : result;
    }

    /**
     * Returns the message in the other language: a current locale of zh_CN gives English, and any
     * other current locale gives Chinese.
     */
    public static String getSecondMessage(final String i18nKey) {
        String locale = CommonUtils.getCurrentLanguage();
        String secondLocale = ICConstant.ZH_CN_LANGUAGE;
        if (ICConstant.ZH_CN_LANGUAGE.equals(locale)) {
            secondLocale = ICConstant.EN_US_LANGUAGE;
        }
        return getMessage(i18nKey, secondLocale);
    }

    /**
     *
     * @param locale String, locale string; {@link ICConstant#ZH_CN_LANGUAGE} selects Chinese, anything else English
     * @return Map of i18n key and message, or null if the resource file cannot be read
     */
    private static Map<String, String> parseI18NResource(final String locale) {
        String filename = EN_US_I18N_PATH;
        if (ICConstant.ZH_CN_LANGUAGE.equals(locale)) {
            filename = ZH_CN_I18N_PATH;
        }
        String fileString = FileUtil.readResourceFileToString(ICI18nUtils.class.getClassLoader(), filename);

        if (StringUtils.isEmpty(fileString)) {
            LOGGER.error("Failed to read logdesc file.");
            return null;
        }

        return JsonUtils.parse2Object(fileString, new TypeReference<Map<String, String>>() {
        });
    }

}
