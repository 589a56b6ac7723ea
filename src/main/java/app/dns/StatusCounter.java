/*
 * Tallies HTTP status codes into the ResponseStats counters carried by a QueryResult; each call
 * increments at most one counter.
 */
package app.dns;

import java.util.concurrent.CopyOnWriteArraySet;

import o1.DebugConfig;
import u1.QueryResult;
import u1.ResponseStats;

public class StatusCounter {
    /**
     * Copy-on-write set, so iteration sees a snapshot while other threads add hosts.
     */
    public static CopyOnWriteArraySet<String> knownHosts = new CopyOnWriteArraySet<>();

    public static void recordStatus(QueryResult queryResult, int statusCode) {
        try {
            // Nothing is counted unless the result, its host and its stats are all present.
            if (queryResult != null && queryResult.getHost() != null && queryResult.stats != null) {
                ResponseStats stats = queryResult.stats;
                // Only 200, 400, 401, 404, 500 and 504 are counted; any other code, such as 503,
                // changes nothing.
                switch (statusCode) {
                    case 200:
                        stats.successCount.incrementAndGet();
                        break;
                    case 400:
                        stats.badRequestCount.incrementAndGet();
                        break;
                    case 401:
                        stats.unauthorizedCount.incrementAndGet();
                        break;
                    case 404:
                        stats.notFoundCount.incrementAndGet();
                        break;
                    case 500:
                        stats.serverErrorCount.incrementAndGet();
                        break;
                    case 504:
                        stats.timeoutCount.incrementAndGet();
                        break;
                }
            }
        } catch (Exception | Error ex) {
            if (DebugConfig.debug) {
                ex.printStackTrace();
            }
        }
    }
}
