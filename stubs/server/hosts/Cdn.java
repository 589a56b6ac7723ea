// Stand-in for the content delivery host cdn.example: the pictures and files that the app names by their path there.
package server.hosts;

import java.io.IOException;

import server.Call;
import server.Host;

/** GET /NAME serves data/cdn.example/files/NAME, as /files/NAME does for every host. */
public class Cdn implements Host {

    @Override
    public boolean handle(Call call) throws IOException {
        if (!"GET".equals(call.method())) {
            return false;
        }
        call.file(call.path().substring(1));
        return true;
    }
}
