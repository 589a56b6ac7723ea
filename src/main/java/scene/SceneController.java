package scene;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.Surface;

import com.lansosdk.box.BitmapLayer;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.videoeditor.oldVersion.DrawPadView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The K-song blend preview: one scene (a clip's player and its video layer) a clip, laid out in a
 * grid of cells on the draw pad, played one after another or all together (then only the first is
 * heard), with an optional overlay picture over the whole pad. The listener hears when a clip is
 * prepared (onSceneCompleted), when it plays to its end (onSceneClipDone), and when its cell is
 * tapped: while it plays (onSceneSelected) or not (onSceneClipStarted).
 */
public class SceneController {

    public interface Listener {
        void onSceneClipDone(Scene scene, String videoPath);

        void onSceneSelected(Scene scene);

        void onSceneCompleted(Scene scene);

        void onSceneClipStarted(Scene scene);
    }

    /** One clip of the preview. */
    public static class Scene {
        final String videoPath;
        final MediaPlayer player = new MediaPlayer();
        VideoLayer layer;
        boolean prepared;

        Scene(String videoPath) {
            this.videoPath = videoPath;
        }

        public String getVideoPath() {
            return videoPath;
        }

        public MediaPlayer getMediaPlayer() {
            return player;
        }
    }

    private final Activity activity;
    private final DrawPadView drawPadView;
    private final List<Scene> scenes = new ArrayList<>();
    private Listener listener;
    private BitmapLayer overlayLayer;
    private int rows = 1;
    private int cols = 1;
    private int currentIndex;
    private boolean together;
    private boolean arranged;

    public SceneController(Activity activity, DrawPadView drawPadView) {
        this.activity = activity;
        this.drawPadView = drawPadView;
        drawPadView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onCellTouched(event.getX(), event.getY(), v.getWidth(), v.getHeight());
            }
            return false;
        });
    }

    public void setOnCompletionListener(Listener listener) {
        this.listener = listener;
    }

    /** Starts preparing a scene for each clip, in order; each prepared one is reported. */
    public void setClips(List<String> paths) {
        for (int i = 0; i < paths.size(); i++) {
            Scene scene = new Scene(paths.get(i));
            scenes.add(scene);
            if (together && i > 0) {
                scene.player.setVolume(0, 0);
            }
            scene.player.setOnPreparedListener(mp -> {
                scene.prepared = true;
                if (arranged && drawPadView.isRunning()) {
                    attachLayer(scene);
                    raiseOverlay();
                }
                if (listener != null) {
                    listener.onSceneCompleted(scene);
                }
            });
            scene.player.setOnCompletionListener(mp -> {
                if (listener != null) {
                    listener.onSceneClipDone(scene, scene.videoPath);
                }
            });
            try {
                scene.player.setDataSource(scene.videoPath);
                scene.player.prepareAsync();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean hasClips(List<String> paths) {
        if (paths.size() != scenes.size()) {
            return false;
        }
        for (int i = 0; i < paths.size(); i++) {
            if (!paths.get(i).equals(scenes.get(i).videoPath)) {
                return false;
            }
        }
        return true;
    }

    /** Drops the current scenes and prepares the given clips, played together or in order. */
    public void reloadClips(List<String> paths, boolean together) {
        reset();
        this.together = together;
        setClips(paths);
    }

    /** Releases every scene and removes its layer from the pad. */
    public void reset() {
        for (Scene scene : scenes) {
            if (scene.layer != null) {
                drawPadView.removeLayer(scene.layer);
            }
            scene.player.release();
        }
        scenes.clear();
        currentIndex = 0;
    }

    /**
     * Gives each prepared scene a video layer in its cell of a rows x cols grid (filled row by
     * row), drawing the player into it. Layers the pad dropped are added again.
     */
    public void arrangeLayers(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
        arranged = true;
        for (Scene scene : scenes) {
            if (scene.prepared) {
                attachLayer(scene);
            }
        }
        raiseOverlay();
    }

    /** (Re)adds the scene's video layer in its cell, when it has one within the grid. */
    private void attachLayer(Scene scene) {
        int i = scenes.indexOf(scene);
        if (i < 0 || i >= rows * cols) {
            return;
        }
        float cellW = drawPadView.getDrawPadWidth() / (float) cols;
        float cellH = drawPadView.getDrawPadHeight() / (float) rows;
        if (scene.layer != null) {
            drawPadView.removeLayer(scene.layer);
        }
        scene.layer = drawPadView.addVideoLayer(scene.player.getVideoWidth(), scene.player.getVideoHeight(), null);
        if (scene.layer == null) {
            return;
        }
        scene.player.setSurface(new Surface(scene.layer.getVideoTexture()));
        scene.layer.setScaledValue(cellW, cellH);
        scene.layer.setPosition(cellW / 2 + (i % cols) * cellW, cellH / 2 + (i / cols) * cellH);
    }

    /** Puts the overlay back on top of the layers added after it. */
    private void raiseOverlay() {
        if (overlayLayer != null) {
            Bitmap bitmap = overlayLayer.getBitmap();
            drawPadView.removeLayer(overlayLayer);
            overlayLayer = null;
            setOverlay(bitmap);
        }
    }

    /** Lays the picture over the whole pad (replacing an earlier one); null clears it. */
    public void setOverlay(Bitmap bitmap) {
        clearOverlay();
        if (bitmap == null) {
            return;
        }
        overlayLayer = drawPadView.addBitmapLayer(bitmap);
        if (overlayLayer != null) {
            overlayLayer.setScaledValue(drawPadView.getDrawPadWidth(), drawPadView.getDrawPadHeight());
        }
    }

    public void clearOverlay() {
        if (overlayLayer != null) {
            drawPadView.removeLayer(overlayLayer);
            overlayLayer = null;
        }
    }

    /** Plays the current scene alone; false when it is not prepared. */
    public boolean startSequence() {
        together = false;
        Scene scene = getScene(currentIndex);
        if (scene == null || !scene.prepared) {
            return false;
        }
        pauseAllBut(scene);
        scene.player.setVolume(1, 1);
        scene.player.start();
        return true;
    }

    /** Plays every prepared scene at once. */
    public void startTogether() {
        together = true;
        for (Scene scene : scenes) {
            if (scene.prepared) {
                float volume = scene == scenes.get(0) ? 1f : 0f;
                scene.player.setVolume(volume, volume);
                scene.player.start();
            }
        }
    }

    /** Starts every prepared scene at that fraction of its length (below 0: where it stands). */
    public void startAll(float progress) {
        for (Scene scene : scenes) {
            if (!scene.prepared) {
                continue;
            }
            if (progress >= 0) {
                scene.player.seekTo((int) (scene.player.getDuration() * Math.min(1f, progress)));
            }
            scene.player.start();
        }
    }

    /** Plays the given scene from positionMs as the current one; false when it can't play. */
    public boolean playScene(Scene scene, int positionMs) {
        int index = scenes.indexOf(scene);
        if (index < 0 || !scene.prepared) {
            return false;
        }
        currentIndex = index;
        pauseAllBut(scene);
        scene.player.seekTo(positionMs);
        scene.player.setVolume(1, 1);
        scene.player.start();
        return true;
    }

    /** Moves to the next scene (the first after the last, or after rewind) and plays it from its start. */
    public void playNext() {
        if (scenes.isEmpty()) {
            return;
        }
        currentIndex = (currentIndex + 1) % scenes.size();
        playScene(scenes.get(currentIndex), 0);
    }

    /** The next playNext begins with the first scene. */
    public void rewind() {
        currentIndex = -1;
    }

    public void pauseScene(Scene scene) {
        if (scene != null && scene.prepared && scene.player.isPlaying()) {
            scene.player.pause();
        }
    }

    public void resumeScene(Scene scene) {
        if (scene != null && scene.prepared && !scene.player.isPlaying()) {
            scene.player.start();
        }
    }

    /** Seeks the scene to that fraction (0..1) of its length. */
    public void seekScene(Scene scene, float progress) {
        if (scene != null && scene.prepared) {
            scene.player.seekTo((int) (scene.player.getDuration() * Math.max(0f, Math.min(1f, progress))));
        }
    }

    public void seekAll(float progress) {
        for (Scene scene : scenes) {
            seekScene(scene, progress);
        }
    }

    public void pauseAll() {
        pauseAllBut(null);
    }

    /** Pauses every scene and puts it back to its start. */
    public void stopAll() {
        for (Scene scene : scenes) {
            if (scene.prepared) {
                if (scene.player.isPlaying()) {
                    scene.player.pause();
                }
                scene.player.seekTo(0);
            }
        }
    }

    private void pauseAllBut(Scene keep) {
        for (Scene scene : scenes) {
            if (scene != keep) {
                pauseScene(scene);
            }
        }
    }

    public boolean isPlaying() {
        for (Scene scene : scenes) {
            if (scene.prepared && scene.player.isPlaying()) {
                return true;
            }
        }
        return false;
    }

    public boolean isScenePlaying(Scene scene) {
        return scene != null && scene.prepared && scene.player.isPlaying();
    }

    public Scene findScene(String videoPath) {
        for (Scene scene : scenes) {
            if (scene.videoPath.equals(videoPath)) {
                return scene;
            }
        }
        return null;
    }

    public Scene getScene(int index) {
        return index >= 0 && index < scenes.size() ? scenes.get(index) : null;
    }

    public int getCurrentIndex() {
        return Math.max(0, currentIndex);
    }

    /** The current scene's position, ms. */
    public int getCurrentPosition() {
        Scene scene = getScene(getCurrentIndex());
        return scene != null && scene.prepared ? scene.player.getCurrentPosition() : 0;
    }

    /** The current scene's length, ms. */
    public int getCurrentDuration() {
        Scene scene = getScene(getCurrentIndex());
        return scene != null && scene.prepared ? scene.player.getDuration() : 0;
    }

    public void release() {
        clearOverlay();
        reset();
        drawPadView.setOnTouchListener(null);
    }

    private void onCellTouched(float x, float y, int viewW, int viewH) {
        if (listener == null || viewW <= 0 || viewH <= 0) {
            return;
        }
        int col = Math.min(cols - 1, (int) (x * cols / viewW));
        int row = Math.min(rows - 1, (int) (y * rows / viewH));
        Scene scene = getScene(row * cols + col);
        if (scene == null || !scene.prepared) {
            return;
        }
        if (scene.player.isPlaying()) {
            listener.onSceneSelected(scene);
        } else {
            listener.onSceneClipStarted(scene);
        }
    }
}
