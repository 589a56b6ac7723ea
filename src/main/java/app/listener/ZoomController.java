package app.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The camera's zoom as the recorder sets it (0: none, 1: the most), handed to the recorder engine
 * as its zoom handler. While the zoom changes its listener shows the zoom bar, and hides it once
 * the zoom has rested for a moment.
 */
public class ZoomController {

    private static final long REST_MS = 800;

    private final LoadingListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable rested = this::onRested;
    private float zoom;

    public ZoomController(Context context, LoadingListener listener) {
        this.listener = listener;
    }

    public void setZoom(float level) {
        zoom = Math.max(0f, Math.min(1f, level));
        if (listener != null) {
            listener.showLoading();
            handler.removeCallbacks(rested);
            handler.postDelayed(rested, REST_MS);
        }
    }

    private void onRested() {
        listener.dismissLoading();
    }
}
