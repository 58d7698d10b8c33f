package com.pelrelio.myutil;

/**
 * Address conversion for binding base stations.
 */
public final class BindIpUtil {

    private BindIpUtil() {
    }

    /**
     * An address int as Android's DhcpInfo gives it (lowest byte = first part of the dotted
     * address) in network byte order (highest byte first), the order base stations take it in.
     */
    public static int convertIp(int dhcpIp) {
        return Integer.reverseBytes(dhcpIp);
    }
}
