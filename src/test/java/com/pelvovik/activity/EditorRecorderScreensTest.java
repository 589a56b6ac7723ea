/*
 * Tests the recorder screen inside Robolectric, under a runner that starts the application as on a
 * device. Its toolbox opens the album and then the picture-to-text screen with the picked path.
 * That screen shows a recognised text, and its copy button puts whatever the result view holds on
 * the clipboard. The settings, effect and noise buttons each open their panel in the same fragment
 * slot. Pictures are solid-colour PNGs written to the cache, taps are replayed either as clicks or
 * as raw touch events so that sliders see a finger's position, and results between activities are
 * handed over by the tests themselves.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.demo.recorder.activity.ImageToTextActivity;
import com.pelvovik.demo.recorder.activity.RecorderActivityNew;
import com.pelvovik.demo.recorder.fragment.AudioEffectFragment;
import com.pelvovik.demo.recorder.fragment.AudioNSFragment;
import com.pelvovik.demo.recorder.fragment.ToolboxFragment;
import com.pelvovik.demo.recorder.fragment.VolumeFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import testsupport.DeviceStartRunner;
import testsupport.PhoneSize;

/**
 * The recorder's toolbox and its picture-to-text screen, and its volume, effect and noise-reduction
 * panels, from their own buttons. The application
 * starts as on a device, with the manifest's providers (ML Kit's init provider) installed.
 */
@RunWith(DeviceStartRunner.class)
public class EditorRecorderScreensTest {

  /**
   * Writes a 120x80 PNG filled with one colour to the cache directory and returns its path;
   * callers give each colour its own name so pictures do not overwrite one another.
   */
  private static String picture(String name, int color) throws Exception {
    Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file.getPath();
  }

