/*
 * Starts each tool screen from the Intent its caller would build, using small files in the cache
 * directory as input. Every screen that throws during setup or during a second of main-looper time
 * is collected, so one failing screen does not hide the others. The LanSoEditor key check is
 * accepted before each test and refused after it, so the screens start past the check and later
 * tests see it refused again.
 */
package com.dalmeren;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import com.dalmeren.subtitles.entity.AV;
import com.lansosdk.videoeditor.LanSoEditor;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The tool screens of the function list start with the Intent their callers build (a small picture,
 * sound or video file as input) and show without a crash.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensStartTest {

  @Before
  public void startBehindTheKeyCheck() {
    LanSoEditor.acceptKeyForTest(true);
  }

  /**
   * JUnit runs this after a failed test too, so the accepted key does not carry over to later
   * tests.
   */
  @After
  public void refuseTheKeyAgain() {
    LanSoEditor.acceptKeyForTest(false);
  }

  /**
   * Writes the bytes to a file of that name in the application's cache directory, replacing any
   * earlier content, and returns the file.
   */
  private static File file(String name, byte[] bytes) throws Exception {
    File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    try (FileOutputStream out = new FileOutputStream(f)) {
      out.write(bytes);
    }
    return f;
  }

  @Test
  public void everyScreenStarts() throws Exception {
    File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      // A real 8x8 PNG, so screens that decode the picture get an actual bitmap.
      Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    String p = png.getPath();
    // The sound and video files hold only zero bytes.
    String w = file("a.wav", new byte[1044]).getPath();
    String v = file("a.mp4", new byte[100]).getPath();
    // Every data source the shadow MediaPlayer opens reports a duration of 2000 ms and no
    // preparation delay, matching the AV's duration below.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    AV av = new AV();
    av.setVideoPath(v);
    av.setDuration(2000);
    // Two copies of the same path give the list screens more than one entry.
    ArrayList<String> pictures = new ArrayList<>(Arrays.asList(p, p));
    ArrayList<String> videos = new ArrayList<>(Arrays.asList(v, v));
    android.content.Context c = RuntimeEnvironment.getApplication();
    List<Intent> intents = Arrays.asList(
        new Intent(c, com.dalmeren.audio.AudioClipActivity.class).putExtra("video_path", v),
        new Intent(c, com.dalmeren.audio.AudioEditActivity.class).putExtra("audio_path", w),
        new Intent(c, com.dalmeren.dub.VideoChangeSoundActivity.class).putExtra("av", av),
        new Intent(c, com.dalmeren.extract.VideoExtractActivity.class),
        new Intent(c, com.dalmeren.gif.MakeGifImageActivity.class).putStringArrayListExtra("images", pictures),
        new Intent(c, com.dalmeren.ips.ImageCutActivity.class),
        new Intent(c, com.dalmeren.koutu.KouTuEditActivity.class).putExtra("path", p).putExtra("kou_tu_for_save", true),
        new Intent(c, com.dalmeren.music.MusicSelectActivity.class).putExtra("editable", true),
        new Intent(c, com.dalmeren.music.SearchSongActivity.class).putExtra("path", v),
        new Intent(c, com.dalmeren.picture.PictureEditActivity.class).putExtra("path", p),
        new Intent(c, com.dalmeren.rongtuk.RongtuKgeActivity.class),
        new Intent(c, com.dalmeren.stitch.VideoMultiTrimActivity.class).putStringArrayListExtra("paths", videos),
        new Intent(c, com.dalmeren.stitch.VideoStitchActivity.class).putStringArrayListExtra("paths", videos),
        new Intent(c, com.dalmeren.watermark.RemoveWatermarkActivity.class).putExtra("path", v),
        new Intent(c, com.dalmeren.effect.AEffectListActivity.class),
        new Intent(c, com.dalmeren.logo.LogoSettingsActivity.class),
        new Intent(c, com.dalmeren.teleprompter.TeleprompterListActivity.class),
        new Intent(c, com.dalmeren.teleprompter.TeleprompterEditActivity.class),
        new Intent(c, com.dalmeren.dissolvekge.DissolveActivity.class).putStringArrayListExtra("paths", videos));
    List<String> failed = new ArrayList<>();
    for (Intent intent : intents) {
      // The name relative to the package, used only to label failures.
      String name = intent.getComponent().getShortClassName();
      try {
        // The class is loaded by name from the Intent's component, so the list above alone decides
        // which screens are started.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(type, intent).setup();
        // A second of main-looper time lets posted work run, so anything it throws also lands in
        // the catch.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
      } catch (Throwable t) {
        failed.add(name + ": " + t);
      }
    }
    // Comparing against an empty list makes a failure print every failed screen's name and
    // throwable together.
    assertEquals(new ArrayList<String>(), failed);
  }
}
