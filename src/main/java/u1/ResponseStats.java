package u1;

import java.util.concurrent.atomic.AtomicInteger;

/** How a resolver host has answered: counts by HTTP status. */
public class ResponseStats {
    public final AtomicInteger successCount = new AtomicInteger();
    public final AtomicInteger badRequestCount = new AtomicInteger();
    public final AtomicInteger unauthorizedCount = new AtomicInteger();
    public final AtomicInteger notFoundCount = new AtomicInteger();
    public final AtomicInteger serverErrorCount = new AtomicInteger();
    public final AtomicInteger timeoutCount = new AtomicInteger();
}
