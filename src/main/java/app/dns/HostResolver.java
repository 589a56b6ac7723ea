/*
 * Chooses a server address from shared static pools according to CommentInfo.ipMode. Resolved
 * DnsRecord tiers are tried first: mode 1 reads tier one, mode 2 tier two, and mode 3 picks one of
 * these by CommentInfo.preferIpv6(), each falling back to tier three. When no record yields an
 * address, the plain lists hosts or altHosts are sampled instead. Picks are uniformly random
 * within a list, and record picks are joined with their port.
 */
package app.dns;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import n1.UrlBuilder;
import o1.DebugConfig;
import app.concurrent.DefaultTaskExecutor;
import u1.DnsRecord;
import v1.HttpClient2;

public class HostResolver {
    /**
     * Host list for mode 1, for mode 3 when preferIpv6() is false, and for any endpoint other than
     * 0 in pickHost; sendProbe also draws from it.
     */
    public static ArrayList<String> hosts = new ArrayList<>();
    /**
     * Read only by getDefaultAddress, which needs at least one entry here.
     */
    public static ArrayList<String> defaultHosts = new ArrayList<>();
    /**
     * Host list for mode 2 and for mode 3 when preferIpv6() is true.
     */
    public static ArrayList<String> altHosts = new ArrayList<>();
    public static AtomicLong requestCount = new AtomicLong();
    public static AtomicLong timestamp = new AtomicLong();
    public static String separator = ":";
    /**
     * Keys are the normalized host, a hyphen and a prefix, as built in getCachedAddress.
     */
    public static Map<String, String> addressCache = new ConcurrentHashMap();
    /**
     * Copy-on-write lists let readers pick entries while another thread changes them. Tier three
     * is the shared fallback for tiers one and two.
     */
    public static CopyOnWriteArrayList<DnsRecord> tier1Records = new CopyOnWriteArrayList<>();
    public static CopyOnWriteArrayList<DnsRecord> tier2Records = new CopyOnWriteArrayList<>();
    public static CopyOnWriteArrayList<DnsRecord> tier3Records = new CopyOnWriteArrayList<>();
    public static CopyOnWriteArrayList<DnsRecord> tier4Records = new CopyOnWriteArrayList<>();

    /**
     * Used when no resolved record is available. In mode 3 only endpoint 0 follows preferIpv6();
     * other endpoints use hosts. Returns an empty string, never null, for an unknown mode or an
     * empty chosen list.
     */
    public static String pickHost(int endpoint) {
        int mode = CommentInfo.ipMode;
        if (mode != 1) {
            if (mode != 2) {
                if (mode == 3) {
                    if (endpoint == 0) {
                        if (CommentInfo.preferIpv6()) {
                            ArrayList<String> list = altHosts;
                            if (list != null && list.size() > 0) {
                                // Math.random() is below 1, so the truncated product lies in
                                // 0..size-1; with 3 hosts, 0.9 gives index 2.
                                return altHosts.get((int) (Math.random() * altHosts.size()));
                            }
                        } else {
                            ArrayList<String> list = hosts;
                            if (list != null && list.size() > 0) {
                                return hosts.get((int) (Math.random() * hosts.size()));
                            }
                        }
                    } else {
                        ArrayList<String> list = hosts;
                        if (list != null && list.size() > 0) {
                            return hosts.get((int) (Math.random() * hosts.size()));
                        }
                    }
                }
            } else {
                ArrayList<String> list = altHosts;
                if (list != null && list.size() > 0) {
                    return altHosts.get((int) (Math.random() * altHosts.size()));
                }
            }
        } else {
            ArrayList<String> list = hosts;
            if (list != null && list.size() > 0) {
                return hosts.get((int) (Math.random() * hosts.size()));
            }
        }
        return "";
    }

    private static String selectByNetwork() {
        if (CommentInfo.preferIpv6()) {
            return selectSecondary();
        }
        return selectPrimary();
    }

    /**
     * Tier two first; tier three is tried only if tier two gave null or empty and tier three has
     * records, otherwise the empty result is returned as is.
     */
    private static String selectSecondary() {
        String result = pickFromSecondTier();
        if ((android.text.TextUtils.isEmpty(result) || android.text.TextUtils.equals(result, "")) && ValueChecks.hasRecords(tier3Records)) {
            return pickFromThirdTier();
        }
        return result;
    }

    private static String selectPrimary() {
        String result = pickFromFirstTier();
        if ((android.text.TextUtils.isEmpty(result) || android.text.TextUtils.equals(result, "")) && ValueChecks.hasRecords(tier3Records)) {
            return pickFromThirdTier();
        }
        return result;
    }

