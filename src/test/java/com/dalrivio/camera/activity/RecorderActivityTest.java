package com.dalrivio.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dalrivio.camera.R;
import com.dalrivio.camera.fragment.FilterGroupFragment;
import com.dalrivio.publik.fragment.beauty.BeautyFragment;

import melrivan.MelriVanEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The recorder screen as the editor opens it (SdkEntry.record): its menu switches the panels, a panel's OK closes it. */
@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {

  @Test
  public void theMenuSwitchesThePanelsAndOkClosesThem() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
    MelriVanEntry.init(app, "", app.getFilesDir().getAbsolutePath());
    Intent intent = new Intent().setClassName(app, "com.dalrivio.camera.activity.RecorderActivity");
    RecorderActivity activity = Robolectric.buildActivity(RecorderActivity.class, intent).setup().get();
    ShadowLooper.idleMainLooper();
    View panel = activity.findViewById(R.id.functionFragment);

    activity.findViewById(R.id.tvFilter).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(View.VISIBLE, panel.getVisibility());
    assertTrue(panelFragment(activity) instanceof FilterGroupFragment);

    activity.findViewById(R.id.tvBeautify).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(panelFragment(activity) instanceof BeautyFragment);

    activity.findViewById(R.id.tvFilter).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(panelFragment(activity) instanceof FilterGroupFragment);
    activity.findViewById(R.id.ivSures).performClick();
    assertEquals(View.GONE, panel.getVisibility());
  }

  private static Fragment panelFragment(RecorderActivity activity) {
    return activity.getSupportFragmentManager().findFragmentById(R.id.functionFragment);
  }
}
