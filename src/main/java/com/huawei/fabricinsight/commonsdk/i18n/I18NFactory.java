/*
 * Caches localized message text per directory and answers lookups in two locales, en_US and zh_CN.
 * The factory canonicalizes a base directory and keeps one I18NResource per canonical path. Each
 * resource loads every .properties and .json file under i18n/en_US and i18n/zh_CN of that
 * directory, once, in its constructor. Lookups try the properties cache, then the JSON cache, and
 * fall back to the key wrapped in "!" marks.
 */
package com.huawei.fabricinsight.commonsdk.i18n;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.util.CommonUtils;
import com.huawei.fabricinsight.commonsdk.util.FileUtil;
import com.huawei.fabricinsight.commonsdk.util.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public final class I18NFactory {
    private static final ICLog LOGGER = ICLogFactory.getLog(I18NFactory.class);
    /**
     * Default base directory: the application root followed by "etc", so the default resource
     * reads etc/i18n/en_US and etc/i18n/zh_CN.
     */
    private static final String I18N_PATH = DefaultEnvUtil.getAppRoot() + File.separator + "etc";
    private static final String EN_US_I18N_PATH = "i18n/en_US";
    private static final String ZH_CN_I18N_PATH = "i18n/zh_CN";
    private static final String JSON_END = ".json";
    private static final String PROPERTIES_END = ".properties";
    private static final String SIGN_SYMBOL = "!";
    /**
     * Keyed by canonical path, so different spellings of one directory (relative, with "..") share
     * a single resource.
     */
    private static final Map<String, I18NResource> INSTANCES = new ConcurrentHashMap<>();

    private I18NFactory() {
    }

    public static synchronized I18NResource getRestInstance() {
        return getRestInstance(I18N_PATH);
    }

    /**
     * Synchronized so the get-then-put below cannot build two resources for the same path. If
     * canonicalization throws, the key stays the empty string and a resource is built from that
     * empty path.
     */
    public static synchronized I18NResource getRestInstance(String filepath) {
        String canonicalPath = "";

        try {
            canonicalPath = new File(filepath).getCanonicalPath();
        } catch (IOException e) {
            LOGGER.error("I18nFactory getRestInstance failed");
        }

        I18NResource resource = INSTANCES.get(canonicalPath);
        if (resource == null) {
            resource = new I18NResource(canonicalPath);
            LOGGER.info("I18nFactory getRestInstance ");
            INSTANCES.put(canonicalPath, resource);
        }

        return resource;
    }

    /**
     * Any locale other than exactly "zh_CN" is treated as en_US throughout, so "zh-cn" or "fr"
     * read the English tables.
     */
    public static class I18NResource {
        private final Map<String, Properties> propertiesCache = new ConcurrentHashMap<>();
        private final Map<String, Map<String, String>> jsonCache = new ConcurrentHashMap<>();

        I18NResource(String filepath) {
            initProperty(filepath);
        }

        public String getMessage(String key) {
            return getMessage(key, CommonUtils.getCurrentLanguage());
        }

        /**
         * Example: a key present in neither cache, "a.b", returns "!a.b!"; an empty or null key
         * returns null.
         */
        public String getMessage(String key, String locale) {
            if (StringUtils.isEmpty(key)) {
                return null;
            }

            String value = getPropertiesMessage(key, locale);
            if (value != null) {
                return value;
            }

            value = getI18NMessage(key, locale);
            if (value != null) {
                return value;
            }

            return SIGN_SYMBOL + key + SIGN_SYMBOL;
        }

        private String getPropertiesMessage(String key, String locale) {
            String localeKey = "en_US";
            if ("zh_CN".equals(locale)) {
                localeKey = "zh_CN";
            }

            Properties properties = propertiesCache.get(localeKey);
            if (properties == null) {
                return null;
            }

            return properties.getProperty(key);
        }

        /**
         * Returns null when the locale directory did not exist, since no map was ever created for
         * it.
         */
        private String getI18NMessage(String key, String locale) {
            String localeKey = "en_US";
            if ("zh_CN".equals(locale)) {
                localeKey = "zh_CN";
            }

            Map<String, String> map = jsonCache.get(localeKey);
            if (map == null) {
                return null;
            }

            return map.get(key);
        }

        /**
         * Looks up the language opposite to the current one (zh_CN gives en_US, anything else
         * gives zh_CN), in the JSON cache only, and may return null.
         */
        public String getSecondMessage(String i18nKey) {
            String locale = CommonUtils.getCurrentLanguage();
            String secondLocale = "zh_CN";
            if ("zh_CN".equals(locale)) {
                secondLocale = "en_US";
            }
            return getI18NMessage(i18nKey, secondLocale);
        }

        private void initProperty(String filepath) {
            this.cacheI18NFiles(filepath, "en_US");
            this.cacheI18NFiles(filepath, "zh_CN");
        }

        /**
         * A missing locale directory leaves no cache entry, so lookups for that locale fall
         * through. Properties files are loaded before JSON files, and both are gathered
         * recursively with FileUtil.traverseFolder by suffix.
         */
        private void cacheI18NFiles(String filepath, String locale) {
            String filename = EN_US_I18N_PATH;
            if ("zh_CN".equals(locale)) {
                filename = ZH_CN_I18N_PATH;
            }

            File dir = new File(filepath, filename);
            if (!dir.exists()) {
                return;
            }

            try {
                String dirpath = dir.getCanonicalPath();
                List<String> propertiesFiles = new ArrayList<>();
                FileUtil.traverseFolder(dirpath, propertiesFiles, PROPERTIES_END);
                cacheI18NPropertiesFiles(propertiesFiles, locale);
                List<String> jsonFiles = new ArrayList<>();
                FileUtil.traverseFolder(dirpath, jsonFiles, JSON_END);
                cacheI18NJsonFiles(jsonFiles, locale);
            } catch (IOException e) {
                LOGGER.error("Failed to getCanonicalPath.");
            }
        }

        private void cacheI18NJsonFiles(List<String> jsonFiles, String locale) {
            String localeKey = "en_US";
            if ("zh_CN".equals(locale)) {
                localeKey = "zh_CN";
            }

            Map<String, String> i18nMap = jsonCache.get(localeKey);
            if (i18nMap == null) {
                i18nMap = new ConcurrentHashMap<>();
                jsonCache.put(localeKey, i18nMap);
            }

            // Files merge into one map with putAll, so a key repeated across files keeps the value
            // from the file read last. Unreadable or empty files and unparsable JSON are skipped.
            for (String filepath : jsonFiles) {
                String fileString = FileUtil.readFileToString(filepath);
                if (StringUtils.isEmpty(fileString)) {
                    LOGGER.error("Failed to read logdesc file.");
                } else {
                    Map<String, String> parseResult = JsonUtils.parse2Object(fileString,
                            new MapReference());
                    if (parseResult == null) {
                        continue;
                    }
                    i18nMap.putAll(parseResult);
                }
            }
        }

        private void cacheI18NPropertiesFiles(List<String> propertiesFiles, String locale) {
            String localeKey = "en_US";
            if ("zh_CN".equals(locale)) {
                localeKey = "zh_CN";
            }

            Properties properties = propertiesCache.get(localeKey);
            if (properties == null) {
                properties = new Properties();
                propertiesCache.put(localeKey, properties);
            }

            // Properties.load with an InputStream reads ISO-8859-1. A later file overrides a
            // repeated key, and a failing file is logged and skipped without stopping the rest.
            for (String filepath : propertiesFiles) {
                try (InputStream is = Files.newInputStream(Paths.get(filepath))) {
                    properties.load(is);
                } catch (IOException e) {
                    LOGGER.error("I18nUtils:: FileInputStream error");
                }
            }
        }

        /**
         * Returns the live cache map, not a copy, so changes by callers affect every later lookup.
         */
        public Map<String, Properties> getPropertiesCache() {
            return propertiesCache;
        }

        public Map<String, Map<String, String>> getJsonCache() {
            return jsonCache;
        }

        /**
         * Captures the generic Map<String, String> type so Jackson can parse the JSON into string
         * pairs.
         */
        static class MapReference extends TypeReference<Map<String, String>> {
        }
    }
}
