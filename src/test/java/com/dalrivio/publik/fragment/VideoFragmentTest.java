package com.dalrivio.publik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.music.LocalVideoMusicFragmentNewTest.OneRowStore;
import com.dalrivio.publik.model.GalleryMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The gallery's video list: the phone's videos are listed and a tapped one is the media chosen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoFragmentTest {

    @Test
    public void aTappedVideoIsChosen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File clip = new File(app.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[64]);
        }
        OneRowStore.table = "video";
        OneRowStore.row = new Object[]{1L, clip.getAbsolutePath(), "video/mp4", 100L, "b1", "Camera", 3000L};
        Robolectric.setupContentProvider(OneRowStore.class, MediaStore.AUTHORITY);
        GalleryMedia[] chosen = new GalleryMedia[1];
        VideoFragment list = VideoFragment.newInstance();
        list.setItemClickListener(media -> chosen[0] = media);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        RecyclerView videos = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < 100 && videos.getChildCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, videos.getChildCount());

        videos.getChildAt(0).performClick();

        assertTrue(chosen[0] != null);
        assertEquals(clip.getAbsolutePath(), chosen[0].getDataPath());
    }
}
