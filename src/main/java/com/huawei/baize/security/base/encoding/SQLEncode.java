package com.huawei.baize.security.base.encoding;

import com.huawei.wsf.core.HWEncoder;

import org.owasp.esapi.codecs.Codec;

/**
 * 对SQL查询输出参数中的特殊字符进行编码.
 */
public final class SQLEncode {

    private SQLEncode() {}

    /**
     * 针对SQL查询输出中参数的特殊字符进行编码.
     *
     * @param codec 特定的数据库的Codec
     * @param input SQL语句
     * @return SQL输出编码
     */
    public static String forSQL(Codec<?> codec, String input) {
        return HWEncoder.encodeForSQL(codec, input);
    }
}
