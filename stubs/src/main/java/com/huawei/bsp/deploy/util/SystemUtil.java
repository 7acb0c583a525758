// Stand-in for the platform's SystemUtil: a setting from a system property, else from the environment.
package com.huawei.bsp.deploy.util;

public final class SystemUtil {
    private SystemUtil() {
    }

    public static String getenv(String name) {
        String value = System.getProperty(name);
        return value != null ? value : System.getenv(name);
    }
}
