package com.huawei.baize.security.base.encoding;

import com.huawei.wsf.core.HWDecoder;

import org.owasp.esapi.errors.EncodingException;

/**
 * 解码.
 */
public final class Decode {

    private Decode() {}

    /**
     * 对HTML实体编码的字符串进行解码.
     *
     * @param input 待解码的字符串
     * @return HTML解码结果
     */
    public static String forHTMLText(String input) {
        return HWDecoder.decodeForHTML(input);
    }

    /**
     * 对URL中经过编码的字符进行解码.
     *
     * @param input 待解码的字符串
     * @return URL解码结果
     * @throws EncodingException 编码异常
     */
    public static String forURL(String input) throws EncodingException {
        return HWDecoder.decodeFromURL(input);
    }

    /**
     * 按指定字符编码对URL中经过编码的字符进行解码.
     *
     * @param input 待解码的字符串
     * @param enc 字符编码
     * @return URL解码结果
     * @throws EncodingException 编码异常
     */
    public static String forURL(String input, String enc) throws EncodingException {
        return HWDecoder.decodeFromURL(input, enc);
    }

    /**
     * 对URI组件中经过编码的字符进行解码.<br>
     *
     * @param input 待解码的字符串
     * @param enc 字符编码
     * @return URI解码结果
     * @throws EncodingException 编码异常
     */
    public static String forURIComponent(String input, String enc) throws EncodingException {
        return HWDecoder.decodeFromURL(input, enc);
    }

    /**
     * 对URI组件中经过编码的字符进行解码.<br>
     *
     * @param input 待解码的字符串
     * @return URI解码结果
     * @throws EncodingException 编码异常
     */
    public static String forURIComponent(String input) throws EncodingException {

        return HWDecoder.decodeFromURL(input);
    }
}
