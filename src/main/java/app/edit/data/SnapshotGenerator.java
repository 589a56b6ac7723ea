/*
 * Renders a still bitmap of a media object at the host's current playback position on a pool
 * thread and hands it back through a Handler to the registered listener. requestSnapshot checks
 * that the position lies inside the host's location range. createSnapshot then sizes a bitmap from
 * the media's show rectangle and the container, builds a one-scene VirtualVideo around a copy of
 * the media, and reads a frame at the offset into the range. A successful bitmap is posted after
 * 200 ms. cancelPending clears queued results and nulls the handler so later ones are dropped.
 */
package app.edit.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import app.edit.callback.EditorView;

import app.media.TimeUtils;

/**
 * Generates a snapshot bitmap of a media object at the current position.
 *
 * <p>The work runs on a background thread; the result is delivered via a
 * {@link SnapshotListener} callback through the handler.</p>
 */
public class SnapshotGenerator {

    /**
     * Receives the rendered bitmap; it is called from handleMessage on the handler's thread, not
     * on the pool thread.
     */
    public interface SnapshotListener {
        void onSnapshot(Bitmap bitmap);
    }

    /**
     * Tags snapshot messages so the handler callback ignores any other message it might receive.
     */
    private final int snapshotWhat = 12;

    private final Context context;
    private final EditorView host;
    /**
     * Not final because cancelPending sets it to null, and a null handler means results are no
     * longer posted.
     */
    private       Handler handler;
    private       SnapshotListener listener;

    public SnapshotGenerator(Context context, EditorView host) {
        this.context = context;
        this.host    = host;
        // Handler(Callback) binds to the looper of the thread that constructs this object, so
        // delivery happens there.
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                // The listener is read at delivery time, so a bitmap that arrives while none is
                // set is dropped.
                if (msg.what == snapshotWhat && listener != null) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    listener.onSnapshot(bitmap);
                }
                // Returning false lets the Handler fall through to its own handleMessage, which
                // does nothing here.
                return false;
            }
        });
    }

    /**
     * Post a request to generate a snapshot for {@code data} at the current
     * playback position. The result is delivered via
     * {@link SnapshotListener#onSnapshot(Bitmap)}.
     *
     * @param data the media object whose snapshot is needed
     */
    public void requestSnapshot(MediaObject data) {
        if (data == null) return;
        // Element 0 is used as the range start and element 1 as the end.
        int[] playRange = host.getLocation();
        // Both bounds are inclusive: with a range of [1000, 5000], a position of 5000 proceeds and
        // 5001 returns without work.
        if (host.getCurrentPosition() - playRange[0] < 0
                || playRange[1] - host.getCurrentPosition() < 0) {
            return;
        }
        ThreadPoolUtils.executeEx(() -> createSnapshot(data, playRange));
    }

    /** Drop undelivered results and stop delivering further ones. */
    public void cancelPending() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
    public void setListener(SnapshotListener listener) {
        this.listener = listener;
    }

    // ── Private helpers ───────────────────────────────────────────────────────

    private synchronized void createSnapshot(MediaObject data, int[] playRange) {
        // Works on a copy so the timeline and show-rectangle changes below leave the caller's
        // object untouched.
        MediaObject copy = data.copy();
        RectF rectF = copy.getShowRectF();
        // A missing or empty rectangle falls back to the unit square, which means the full
        // container size.
        if (rectF == null || rectF.isEmpty()) {
            rectF = new RectF(0, 0, 1, 1);
        }
        View container = host.getContainer();
        // For example, a rectangle 0.5 wide on a 1080 px container gives 540 px; truncation can
        // give 0, and then nothing is rendered or saved.
        int width  = (int) (rectF.width()  * container.getWidth());
        int height = (int) (rectF.height() * container.getHeight());
        if (width > 0 && height > 0) {
            VirtualVideo virtualVideo = new VirtualVideo();
            Scene scene = VirtualVideo.createScene();
            // The copy plays from 0 over its own duration, and the cleared show rectangle lets it
            // fill the scene.
            copy.setTimelineRange(0, copy.getDuration());
            copy.setShowRectF(null);
            scene.addMedia(copy);
            virtualVideo.addScene(scene);
            Bitmap snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The offset into the range is converted to seconds and clamped at zero.
            float time = Math.max(0, TimeUtils.toSeconds(host.getCurrentPosition() - playRange[0]));
            boolean success = virtualVideo.getSnapshot(context, time, snapshot);
            if (success) {
                Message message = Message.obtain();
                message.what = snapshotWhat;
                message.obj  = snapshot;
                // A local copy, so a concurrent cancelPending cannot null the field between the
                // check and the send.
                Handler handler = this.handler;
                if (handler != null) {
                    handler.sendMessageDelayed(message, 200);
                }
            }
            virtualVideo.release();
            // Runs whenever the size was valid, whether or not the snapshot succeeded.
            host.getParamHandler().saveStep(context.getString(R.string.cutout), 1);
        }
    }

}
