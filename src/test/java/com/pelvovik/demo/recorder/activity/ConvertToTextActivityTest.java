package com.pelvovik.demo.recorder.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.demo.recorder.bean.RecordAudioInfo;

import java.io.File;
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
import org.robolectric.shadows.ShadowToast;

/**
 * A recording from the file library goes to the recognizer once the transcription is confirmed; a
 * recognizer that can't run is reported, no text shows, and the button then retries at once.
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
}
