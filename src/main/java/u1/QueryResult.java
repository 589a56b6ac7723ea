package u1;

/** A resolver host queried, with the counts of its answers. */
public class QueryResult {
    private final String host;
    public final ResponseStats stats = new ResponseStats();

    public QueryResult(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
