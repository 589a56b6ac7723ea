/*
 * Tests two paths into the cut-and-crop screen and what it hands back. In the first, the function
 * list's album handler starts the screen for a picked video, and Sure returns a result. In the
 * second, the screen is opened through CropMediaContract with the trim hidden and plays the video.
 * In the third, the same contract crops a mirrored 2:1 picture under a 16:9 frame. Each test
 * builds a plain caller activity first, because both the handler and the contract start the screen
 * from a caller.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import com.dalmeren.rd.FunctionHandler;
import com.dalmeren.subtitles.VideoToolJobsTest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import com.pelvovik.R;
import com.pelvovik.contracts.CropMediaContract;
import com.vecore.VECore;
import com.vecore.models.FlipType;
import com.vecore.models.MediaObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Cutting a video as the function list opens it, and cropping a picture as the cover's crop contract opens it: the
 * 16:9 frame over a 2:1 picture, mirrored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InterceptAndCropActivityTest {

    @Test
    public void aVideoPickedInTheFunctionListIsCutAndHandedBack() throws Exception {
        String video = VideoToolJobsTest.video();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SparseArray<FunctionHandler.ResultHandler> actions = new SparseArray<>();
        new FunctionHandler().registerActivityResultHandler(actions);
        // The handler registered under the intercept request code gets a RESULT_OK intent whose
        // "album_result" list holds the one video. It then starts the cut screen on the caller,
        // and that started intent is taken next to build the activity.
        actions.get(FunctionHandler.ALBUM_ALONE_INTERCEPT_REQUEST_CODE).onActivityResult(caller, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("album_result", new ArrayList<>(Collections.singletonList(video))));

        Intent started = shadowOf(caller).getNextStartedActivity();
        InterceptAndCropActivity activity = Robolectric.buildActivity(InterceptAndCropActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.ivSure).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // With no trim moved, the start handed back is 0. The -1 default would show that the extra
        // is missing.
        assertEquals(0f, shadowOf(activity).getResultIntent().getFloatExtra("trim_start", -1), 0.001f);
        assertFalse(shadowOf(activity).getResultIntent().hasExtra("show"));
    }

    @Test
    public void withTheTrimHiddenTheVideoPlaysOn() throws Exception {
        // The engine's key is accepted only for this test and refused again in finally, so a
        // failed assertion cannot leave it accepted for later tests.
        VECore.acceptKeyForTest(true);
        try {
            MediaObject media = new MediaObject(VideoToolJobsTest.video());
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            // A trim time of -1 hides the trim bar, as the live screen's media panel opens the crop.
            InterceptAndCropActivity activity = Robolectric.buildActivity(InterceptAndCropActivity.class,
                    new CropMediaContract().createIntent(caller, new CropMediaContract.CropMediaInput(media, -1, new MediaObject(media), 16 / 9f, 1080, 608)))
                    .setup().visible().get();
            ShadowLooper.idleMainLooper();
            activity.findViewById(R.id.btn_play).performClick();
            // This gives 100 idles of 20 ms, 2 s of main-looper time in all, for playback to
            // advance.
            for (int i = 0; i < 100; i++) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            }

            assertTrue(activity.getCurrentPosition() > 1000);
        } finally {
            VECore.acceptKeyForTest(false);
        }
    }

    @Test
    public void theFrameCropsTheMiddleOfThePictureAndTheMirrorComesBack() throws Exception {
        // The picture is 200x100, so its ratio is 2:1.
        MediaObject media = new MediaObject(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        MediaObject original = new MediaObject(media);
        // The original's show rect covers the whole picture in 0..1 coordinates. The clip rect
        // handed back uses those same coordinates.
        original.setShowRectF(new RectF(0, 0, 1, 1));
        CropMediaContract contract = new CropMediaContract();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        InterceptAndCropActivity activity = Robolectric.buildActivity(InterceptAndCropActivity.class,
                contract.createIntent(caller, new CropMediaContract.CropMediaInput(media, 0, original, 16 / 9f, 1080, 608)))
                .setup().get();
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at a fixed 480x800, so the crop frame has a real
        // size to fit over the picture before Sure reads it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();

        // One tap on the left-right mirror is expected to come back as a horizontal flip.
        activity.findViewById(R.id.ivMirrorLeftright).performClick();
        activity.findViewById(R.id.ivSure).performClick();

        ShadowActivity shadow = shadowOf(activity);
        CropMediaContract.CropMediaResult result = contract.parseResult(shadow.getResultCode(), shadow.getResultIntent());
        assertNotNull(result);
        // A 2:1 picture under a 16:9 frame keeps its full height and the middle 8/9 of its width.
        assertEquals(1 / 18f, result.clipRectF.left, 0.01f);
        // The width kept is (16/9)/(2/1) = 8/9 of the picture, centred. That leaves (1 − 8/9)/2 =
        // 1/18 off each side, so the edges are 1/18 and 17/18.
        assertEquals(17 / 18f, result.clipRectF.right, 0.01f);
        assertEquals(0f, result.clipRectF.top, 0.01f);
        assertEquals(1f, result.clipRectF.bottom, 0.01f);
        assertEquals(FlipType.FLIP_TYPE_HORIZONTAL, result.flipType);
        // Only the mirror was tapped, so no rotation comes back.
        assertEquals(0, result.angle);
    }
}
