/*
 * Keeps one shared set of message properties built from file paths listed by a deploy agent for
 * the current tenant, stage, application and process. The factory filters those paths to ones
 * containing "i18n", drops paths already loaded, and passes the rest to the resource. The resource
 * files each .properties path under the locale named by one fixed path segment. Lookups normalize
 * the locale, read the matching Properties and fall back to en_US.
 */
package com.huawei.fabricinsight.commonsdk.i18n;

import com.huawei.bsp.biz.common.util.DeployAgentUtil;
import com.huawei.bsp.deploy.util.SystemUtil;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.util.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public final class I18NMappingFactory {
    private static final ICLog LOGGER = ICLogFactory.getLog(I18NMappingFactory.class);
    private static I18nMappingResource instance = new I18nMappingResource();
    // 已加载读取的ext包路径集合
    private static Set<String> pathList = new HashSet<>();
    /**
     * Maps spellings of the two languages to canonical keys. A spelling not listed here, such as
     * "ZH_CN", falls back to en_US in getI18nMsg.
     */
    private static Map<String, String> localMaps = new HashMap<>();
    /**
     * Index of the "/"-separated path segment used as the locale key. A leading "/" makes element
     * 0 empty, so segment 11 needs at least twelve elements.
     */
    private static final Integer PATH_INDEX;
    private static final String SIGN_SYMBOL = "!";
    static {
        localMaps.put("zh", "zh_CN");
        localMaps.put("ZH", "zh_CN");
        localMaps.put("Zh", "zh_CN");
        localMaps.put("zh_cn", "zh_CN");
        localMaps.put("zh-cn", "zh_CN");
        localMaps.put("zh_CN", "zh_CN");
        localMaps.put("en", "en_US");
        localMaps.put("EN", "en_US");
        localMaps.put("En", "en_US");
        localMaps.put("en_us", "en_US");
        localMaps.put("en-us", "en_US");
        localMaps.put("en_US", "en_US");
        PATH_INDEX = 11;
    }
    private I18NMappingFactory(){
    }

    public static synchronized I18nMappingResource initRestInstance(){
        List<String> pubExtensionFiles = getPubExtensionFiles();
        return getRestInstance(pubExtensionFiles);
    }

    /**
     * Queries the deploy agent only while nothing has been loaded. Once any path is recorded, the
     * cached instance is returned as is, without rescanning.
     */
    public static synchronized I18nMappingResource getRestInstance(){
        if (CollectionUtils.isEmpty(pathList)){
            List<String> pubExtensionFiles = getPubExtensionFiles();
            instance = getRestInstance(pubExtensionFiles);
        }
        return instance;
    }

    /**
     * Paths containing "i18n" but not ending in .properties are still added to pathList, so they
     * are never offered to loadI18n again.
     */
    public static synchronized I18nMappingResource getRestInstance(List<String> filePaths) {
        // 路径为空时直接返回当前实例
        if (CollectionUtils.isEmpty(filePaths)){
           return instance;
        }
        List<String> i18nPaths = filePaths.stream().filter(s -> s.contains("i18n")).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(i18nPaths)){
            return instance;
        }
        i18nPaths.removeAll(pathList);
        if (CollectionUtils.isNotEmpty(i18nPaths)) {
            instance.loadI18n(i18nPaths);
            pathList.addAll(i18nPaths);
        }

        return instance;
    }
    private static List<String> getPubExtensionFiles(){
        String projectName = SystemUtil.getenv("TENANT_NAME");
        String stageName = SystemUtil.getenv("STAGE_NAME");
        String appName = SystemUtil.getenv("APP_NAME");
        String processType = SystemUtil.getenv("PROCESS_NAME");
        return DeployAgentUtil.getFilesByFilterFromDeploy(projectName, stageName, appName, processType);
    }
    public static Set<String> getPathList() {
        return pathList;
    }

    public static class I18nMappingResource {
        /**
         * Static, so every I18nMappingResource shares one cache, and loading through any of them
         * affects all.
         */
        private static Map<String, Properties> i18nCache = new ConcurrentHashMap<>();

        public String getMessage(String key) {
            return getMessage(key, CommonUtils.getCurrentLanguage());
        }

        public String getMessage(String key, String locale) {
            if (StringUtils.isEmpty(key)) {
                return null;
            }

            String value  = getI18nMsg(key, locale);
            if (value != null) {
                return value;
            }

            return SIGN_SYMBOL + key + SIGN_SYMBOL;
        }

        /**
         * Same lookup as getMessage, but a miss returns the bare key instead of "!key!".
         */
        public String getMsgOrDefaultKey(String key, String locale) {
            if (StringUtils.isEmpty(key)) {
                return null;
            }

            String value  = getI18nMsg(key, locale);
            if (value != null) {
                return value;
            }

            return key;
        }

        /**
         * The containsIgnoreCase test checks the original argument, so an empty locale uses the
         * current language unnormalized. Example: "zh-cn" gives zh_CN, "zh-TW" gives en_US, and
         * "fr" passes through unchanged.
         */
        private String getI18nMsg(String key, String locale) {
            String relLocale = locale;
            if (StringUtils.isEmpty(relLocale)){
                relLocale = CommonUtils.getCurrentLanguage();
            }
            if (StringUtils.containsIgnoreCase(locale, "zh") || StringUtils.containsIgnoreCase(locale, "en")){
                relLocale = localMaps.getOrDefault(locale, "en_US");
            }
            return getI18NMessage(key, relLocale);
        }

        /**
         * Falls back to en_US only when the locale's Properties exist but the value is empty. A
         * locale with no Properties at all returns null.
         */
        private String getI18NMessage(String key, String locale) {
            Properties properties = i18nCache.get(locale);
            if (properties == null) {
                return null;
            }
            String i18nValue = properties.getProperty(key);
            if (StringUtils.isEmpty(i18nValue)){
                i18nValue = i18nCache.get("en_US") == null ? null : i18nCache.get("en_US").getProperty(key);
            }
            return i18nValue;
        }

        /**
         * Files under the same locale segment merge into one Properties, and a later file
         * overrides a repeated key. Paths with too few segments are skipped silently, and the
         * reader decodes UTF-8.
         */
        public void loadI18n(List<String> i18nPaths){
            String i18nKey="";
            for (String i18nPath : i18nPaths) {
                if (!i18nPath.endsWith(".properties")){
                    continue;
                }
                String[] pathArr = i18nPath.split("/");
                if (pathArr.length > PATH_INDEX) {
                    i18nKey = pathArr[PATH_INDEX];
                    if (StringUtils.isBlank(i18nKey)){
                        i18nKey = "en_US";
                    }
                    Properties properties = i18nCache.get(i18nKey);
                    if (properties == null) {
                        properties = new Properties();
                        i18nCache.put(i18nKey, properties);
                    }
                    InputStream is = null;
                    InputStreamReader inputStreamReader = null;
                    try {
                        is = Files.newInputStream(Paths.get(i18nPath));
                        inputStreamReader = new InputStreamReader(is, "UTF-8");
                        properties.load(inputStreamReader);
                    } catch (IOException e) {
                        LOGGER.error("I18NMappingFactory.I18NMappingResource - InputStreamReader error!");
                    } finally {
                        closeStream(is, inputStreamReader);
                    }
                }
            }


        }

        /**
         * Each close has its own try, so a failure closing the reader still lets the underlying
         * stream be closed.
         */
        private  void closeStream(InputStream is, InputStreamReader inputStreamReader) {
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (IOException e) {
                LOGGER.error("InputStreamReader close error!");
            }

            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                LOGGER.error("InputStream close error!");
            }
        }

        /**
         * Returns the live shared cache, not a copy.
         */
        public static Map<String, Properties> getI18nCache() {
            return i18nCache;
        }
    }
}
