/*
 * Plays one audio file at a time through a single static MediaPlayer that all callers share, and
 * reports progress to a listener. play() blocks its calling thread. It releases any earlier
 * player, then prepares and starts the new one synchronously. After that it polls the position
 * about every 200 ms until the completion callback or stop() clears the playing flag. pause(),
 * resume(), stop() and seekToPercent() act on the same static player, so they only affect a
 * running play() when called from another thread.
 */
package media;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

public class AudioPlayer {

    private static MediaPlayer player;
    private static String currentPath;
    private static boolean playing, paused, completed;

    public static void seekToPercent(float percent){
        if (player != null) {
            // Seeking to exactly 100 sets the completed flag straight away instead of waiting for
            // the completion callback.
            if (percent == 100){
                completed = true;
            }
            // The product is computed in float because percent is a float. For example, a duration
            // of 200000 ms at 25 percent gives 200000 * 25 / 100 = 50000 ms.
            int position = (int) (player.getDuration() * percent/100);
            player.seekTo(position);
        }
    }

    public static boolean isCompleted(){
        return completed;
    }

    public static boolean play(String filePath, final PlaybackListener listener) {
        if (TextUtils.isEmpty(filePath)) {
            throw new NullPointerException("file path is null!!!");
        }

        currentPath = filePath;

        // An earlier player is released before its reference is replaced, so its resources are not
        // held by an unreachable object.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(filePath);
            player.prepare();
            player.start();
            playing = true;
            paused = false;
            completed = false;

            // The duration is read once after prepare and passed unchanged to every progress and
            // completion callback.
            final int duration = player.getDuration();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    playing = false;
                    completed = true;
                    listener.onComplete(duration);
                    Log.w(" MediaPlayer 播放", "onCompletion: 播放完成.!!!!!!!");
                }
            });

            // While paused, the loop keeps running but reports nothing until resume() clears the
            // flag or stop() ends playback.
            while (playing) {
                if (!paused) {
                    // A local copy is taken because stop() on another thread can set the static
                    // field to null between the check and the call.
                    MediaPlayer current = player;
                    if (current != null) {
                        listener.onProgress(duration, current.getCurrentPosition());
                        Thread.sleep(200);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(" MediaPlayer 播放", "播放失败");
            // The failed player is released and cleared, so later pause(), resume() or stop()
            // calls do nothing.
            player.release();
            player = null;
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static void pause() {
        if (player != null) {
            paused = true;
            player.pause();
        }
    }

    public static void resume(){
        if (player != null) {
            paused = false;
            player.start();
        }
    }

    public static void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            // lets the progress loop in play() finish
            playing = false;
        }
    }

    public interface PlaybackListener {
        void onProgress(int duration, int playedTime);
        void onComplete(int duration);
    }
}
