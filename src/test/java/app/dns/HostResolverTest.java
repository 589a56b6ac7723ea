/*
 * Exercises HostResolver's static record tiers and host lists through resolveAddress,
 * getPreferredAddress, getDefaultAddress and isRecordExpired. A cached record is expected to win
 * over the static hosts list, IPv6 hosts are bracketed, and the third tier serves as a fallback.
 * All of this state is static, so the @After method empties it and resets CommentInfo.ipMode so
 * that tests cannot leak into each other.
 */
package app.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import u1.DnsRecord;

/** The resolver's pick of a server address, from the cached records and the static host lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HostResolverTest {

    /**
     * Builds a record with a 60 s TTL queried right now, so it stays fresh unless a test moves
     * queryTime back.
     */
    private static DnsRecord record(String host, String port, String type) {
        DnsRecord r = new DnsRecord();
        r.host = host;
        r.port = port;
        r.type = type;
        r.ttl = 60;
        r.queryTime = System.currentTimeMillis();
        return r;
    }

    /**
     * Runs after each test; ipMode returns to 1, the same value the first test sets explicitly.
     */
    @After
    public void clear() {
        HostResolver.clearRecords();
        HostResolver.tier4Records.clear();
        HostResolver.hosts.clear();
        HostResolver.altHosts.clear();
        CommentInfo.ipMode = 1;
    }

    @Test
    public void cachedRecordsComeFirstAndTheStaticListIsTheFallback() {
        CommentInfo.ipMode = 1;
        HostResolver.hosts.add("localhost");
        assertEquals("localhost", HostResolver.resolveAddress(0));

        HostResolver.tier1Records.add(record("localhost", "8443", "ipv4"));
        // Once a cached record exists, the answer becomes host:port instead of the bare static
        // host.
        assertEquals("localhost:8443", HostResolver.resolveAddress(0));
        assertFalse(HostResolver.isRecordExpired());
    }

    @Test
    public void secondTierIpv6RecordsAreBracketedAndTheThirdTierBacksBothUp() {
        CommentInfo.ipMode = 2;
        HostResolver.tier2Records.add(record("::1", "80", "temp_ipv6"));
        // An IPv6 host is bracketed before the port, as URL authority syntax needs: "::1" with
        // port 80 gives "[::1]:80".
        assertEquals("[::1]:80", HostResolver.resolveAddress(0));

        HostResolver.tier2Records.clear();
        // An empty port is expected to give the host alone, with no colon.
        HostResolver.tier3Records.add(record("localhost", "", "ipv4"));
        assertEquals("localhost", HostResolver.getPreferredAddress());
        assertEquals("localhost", HostResolver.getDefaultAddress());
    }

    @Test
    public void anOldRecordHasExpired() {
        DnsRecord old = record("localhost", "80", "ipv4");
        // Moving the query time back by 61 000 ms puts it one second past the 60 s TTL.
        old.queryTime -= 61_000;
        HostResolver.tier4Records.add(old);
        assertTrue(HostResolver.isRecordExpired());
    }
}
