package com.pelvovik.demo.recorder.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.activity.VideoPreviewActivity;
import com.pelvovik.demo.recorder.bean.RecordAudioInfo;
import com.vecore.VECore;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import testsupport.PhoneSize;

/**
 * A recording from the file library goes to the recognizer once the transcription is confirmed; a
 * recognizer that can't run is reported, no text shows, and the button then retries at once. Shared
 * as a video, the recording is written as a video of the scene's picture and shown in the preview.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConvertToTextActivityTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void aConfirmedTranscriptionReportsTheRecognizersFailure() throws Exception {
    File take = folder.newFile("take.m4a");
    RecordAudioInfo info = new RecordAudioInfo();
    info.setName("take");
    info.setPath(take.getPath());
    ArrayList<RecordAudioInfo> list = new ArrayList<>();
    list.add(info);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConvertToTextActivity.class)
        .putParcelableArrayListExtra("intent_extra_scene", list);
    ConvertToTextActivity screen = Robolectric.buildActivity(ConvertToTextActivity.class, intent).setup().get();
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
    for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    assertEquals("Text recognition is not available on this device", ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, screen.findViewById(R.id.ll_text_btn).getVisibility());
    assertEquals(screen.getString(R.string.vemultitrack_recorder_convert_convert_refresh),
        ((TextView) screen.findViewById(R.id.tv_zhuanxie)).getText().toString());
    assertEquals("take", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void aRecordingSharedAsVideoOpensThePreviewOnTheWrittenVideo() throws Exception {
    VECore.acceptKeyForTest(true);
    try {
      File take = folder.newFile("take.m4a");
      ShadowMediaMetadataRetriever.addMetadata(take.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
      RecordAudioInfo info = new RecordAudioInfo();
      info.setName("take");
      info.setPath(take.getPath());
      // Opened as the file library's 转文字 opens it.
      Activity library = Robolectric.buildActivity(Activity.class).setup().get();
      ConvertToTextActivity.startWithRecord(library, 102, info);
      ConvertToTextActivity screen = Robolectric.buildActivity(ConvertToTextActivity.class,
          shadowOf(library).getNextStartedActivity()).setup().visible().get();
      ShadowLooper.idleMainLooper();

      // The transcription's question closed, then 分享 and the share sheet's video, each tapped where it is drawn.
      PhoneSize.tap(ShadowDialog.getLatestDialog().findViewById(R.id.iv_close));
      PhoneSize.tap(screen.findViewById(R.id.tvShadow));
      // The sheet's choices say what they do, each shown on the screen.
      String[] words = {"Export as text", "Export as Word", "Share audio", "Share video"};
      int[] choices = {R.id.tv_export_texts, R.id.tv_export_word, R.id.tv_stare_audio, R.id.tv_stare_video};
      for (int i = 0; i < choices.length; i++) {
        TextView choice = ShadowDialog.getLatestDialog().findViewById(choices[i]);
        assertEquals(words[i], choice.getText().toString());
        assertFalse(words[i], PhoneSize.onScreen(choice).isEmpty());
      }
      PhoneSize.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_stare_video));
      Intent preview = null;
      for (int i = 0; i < 100 && (preview = shadowOf(screen).getNextStartedActivity()) == null; i++) {
        Thread.sleep(20);
        ShadowLooper.idleMainLooper();
      }

      assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
      // The stand-in engine writes its first input, the scene's picture from the app's assets.
      String video = preview.getStringExtra("action_path");
      try (InputStream picture = screen.getAssets().open("ic_generate_video.png")) {
        assertArrayEquals(picture.readAllBytes(), Files.readAllBytes(new File(video).toPath()));
      }
      assertFalse(Robolectric.buildActivity(VideoPreviewActivity.class, preview).setup().visible().get().isFinishing());
    } finally {
      VECore.acceptKeyForTest(false);
    }
  }
}
