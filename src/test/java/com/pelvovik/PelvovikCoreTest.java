package com.pelvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.loading.CustomLoadingView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The loading and seek views that the editor's lists and panels rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PelvovikCoreTest {

  @Test
  public void retryShowsTheSpinnerOnlyWhenTheListenerReloaded() {
    CustomLoadingView view = new CustomLoadingView(RuntimeEnvironment.getApplication());
    final boolean[] reload = {false};
    view.setListener(new CustomLoadingView.OnCustomLoadingListener() {
      @Override
      public boolean reloadLoading() {
        return reload[0];
      }

      @Override
      public void onCancel() {
      }
    });
    view.loadError("offline");
    TextView retry = findText(view, "点击重试");
    assertEquals(View.VISIBLE, retry.getVisibility());
    retry.performClick();
    assertTrue(findText(view, "offline") != null);

    reload[0] = true;
    retry.performClick();
    assertEquals(View.GONE, retry.getVisibility());
    assertTrue(findText(view, "加载中…") != null);

    view.loadError("no retry", false);
    assertEquals(View.GONE, retry.getVisibility());
  }

  @Test
  public void aSeekBarInMinModeNeverGoesBelowOne() {
    ExtSeekBar2 seekBar = new ExtSeekBar2(RuntimeEnvironment.getApplication());
    seekBar.setMax(100);
    seekBar.setProgress(0);
    seekBar.setMin(true);
    assertEquals(1, seekBar.getProgress());
    seekBar.setProgress(0);
    assertEquals(1, seekBar.getProgress());
    seekBar.setProgress(40);
    assertEquals(40, seekBar.getProgress());
  }

  private static TextView findText(View view, String text) {
    List<View> stack = new ArrayList<>();
    stack.add(view);
    while (!stack.isEmpty()) {
      View v = stack.remove(stack.size() - 1);
      if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
        return (TextView) v;
      }
      if (v instanceof ViewGroup) {
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
          stack.add(((ViewGroup) v).getChildAt(i));
        }
      }
    }
    return null;
  }
}
