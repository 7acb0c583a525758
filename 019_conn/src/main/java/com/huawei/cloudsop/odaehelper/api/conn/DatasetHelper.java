package com.huawei.cloudsop.odaehelper.api.conn;

/**
 * Dataset管理
 *
 */
public class DatasetHelper {

    /**
     * Every method here ignores its arguments and returns a fixed value.
     */
    public static int create(String name, String configs) {
        return 0;
    }

    public static int update(String name, String configs) {

        return 0;
    }

    public static String get(String name) {

        return "";
    }

    public static String get(String name, String type) {
        return "";
    }

    public static String get(String name, String type, String partPolicy) {
        return "";
    }
}
