package com.elnoren.util;

/**
 * Network helpers.
 */
public class NetUtil {

    private NetUtil() {
    }

    /** Android's IPv4 address int (lowest byte first) as dotted text. */
    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
    }
}
