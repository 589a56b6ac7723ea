/*
 * Checks that trackerRefresh turns a sticker's tracked boxes into animation frames on its caption,
 * and that clearAllKeyFrame removes them. The box at time 0 is the base, and each later frame is
 * placed by how the tracked box moved and grew relative to it.
 */
package com.pelvovik.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.RectF;

import com.vecore.models.AnimationObject;
import com.vecore.models.caption.CaptionLiteObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A tracked sticker follows the tracked box: it moves with the box's centre and grows with its width. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackingTargetTest {

  @Test
  public void aTrackedStickerFollowsTheBoxAndStopsWhenCleared() {
    StickerInfo sticker = new StickerInfo();
    CaptionLiteObject caption = new CaptionLiteObject(null, "s.png");
    caption.setShowRectF(new RectF(0.1f, 0.1f, 0.3f, 0.2f));
    sticker.addSubObject(caption);
    sticker.setEnableTracking(true);
    RectF base = new RectF(0.4f, 0.4f, 0.5f, 0.5f);
    // The first tracked box equals the base, so the caption keeps its place at time 0.
    sticker.addFrameRect(0f, base, base, 0, 0);
    // The base has centre (0.45, 0.45) and width 0.1; the tracked box has centre (0.6, 0.4) and
    // width 0.2. The caption, centre (0.2, 0.15) and width 0.2, is expected at centre (0.35, 0.10)
    // and width 0.4. That is, the centre shifts by (+0.15, -0.05) and the width doubles.
    sticker.addFrameRect(1.5f, base, new RectF(0.5f, 0.3f, 0.7f, 0.5f), 0, 0);

    sticker.trackerRefresh(null);
    List<AnimationObject> frames = caption.getAnimationList();
    assertEquals(2, frames.size());
    assertEquals(1.5f, frames.get(1).getAtTime(), 0f);
    RectF moved = frames.get(1).getRectPosition();
    assertEquals(0.35f, moved.centerX(), 1e-4f);
    assertEquals(0.10f, moved.centerY(), 1e-4f);
    assertEquals(0.4f, moved.width(), 1e-4f);

    sticker.clearAllKeyFrame();
    sticker.trackerRefresh(null);
    // With the boxes cleared, the caption's animation list is null rather than empty.
    assertNull(caption.getAnimationList());
  }
}
