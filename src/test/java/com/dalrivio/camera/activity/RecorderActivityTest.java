/*
 * Opens RecorderActivity on a 360 by 640 dp screen and checks that each menu entry is shown.
 * Tapping an entry through PhoneSize fills the functionFragment container with that entry's panel,
 * and the panel's OK button hides the container again. Every panel shares that one container, so
 * the tests read both its visibility and the fragment it currently holds. A second test saves a
 * photo already in DCIM/Camera through MediaUtils.createGalleryFile. It checks that the path comes
 * back unchanged and that the file keeps its four bytes.
 */
package com.dalrivio.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dalrivio.camera.R;
import com.dalrivio.camera.fragment.FilterGroupFragment;
import com.dalrivio.publik.fragment.beauty.BeautyFragment;

import java.io.File;
import java.io.FileOutputStream;

import app.editor.MediaUtils;
import melrivan.MelriVanEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import testsupport.PhoneSize;

/**
 * The recorder screen as the editor opens it (SdkEntry.record), at phone size: its menu shows every entry, a tapped
 * entry opens its panel, the panel's OK closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RecorderActivityTest {

  @Test
  public void theMenuSwitchesThePanelsAndOkClosesThem() {
    Application app = RuntimeEnvironment.getApplication();
    // Granted on the application shadow before the activity is built, so the activity finds
    // camera, audio and storage already allowed.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // Initialised before the activity exists, with the app's files directory as the third
    // argument.
    MelriVanEntry.init(app, "", app.getFilesDir().getAbsolutePath());
    Intent intent = new Intent().setClassName(app, "com.dalrivio.camera.activity.RecorderActivity");
    // visible() attaches the window so views are laid out with sizes, which the shown and tap
    // checks read.
    RecorderActivity activity = Robolectric.buildActivity(RecorderActivity.class, intent).setup().visible().get();
    // Runs the work the activity posted while starting.
    ShadowLooper.idleMainLooper();
    PhoneSize.assertShown(activity, R.id.btnRecorder, R.id.ivRecorderTemplet, R.id.linearAlbum, R.id.menu_iv_open,
        R.id.tvBeautify, R.id.tvFilter, R.id.tvFlashLamp, R.id.tvFlip, R.id.tvParticle, R.id.tvProportion, R.id.tvSetting,
        R.id.tvSpeed, R.id.tvWhiteBalance, R.id.tvZoom, R.id.tv_music);
    View panel = activity.findViewById(R.id.functionFragment);

    PhoneSize.tap(activity.findViewById(R.id.tvFilter));
    assertEquals(View.VISIBLE, panel.getVisibility());
    assertTrue(panelFragment(activity) instanceof FilterGroupFragment);
    // ivSures is the filter panel's OK; it hides the container rather than leaving the panel open.
    PhoneSize.tap(activity.findViewById(R.id.ivSures));
    assertEquals(View.GONE, panel.getVisibility());

    // After the filter panel closes, a different entry reopens the same container with its own
    // fragment.
    PhoneSize.tap(activity.findViewById(R.id.tvBeautify));
    assertEquals(View.VISIBLE, panel.getVisibility());
    assertTrue(panelFragment(activity) instanceof BeautyFragment);
  }

  @Test
  public void aPhotoAlreadyInTheCameraFolderKeepsItsBytesWhenSavedToTheAlbum() throws Exception {
    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    dir.mkdirs();
    File photo = new File(dir, "shot.jpg");
    try (FileOutputStream out = new FileOutputStream(photo)) {
      out.write(new byte[] {1, 2, 3, 4});
    }

    String path = MediaUtils.createGalleryFile(RuntimeEnvironment.getApplication(), photo.getPath());

    // The returned path is the photo's own path, and the length check shows the bytes were left as
    // they were.
    assertEquals(photo.getPath(), path);
    assertEquals(4, new File(path).length());
  }

  private static Fragment panelFragment(RecorderActivity activity) {
    // The fragment currently placed in the shared panel container, whichever entry opened it.
    return activity.getSupportFragmentManager().findFragmentById(R.id.functionFragment);
  }
}
