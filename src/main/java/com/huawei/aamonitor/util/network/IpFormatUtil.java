package com.huawei.aamonitor.util.network;

import java.util.Arrays;
import java.util.Locale;

/**
 * IP格式化工具类
 */
public final class IpFormatUtil {
    private IpFormatUtil() {
    }

    /**
     * Strips the ports: "1.2.3.4:2379" gives "1.2.3.4", "[::1]:2379" gives "::1"
     *
     * @param servers addresses with or without port
     * @return the hosts, in the same order
     */
    public static String[] removeServerPortWithResult(String[] servers) {
        return Arrays.stream(servers).map(IpFormatUtil::removeServerPort).toArray(String[]::new);
    }

    /**
     * Formats an IP for use in an etcd key: no brackets, no spaces, lower case
     *
     * @param ip IP address
     * @return formatted IP
     */
    public static String getFormatIp(String ip) {
        return ip.trim().replace("[", "").replace("]", "").toLowerCase(Locale.ROOT);
    }

    private static String removeServerPort(String server) {
        String address = server.trim();
        if (address.startsWith("[")) {
            // [IPv6]:port or [IPv6]
            return address.substring(1, address.indexOf(']'));
        }
        int colon = address.indexOf(':');
        // a second colon means a bare IPv6 address without port
        if (colon < 0 || address.indexOf(':', colon + 1) >= 0) {
            return address;
        }
        return address.substring(0, colon);
    }
}
