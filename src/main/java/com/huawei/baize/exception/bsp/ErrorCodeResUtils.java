/*
 * Looks up error-code message texts by key and locale string, optionally filling placeholders with
 * MessageFormat. Each locale is read once from the classpath directory i18n/<locale>, from files
 * whose names end in _errorcode.properties, then kept in a shared cache; a locale that yields no
 * entries is served the en_US texts instead.
 */
package com.huawei.baize.exception.bsp;

import com.huawei.baize.resource.properties.PropertiesUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 错误码资源工具类
 */
public final class ErrorCodeResUtils {
    private static final Logger log = LoggerFactory.getLogger(ErrorCodeResUtils.class);
    private static final String ERROR_CODE_DIR_PATH_BASE = "i18n/";
    private static final String ERROR_CODE_RESOURCE_NAME_REGEX = ".*_errorcode\\.properties";
    /**
     * Keyed by the locale string exactly as given, so "zh_CN" and "zh-CN" are loaded and cached
     * separately; a null locale makes the map lookup throw NullPointerException.
     */
    private static final Map<String, Properties> ERROR_CODE_RESOURCE =
        new ConcurrentHashMap<>();

    private ErrorCodeResUtils(){}

    /**
     * 获取错误码配置
     *
     * @param key -
     * @param locale -
     * @return 错误码配置
     */
    public static String getProperty(String key, String locale){
        Properties pro = getProperties( locale);
        // A key missing from the file gives an empty string, never null.
        return pro.getProperty(key, "");
    }
    /**
     * 获取错误码配置，并在有参数时用参数格式化
     *
     * @param key -
     * @param locale -
     * @param args 格式化参数
     * @return 错误码配置
     */
    public static String getPropArg(String key, String locale, Object[] args) {
        String resDefine = getProperty(key, locale);
        // Without arguments the raw text is returned unformatted, so braces and single quotes stay
        // literal; with arguments MessageFormat replaces {0}, {1} and so on.
        return (args != null && args.length > 0 ) ? MessageFormat.format(resDefine, args) : resDefine;
    }

    private static Properties getProperties(String locale) {
        Properties pro = ERROR_CODE_RESOURCE.get(locale);
        if (null==pro) {
            synchronized (ERROR_CODE_RESOURCE) {
                // Checked again inside the lock so two threads that both missed the cache do not
                // both read the files.
                pro = ERROR_CODE_RESOURCE.get(locale);
                if (pro == null) {
                    pro = readPropertiesFile(locale);
                    if (pro.size() != 0) {
                        ERROR_CODE_RESOURCE.put(locale, pro);
                    } else {
                        // 获取默认en-us资源文件
                        pro = readPropertiesFile(Locale.US.toString());
                        // The fallback is stored under the requested locale, so that locale's
                        // directory is not read again, even if the en_US texts are empty too.
                        ERROR_CODE_RESOURCE.put(locale, pro);
                    }
                }
            }
        }
        return pro;
    }

    private static Properties readPropertiesFile(String locale) {        String dirPath = ERROR_CODE_DIR_PATH_BASE + locale;
        try {
            return PropertiesUtils.loadDirFromClasspath(
                    dirPath, ERROR_CODE_RESOURCE_NAME_REGEX);
        } catch (IOException | URISyntaxException e) {
            // A read failure is logged and treated as an empty set, which leads to the en_US
            // fallback.
            log.error(e.getMessage(), e);
        }
        return new Properties();
    }
}
