/*
 * Opens the SDK's other screens at a 360x640 dp phone size, each through the entry its caller
 * uses. Tests then use them by taps on where their views are laid out, through PhoneSize. The
 * draft preview is reached by a draft stored in DraftManager and SdkEntry.draftPreview. The
 * picture clip is opened through ClipImageContract, and its file result is read back through that
 * contract. The video preview is started by VideoPreviewActivity.launch. Each screen is built from
 * the intent the host recorded as started.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalmeren.subtitles.VideoToolJobsTest;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.contracts.ClipImageContract;
import com.vecore.VECore;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.media.PathUtils2;
import testsupport.PhoneSize;

/** The SDK's other screens at phone size, each opened as its caller opens it, used by taps on their laid-out views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", application = android.app.Application.class)
public class SdkScreensPhoneSizeTest {

  /**
   * Two tests accept the engine's key partway through, so it is refused after every test. That
   * keeps the next test from inheriting it.
   */
  @After
  public void refuseTheKeyAgain() {
    VECore.acceptKeyForTest(false);
  }

  @Test
  public void theDraftPreviewShowsItsPlayerAndItsButtonsPlayAndClose() throws Exception {
    VECore.acceptKeyForTest(true);
    // The app's paths are set under a "root" folder in the test's files dir before a draft is
    // stored.
    PathUtils2.initPaths(RuntimeEnvironment.getApplication(), new File(RuntimeEnvironment.getApplication().getFilesDir(), "root"));
    ShortVideoInfoImp draft = new ShortVideoInfoImp();
    Scene scene = VirtualVideo.createScene();
    scene.addMedia(new MediaObject(VideoToolJobsTest.video()));
    draft.setSceneList(Collections.singletonList(scene));
    DraftManager.getInstance().insert(draft);
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    // The preview is started by the draft's id alone, so the draft must already be inserted.
    SdkEntry.draftPreview(host, draft.getId());
    Activity preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(host).getNextStartedActivity()).setup().visible().get();
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    PhoneSize.assertShown(preview, R.id.vvp_video, R.id.linear_container, R.id.btn_full_play, R.id.sb_time, R.id.btnClose);

    VirtualVideoView player = preview.findViewById(R.id.vvp_video);
    // The play state is read first and the tap is expected to flip it. The test then holds whether
    // or not the preview starts playing by itself.
    boolean playing = player.isPlaying();
    PhoneSize.tap(preview.findViewById(R.id.btn_full_play));
    assertEquals(!playing, player.isPlaying());
    PhoneSize.tap(preview.findViewById(R.id.btnClose));
    assertTrue(preview.isFinishing());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aPictureThatCannotBeReadIsNotClipped() throws Exception {
    // A picture deleted after it was picked: the clip has no picture to cut.
    File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
    // The file at gone is never written, so the clip screen opens on a path with no picture behind
    // it.
    Activity clip = Robolectric.buildActivity(ImageClipActivity.class,
        new ClipImageContract().createIntent(RuntimeEnvironment.getApplication(), gone.getPath())).setup().visible().get();
    ShadowLooper.idleMainLooper();
    PhoneSize.tap(clip.findViewById(R.id.btnExport));
    // The export tap does not finish the screen, so no result goes back to the caller.
    assertFalse(clip.isFinishing());
  }

  @Test
  public void thePictureClipAndTheVideoPreviewOpenAndDoTheirJobs() throws Exception {
    // The sticker panel's clip (ClipImageContract): a 200x100 picture, clipped to 1:1 by its ratio button.
    File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
    try (FileOutputStream out = new FileOutputStream(picture)) {
      // A 200x100 PNG is written as the picture to clip.
      Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    Activity clip = Robolectric.buildActivity(ImageClipActivity.class,
        new ClipImageContract().createIntent(RuntimeEnvironment.getApplication(), picture.getPath())).setup().visible().get();
    ShadowLooper.idleMainLooper();
    PhoneSize.assertShown(clip, R.id.img_close, R.id.img_clip, R.id.cut_view, R.id.btnExport, R.id.ll_ziyou, R.id.ll_1_1,
        R.id.ll_16_9, R.id.ll_9_16, R.id.ll_4_3, R.id.ll_3_4, R.id.ll_3_2, R.id.ll_2_3);
    // At 1:1 on a 200x100 picture, the largest square is 100x100. The checks below allow 1 pixel
    // either way for rounding.
    PhoneSize.tap(clip.findViewById(R.id.ll_1_1));
    PhoneSize.tap(clip.findViewById(R.id.btnExport));
    assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
    // The result is a file path from parseResult, and the clipped picture is decoded from that
    // path.
    Bitmap clipped = BitmapFactory.decodeFile(new ClipImageContract().parseResult(Activity.RESULT_OK, shadowOf(clip).getResultIntent()));
    assertEquals(100, clipped.getHeight(), 1);
    assertEquals(clipped.getHeight(), clipped.getWidth(), 1);

    // The recorder's file library and text screens' preview of a made video: it plays, a tap on the picture pauses it.
    VECore.acceptKeyForTest(true);
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    VideoPreviewActivity.launch(host, VideoToolJobsTest.video());
    Activity preview = Robolectric.buildActivity(VideoPreviewActivity.class, shadowOf(host).getNextStartedActivity()).setup().visible().get();
    VirtualVideoView player = preview.findViewById(R.id.vvPriview);
    // The loop polls for up to 100 idles of 20 ms and stops as soon as playback has started.
    for (int i = 0; i < 100 && !player.isPlaying(); i++) {
      ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }
    assertTrue(player.isPlaying());
    PhoneSize.assertShown(preview, R.id.btnLeft, R.id.tvSure, R.id.vvPriview, R.id.sbEditor,
        R.id.shareDy, R.id.shareQQ, R.id.shareWecaht, R.id.shareks, R.id.shareOther);
    // Tapping the player pauses it, and the pause then shows the play-state icon.
    PhoneSize.tap(player);
    assertFalse(player.isPlaying());
    PhoneSize.assertShown(preview, R.id.ivPlayerState);
  }
}
