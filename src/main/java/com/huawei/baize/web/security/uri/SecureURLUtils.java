/*
 * Canonicalizes URLs so they can be compared as strings. normalizeURL trims and NFKC-normalizes
 * the input, decodes it through Decode.forURL and parses it. It lowercases scheme and host, omits
 * a default port and drops the parts selected by a NormalizeOption. It then rebuilds and
 * normalizes the result as a java.net.URI and turns escapes of unreserved characters back into
 * plain characters. The request overload rebuilds the URL a servlet request addressed and runs it
 * through the same path with nothing dropped.
 */
package com.huawei.baize.web.security.uri;

import com.huawei.baize.security.base.encoding.Decode;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.owasp.esapi.errors.EncodingException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SecureURLUtils {
    private static final Logger log = LoggerFactory.getLogger(SecureURLUtils.class);
    private static final int HTTP_DEFAULT_PORT = 80;
    private static final int HTTPS_DEFAULT_PORT = 443;
    /**
     * Default port per lowercase scheme; a port equal to it is left out of the output.
     */
    private static final Map<String, Integer> DEFAULT_PORTS = new HashMap<>();

    private static final Pattern PATTERN_PERCENT_ENCODED_CHAR = Pattern.compile(
            "(%[0-9a-f]{2})", Pattern.CASE_INSENSITIVE);

    /**
     * Used by the one-argument normalizeURL: keeps the query, drops the fragment and strips a
     * trailing slash.
     */
    private static final NormalizeOption DEFAULT_NORMALIZER_OPTION = new NormalizeOption(false, true, true);

    private static final NormalizeOption UNCHANGED_SEMANTICS_OPTION = new NormalizeOption(false, false, false);

    static {
        DEFAULT_PORTS.put("http", HTTP_DEFAULT_PORT);
        DEFAULT_PORTS.put("https", HTTPS_DEFAULT_PORT);
    }

    private SecureURLUtils() {
    }

    public static String normalizeURL(@Nonnull String inputUrl) throws URISyntaxException {
        return normalizeURL(inputUrl, DEFAULT_NORMALIZER_OPTION);
    }


    public static String normalizeURL(@Nonnull String inputUrl, NormalizeOption normalizeOption) throws URISyntaxException {
        if (StringUtils.isEmpty(inputUrl)) {
            throw new URISyntaxException(inputUrl, "Invalid url");
        }
        String normInputUrl = Normalizer.normalize(StringUtils.stripToEmpty(inputUrl), Normalizer.Form.NFKC);

        // Scheme-relative URLs are treated as http
        normInputUrl = RegExUtils.replaceFirst(normInputUrl, "^\\/\\/", "http://");

        try {
            URL url = new URL(Decode.forURL(normInputUrl));
            String scheme = url.getProtocol().toLowerCase(Locale.ENGLISH);
            String host = url.getHost().toLowerCase(Locale.ENGLISH);
            int port = -1;
            if (url.getPort() != DEFAULT_PORTS.getOrDefault(scheme, -1)) {
                port = url.getPort();
            }
            // stripToNull turns a blank fragment or query into null, so an empty "#" or "?"
            // disappears from the rebuilt URI.
            String fragment = normalizeOption.isDropFragment() ? null : StringUtils.stripToNull(url.getRef());
            String query = normalizeOption.isDropQuery() ? null : StringUtils.stripToNull(url.getQuery());
            String path = url.getPath();
            if (normalizeOption.isDropTrailingSlash()) {
                path = stripTrailingSlash(path);
            }
            // The multi-argument URI constructor quotes characters that are illegal in each part.
            // normalize removes dot segments, and toASCIIString percent-encodes non-ASCII
            // characters.
            String newUri = new URI(scheme, url.getUserInfo(), host, port, path, query, fragment).normalize().toASCIIString();

            return decodeUnreservedCharacters(newUri);
        } catch (MalformedURLException e) {
            log.error(e.getMessage());
            throw new URISyntaxException(inputUrl, "Invalid url");
        } catch (EncodingException e) {
            log.error(e.getMessage());
            throw new URISyntaxException(inputUrl, "Invalid url encoding");
        }
    }


    /**
     * The query string is not included, so the result covers only scheme, host, non-default port,
     * context path, servlet path and path info.
     */
    public static String normalizeURL(HttpServletRequest request) throws URISyntaxException {
        StringBuilder builder = new StringBuilder();
        builder.append(request.getScheme()).append("://").append(request.getServerName());
        if (request.getServerPort() != DEFAULT_PORTS.getOrDefault(request.getScheme(), -1)) {
            builder.append(':').append(request.getServerPort());
        }
        builder.append(normalizeURI(request));
        return normalizeURL(builder.toString(), UNCHANGED_SEMANTICS_OPTION);
    }

    private static String normalizeURI(HttpServletRequest request) {
        return request.getServletContext().getContextPath() + normalizeRequestServletURI(request);
    }

    private static String stripTrailingSlash(@Nonnull String uri) {
        // Removes at most one slash, so "/a//" becomes "/a/" and the root path "/" becomes empty.
        return uri.replaceFirst("/$", "");
    }

    // Unreserved characters: ALPHA, DIGIT, '-', '.', '_', '~'
    private static boolean isEncodedUnreservedCharacter(String enc) {
        // Compares uppercase "%XX" strings lexicographically. This matches numeric order because
        // both hex digits are present and '0'-'9' sort before 'A'-'F', so the ranges cover A-Z,
        // a-z and 0-9.
        if ((enc.compareTo("%41") >= 0 && enc.compareTo("%5A") <= 0)
                || (enc.compareTo("%61") >= 0 && enc.compareTo("%7A") <= 0)) {
            return true;
        }

        if (enc.compareTo("%30") >= 0 && enc.compareTo("%39") <= 0) {
            return true;
        }

        return StringUtils.equalsAny(enc, "%2D", "%2E", "%5F", "%7E");
    }

    private static String decodeUnreservedCharacters(String url) {
        if (!url.contains("%")) {
            return url;
        }

        StringBuffer sb = new StringBuffer();
        Matcher m = PATTERN_PERCENT_ENCODED_CHAR.matcher(url);
        try {
            // An escape of a reserved character such as "%2F" is not replaced and is copied
            // verbatim by the next appendReplacement or by appendTail. "%7e" is uppercased to
            // "%7E" and becomes "~".
            while (m.find()) {
                String enc = m.group(1).toUpperCase(Locale.ENGLISH);
                if (isEncodedUnreservedCharacter(enc)) {
                    m.appendReplacement(sb, URLDecoder.decode(enc, StandardCharsets.UTF_8.toString()));
                }
            }
        } catch (UnsupportedEncodingException e) {
            if (log.isDebugEnabled()) {
                log.debug("UTF-8 not support. URL will remain unchanged: " + url, e);
            }
        }
        // If decoding fails partway, appendTail copies everything after the last replacement
        // unchanged.
        return m.appendTail(sb).toString();
    }

    private static String normalizeRequestServletURI(HttpServletRequest request) {
        // Servlet path plus path info rebuilds the path below the context path; path info is null
        // when there is no extra path.
        String uri = request.getServletPath();
        if (request.getPathInfo() != null) {
            uri += request.getPathInfo();
        }
        return uri;
    }
}
