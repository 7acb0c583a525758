// Stand-in for the platform's decoder: HTML entities through ESAPI's HTMLEntityCodec, URLs through URLDecoder.
package com.huawei.wsf.core;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.owasp.esapi.codecs.HTMLEntityCodec;
import org.owasp.esapi.errors.EncodingException;

public final class HWDecoder {
    private static final HTMLEntityCodec HTML_CODEC = new HTMLEntityCodec();

    private HWDecoder() {
    }

    public static String decodeForHTML(String input) {
        return input == null ? null : HTML_CODEC.decode(input);
    }

    public static String decodeFromURL(String input) throws EncodingException {
        return decodeFromURL(input, StandardCharsets.UTF_8.name());
    }

    public static String decodeFromURL(String input, String enc) throws EncodingException {
        if (input == null) {
            return null;
        }
        try {
            return URLDecoder.decode(input, enc);
        } catch (UnsupportedEncodingException e) {
            throw new EncodingException("Decoding failed", "Character encoding not supported: " + enc, e);
        } catch (IllegalArgumentException e) {
            throw new EncodingException("Decoding failed", "Bad escape in URL: " + input, e);
        }
    }
}
