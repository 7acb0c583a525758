package com.huawei.baize.security.base.encoding;

import com.huawei.wsf.core.HWEncoder;

import org.owasp.esapi.codecs.Codec;

/**
 * CMD参数编码.
 */
public final class CmdEncode {

    private CmdEncode() {}

    /**
     * 对参数中的cmd危险特殊字符转义.<br>
     * 使用传入的编解码处理器进行编码
     *
     * @param codec 编解码处理器
     * @param input 待编码命令
     * @return 转义后的命令
     */
    public static String forCMD(Codec<?> codec, String input) {
        return HWEncoder.encodeForOS(codec, input);
    }
}
