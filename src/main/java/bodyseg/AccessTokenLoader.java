package bodyseg;

import android.os.Handler;
import android.os.Looper;

import com.dalmeren.koutu.AccessTokenFetcher;

import java.net.SocketTimeoutException;

/**
 * Fetches the cloud vision access token off the main thread. onBegin and onSuccess come on the main
 * thread; onTimeout comes on the worker (a time-out, or no token in the answer).
 */
public class AccessTokenLoader {

    public interface Callback {
        void onBegin();

        void onSuccess(String token);

        void onTimeout();
    }

    public static void load(Callback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(callback::onBegin);
        new Thread(() -> {
            String token;
            try {
                token = AccessTokenFetcher.getAccessToken();
            } catch (SocketTimeoutException e) {
                token = null;
            }
            if (token == null) {
                callback.onTimeout();
            } else {
                String t = token;
                main.post(() -> callback.onSuccess(t));
            }
        }, "access-token").start();
    }

    private AccessTokenLoader() {
    }
}
