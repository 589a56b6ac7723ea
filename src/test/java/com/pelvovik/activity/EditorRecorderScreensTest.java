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
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvovik.R;
import com.pelvovik.demo.recorder.activity.ImageToTextActivity;
import com.pelvovik.demo.recorder.activity.RecorderActivityNew;
import com.pelvovik.demo.recorder.fragment.ToolboxFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import testsupport.DeviceStartRunner;

/**
 * The recorder's toolbox and its picture-to-text screen, from their own buttons. The application
 * starts as on a device, with the manifest's providers (ML Kit's init provider) installed.
 */
@RunWith(DeviceStartRunner.class)
public class EditorRecorderScreensTest {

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
    Intent album = shadowOf(recorder).getNextStartedActivity();
    assertEquals(SelectMediaActivity.class.getName(), album.getComponent().getClassName());

    // The album hands back the picked picture.
    String path = picture("picked.png", Color.WHITE);
    shadowOf(recorder).receiveResult(album, Activity.RESULT_OK,
        new Intent().putStringArrayListExtra("album_result", new ArrayList<>(Collections.singletonList(path))));
    ShadowLooper.idleMainLooper();

    Intent next = shadowOf(recorder).getNextStartedActivity();
    assertEquals(ImageToTextActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(path, next.getStringExtra("picture_path"));
  }

  @Test
  public void recognisedTextOfTwoPicturesIsShownAndCopied() throws Exception {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
    for (int color : new int[] {Color.WHITE, Color.YELLOW}) {
      ImageToTextActivity.start(host, picture("page" + color + ".png", color), 301);
      ImageToTextActivity screen =
          Robolectric.buildActivity(ImageToTextActivity.class, shadowOf(host).getNextStartedActivity()).setup().visible().get();
      ShadowLooper.idleMainLooper();

      screen.findViewById(R.id.llShibie).performClick();
      TextView result = screen.findViewById(R.id.tv_text);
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
      result.setText("page " + color);
      copy.performClick();
      assertEquals("page " + color, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
  }
}
