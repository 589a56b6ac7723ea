/*
 * Starts the extraction screen with a video path under the "album_result" extra, taps confirm and
 * checks how the screen ends. A video whose fake metadata reports audio should finish with
 * RESULT_OK and an .m4a path named after it. One without that key should stay open and show a
 * toast. The VECore test key is accepted inside the test and refused again after every test.
 */
package com.pelvovik.demo.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.pelvovik.R;
import com.vecore.VECore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** Taking the sound out of a picked video, as the music panel and the file library start it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExtractAudioActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void refuseTheKeyAgain() {
        VECore.acceptKeyForTest(false);
    }

    /**
     * The path goes under "album_result", the same key the result path is read back from.
     */
    private Activity start(String path) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ExtractAudioActivity.class);
        intent.putExtra("album_result", path);
        ActivityController<ExtractAudioActivity> c = Robolectric.buildActivity(ExtractAudioActivity.class, intent);
        return c.setup().get();
    }

    /**
     * Writes twelve bytes so the input has a length to compare. Registers a 2000 ms duration for
     * every video, and HAS_AUDIO only when withSound is set. The fake metadata is keyed by this
     * exact path.
     */
    private String video(String name, boolean withSound) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 1, 2, 3, 4});
        }
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        if (withSound) {
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        }
        return f.getPath();
    }

    @Test
    public void confirmReturnsTheExtractedSoundAndRefusesAVideoWithout() throws Exception {
        VECore.acceptKeyForTest(true);
        String path = video("clip.mp4", true);
        Activity activity = start(path);
        activity.findViewById(R.id.tv_sure).performClick();
        // Up to 250 rounds of idling the main looper and sleeping 20 ms, about 5 s in all. The
        // finish may come from work posted later, so each round checks again until the screen is
        // finishing.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File out = new File(shadowOf(activity).getResultIntent().getStringExtra("album_result"));
        assertEquals("clip.m4a", out.getName());
        // The returned file is expected to be named clip.m4a and to match the input's byte length
        // here.
        assertEquals(new File(path).length(), out.length());

        Activity silent = start(video("silent.mp4", false));
        silent.findViewById(R.id.tv_sure).performClick();
        // A single idle before the checks: the silent video is expected to be refused with the
        // toast text at once, leaving the screen open.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(silent.isFinishing());
        assertEquals("该视频没有声音", ShadowToast.getTextOfLatestToast());
    }
}
