/*
 * Runs the video matting flow end to end under Robolectric. A 64 by 36 PNG is written and handed
 * to SdkEntry.videoMattingAlbum, and the activity is built from the intent that call starts. The
 * test opens the background control, sets a colour and taps the right button. It then polls until
 * the screen finishes with RESULT_OK and a non-empty output file. The key is accepted for the test
 * and refused again in @After.
 */
package com.dalrivio.lite.demo.matting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dalrivio.lite.R;
import com.pelvovik.api.SdkEntry;
import com.vecore.VECore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The function list's video matting: the picked picture is keyed over a colour and exported. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoMattingJobTest {

    @After
    public void refuseTheKeyAgain() {
        VECore.acceptKeyForTest(false);
    }

    @Test
    public void thePictureIsExportedOverTheChosenBackground() throws Exception {
        VECore.acceptKeyForTest(true);
        File picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getAbsolutePath());
        SdkEntry.videoMattingAlbum(RuntimeEnvironment.getApplication(), paths, 202);
        // The intent started on the application context is read back instead of launched, so the
        // activity can be built from it here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VideoMattingActivity activity = Robolectric.buildActivity(VideoMattingActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btnBackground).performClick();
        // 0xFF00FF00 is opaque green in ARGB.
        activity.setBgColor(0xFF00FF00);
        activity.findViewById(R.id.btnRight).performClick();
        // At most 200 rounds of a 20 ms sleep followed by a main-looper drain, ending as soon as
        // the activity finishes.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(new File(shadowOf(activity).getResultIntent().getStringExtra("edit_result")).length() > 0);
    }
}
