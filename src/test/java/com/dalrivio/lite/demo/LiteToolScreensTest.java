/*
 * Drives the lite tool screens under Robolectric on a fake clip whose size, length and frames come
 * from ShadowMediaMetadataRetriever. A screen is started either directly with a scene intent or,
 * as the tool list does, through SdkEntry on a caller activity, whose started intent is then
 * passed to buildActivity. With VECore's key accepted, the tests press a screen's buttons, run the
 * main looper until it finishes, and read the result code and "edit_result" from its shadow. With
 * the key refused, they check that the screen finishes during setup. The cover tests share
 * openCover, type and keyboard, and work the text panel through PhoneSize taps and drags and
 * reflection on its fields.
 */
package com.dalrivio.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.R;
import com.pelvovik.activity.EditorContentPanelsTest;
import com.pelvovik.model.WordInfoExt;
import com.solvalin.wordsaying.ServerJobsTest;
import com.vecore.VECore;
import com.vecore.VirtualVideo;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.nordanix.TimelineParams;
import server.StandIn;
import setup.SdkConfigBuilder;
import testsupport.PhoneSize;

/** The lite tool screens as a tool launcher starts them: a scene of the chosen clip under "intent_extra_scene". */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LiteToolScreensTest {

    /**
     * The cover tests' list service, started by openCover. JUnit makes a new instance for each
     * test, so this is null when each test begins.
     */
    private StandIn server;

    @After
    public void refuseTheKeyAgain() {
        // Refusing the key again means a test that never accepts it, such as the transcode and
        // licence-check tests, runs with it refused.
        VECore.acceptKeyForTest(false);
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Builds a one-clip scene and addresses it to the given screen under the extra the screens
     * read.
     */
    private static Intent sceneIntent(Class<?> screen, File clip) throws Exception {
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(clip.getAbsolutePath()));
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("intent_extra_scene", scene);
    }

    /**
     * An 8-byte temp file stands for the video. The shadow retriever, keyed by its path, reports
     * 64 × 36, 2000 ms and a blank frame at time 0, so the screens never decode the bytes.
     */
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
        // Waits for the export: at most 200 turns of 20 ms, about 4 s. Each turn runs the main
        // looper so that callbacks posted from the export can reach the screen and finish it.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String output = shadowOf(activity).getResultIntent().getStringExtra("edit_result");
        // The returned path must differ from the source, so a new file was written rather than the
        // clip handed back.
        assertNotEquals(clip.getAbsolutePath(), output);
        assertTrue(new File(output).length() > 0);
    }

    @Test
    public void compressExportsAFileAndReturnsIt() throws Exception {
        VECore.acceptKeyForTest(true);
        File clip = clip();
        VideoCompressActivity activity = Robolectric.buildActivity(VideoCompressActivity.class,
                sceneIntent(VideoCompressActivity.class, clip)).setup().get();
        // The non_mCustom button starts the export here.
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
        // Neither the key is accepted nor the base entry initialized before this screen is built.
        VideoTranscodActivity activity = Robolectric.buildActivity(VideoTranscodActivity.class,
                sceneIntent(VideoTranscodActivity.class, clip())).setup().get();
        // The screen has already called finish by the end of setup().
        assertTrue(activity.isFinishing());
    }

    @Test
    public void coverExtractSoundAndScreenshotFromTheToolListStopAtTheLicenceCheck() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // No key is accepted in this test, so each of the three screens opened from the tool list
        // stops during setup.
        com.pelvovik.api.SdkEntry.videoCover(caller, clip().getAbsolutePath(), 202);
        // getNextStartedActivityForResult takes the caller's latest started intent off its queue,
        // so each entry call below is read on its own.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(CoverNewActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<CoverNewActivity> coverController = Robolectric.buildActivity(CoverNewActivity.class, started).setup();
        CoverNewActivity cover = coverController.get();
        assertTrue(cover.isFinishing());
        // A null view shows that the editor layout was never set before the screen finished.
        assertEquals(null, cover.findViewById(R.id.rlEditorMenuAndSubLayout));
        // Each controller is taken to destroy before the next screen is opened from the same
        // caller.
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
        // Unlike the licence-check test, the key is accepted and the base entry is initialized, so
        // the screenshot screen stays open.
        BaseSdkEntry.initialize(RuntimeEnvironment.getApplication(), null, null, null, null, null);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        File clip = clip();
        // The frame at 0.25 s, where the screen puts its preview before it takes the picture.
        ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), 250_000, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        com.pelvovik.api.SdkEntry.videoScreenshot(caller, clip.getAbsolutePath(), 202);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        ClipVideoImgActivity activity = Robolectric.buildActivity(ClipVideoImgActivity.class, started).setup().get();
        ImageView picture = activity.findViewById(R.id.clip_image_view);
        // The drawable must already be a BitmapDrawable. The loop waits only for its bitmap, at
        // most 100 turns of 20 ms, running the main looper each turn.
        for (int i = 0; i < 100 && ((BitmapDrawable) picture.getDrawable()).getBitmap() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The frame taken at the preview's size is the picture the crop is drawn on.
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertNotNull(shown);
        // The shown frame is as wide as flParent.
        assertEquals(activity.findViewById(R.id.flParent).getWidth(), shown.getWidth());
        activity.findViewById(R.id.iv_b_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result is a list of MediaObject under "edit_result". Its first item is the source
        // clip itself, unlike the reverse and compress screens, which return a new file.
        ArrayList<MediaObject> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("edit_result");
        assertEquals(clip.getAbsolutePath(), result.get(0).getMediaPath());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aCoverWithTwoWordsAtTwoTimesOneInAPickedFontIsExportedFromAnImportedPictureAndFromAVideoFrame() throws Exception {
        // A real 64 × 36 PNG so that the import source has a picture to load.
        File picture = File.createTempFile("cover", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The whole flow runs once per source, each time on a newly opened cover screen.
        for (int source : new int[]{R.id.btnImport, R.id.btnVideoFrame}) {
            CoverNewActivity cover = openCover();
            PhoneSize.tap(cover.findViewById(source));
            // The tapped source must become the checked button of the source group.
            assertEquals(source, ((RadioGroup) cover.findViewById(R.id.rgCover)).getCheckedRadioButtonId());
            if (source == R.id.btnImport) {
                // The album's picture, then the crop screen's frame over all of it.
                shadowOf(cover).receiveResult(shadowOf(cover).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                        new Intent().putStringArrayListExtra("album_result", new ArrayList<>(Arrays.asList(picture.getPath()))));
                // The crop rectangle is the picture's full 64 × 36 pixels.
                shadowOf(cover).receiveResult(shadowOf(cover).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                        new Intent().putExtra("show", new RectF(0, 0, 1, 1)).putExtra("crop", new RectF(0, 0, 64, 36)));
                // The cover path is only set after both results are handled, so the test waits for
                // it before adding text.
                EditorContentPanelsTest.await(() -> cover.getCover().getCoverPath() != null);
            }

            // tvAddText opens the text panel and btn_add_item starts a new word in it.
            PhoneSize.tap(cover.findViewById(R.id.tvAddText));
            PhoneSize.tap(cover.findViewById(R.id.btn_add_item));
            // The field takes the words while the keyboard is up; the two tabs put the caption at the top left and make it bold.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            ((EditText) cover.findViewById(R.id.subtitle_et)).setText("Hello cover");
            ShadowLooper.idleMainLooper();
            PhoneSize.tap(cover.findViewById(R.id.subtitle_position));
            PhoneSize.tap(cover.findViewById(R.id.btn_left_top));
            PhoneSize.tap(cover.findViewById(R.id.subtitle_style));
            // The style tab's "B" entry is found by its text inside the panel's fragment.
            PhoneSize.tap(ServerJobsTest.find(cover.findViewById(R.id.fragment), "B"));
            PhoneSize.tap(cover.findViewById(R.id.ivAddSubSure));
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            // Confirming the word hides the save button until the font step below brings it back.
            assertFalse(cover.findViewById(R.id.subtitle_save).isShown());
            // The saved word's font button opens its font tab in the panel, grown to 360dp: the list service's
            // first font (after the clear entry), downloaded and taken; save keeps the word (each tap once the
            // panel's scrolling has settled).
            PhoneSize.tap(cover.findViewById(R.id.btn_font));
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            assertTrue(((RadioButton) cover.findViewById(R.id.subtitle_font)).isChecked());
            // With the qualifiers giving no density, a dp is a pixel, so 360dp reads as 360.
            assertEquals(360, cover.findViewById(R.id.fragmentParent).getHeight());
            RecyclerView fonts = EditorContentPanelsTest.listed(cover.findViewById(R.id.fragment), R.id.rvData, 3);
            PhoneSize.tap(fonts.getChildAt(1));
            // The text panel is read by reflection and reused below for its current word, its list
            // and its view.
            Object panel = ReflectionHelpers.getField(cover, "subtitleFragment");
            // The font is taken only once its file is downloaded, so the test waits until the
            // current word's caption names a file.
            EditorContentPanelsTest.await(() ->
                    ((WordInfoExt) ReflectionHelpers.getField(panel, "mCurrentInfo")).getCaptionItem().getFontFile() != null);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            PhoneSize.tap(cover.findViewById(R.id.subtitle_save));
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            // Saving closes the whole word menu.
            assertEquals(View.GONE, cover.findViewById(R.id.subtitle_menu_layout).getVisibility());

            // On a video frame the text panel's time line spans the clip (a picture's lasts a second): the end button
            // scrolls it to its end, a finger drags it back by a second (50dp), and a second word is typed there.
            boolean frame = source == R.id.btnVideoFrame;
            if (frame) {
                View text = ((Fragment) panel).getView();
                View timeline = text.findViewById(R.id.priview_subtitle_line);
                PhoneSize.tap(text.findViewById(R.id.btn_fast_end));
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                assertEquals(250, timeline.getScrollX());
                Rect line = PhoneSize.onScreen(timeline);
                float from = line.left + 20;
                // The move goes one pixel, then the touch slop plus 50 px. The slop is added so
                // that the line then moves the full 50 px, from 250 back to 200, which is 4 s.
                PhoneSize.restingDrag(timeline.getRootView(), line.exactCenterY(), from, from + 1,
                        from + ViewConfiguration.get(cover).getScaledTouchSlop() + 50);
                assertEquals(200, timeline.getScrollX());
                type(text, "Second");
                // Its time is where the finger left the line: 4 s (the panel's words start 50 ms early).
                List<WordInfoExt> typed = ReflectionHelpers.getField(panel, "mList");
                // The first word is at index 0, so the typed one is at index 1. 4000 ms less the
                // 50 ms lead gives 3950.
                assertEquals(3950, typed.get(1).getStart());
            }

            // Next step: back on the cover with the words, the first bold, at the top left and in the font.
            PhoneSize.tap(cover.findViewById(R.id.btnRight));
            // The first tap on btnRight moves to the next step and relabels it as export; the
            // second tap below starts the export.
            assertEquals(cover.getString(R.string.export), ((TextView) cover.findViewById(R.id.btnRight)).getText().toString());
            List<WordInfoExt> words = TimelineParams.getInstance().getWords();
            // Only the video-frame source adds the second word.
            assertEquals(frame ? 2 : 1, words.size());
            assertEquals("Hello cover", words.get(0).getText());
            assertTrue(words.get(0).getCaptionItem().isBold());
            // The word keeps the downloaded font, a .ttf file.
            assertTrue(words.get(0).getCaptionItem().getFontFile().endsWith(".ttf"));
            RectF place = words.get(0).getShowRectF();
            // The top-left placement puts the word's rectangle at 0, 0.
            assertEquals(0f, place.left + place.top, 0f);
            if (frame) {
                assertEquals("Second", words.get(1).getText());
            }

            PhoneSize.tap(cover.findViewById(R.id.btnRight));
            // Export ends by finishing the screen, so the test waits for that before reading the
            // result.
            EditorContentPanelsTest.await(cover::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(cover).getResultCode());
            // "edit_result" must name a file the export actually wrote.
            assertTrue(new File(shadowOf(cover).getResultIntent().getStringExtra("edit_result")).length() > 0);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aCaptionsEndDraggedOnTheCoverTextStripShortensItAndASecondCaptionFitsAfterItButNotInsideIt() throws Exception {
        CoverNewActivity cover = openCover();
        // A video frame gives a time line across the whole 5 s clip, so there is room to drag the
        // caption's end.
        PhoneSize.tap(cover.findViewById(R.id.btnVideoFrame));
        PhoneSize.tap(cover.findViewById(R.id.tvAddText));
        Object panel = ReflectionHelpers.getField(cover, "subtitleFragment");
        View text = ((Fragment) panel).getView();
        // The first caption goes in at the play position, 0.
        type(text, "Hello cover");
        List<WordInfoExt> typed = ReflectionHelpers.getField(panel, "mList");
        // Before the drag, the caption spans 0 to 3 s.
        assertEquals(3000, typed.get(0).getEnd());

        // The checked caption's right handle on the strip (a second is 50 px), dragged 40 px to the left.
        View strip = text.findViewById(R.id.subline_view);
        int[] at = new int[2];
        strip.getLocationInWindow(at);
        // The strip's right edge, less its padding, is the clip's 5 s end. At 20 ms a pixel, 2000
        // / 20 = 100 px back from there is 3000 ms, where the caption's handle sits.
        float end = at[0] + strip.getWidth() - ReflectionHelpers.<Integer>getField(strip, "padding") - 2000 / 20f;
        // The drag goes 20 px, then 40 px. 40 px at 20 ms a pixel is 800 ms, so 3000 becomes 2200.
        PhoneSize.restingDrag(strip.getRootView(), at[1] + strip.getHeight() / 2f, end, end - 20, end - 40);
        // The word in the panel's list and its caption in the cover's preview video end there too.
        assertEquals(2200, typed.get(0).getEnd());
        // The panel's own preview video keeps its caption list in the "captions" field.
        List<?> shown = ReflectionHelpers.getField(ReflectionHelpers.getField(panel, "mVirtualVideo"), "captions");
        assertTrue(shown.contains(typed.get(0).getCaption()));
        // The caption's end on the timeline is in seconds: 2200 ms reads as 2.2.
        assertEquals(2.2f, typed.get(0).getCaption().getEndTimeline(), 0f);

        // The play position moved along the time line to 2.1 s, inside it: no room; to 2.3 s, after it: the second caption.
        View timeline = text.findViewById(R.id.priview_subtitle_line);
        for (int time : new int[]{2100, 2300}) {
            Rect line = PhoneSize.onScreen(timeline);
            float from = line.right - 20;
            // The line is dragged left by the touch slop plus the gap from its current scroll to
            // the target. For 2100 that gap is 2100 / 20 = 105 px from 0. For 2300 it is 115 − 105
            // = 10 px more.
            PhoneSize.restingDrag(timeline.getRootView(), line.exactCenterY(), from, from - 1,
                    from - ViewConfiguration.get(cover).getScaledTouchSlop() - (time / 20 - timeline.getScrollX()));
            type(text, "Second");
        }
        // The caption at 2.1 s falls inside the first caption's 0 to 2.2 s, so it is refused with
        // this toast.
        assertEquals(cover.getString(R.string.addsub_video_between_failed), ShadowToast.getTextOfLatestToast());
        // Only the first caption and the one at 2.3 s are in the list.
        assertEquals(2, typed.size());
        // 2300 ms less the panel's 50 ms lead gives 2250.
        assertEquals(2250, typed.get(1).getStart());
    }

    /** The cover screen as SdkEntry.videoCover opens it on a 5 s clip, behind VECore's key, the list service running. */
    private CoverNewActivity openCover() throws Exception {
        // Set up at most once per test. The @After method stops the service again.
        if (server == null) {
            VECore.acceptKeyForTest(true);
            BaseSdkEntry.initialize(RuntimeEnvironment.getApplication(), null, null, null, null, null);
            // The list service, named in the editor's configuration as the app sets it up.
            server = StandIn.start();
            // The service is started before the editor is initialized with the builder's
            // configuration.
            com.pelvovik.api.SdkEntry.initialize(RuntimeEnvironment.getApplication(), null, null, null, null, new SdkConfigBuilder().build());
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        String clip = clip().getAbsolutePath();
        // This replaces clip()'s 2000 ms, so the cover tests' time-line numbers rest on a 5 s
        // clip: 250 px at 50 px a second.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        com.pelvovik.api.SdkEntry.videoCover(caller, clip, 202);
        CoverNewActivity cover = Robolectric.buildActivity(CoverNewActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // The keyboard handler is installed before any text field can open.
        keyboard(cover);
        return cover;
    }

    /** Adds a caption with the words at the play position in the cover's text panel. */
    private static void type(View panel, String words) {
        PhoneSize.tap(panel.findViewById(R.id.btn_add_item));
        // The keyboard comes up during these 200 ms before the words are set.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ((EditText) panel.findViewById(R.id.subtitle_et)).setText(words);
        ShadowLooper.idleMainLooper();
        PhoneSize.tap(panel.findViewById(R.id.ivAddSubSure));
        // Callers read the panel's list right after, so 500 ms of posted work is run first.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** The phone's soft keyboard: while it is up, the window's visible frame ends 320 px higher, above it. */
    private static void keyboard(Activity activity) {
        Display display = ShadowDisplay.getDefaultDisplay();
        // The full height is read once, so putting the keyboard down restores it exactly.
        int height = display.getHeight();
        Shadows.shadowOf(activity.getSystemService(InputMethodManager.class)).setSoftInputVisibilityHandler(up -> {
            Shadows.shadowOf(display).setHeight(up ? height - 320 : height);
            // A global layout is sent so that the view tree's listeners see the changed visible
            // frame at once.
            activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        });
    }

    /**
     * Typed as ShadowActivity so result codes and started intents can be read without a cast.
     */
    private static org.robolectric.shadows.ShadowActivity shadowOf(Activity activity) {
        return org.robolectric.Shadows.shadowOf(activity);
    }
}