    // Mode 1 uses the first tier, mode 2 the second, mode 3 chooses by preferIpv6()
    private static String selectAddress() {
        // Any other mode returns null, which both public callers treat like an empty result.
        int appType = CommentInfo.ipMode;
        if (appType != 1) {
            if (appType != 2) {
                if (appType != 3) {
                    return null;
                }
                return selectByNetwork();
            }
            return selectSecondary();
        }
        return selectPrimary();
    }

    /**
     * Returns a tier address when one exists, else a random plain host for the endpoint; the
     * result is an empty string when both sources are empty.
     */
    public static String resolveAddress(int endpoint) {
        String selected = selectAddress();
        if (android.text.TextUtils.isEmpty(selected) || android.text.TextUtils.equals("", selected)) {
            return pickHost(endpoint);
        }
        return selected;
    }

    /**
     * Same as resolveAddress, but the fallback ignores the endpoint: in mode 3 it always follows
     * preferIpv6().
     */
    public static String getPreferredAddress() {
        String selected = selectAddress();
        if (android.text.TextUtils.isEmpty(selected) || android.text.TextUtils.equals("", selected)) {
            return pickFallbackHost();
        }
        return selected;
    }

    private static String pickFallbackHost() {
        int mode = CommentInfo.ipMode;
        if (mode != 1) {
            if (mode != 2) {
                if (mode == 3) {
                    if (CommentInfo.preferIpv6()) {
                        ArrayList<String> list = altHosts;
                        if (list != null && list.size() > 0) {
                            return altHosts.get((int) (Math.random() * altHosts.size()));
                        }
                    } else {
                        ArrayList<String> list = hosts;
                        if (list != null && list.size() > 0) {
                            return hosts.get((int) (Math.random() * hosts.size()));
                        }
                    }
                }
            } else {
                ArrayList<String> list = altHosts;
                if (list != null && list.size() > 0) {
                    return altHosts.get((int) (Math.random() * altHosts.size()));
                }
            }
        } else {
            ArrayList<String> list = hosts;
            if (list != null && list.size() > 0) {
                return hosts.get((int) (Math.random() * hosts.size()));
            }
        }
        return "";
    }

    /**
     * Tier three only, then the first default host; defaultHosts.get(0) throws
     * IndexOutOfBoundsException if that list is empty.
     */
    public static String getDefaultAddress() {
        String result = pickFromThirdTier();
        if (android.text.TextUtils.isEmpty(result) || android.text.TextUtils.equals("", result)) {
            return defaultHosts.get(0);
        }
        return result;
    }

    /**
     * UrlBuilder builds the URL from name and type; when allowInsecure is true its static suffix
     * is appended.
     */
    public static String buildUrl(String name, String type, boolean allowInsecure) {
        String url = UrlBuilder.getInstance().build(new StringBuffer(), name, type);
        return allowInsecure ? url + UrlBuilder.suffix : url;
    }

    public static String buildUrlWithExpiry(String name, String type, boolean allowInsecure, long expiresAt) {
        try {
            // Zero means no expiry is known, so the stored offset is left unchanged.
            if (expiresAt != 0) {
                // Seconds left until expiresAt: an expiry 90,000 ms from now stores 90, and a past
                // expiry stores a negative value.
                long seconds = (expiresAt - System.currentTimeMillis()) / 1000;
                CommentInfo.timeOffset.set(seconds);
            }
            return buildUrl(name, type, allowInsecure);
        } catch (Exception | Error ex) {
            if (DebugConfig.debug) {
                ex.printStackTrace();
                return null;
            }
            return null;
        }
    }

    /**
     * Empties tiers one to three; tier4Records keeps its entries.
     */
    public static void clearRecords() {
        tier1Records.clear();
        tier2Records.clear();
        tier3Records.clear();
    }

    /**
     * Expiry is judged from one record only, the first entry of the first non-empty tier scanned
     * from tier one to tier four. With no records at all the result is false.
     */
    public static boolean isRecordExpired() {
        CopyOnWriteArrayList<DnsRecord> records = tier1Records;
        DnsRecord record = null;
        if (records != null && records.size() > 0) {
            record = tier1Records.get(0);
        } else {
            CopyOnWriteArrayList<DnsRecord> records2 = tier2Records;
            if (records2 != null && records2.size() > 0) {
                record = tier2Records.get(0);
            } else {
                CopyOnWriteArrayList<DnsRecord> records3 = tier3Records;
                if (records3 != null && records3.size() > 0) {
                    record = tier3Records.get(0);
                } else {
                    CopyOnWriteArrayList<DnsRecord> records4 = tier4Records;
                    if (records4 != null && records4.size() > 0) {
                        record = tier4Records.get(0);
                    }
                }
            }
        }
        if (record == null) {
            return false;
        }
        int ttl = record.ttl;
        Long queryTime = Long.valueOf(record.queryTime / 1000);
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        // queryTime is converted from milliseconds to seconds to match ttl. A record queried 700
        // seconds ago with ttl 600 gives 700 > 600, so it is expired; at exactly 600 it still
        // counts as valid.
        return currentTime - queryTime.longValue() > ((long) ttl);
    }

