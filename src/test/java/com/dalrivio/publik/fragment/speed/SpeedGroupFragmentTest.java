package com.dalrivio.publik.fragment.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.R;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.VideoOb;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.nordanix.VideoEditorView;

/** The speed panel of the editor: the speed set on its bar, or the curve chosen, is what OK keeps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeedGroupFragmentTest {

    /** An editing screen as the panel needs it: a player that stands still. */
    public static class EditorScreen extends FragmentActivity implements VideoEditorView {
        public final VirtualVideo video = new VirtualVideo();

        @Override public void addListener(StateListener listener) { }
        @Override public void removeListener(StateListener listener) { }
        @Override public VirtualVideoView getEditor() { return null; }
        @Override public VirtualVideo getVideo() { return null; }
        @Override public void setPlayerEnabled(boolean enabled) { }
        @Override public void setVolume(float volume) { }
        @Override public FrameLayout getContainer() { return null; }
        @Override public void setRange(int i, int j, int other) { }
        @Override public void exitEditor() { }
        @Override public void setEditable(boolean release) { }
        @Override public void cancel() { }
        @Override public void onSure() { }
        @Override public boolean hasChanges() { return false; }
        @Override public void refresh() { }
        @Override public VirtualVideo getEditorVideo() { return video; }
        @Override public void start() { }
        @Override public void pause() { }
        @Override public int getDuration() { return 10000; }
        @Override public int getCurrentPosition() { return 0; }
        @Override public void seekTo(int i) { }
        @Override public boolean isPlaying() { return false; }
    }

    @Test
    public void okHandsOnTheSpeedOfTheBar() throws Exception {
        float[] sure = new float[1];
        boolean[] pitch = {true};
        SpeedGroupFragment panel = SpeedGroupFragment.newInstance();
        panel.loadSpeedFrom(new MediaObject("clip.mp4"));
        panel.setCallbacks(new SpeedCallback() {
            @Override
            public void onSpeedSure(float speed, boolean holdPitch) {
                sure[0] = speed;
                pitch[0] = holdPitch;
            }

            @Override
            public void onSpeedCancel(float speed, boolean holdPitch) {
            }
        }, new SpeedCurveFragment.LayerHost() {
            @Override
            public Scene getScene() {
                return null;
            }

            @Override
            public CollageInfo getCollageInfo() {
                return null;
            }

            @Override
            public void onSure() {
            }
        });
        EditorScreen screen = Robolectric.buildActivity(EditorScreen.class).setup().get();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        ShadowLooper.idleMainLooper();

        SeekBar bar = screen.findViewById(R.id.sbSpeed);
        assertEquals(9, bar.getProgress());
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 19, true);
        screen.findViewById(R.id.ivSure).performClick();

        assertEquals(2.0f, sure[0], 0.001f);
        assertTrue(!pitch[0]);
    }

    @Test
    public void aChosenCurvePlaysOnTheSceneAndOkKeepsIt() throws Exception {
        MediaObject clip = new MediaObject("clip.mp4");
        Scene scene = new Scene();
        scene.addMedia(clip);
        int[] committed = new int[1];
        SpeedGroupFragment panel = SpeedGroupFragment.newInstance();
        panel.loadSpeedFrom(clip);
        panel.setCallbacks(null, new SpeedCurveFragment.LayerHost() {
            @Override
            public Scene getScene() {
                return scene;
            }

            @Override
            public CollageInfo getCollageInfo() {
                return null;
            }

            @Override
            public void onSure() {
                committed[0]++;
            }
        });
        EditorScreen screen = Robolectric.buildActivity(EditorScreen.class).setup().get();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        screen.findViewById(R.id.rbSpeedCurve).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView curves = screen.findViewById(R.id.rv_curve);
        for (int i = 0; i < 100 && curves.getChildCount() < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        curves.getChildAt(3).performClick();
        assertEquals(3, clip.getSpeedCurvePoints().size());
        screen.findViewById(R.id.ivSure).performClick();

        assertEquals(1, committed[0]);
        assertEquals(3, ((VideoOb) clip.getTag()).getCurveInfo().getId());
    }
}
