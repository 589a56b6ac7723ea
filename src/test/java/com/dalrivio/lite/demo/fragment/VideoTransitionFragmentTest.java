package com.dalrivio.lite.demo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.lite.R;
import com.vecore.VirtualVideo;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

import app.nordanix.PlayerControl2;

/** The scene strip: a tapped transition cell asks its host for that scene's transition; a confirmed delete drops the scene. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoTransitionFragmentTest {

    /** The editing screen that hosts the strip, as its onAttach requires. */
    public static class Host extends FragmentActivity
            implements VideoTransitionFragment.SceneHost, VideoTransitionFragment.TimelineHost, PlayerControl2 {
        final ArrayList<Scene> scenes = new ArrayList<>();
        int selected = -1, transitionAt = -1;
        Scene removed;

        public ArrayList<Scene> getSceneList() { return scenes; }
        public void selectScene(int position) { selected = position; }
        public void onTransition(int position) { transitionAt = position; }
        public void build() { }
        public void removeScene(Scene scene) { removed = scene; }
        public void start() { }
        public void pause() { }
        public int getDuration() { return 0; }
        public int getCurrentPosition() { return 0; }
        public void seekTo(int i) { }
        public boolean isPlaying() { return false; }
    }

    @Test
    public void transitionAndDeleteActOnTheTappedScene() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        for (int i = 0; i < 3; i++) {
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(new MediaObject(File.createTempFile("picture", ".png").getAbsolutePath()));
            host.scenes.add(scene);
        }
        Scene last = host.scenes.get(2);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VideoTransitionFragment()).commitNow();
        RecyclerView strip = host.findViewById(R.id.rvDrag);
        strip.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 2000, 300);

        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvTransitionTitle).performClick();
        assertEquals(1, host.transitionAt);

        strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivItemExt).performClick();
        assertEquals(2, host.selected);
        assertFalse(host.findViewById(R.id.tvAddTransition).isEnabled());
        strip.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 2000, 300);
        strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rlRemove).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, host.scenes.size());
        assertSame(last, host.removed);
    }
}
