package com.huawei.baize.resource.excel.utils;

/**
 * 标记工具: records, per thread, where the current read or write is (e.g. "column-index:3"), so
 * an error can tell where it happened
 *
 **/
public final class MarkTool {
    private static final ThreadLocal<String> MARK = new ThreadLocal<>();

    private MarkTool() {}

    /**
     * 以给定标记重新开始当前线程的标记
     *
     * @param mark 标记
     */
    public static void first(String mark) {
        MARK.set(mark);
    }

    /**
     * 当前线程的标记
     *
     * @return 标记, null when none was set
     */
    public static String get() {
        return MARK.get();
    }
}
