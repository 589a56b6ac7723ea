package com.dalrivio.publik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.fragment.music.LocalVideoMusicFragmentNewTest.OneRowStore;
import com.pelvovik.model.AudioMusicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Picking local music for the music panel: the device's music is listed, the added row goes back as the result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoreMusicActivityTest {

    @Test
    public void theAddedSongIsTheResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File song = new File(app.getFilesDir(), "morning.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[64]);
        }
        OneRowStore.table = "audio";
        OneRowStore.row = new Object[]{song.getAbsolutePath(), "Morning", 4000L};
        Robolectric.setupContentProvider(OneRowStore.class, MediaStore.AUTHORITY);
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MoreMusicActivity.startLocalMusic(caller, true, 1000);
        MoreMusicActivity picker = Robolectric.buildActivity(MoreMusicActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView list = picker.findViewById(R.id.rvSound);
        waitFor(() -> list.getChildCount() == 1);

        list.getChildAt(0).findViewById(R.id.songname).performClick();
        ShadowLooper.idleMainLooper();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.item_add).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        AudioMusicInfo info = shadowOf(picker).getResultIntent().getParcelableExtra(MoreMusicActivity.EXTRA_MUSIC_INFO);
        assertEquals(song.getAbsolutePath(), info.getPath());
        assertEquals("Morning", info.getName());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
