package player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * The audio clip screen's listening player: one track at a time, started at a position and, while
 * progressRunnable runs on handler, stopped once it reaches endPositionMs (0: plays to its end).
 */
public class AudioPlayer {
    private static final long TICK_MS = 100;

    public static int endPositionMs;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    private static MediaPlayer player;

    /** Checks the position every TICK_MS and stops at endPositionMs. */
    public static final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            if (endPositionMs > 0 && player.getCurrentPosition() >= endPositionMs) {
                stop();
                return;
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    /** Plays the file from startMs, in place of what played before; false when it can't be played. */
    public static boolean play(Context context, String path, int startMs) {
        stop();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(context, Uri.parse(path));
            mp.prepare();
        } catch (Exception e) {
            mp.release();
            return false;
        }
        mp.setOnCompletionListener(done -> stop());
        if (startMs > 0) {
            mp.seekTo(startMs);
        }
        mp.start();
        player = mp;
        return true;
    }

    public static void pause() {
        handler.removeCallbacks(progressRunnable);
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public static void stop() {
        handler.removeCallbacks(progressRunnable);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private AudioPlayer() {
    }
}
