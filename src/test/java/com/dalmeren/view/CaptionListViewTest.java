package com.dalmeren.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import com.dalmeren.data.TimeClip;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The caption track's trimming: a touched caption is selected and its sliders set its times. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // DalmerenApplication does not compile yet
public class CaptionListViewTest {

  @Test
  public void slidersOfTheTouchedCaptionMoveItsStartAndEndButNeverCrossThem() {
    TimeClip.frameRate = 100; // 100 px a second, as the progress bar sets it
    TimeClip clip = new TimeClip();
    clip.setStartMs(1000);
    clip.setEndMs(3000);
    List<TimeClip> captions = new ArrayList<>();
    captions.add(clip);
    CaptionListView view = new CaptionListView(RuntimeEnvironment.getApplication());
    view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 1000, 40);
    view.setPaddingLeft(50);
    view.setCaptions(captions);

    assertEquals(-1, view.findTouchTarget(20, 20));
    assertEquals(0, view.findTouchTarget(200, 20)); // frames 100..300 lie at x 150..350

    float sliderWidth = view.getLeftSliderPos().width();
    view.moveLeftSlider((int) (view.getLeftSliderPos().left + 50));
    assertEquals(1500, clip.getStartMs());
    view.moveRightSlider((int) (view.getRightSliderPos().right - 100));
    assertEquals(2000, clip.getEndMs());

    view.moveLeftSlider((int) (50 + 400 - sliderWidth)); // past the end
    assertEquals(199, clip.getStartFrame());
  }
}
