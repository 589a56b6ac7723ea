/*
 * Drives the AE template editor under Robolectric from an intent that carries a template and one
 * picked clip. The first test fakes the clip's metadata and first frame, and opens the editor. It
 * lays out the slot list by hand and taps the second slot to capture the trim screen's intent.
 * Then it accepts the engine key, taps the right button and polls until the activity finishes with
 * a path to a non-empty file. The second test opens the trim screen with an empty intent and tears
 * it down, and @After refuses the key after each test.
 */
package com.dalrivio.lite.demo.ae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.lite.R;
import com.dalrivio.publik.model.particle.MideTorInfo;
import com.vecore.VECore;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** An AE template with the media picked for it, as the template detail screen opens its editor (SdkEntry.editAE). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AETemplateEditTest {

    @After
    public void refuseTheKeyAgain() {
        VECore.acceptKeyForTest(false);
    }

    @Test
    public void slotsTrimToTheirShareAndTheExportReturnsTheVideo() throws Exception {
        File clip = File.createTempFile("clip", ".mp4");
        // The eight bytes only give the file a size; width, height, duration and the frame come
        // from the shadow entries below, keyed by this exact path string, so the same string must
        // be used for each.
        Files.write(clip.toPath(), new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        String path = clip.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "36");
        // The clip runs 4000 ms. The template lasts 3000 ms over two slots, and 3000 / 2 = 1500 ms
        // matches the 1.5 s checked in the trim intent.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));

        MideTorInfo template = new MideTorInfo();
        template.setMediaNum(0, 0, 2);
        template.setDurationMs(3000);
        ArrayList<MediaObject> media = new ArrayList<>();
        media.add(new MediaObject(path));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AEEditActivity.class)
                .putExtra("ae_Info", template).putParcelableArrayListExtra("extra_media_list", media)
                .putExtra("enable_repeat", true);
        AEEditActivity activity = Robolectric.buildActivity(AEEditActivity.class, intent).setup().get();

        // The template repeats: its two video slots both take the one clip, 1.5 s each.
        RecyclerView slots = activity.findViewById(R.id.rvMedia);
        // Drains the work that setup queued on the main looper before the list is measured.
        ShadowLooper.idleMainLooper();
        // The list is measured and laid out by hand at 4000 by 200 px so that holders exist for
        // both positions; findViewHolderForAdapterPosition returns null for a position with no
        // laid-out holder, and the tap at position 1 needs one.
        slots.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        slots.layout(0, 0, 4000, 200);
        assertEquals(2, slots.getAdapter().getItemCount());
        slots.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivItemImage).performClick();
        // The started intent is recorded rather than launched, so the trim screen is built from it
        // by hand below.
        Intent trim = shadowOf(activity).getNextStartedActivity();
        assertEquals(AETrimMediaActivity.class.getName(), trim.getComponent().getClassName());
        // An absent extra would return the default 0, which fails the 0.001 tolerance.
        assertEquals(1.5f, trim.getFloatExtra("param_singlefixtrim_duration", 0), 0.001f);
        Scene scene = trim.getParcelableExtra("intent_extra_scene");
        assertEquals(path, scene.getAllMedia().get(0).getMediaPath());
        // The trim screen itself stops at the engine's licence check, which refuses here.
        assertTrue(Robolectric.buildActivity(AETrimMediaActivity.class, trim).setup().get().isFinishing());

        // The export runs once the engine accepts its key.
        VECore.acceptKeyForTest(true);
        // The export completes asynchronously, so the loop below alternates real sleeps with
        // draining the main looper.
        activity.findViewById(R.id.btnRight).performClick();
        // Polls at most 200 rounds of 20 ms, about 4 s of sleeping, and stops as soon as the
        // activity finishes; a timeout shows up as a failed result-code assertion, not in the
        // loop.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // edit_result holds a file path, and a missing file also has length 0, so the check proves
        // bytes were written.
        assertTrue(new File(shadowOf(activity).getResultIntent().getStringExtra("edit_result")).length() > 0);
    }

    @Test
    public void theTrimScreenClosedWhileTheEngineIsNotSetUpIsLeftCleanly() {
        // Built with no extras while the key is refused; setup() must leave the screen finishing.
        ActivityController<AETrimMediaActivity> trim = Robolectric.buildActivity(AETrimMediaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AETrimMediaActivity.class)).setup();
        assertTrue(trim.get().isFinishing());
        // Runs the rest of the lifecycle of a screen that finished during setup; the test passes
        // if none of these callbacks throws.
        trim.pause().stop().destroy();
    }
}
