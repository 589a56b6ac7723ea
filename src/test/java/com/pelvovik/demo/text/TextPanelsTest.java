/*
 * Calls the text panels' view models directly, with no screen, to check the values they derive.
 * The proportion view model maps a chosen entry to a width-to-height ratio. The inscription view
 * model parses a JSON array and treats a missing file as an empty list. The canvas view model
 * sends the source video path to observers only after the source background has been turned on.
 */
package com.pelvovik.demo.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.pelvovik.demo.text.vm.CanvasFragmentViewModel;
import com.pelvovik.demo.text.vm.InscriptionFragmentViewModel;
import com.pelvovik.demo.text.vm.ProportionFragmentViewModel;

import java.util.ArrayList;
import java.util.Arrays;

import model.InscriptionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The proportion and inscription rules the text animation panels rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextPanelsTest {

  @Test
  public void proportionStartsAt9To16AndFollowsTheChosenEntry() {
    ProportionFragmentViewModel vm = new ProportionFragmentViewModel();
    // The default ratio is 9:16, which is about 0.5625. Entry 1 switches it to 16:9, and entry 9
    // switches it back.
    assertEquals(9f / 16, vm.getAspectRatio(), 1e-6);
    vm.getProportion().setValue(1);
    assertEquals(16f / 9, vm.getAspectRatio(), 1e-6);
    vm.getProportion().setValue(9);
    assertEquals(9f / 16, vm.getAspectRatio(), 1e-6);
  }

  @Test
  public void inscriptionsParseTheirLinesAndAMissingFileGivesNone() throws Exception {
    // The second object has no "paths" key, and it parses to an empty list rather than null.
    ArrayList<InscriptionItem> list = InscriptionFragmentViewModel.parse(
        "[{\"name\":\"n\",\"details\":\"d\",\"paths\":[\"a\",\"b\"]},{\"name\":\"m\"}]");
    assertEquals(2, list.size());
    assertEquals(Arrays.asList("a", "b"), list.get(0).getPaths());
    assertTrue(list.get(1).getPaths().isEmpty());

    InscriptionFragmentViewModel vm = new InscriptionFragmentViewModel();
    // "none" names no existing file, so the result is an empty list, not null.
    vm.loadInscriptions(RuntimeEnvironment.getApplication(), "none");
    assertTrue(vm.getInscriptions().getValue().isEmpty());
  }

  @Test
  public void theSourceVideoBacksTheTextOnlyWhenChosen() {
    CanvasFragmentViewModel vm = new CanvasFragmentViewModel();
    vm.videoPath = "/sdcard/in.mp4";
    vm.loadImages(RuntimeEnvironment.getApplication());
    // Two images are expected once the view model holds a video path.
    assertEquals(2, vm.getImages().getValue().size());
    // A one-element array lets the lambda store the latest value it receives. "unset" shows
    // whether the observer has run at all.
    String[] seen = {"unset"};
    vm.getVideoPathData().observeForever(path -> seen[0] = path);
    // With the source background off, a refresh pushes null for the video path.
    vm.getRefreshEvent().setValue("");
    assertNull(seen[0]);
    vm.setSourceBackground(true);
    vm.getRefreshEvent().setValue("");
    // Once the source background is on, the same refresh pushes the stored path.
    assertEquals("/sdcard/in.mp4", seen[0]);
  }
}
