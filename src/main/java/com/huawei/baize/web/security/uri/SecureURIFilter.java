/*
 * Servlet filter that passes a request down the chain only when its request URI passes
 * validateURI; otherwise it logs a warning and answers 400. Validation percent-decodes the URI,
 * turns backslashes into slashes and rejects any forbidden substring. It then requires the raw URI
 * to come out unchanged from java.net.URI normalization. A decoding or parsing error also counts
 * as invalid.
 */
package com.huawei.baize.web.security.uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureURIFilter implements Filter {

    private static final Logger log = LoggerFactory.getLogger(SecureURIFilter.class);

    /**
     * These strings are matched against the decoded URI, so "/a/%2e%2e/b" decodes to "/a/../b",
     * contains "/." and is rejected.
     */
    private static final String[] FORBIDDEN_STRINGS = {";", "./", "/."};

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
            throws IOException, ServletException {
        String requestUri = ((HttpServletRequest)servletRequest).getRequestURI();
        if (validateURI(requestUri)) {
            chain.doFilter(servletRequest, servletResponse);
        } else {
            log.warn("Request URI is invalid.");
            ((HttpServletResponse)servletResponse).sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalidate URL");
        }
    }

    @Override
    public void destroy() {
    }

    static boolean validateURI(String requestUri) {
        try {
            // URLDecoder throws IllegalArgumentException on a malformed escape such as "%zz", and
            // the catch below turns that into a rejection.
            String decodedUri = URLDecoder.decode(requestUri, StandardCharsets.UTF_8.name());
            // Treat backslashes as path separators before the blacklist check
            if (decodedUri.indexOf('\\') >= 0) {
                decodedUri = decodedUri.replace('\\', '/');
            }
            // The blacklist runs first and short-circuits. The normalization check then parses the
            // raw, undecoded URI, so characters that java.net.URI refuses lead to rejection
            // through URISyntaxException.
            return uriBlackListValidate(decodedUri) && uriNormalizeCompare(requestUri);
        } catch (UnsupportedEncodingException | URISyntaxException | IllegalArgumentException e) {
            log.error("Error occurred during converting url");
            return false;
        }
    }

    private static boolean uriNormalizeCompare(String requestUri) throws URISyntaxException {
        URI convertUri = new URI(requestUri);
        URI normalizeUri = convertUri.normalize();
        return requestUri.equals(normalizeUri.toString());
    }


    private static boolean uriBlackListValidate(String requestUri) {
        for (String str : FORBIDDEN_STRINGS) {
            if (requestUri.contains(str)) {
                return false;
            }
        }
        return true;
    }
}
