package com.huawei.baize.security.base.encoding;

import com.huawei.wsf.core.HWEncoder;

import javax.annotation.Nonnull;

import org.owasp.esapi.errors.EncodingException;

/**
 * 编码.
 */
public final class Encode {

    private Encode() {}

    /**
     * 对参数中的特殊字符转义为文本型字符.<br>
     * HTML属性请使用{@link #forHTMLAttr(String)}
     *
     * @param input 待编码的特殊字符串
     * @return HTML输出编码
     */
    public static String forHTMLText(String input) {
        return HWEncoder.encodeForHTML(input);
    }

    /**
     * 对HTML的参数进行编码，防止未经验证的参数置入HTML标签里
     *
     * @param input 待编码的特殊字符串
     * @return HTML属性转义编码
     */
    public static String forHTMLAttr(String input) {
        return HWEncoder.encodeForHTMLAttribute(input);
    }

    /**
     * 对JavaScript的参数中特殊字符做转义.
     *
     * @param input 待编码的特殊字符串
     * @return JavaScript转义编码
     */
    public static String forJavaScript(String input) {
        return HWEncoder.encodeForJavaScript(input);
    }

    /**
     * 对VBScript的参数中特殊字符做转义.
     *
     * @param input 待编码的特殊字符串
     * @return VBScript转义编码
     */
    public static String forVBScript(String input) {
        return HWEncoder.encodeForVBScript(input);
    }

    /**
     * 对CSS的输出参数中特殊字符做转义.<br>
     *
     * @param input 待编码的特殊字符串
     * @return CSS转义编码
     */
    public static String forCSS(String input) {
        return HWEncoder.encodeForCSS(input);
    }

    /**
     * 对URL参数中的特殊字符转义.<br>
     * Please use {@link #forURIComponent(String, String)} to encode query params.
     *
     * @param input 待编码的特殊字符串
     * @return URL转义编码
     * @throws EncodingException 编码异常
     */
    public static String forURL(String input) throws EncodingException {
        return HWEncoder.encodeForURL(input);
    }

    /**
     * 按指定字符编码对URL中的特殊字符做转义.<br>
     * Use {@link #forURIComponent(String, String)} to encode URI fragments.
     *
     * @param input URL中的特殊字符
     * @param enc 字符编码
     * @return URL字符转义
     * @throws EncodingException 编码异常
     */
    public static String forURL(String input, String enc) throws EncodingException {
        return HWEncoder.encodeForURL(input, enc);
    }

    /**
     * 对URI组件中的特殊字符做转义，使用UTF-8编码.<br>
     *
     * @param input 待编码的特殊字符串
     * @return URI转义编码
     * @throws EncodingException 编码异常
     */
    public static String forURIComponent(String input) throws EncodingException {

        return forURIComponent(input, "UTF-8");
    }

    /**
     * 对URI组件中的特殊字符做转义.<br>
     * 空格编码为%20，字符'()!~保持不编码
     *
     * @param input 待编码的特殊字符串
     * @param enc 字符编码
     * @return URI转义编码
     * @throws EncodingException 编码异常
     */
    public static String forURIComponent(String input, @Nonnull String enc) throws EncodingException {
        if (input == null) {
            return null;
        }

        String encodedURI = HWEncoder.encodeForURL(input, enc);

        return encodedURI.replaceAll("\\+", "%20").replaceAll("%27", "'").replaceAll("%28", "(").replaceAll("%29", ")")
                .replaceAll("%21", "!").replaceAll("%7E", "~");
    }

    /**
     * 对输出到XML解析器的特殊字符进行转义.
     *
     * @param input XML字符串
     * @return XML转义编码
     */
    public static String forXMLText(String input) {
        return HWEncoder.encodeForXML(input);
    }

    /**
     * 对XML标签中的参数中的特殊字符进行转义.<br>
     *
     * @param input 待编码的特殊字符串
     * @return XML转义编码
     */
    public static String forXMLAttr(String input) {
        return HWEncoder.encodeForXMLAttribute(input);
    }

    /**
     * 对XPath参数中的特殊字符进行转义.<br>
     *
     * @param input XPath表达式中的参数特殊字符
     * @return XPath转义编码
     */
    public static String forXPath(String input) {
        return HWEncoder.encodeForXPath(input);
    }
}
