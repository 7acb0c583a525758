package com.huawei.baize.web.base.ipaddress;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

/**
 * Addresses of this host's network interfaces.
 */
public final class NetworkInterfaceIPUtils {
    private NetworkInterfaceIPUtils() {
    }

    /**
     * This host's IPv4 address: the first IPv4 address of an interface that is up and not a
     * loopback, else the IPv4 address the host name resolves to.
     *
     * @return IPv4 address text
     * @throws UnknownHostException when the host has no IPv4 address
     */
    public static String getHostIPAddress() throws UnknownHostException {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback() || nif.isVirtual()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            throw new UnknownHostException("fail to read network interfaces: " + e.getMessage());
        }
        for (InetAddress address : InetAddress.getAllByName(InetAddress.getLocalHost().getHostName())) {
            if (address instanceof Inet4Address) {
                return address.getHostAddress();
            }
        }
        throw new UnknownHostException("no IPv4 address on this host");
    }
}
