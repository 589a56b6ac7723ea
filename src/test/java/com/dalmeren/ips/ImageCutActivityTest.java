package com.dalmeren.ips;

import static org.junit.Assert.assertTrue;

import com.dalmeren.ui.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import testsupport.PhoneSize;

/** The cut-out editor at phone size: closing it before anything is loaded or drawn leaves at once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ImageCutActivityTest {

  @Test
  public void closingWithNothingToLoseLeavesWithoutAsking() {
    ImageCutActivity cut = Robolectric.buildActivity(ImageCutActivity.class).setup().visible().get();
    ShadowLooper.idleMainLooper();
    PhoneSize.tap(cut.findViewById(R.id.btn_close));
    ShadowLooper.idleMainLooper();
    assertTrue(cut.isFinishing());
  }
}
