/*
 * Only a static helper. It reports false for a null context, a missing connectivity service, or no
 * active network.
 */
package callback;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Playback of online media: whether the network it needs is there. */
public interface PlaybackListener {

    static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as unavailable.
        return info != null && info.isConnected();
    }
}
