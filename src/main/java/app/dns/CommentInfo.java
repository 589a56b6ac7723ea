package app.dns;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The resolver's address settings: ipMode 1 uses IPv4 servers, 2 IPv6 servers, 3 follows the
 * device's network; timeOffset holds the seconds left until a signed query expires.
 */
public class CommentInfo {
    public static int ipMode = 1;
    public static final AtomicLong timeOffset = new AtomicLong();

    private CommentInfo() {
    }

    /** True when the device has a global IPv6 address and no IPv4 address besides loopback. */
    public static boolean preferIpv6() {
        boolean v4 = false;
        boolean v6 = false;
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a.isLoopbackAddress() || a.isLinkLocalAddress()) {
                        continue;
                    }
                    v4 |= a instanceof Inet4Address;
                    v6 |= a instanceof Inet6Address;
                }
            }
        } catch (SocketException | NullPointerException e) {
            return false;
        }
        return v6 && !v4;
    }
}
