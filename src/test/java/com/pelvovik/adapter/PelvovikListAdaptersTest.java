/*
 * Exercises the position rules of four adapters without any views. It covers the history adapter's
 * order of done and redo steps, the colour adapters' offset and checked cell, and the speed-curve
 * adapter's selection by id.
 */
package com.pelvovik.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import com.pelvovik.model.CurveInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The list rules that the undo history, the colour pickers and the speed curves rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PelvovikListAdaptersTest {

  @Test
  public void historyRowsAreDoneStepsOldestFirstThenRedoStepsInRedoOrder() {
    StepAdapter adapter = new StepAdapter(RuntimeEnvironment.getApplication());
    // UndoPanel keeps the next step to redo last in its redo labels.
    adapter.setSteps(Arrays.asList("cut", "speed", "text"), Arrays.asList("filter", "crop"));
    // Rows are read back by position: the done steps as given, then the redo list reversed, so
    // "crop", last in the redo labels, comes right after "text".
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < adapter.getItemCount(); i++) {
      rows.add(adapter.getStep(i));
    }
    assertEquals(Arrays.asList("cut", "speed", "text", "crop", "filter"), rows);
    // The last done step is current; a jump to row 3 keeps four steps done (redoes "crop").
    assertEquals(2, adapter.getCurrentPosition2());
    // Rows before the done count (3) are done, and rows from it on are redo steps, so row 2 is
    // done and row 3 is not.
    assertFalse(adapter.isRedoStep(2));
    assertTrue(adapter.isRedoStep(3));
  }

  @Test
  public void historyWithNothingDoneHasNoCurrentRow() {
    StepAdapter adapter = new StepAdapter(RuntimeEnvironment.getApplication());
    adapter.setSteps(Collections.emptyList(), Collections.singletonList("cut"));
    // With no done steps the current position is 0 - 1 = -1, and even row 0 is a redo step.
    assertEquals(-1, adapter.getCurrentPosition2());
    assertTrue(adapter.isRedoStep(0));
  }

  @Test
  public void maskColoursStartWithTheNoColourCellAndSelectByColour() {
    ColorGlobalAdapter adapter = new ColorGlobalAdapter(false, true);
    assertEquals(ColorAdapter.COLORS.length + 1, adapter.getItemCount());
    // Cell 0 is the no-colour cell, holding 0, so each palette colour sits one position after its
    // index.
    assertEquals(0, adapter.getColorAt(0));
    assertEquals(ColorAdapter.COLORS[0], adapter.getColorAt(1));
    adapter.selectColor(ColorAdapter.COLORS[2]);
    // COLORS[2] is found at cell 2 + 1 = 3.
    assertEquals(3, adapter.getCurrentPosition2());
    adapter.selectColor(0x12345678);
    // A colour that is not in the palette clears the selection to -1.
    assertEquals(-1, adapter.getCurrentPosition2());
  }

  @Test
  public void doodleColoursStartCheckedOnTheFirstColour() {
    ColorAdapter adapter = new ColorAdapter();
    // The checked index is read from the adapter itself, so only its colour, white, is fixed here.
    assertEquals(Color.WHITE, adapter.getColor(adapter.getCheckedIndex()));
  }

  @Test
  public void speedCurveSelectionFollowsTheCurveIdAndClearsForAnUnknownId() {
    SpeedCurveAdapter adapter = new SpeedCurveAdapter(null, RuntimeEnvironment.getApplication());
    adapter.setCurves(Arrays.asList(new CurveInfo(0, "none", 0, new ArrayList<>()),
        new CurveInfo(7, "custom", 0, new ArrayList<>())), 0);
    // Selection goes by the curve's id, not its position: id 7 is the second curve.
    adapter.selectById(7);
    assertEquals(1, adapter.getCurrentPosition2());
    adapter.selectById(3);
    // Id 3 matches no curve, so the selection clears to -1.
    assertEquals(-1, adapter.getCurrentPosition2());
  }
}
