package bodyseg;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.dalmeren.koutu.BodySegmenter;

import org.json.JSONObject;

import java.net.SocketTimeoutException;

/**
 * Sends one picture to the body segmentation service off the main thread and decodes the person cut
 * out of it (the answer's "foreground", a base64 PNG). onBegin, onSuccess and onBodyNotFound come on
 * the main thread; onTimeout comes on the worker (a time-out, or no answer at all).
 */
public class BodySegLoader {

    public interface Callback {
        void onBegin();

        void onSuccess(Bitmap bitmap);

        void onBodyNotFound();

        void onTimeout();
    }

    public static void load(String imagePath, String token, Callback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(callback::onBegin);
        new Thread(() -> {
            String json;
            try {
                json = BodySegmenter.segmentBody(imagePath, token);
            } catch (SocketTimeoutException e) {
                json = null;
            }
            if (json == null) {
                callback.onTimeout();
                return;
            }
            Bitmap bitmap = null;
            try {
                JSONObject result = new JSONObject(json);
                String foreground = result.optString("foreground");
                if (result.optInt("person_num", 1) > 0 && !foreground.isEmpty()) {
                    bitmap = BodySegmenter.decodeBase64Bitmap(foreground);
                }
            } catch (Exception ignored) {
                bitmap = null;
            }
            Bitmap b = bitmap;
            main.post(() -> {
                if (b == null) {
                    callback.onBodyNotFound();
                } else {
                    callback.onSuccess(b);
                }
            });
        }, "body-seg").start();
    }

    private BodySegLoader() {
    }
}
