// Stand-in for the platform's DefaultEnvUtil: app root and language from system properties or the environment.
package com.huawei.bsp.deploy.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

public final class DefaultEnvUtil {
    private DefaultEnvUtil() {
    }

    /**
     * The canonical app root, without a trailing separator: APP_ROOT (system property, then environment
     * variable), else the working directory.
     *
     * @return the app root
     */
    public static String getAppRoot() {
        String root = SystemUtil.getenv("APP_ROOT");
        try {
            return new File(root == null || root.isEmpty() ? "." : root).getCanonicalPath();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The language of the installation: OSS_LANG (system property, then environment variable), else en_US.
     *
     * @return e.g. en_US or zh_CN
     */
    public static String getOssLang() {
        String lang = SystemUtil.getenv("OSS_LANG");
        return lang == null || lang.isEmpty() ? "en_US" : lang;
    }
}
