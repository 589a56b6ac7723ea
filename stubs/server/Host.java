// Stand-in for the app's servers: what the handler of one host does (see StandIn).
package server;

import java.io.IOException;

/** The handler of one host, server.hosts.NAME with a public no-argument constructor. */
public interface Host {
    /** Answers the call if its path is one of this host's; false for any other path (answered 404). */
    boolean handle(Call call) throws IOException;
}