    /**
     * Returns null for an empty host or prefix, an empty cache, or a missing or empty entry.
     */
    public static String getCachedAddress(String host, String prefix) {
        if (android.text.TextUtils.isEmpty(host) || android.text.TextUtils.equals(host, "")) {
            return null;
        }
        if (android.text.TextUtils.isEmpty(prefix) || android.text.TextUtils.equals(prefix, "")) {
            return null;
        }
        if (addressCache == null || addressCache.isEmpty()) {
            return null;
        }
        StringBuilder keyBuilder = new StringBuilder();
        // If normalizeHost returns "a.example" and prefix is "p", the lookup key is "a.example-p".
        String key = keyBuilder.append(HostUtils.normalizeHost(host)).append("-").append(prefix).toString();
        String stored = addressCache.get(key);
        if (android.text.TextUtils.isEmpty(stored) || android.text.TextUtils.equals(stored, "")) {
            return null;
        }
        return stored;
    }

    /**
     * A null record or empty host at the chosen index gives null rather than a retry with another
     * entry, leaving the fallback to the caller.
     */
    private static String pickFromFirstTier() {
        CopyOnWriteArrayList<DnsRecord> records = tier1Records;
        if (records != null && records.size() > 0) {
            int index = (int) (Math.random() * tier1Records.size());
            DnsRecord record = tier1Records.get(index);
            if (record != null) {
                String address = record.host;
                if (!android.text.TextUtils.isEmpty(address)) {
                    if (!android.text.TextUtils.equals(address, "")) {
                        return joinAddress(address, record.port);
                    }
                }
            }
        }
        return null;
    }

    private static String pickFromSecondTier() {
        CopyOnWriteArrayList<DnsRecord> records = tier2Records;
        if (records != null && records.size() > 0) {
            int index = (int) (Math.random() * tier2Records.size());
            DnsRecord record = tier2Records.get(index);
            if (record != null) {
                String address = record.host;
                if (!android.text.TextUtils.isEmpty(address)) {
                    if (!android.text.TextUtils.equals(address, "")) {
                        // Records typed "temp_ipv6" have their host passed through
                        // HostUtils.formatIpv6 before the port is joined; other types are used
                        // unchanged.
                        String protocol = TextUtils.equals(record.type, "temp_ipv6") ? HostUtils.formatIpv6(address) : address;
                        return joinAddress(protocol, record.port);
                    }
                }
            }
        }
        return null;
    }

    private static String pickFromThirdTier() {
        if (ValueChecks.hasRecords(tier3Records)) {
            int index = (int) (Math.random() * tier3Records.size());
            DnsRecord record = tier3Records.get(index);
            if (record != null) {
                String address = record.host;
                if (!android.text.TextUtils.isEmpty(address)) {
                    if (!android.text.TextUtils.equals(address, "")) {
                        return joinAddress(address, record.port);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Host "h" and port "443" give "h:443"; an empty port returns the host alone, and an empty
     * host returns null.
     */
    private static String joinAddress(String hostname, String prefix) {
        if (!ValueChecks.isNonEmpty(hostname)) {
            return null;
        }
        if (ValueChecks.hasText(prefix)) {
            return new StringBuffer().append(hostname).append(separator).append(prefix).toString();
        }
        return hostname;
    }

    /**
     * Runs on DefaultTaskExecutor so the caller does not wait on the network. It builds an HTTPS
     * resolve URL on a random entry of hosts asking for an SRV record, and hands it to
     * HttpClient2.request; nothing is sent when hosts is empty.
     */
    public static void sendProbe() {
        DefaultTaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (HostResolver.hosts.size() > 0) {
                    StringBuilder append = new StringBuilder().append("https://").append(HostResolver.hosts.get((int) (Math.random() * HostResolver.hosts.size()))).append("/resolve?name=");
                    HttpClient2.request(append.append("auto.sdk.alidns.com").append("&type=SRV&uid=9999").toString());
                }
            }
        });
    }
}
