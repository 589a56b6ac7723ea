package com.dalrivio.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.R;
import com.vecore.VECore;
import com.vecore.VirtualVideo;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The lite tool screens as a tool launcher starts them: a scene of the chosen clip under "intent_extra_scene". */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LiteToolScreensTest {

    @After
    public void refuseTheKeyAgain() {
        VECore.acceptKeyForTest(false);
    }

    private static Intent sceneIntent(Class<?> screen, File clip) throws Exception {
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(clip.getAbsolutePath()));
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("intent_extra_scene", scene);
    }

    private static File clip() throws Exception {
        File clip = File.createTempFile("clip", ".mp4");
        Files.write(clip.toPath(), new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        String path = clip.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "36");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        return clip;
    }

    @Test
    public void reverseExportsTheReversedClipAndReturnsTheFile() throws Exception {
        VECore.acceptKeyForTest(true);
        File clip = clip();
        ActivityController<VideoReverseActivity> controller =
                Robolectric.buildActivity(VideoReverseActivity.class, sceneIntent(VideoReverseActivity.class, clip)).setup();
        VideoReverseActivity activity = controller.get();
        activity.findViewById(R.id.btnRight).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String output = shadowOf(activity).getResultIntent().getStringExtra("edit_result");
        assertNotEquals(clip.getAbsolutePath(), output);
        assertTrue(new File(output).length() > 0);
    }

    @Test
    public void compressExportsAFileAndReturnsIt() throws Exception {
        VECore.acceptKeyForTest(true);
        File clip = clip();
        VideoCompressActivity activity = Robolectric.buildActivity(VideoCompressActivity.class,
                sceneIntent(VideoCompressActivity.class, clip)).setup().get();
        activity.findViewById(R.id.non_mCustom).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        String output = shadowOf(activity).getResultIntent().getStringExtra("edit_result");
        assertTrue(new File(output).length() > 0);
    }

    @Test
    public void transcodeClosesWhileTheSdkIsNotSetUp() throws Exception {
        VideoTranscodActivity activity = Robolectric.buildActivity(VideoTranscodActivity.class,
                sceneIntent(VideoTranscodActivity.class, clip())).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void coverExtractSoundAndScreenshotFromTheToolListStopAtTheLicenceCheck() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        com.pelvovik.api.SdkEntry.videoCover(caller, clip().getAbsolutePath(), 202);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(CoverNewActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<CoverNewActivity> coverController = Robolectric.buildActivity(CoverNewActivity.class, started).setup();
        CoverNewActivity cover = coverController.get();
        assertTrue(cover.isFinishing());
        assertEquals(null, cover.findViewById(R.id.rlEditorMenuAndSubLayout));
        coverController.pause().stop().destroy();

        com.pelvovik.api.SdkEntry.extractSound(caller, clip().getAbsolutePath(), 202);
        started = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(ExtractSoundActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ExtractSoundActivity> extractController = Robolectric.buildActivity(ExtractSoundActivity.class, started).setup();
        ExtractSoundActivity extract = extractController.get();
        assertTrue(extract.isFinishing());
        assertEquals(null, extract.findViewById(R.id.split_videoview));
        extractController.pause().stop().destroy();

        com.pelvovik.api.SdkEntry.videoScreenshot(caller, clip().getAbsolutePath(), 202);
        started = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(ClipVideoImgActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ClipVideoImgActivity> clipController = Robolectric.buildActivity(ClipVideoImgActivity.class, started).setup();
        assertTrue(clipController.get().isFinishing());
        clipController.pause().stop().destroy();
    }

    @Test
    public void screenshotFromTheToolListShowsTheFrameAndReturnsTheClip() throws Exception {
        VECore.acceptKeyForTest(true);
        BaseSdkEntry.initialize(RuntimeEnvironment.getApplication(), null, null, null, null, null);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        File clip = clip();
        // The frame at 0.25 s, where the screen puts its preview before it takes the picture.
        ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), 250_000, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        com.pelvovik.api.SdkEntry.videoScreenshot(caller, clip.getAbsolutePath(), 202);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        ClipVideoImgActivity activity = Robolectric.buildActivity(ClipVideoImgActivity.class, started).setup().get();
        ImageView picture = activity.findViewById(R.id.clip_image_view);
        for (int i = 0; i < 100 && ((BitmapDrawable) picture.getDrawable()).getBitmap() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The frame taken at the preview's size is the picture the crop is drawn on.
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertNotNull(shown);
        assertEquals(activity.findViewById(R.id.flParent).getWidth(), shown.getWidth());
        activity.findViewById(R.id.iv_b_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<MediaObject> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("edit_result");
        assertEquals(clip.getAbsolutePath(), result.get(0).getMediaPath());
    }

    private static org.robolectric.shadows.ShadowActivity shadowOf(Activity activity) {
        return org.robolectric.Shadows.shadowOf(activity);
    }
}
