package app.dns;

import java.util.Locale;

/** Host names as the resolver keys and joins them. */
public class HostUtils {

    private HostUtils() {
    }

    /** The bare host in lower case: no scheme, path or surrounding spaces. */
    public static String normalizeHost(String host) {
        String h = host.trim().toLowerCase(Locale.ROOT);
        int scheme = h.indexOf("://");
        if (scheme >= 0) {
            h = h.substring(scheme + 3);
        }
        int slash = h.indexOf('/');
        return slash >= 0 ? h.substring(0, slash) : h;
    }

    /** An IPv6 address in brackets, so that a port can follow it. */
    public static String formatIpv6(String address) {
        return address.startsWith("[") ? address : "[" + address + "]";
    }
}