  @Test
  public void theToolboxsPictureToTextOpensWithThePickedPicture() throws Exception {
    RecorderActivityNew recorder = Robolectric.buildActivity(RecorderActivityNew.class).setup().visible().get();
    recorder.findViewById(R.id.llToolbox).performClick();
    ShadowLooper.idleMainLooper();

    Fragment toolbox = recorder.getSupportFragmentManager().findFragmentById(R.id.ll_tape_fragment);
    assertTrue(toolbox instanceof ToolboxFragment);
    assertTrue(toolbox.isVisible());
    toolbox.getView().findViewById(R.id.tv_image_to_tex).performClick();
    // getNextStartedActivity takes the intent off the shadow's queue, so each call sees the next
    // activity started after the previous one.
    Intent album = shadowOf(recorder).getNextStartedActivity();
    assertEquals(SelectMediaActivity.class.getName(), album.getComponent().getClassName());

    // The album hands back the picked picture.
    String path = picture("picked.png", Color.WHITE);
    // The picked path is sent as a one-element list under the album_result key.
    shadowOf(recorder).receiveResult(album, Activity.RESULT_OK,
        new Intent().putStringArrayListExtra("album_result", new ArrayList<>(Collections.singletonList(path))));
    ShadowLooper.idleMainLooper();

    // The recorder starts the picture-to-text screen only after the album's result is handled,
    // passing the path under picture_path.
    Intent next = shadowOf(recorder).getNextStartedActivity();
    assertEquals(ImageToTextActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(path, next.getStringExtra("picture_path"));
  }

  @Test
  public void recognisedTextOfTwoPicturesIsShownAndCopied() throws Exception {
    // A plain activity acts as the launcher, and its shadow catches the intent that
    // ImageToTextActivity.start builds.
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
    for (int color : new int[] {Color.WHITE, Color.YELLOW}) {
      // Each colour's value is part of the file name, so each pass writes and opens its own
      // picture.
      ImageToTextActivity.start(host, picture("page" + color + ".png", color), 301);
      ImageToTextActivity screen =
          Robolectric.buildActivity(ImageToTextActivity.class, shadowOf(host).getNextStartedActivity()).setup().visible().get();
      ShadowLooper.idleMainLooper();

      screen.findViewById(R.id.llShibie).performClick();
      TextView result = screen.findViewById(R.id.tv_text);
      // Recognition answers asynchronously, so the loop sleeps and idles the looper up to 100
      // times, about two seconds, until the result view is shown.
      for (int i = 0; i < 100 && result.getVisibility() != View.VISIBLE; i++) {
        Thread.sleep(20);
        ShadowLooper.idleMainLooper();
      }

      // The recogniser's stand-in finds no writing: its empty answer stands on the result view.
      assertEquals(View.VISIBLE, result.getVisibility());
      assertEquals("", result.getText().toString());
      TextView copy = screen.findViewById(R.id.tv_sure);
      assertEquals(View.VISIBLE, copy.getVisibility());
      assertEquals("复制", copy.getText().toString());
      // The result text is replaced here so that the clipboard check proves the copy takes the
      // view's current text, different for each page.
      result.setText("page " + color);
      copy.performClick();
      assertEquals("page " + color, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
  }

  /** A finger put down on the view at x (from its left) and lifted there. */
  private static void press(View view, float x) {
    long now = SystemClock.uptimeMillis();
    // Down and up are sent at the same point 20 ms apart, straight to the view and at its vertical
    // middle; a bar reads x as the touched position.
    float y = view.getHeight() / 2f;
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void theVolumeEffectAndNoisePanelsOpenFromTheirButtons() throws Exception {
    RecorderActivityNew recorder = Robolectric.buildActivity(RecorderActivityNew.class).setup().visible().get();
    // At phone size the recording buttons and the panels' buttons are shown (by scrolling) and tapped.
    PhoneSize.assertShown(recorder, R.id.iv_right, R.id.recording_track, R.id.btnAudioRecorder, R.id.btnAudioSuspend,
        R.id.btnAudioStop, R.id.btnNs, R.id.btnEffect, R.id.cvAudioSource);

    // 设置: the volume panel; the microphone's bar drawn to three quarters is the recorder's volume.
    PhoneSize.tap(recorder.findViewById(R.id.iv_right));
    ShadowLooper.idleMainLooper();
    Fragment volume = recorder.getSupportFragmentManager().findFragmentById(R.id.fragmentParent);
    assertTrue(volume instanceof VolumeFragment);
    assertTrue(volume.isVisible());
    View mic = volume.getView().findViewById(R.id.sb_mic);
    // A press at three quarters of the bar's width sets the mic level; the test only requires it
    // to be above 50 and shown as the same number in tv_mic.
    press(mic, mic.getWidth() * 0.75f);
    assertTrue(recorder.getDuration2() > 50);
    assertEquals("" + recorder.getDuration2(), ((TextView) volume.getView().findViewById(R.id.tv_mic)).getText().toString());
    volume.getView().findViewById(R.id.tv_sure).performClick();
    ShadowLooper.idleMainLooper();
    // Sure removes the panel, leaving the fragment slot empty.
    assertEquals(null, recorder.getSupportFragmentManager().findFragmentById(R.id.fragmentParent));

    // 音效: the effect panel with its thirteen voices.
    PhoneSize.tap(recorder.findViewById(R.id.btnEffect));
    ShadowLooper.idleMainLooper();
    Fragment effect = recorder.getSupportFragmentManager().findFragmentById(R.id.fragmentParent);
    assertTrue(effect instanceof AudioEffectFragment);
    assertTrue(effect.isVisible());
    RecyclerView voices = effect.getView().findViewById(R.id.rv);
    assertEquals(13, voices.getAdapter().getItemCount());
    // The third voice tapped is the recorder's: the panel opened again shows it chosen.
    voices.scrollToPosition(2);
    ShadowLooper.idleMainLooper();
    voices.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_border).performClick();
    effect.getView().findViewById(R.id.ivSure).performClick();
    ShadowLooper.idleMainLooper();
    // The panel is opened again from its button, so a selected border in the new list shows that
    // the choice was kept outside the old view.
    PhoneSize.tap(recorder.findViewById(R.id.btnEffect));
    ShadowLooper.idleMainLooper();
    voices = recorder.getSupportFragmentManager().findFragmentById(R.id.fragmentParent).getView().findViewById(R.id.rv);
    voices.scrollToPosition(2);
    ShadowLooper.idleMainLooper();
    assertTrue(voices.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_border).isSelected());
    effect.getView().findViewById(R.id.ivSure).performClick();
    ShadowLooper.idleMainLooper();

    // 降噪: the noise-reduction panel; its last step is the recorder's level 3.
    PhoneSize.tap(recorder.findViewById(R.id.btnNs));
    ShadowLooper.idleMainLooper();
    Fragment noise = recorder.getSupportFragmentManager().findFragmentById(R.id.fragmentParent);
    assertTrue(noise instanceof AudioNSFragment);
    assertTrue(noise.isVisible());
    View bar = noise.getView().findViewById(R.id.nsBar);
    // A press at x equal to the full width reaches the bar's right end.
    press(bar, bar.getWidth());
    assertEquals(3, recorder.getVolume());
  }
}
