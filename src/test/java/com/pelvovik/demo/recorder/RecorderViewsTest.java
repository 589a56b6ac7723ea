/*
 * Two view tests. The noise slider, laid out at 340×40, gets raw touch events and is expected to
 * snap to one of four steps and report that step to its listener. setNoise is expected to clamp to
 * the top step. The file library adapter is bound to a real RecyclerView, and its rows are clicked
 * before and after manage mode. Outside manage mode a click should open the row; inside it, clicks
 * should select rows, returned as position strings.
 */
package com.pelvovik.demo.recorder;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.pelvovik.demo.recorder.adapter.FileLibraryAdapter;
import com.pelvovik.demo.recorder.bean.RecordAudioInfo;
import com.pelvovik.demo.recorder.ui.NoiseSeekbar;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The noise slider's steps and the file library's manage-mode selection. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecorderViewsTest {

  @Test
  public void noiseSliderSnapsToTheNearestStepAndReportsItOnRelease() {
    Application app = RuntimeEnvironment.getApplication();
    NoiseSeekbar bar = new NoiseSeekbar(app);
    bar.layout(0, 0, 340, 40); // thumb radius 10: steps at 10, 116.7, 223.3, 330
    // A one-element array lets the lambda write the reported step. -1 means nothing has been
    // reported.
    int[] reported = {-1};
    bar.setOnSeekListener(progress -> reported[0] = progress);
    long t = SystemClock.uptimeMillis();
    bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 20, 0));
    // The release point decides the step. x=200 is 23.3 from the step at 223.3 and 83.3 from the
    // one at 116.7, so it snaps to index 2, even though the press began near the last step.
    bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 20, 0));
    assertEquals(2, reported[0]);
    assertEquals(2, bar.getNoise());
    // 7 is past the last index, 3, and is read back as 3.
    bar.setNoise(7);
    assertEquals(3, bar.getNoise());
  }

  @Test
  public void manageModeClicksCheckRowsInsteadOfOpeningThem() {
    FileLibraryAdapter adapter = new FileLibraryAdapter();
    int[] opened = {0};
    adapter.setFileLibraryListener(new FileLibraryAdapter.FileLibraryListener() {
      @Override public void onManageChanged(boolean isOn) { }
      @Override public void onItemClick(boolean isFolder, int pos) { opened[0]++; }
      @Override public void onItemTextMenu(int pos) { }
      @Override public boolean isItemPlaying() { return false; }
      @Override public void onItemMenu(boolean isFolder, int pos) { }
    });
    ArrayList<RecordAudioInfo> files = new ArrayList<>();
    for (int i = 0; i < 3; i++) {
      RecordAudioInfo info = new RecordAudioInfo();
      info.setName("r" + i);
      files.add(info);
    }
    // Three rows named r0, r1 and r2. The library listener counts only onItemClick calls.
    adapter.updateData(files);
    FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
    RecyclerView list = new RecyclerView(parent.getContext());
    list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(parent.getContext()));
    list.setAdapter(adapter);
    // The RecyclerView has no child views until it is measured and laid out, so getChildAt would
    // return null.
    list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 500, 1000);

    // Outside manage mode, one click on row 1 should open it once.
    list.getChildAt(1).performClick();
    assertEquals(1, opened[0]);

    adapter.setManageMode(true);
    // Measured and laid out again so the rows reflect the mode change before they are clicked.
    list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 500, 1000);
    list.getChildAt(2).performClick();
    list.getChildAt(0).performClick();
    assertEquals(1, opened[0]);
    // Selections come back as strings in click order: 2 first, then 0. The open count stays at 1.
    assertEquals(Arrays.asList("2", "0"), adapter.getSelectedPositions());
    adapter.setSelectAll(true);
    // Select all replaces the click order with every position in ascending order.
    assertEquals(Arrays.asList("0", "1", "2"), adapter.getSelectedPositions());
  }
}
