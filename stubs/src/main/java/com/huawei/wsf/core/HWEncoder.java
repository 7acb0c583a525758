// Stand-in for the platform's output encoder: hands on to ESAPI's codecs (HTML, JavaScript, VBScript, CSS, XML) and URLEncoder.
package com.huawei.wsf.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.owasp.esapi.codecs.CSSCodec;
import org.owasp.esapi.codecs.Codec;
import org.owasp.esapi.codecs.HTMLEntityCodec;
import org.owasp.esapi.codecs.JavaScriptCodec;
import org.owasp.esapi.codecs.VBScriptCodec;
import org.owasp.esapi.codecs.XMLEntityCodec;
import org.owasp.esapi.errors.EncodingException;

public final class HWEncoder {
    private static final char[] IMMUNE_HTML = {',', '.', '-', '_', ' '};

    private static final char[] IMMUNE_HTMLATTR = {',', '.', '-', '_'};

    private static final char[] IMMUNE_SCRIPT = {',', '.', '_'};

    private static final char[] IMMUNE_CSS = {'#'};

    private static final char[] IMMUNE_SQL = {' '};

    private static final char[] IMMUNE_OS = {'-'};

    private static final HTMLEntityCodec HTML_CODEC = new HTMLEntityCodec();

    private static final XMLEntityCodec XML_CODEC = new XMLEntityCodec();

    private static final JavaScriptCodec JS_CODEC = new JavaScriptCodec();

    private static final VBScriptCodec VBS_CODEC = new VBScriptCodec();

    private static final CSSCodec CSS_CODEC = new CSSCodec();

    private HWEncoder() {
    }

    public static String encodeForHTML(String input) {
        return input == null ? null : HTML_CODEC.encode(IMMUNE_HTML, input);
    }

    public static String encodeForHTMLAttribute(String input) {
        return input == null ? null : HTML_CODEC.encode(IMMUNE_HTMLATTR, input);
    }

    public static String encodeForJavaScript(String input) {
        return input == null ? null : JS_CODEC.encode(IMMUNE_SCRIPT, input);
    }

    public static String encodeForVBScript(String input) {
        return input == null ? null : VBS_CODEC.encode(IMMUNE_SCRIPT, input);
    }

    public static String encodeForCSS(String input) {
        return input == null ? null : CSS_CODEC.encode(IMMUNE_CSS, input);
    }

    public static String encodeForXML(String input) {
        return input == null ? null : XML_CODEC.encode(IMMUNE_HTML, input);
    }

    public static String encodeForXMLAttribute(String input) {
        return input == null ? null : XML_CODEC.encode(IMMUNE_HTMLATTR, input);
    }

    public static String encodeForXPath(String input) {
        return input == null ? null : HTML_CODEC.encode(IMMUNE_HTML, input);
    }

    public static String encodeForSQL(Codec<?> codec, String input) {
        return input == null ? null : codec.encode(IMMUNE_SQL, input);
    }

    public static String encodeForOS(Codec<?> codec, String input) {
        return input == null ? null : codec.encode(IMMUNE_OS, input);
    }

    public static String encodeForLDAP(String input) {
        return encodeForLDAP(input, true);
    }

    /**
     * Filter value escaping of RFC 4515, plus '/'.
     */
    public static String encodeForLDAP(String input, boolean encodeWildcards) {
        if (input == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : input.toCharArray()) {
            switch (c) {
                case '\\':
                    sb.append("\\5c");
                    break;
                case '*':
                    sb.append(encodeWildcards ? "\\2a" : "*");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '/':
                    sb.append("\\2f");
                    break;
                case '\0':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Attribute value escaping of RFC 4514: the special characters, a leading '#' or space and a
     * trailing space get a backslash.
     */
    public static String encodeForDN(String input) {
        if (input == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            boolean edgeSpace = c == ' ' && (i == 0 || i == input.length() - 1);
            if ("\\,+\"<>;".indexOf(c) >= 0 || (c == '#' && i == 0) || edgeSpace) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public static String encodeForURL(String input) throws EncodingException {
        return encodeForURL(input, StandardCharsets.UTF_8.name());
    }

    public static String encodeForURL(String input, String enc) throws EncodingException {
        if (input == null) {
            return null;
        }
        try {
            return URLEncoder.encode(input, enc);
        } catch (UnsupportedEncodingException e) {
            throw new EncodingException("Encoding failure", "Character encoding not supported: " + enc, e);
        }
    }
}
