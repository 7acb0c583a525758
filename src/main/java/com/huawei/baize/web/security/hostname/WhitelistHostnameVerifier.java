/*
 * Accepts a TLS peer hostname only on an exact, case-sensitive match with one entry of an allow
 * list fixed at construction; the SSL session is ignored.
 */
package com.huawei.baize.web.security.hostname;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Predicate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import lombok.NonNull;

public class WhitelistHostnameVerifier implements HostnameVerifier {
    private final Collection<String> allowedHosts;

    public WhitelistHostnameVerifier(@NonNull String allows) {
        // Splits on a comma and any whitespace after it, so "a.com, b.com" yields the two entries
        // "a.com" and "b.com".
        allowedHosts = Collections.unmodifiableCollection(Arrays.asList(allows.split(",\\s*")));
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return allowedHosts.stream().anyMatch(Predicate.isEqual(hostname));
    }
}
