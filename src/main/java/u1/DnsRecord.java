package u1;

/** One resolved address of the DNS service: host address, port, record type, TTL (s) and query time (ms). */
public class DnsRecord {
    public String host;
    public String port;
    public String type;
    public int ttl;
    public long queryTime;
}
