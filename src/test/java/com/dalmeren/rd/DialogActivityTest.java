/*
 * Both modes run the same chain. The dialog's button starts the media album with
 * FLAG_ACTIVITY_FORWARD_RESULT and finishes; pickToTrim feeds the album one video and collects the
 * trim screen the album starts. The test then builds that screen, taps its save or export button
 * and reads the scene it sets as its result. Forwarding at both hops lets the trim screen's result
 * reach the dialog's caller.
 */
package com.dalmeren.rd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.dalmeren.subtitles.VideoToolJobsTest;
import com.dalmeren.ui.R;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.activity.TrimFixedActivity;
import com.pelvovik.activity.TrimMediaActivity;
import com.pelvovik.model.ImageItem;
import com.vecore.base.gallery.IImage;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The trim dialog's two buttons: the album's video goes on to the free or the fixed-length trim screen, whose
 * trimmed scene is handed on (forwarded) to the dialog's caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogActivityTest {

  /** Taps the button, picks the video in the album it opens, and returns the trim screen the album starts. */
  private static Intent pickToTrim(int button, String video) throws Exception {
    // The dialog is built with no intent extras.
    Activity dialog = Robolectric.buildActivity(DialogActivity.class).setup().get();
    dialog.findViewById(button).performClick();
    assertTrue(dialog.isFinishing());
    Intent albumIntent = shadowOf(dialog).getNextStartedActivity();
    // Without this flag the album's result would go to the dialog that started it, not to the
    // dialog's caller.
    assertTrue((albumIntent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
    SelectMediaActivity album = Robolectric.buildActivity(SelectMediaActivity.class, albumIntent).setup().get();
    // Idling lets the album's posted setup run before a pick is inserted.
    ShadowLooper.idleMainLooper();
    // A tap in the album's video list: a single pick makes the album go on.
    ImageItem picked = new ImageItem(new IImage() {
      @Override
      public long getId() {
        return 1;
      }

      @Override
      public String getDataPath() {
        return video;
      }

      @Override
      public String getMimeType() {
        return "video/mp4";
      }

      @Override
      public boolean isValid() {
        return true;
      }
    });
    assertEquals(1, album.insertImage(picked, true));
    album.setEditable(true);
    // The trim screen is started asynchronously, so the loop idles the looper and sleeps 10 ms for
    // up to 100 rounds until an intent appears.
    Intent trim = null;
    for (int i = 0; i < 100 && trim == null; i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(10);
      trim = shadowOf(album).getNextStartedActivity();
    }
    assertTrue(album.isFinishing());
    assertTrue((trim.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
    return trim;
  }

  private static MediaObject trimmed(Activity trimScreen) {
    assertEquals(Activity.RESULT_OK, shadowOf(trimScreen).getResultCode());
    // The result carries a Scene parcelable under "intent_extra_scene", and the first media of
    // that scene holds the trimmed video.
    Scene scene = shadowOf(trimScreen).getResultIntent().getParcelableExtra("intent_extra_scene");
    return scene.getAllMedia().get(0);
  }

  @Test
  public void eachTrimModeTrimsThePickedVideoForTheCaller() throws Exception {
    // Grants every storage, media, camera and audio permission up front, so no permission request
    // interrupts the flow.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    // VideoToolJobsTest.video() supplies the path of the video used by both modes.
    String video = VideoToolJobsTest.video();

    Intent free = pickToTrim(R.id.btnTrimVideo, video);
    assertEquals(TrimMediaActivity.class.getName(), free.getComponent().getClassName());
    TrimMediaActivity freeScreen = Robolectric.buildActivity(TrimMediaActivity.class, free).setup().get();
    freeScreen.findViewById(com.pelvovik.R.id.btn_save).performClick();
    MediaObject whole = trimmed(freeScreen);
    assertEquals(video, whole.getMediaPath());
    assertEquals(0f, whole.getTrimStart(), 0.01f);
    // Saving the free trim unchanged keeps the whole range, 0 to 5 seconds.
    assertEquals(5f, whole.getTrimEnd(), 0.01f);

    Intent fixed = pickToTrim(R.id.btnTrimVideoTime, video);
    assertEquals(TrimFixedActivity.class.getName(), fixed.getComponent().getClassName());
    TrimFixedActivity fixedScreen = Robolectric.buildActivity(TrimFixedActivity.class, fixed).setup().get();
    // Idling lets the fixed-length screen finish its setup before export.
    ShadowLooper.idleMainLooper();
    fixedScreen.findViewById(com.pelvovik.R.id.btnExport).performClick();
    MediaObject window = trimmed(fixedScreen);
    assertEquals(video, window.getMediaPath());
    assertEquals(0f, window.getTrimStart(), 0.01f);
    // The fixed-length trim exports a 2-second window starting at 0.
    assertEquals(2f, window.getTrimEnd(), 0.01f);
  }
}
