/*
 * Finds the device's own IPv4 address by walking the network interfaces that java.net reports.
 * Interfaces are taken in the order the system lists them, and the first match wins, so when
 * several networks are up the result follows that order.
 */
package com.talnevel.welriren.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

/**
 * The phone's own address, which the receipt-code request names as the requesting IP.
 */
public final class IpUtils {

    private IpUtils() {
    }

    /**
     * The first IPv4 address of an interface that is up and not the loopback; "" when there is none.
     */
    public static String getIpAddress(Context context) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // NetworkInterface.getNetworkInterfaces returns null when no interface is found, which
            // gives the empty text rather than an exception.
            if (interfaces == null) {
                return "";
            }
            for (NetworkInterface nif : Collections.list(interfaces)) {
                // Interfaces that are down, and the loopback, are skipped, so the loopback address
                // is never returned.
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // IPv6 addresses on the same interface are passed over; getHostAddress gives
                    // the dotted-quad text.
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // No interface list: no address.
        }
        return "";
    }
}
