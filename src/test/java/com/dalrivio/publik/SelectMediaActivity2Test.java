package com.dalrivio.publik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dalrivio.publik.fragment.music.LocalVideoMusicFragmentNewTest.OneRowStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** The collage's media picker: the phone's videos are listed; the one chosen goes back as its path. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectMediaActivity2Test {

    @Test
    public void theChosenVideoGoesBackAsItsPath() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File clip = new File(app.getFilesDir(), "pick.mp4");
        Files.write(clip.toPath(), new byte[16]);
        OneRowStore.table = "video";
        OneRowStore.row = new Object[]{1L, clip.getAbsolutePath(), "video/mp4", 100L, "b1", "Camera", 3000L};
        Robolectric.setupContentProvider(OneRowStore.class, MediaStore.AUTHORITY);

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SelectMediaActivity2.launchSelect(caller, true, 300);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        SelectMediaActivity2 picker = Robolectric.buildActivity(SelectMediaActivity2.class, started).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) page.getChildAt(1);
        for (int i = 0; i < 200 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, grid.getAdapter().getCount());

        grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvVideoSelect).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(clip.getAbsolutePath(),
                shadowOf(picker).getResultIntent().getStringExtra(SelectMediaActivity2.EXTRA_MEDIA));
    }
}
