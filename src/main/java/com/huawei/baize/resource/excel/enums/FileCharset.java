/*
 * Names the charsets a file may be read or written in, each mapped to its java.nio Charset.
 */
package com.huawei.baize.resource.excel.enums;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 文件字符集
 *
 **/
public enum FileCharset {
    UTF_8(StandardCharsets.UTF_8),
    GBK(Charset.forName("GBK"));

    private final Charset charset;

    FileCharset(Charset charset) {
        this.charset = charset;
    }

    public Charset getCharset() {
        return charset;
    }
}
