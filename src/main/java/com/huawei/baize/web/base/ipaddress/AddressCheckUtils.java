package com.huawei.baize.web.base.ipaddress;

import com.google.common.net.InetAddresses;

/**
 * IP address text checks. Nothing is resolved: host names are not addresses.
 */
public final class AddressCheckUtils {
    private static final char IPV6_SEPARATOR = ':';

    private AddressCheckUtils() {
    }

    /**
     * Whether the text is a dotted-quad IPv4 address such as 10.0.0.1.
     *
     * @param ip text to check, may be null
     * @return true for an IPv4 address
     */
    public static boolean checkIpv4(String ip) {
        return ip != null && ip.indexOf(IPV6_SEPARATOR) < 0 && InetAddresses.isInetAddress(ip);
    }

    /**
     * Whether the text is an IPv6 address such as ::1 or fe80::1 (without brackets).
     *
     * @param ip text to check, may be null
     * @return true for an IPv6 address
     */
    public static boolean checkIpv6(String ip) {
        return ip != null && ip.indexOf(IPV6_SEPARATOR) >= 0 && InetAddresses.isInetAddress(ip);
    }
}
