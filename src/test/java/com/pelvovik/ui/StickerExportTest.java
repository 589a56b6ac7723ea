/*
 * Registers a sticker style with a 200 by 100 source size under id 4242 in ShelterMediaManager. It
 * then exports a sticker using that style onto a 1000 by 500 canvas and checks the rectangles the
 * exporter gives it.
 */
package com.pelvovik.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import com.pelvovik.model.FrameInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.edit.ui.StickerExporter;
import app.media.PathUtils2;
import style.ShelterMediaManager;

/** A sticker exported to a canvas of another shape is measured again: its style's size about its centre. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StickerExportTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void aStickerIsPlacedAtItsCentreWithItsStyleSize() throws Exception {
    PathUtils2.initPaths(RuntimeEnvironment.getApplication(), folder.newFolder("root"));
    StyleInfo style = new StyleInfo(false, false);
    // The sticker finds this style through the same id, set with setStyleId below.
    style.pid = 4242;
    style.srcWidth = 200;
    style.srcHeight = 100;
    FrameInfo frame = new FrameInfo();
    frame.pic = folder.newFile("f.png").getPath();
    style.frameArray.put(0, frame);
    ShelterMediaManager.getInstance().put(style);

    StickerInfo sticker = new StickerInfo();
    sticker.setStyleId(4242);
    sticker.setCenterxy(new float[] {0.5f, 0.5f});
    sticker.setStart(0);
    sticker.setEnd(2000);
    // On a 1000 x 500 canvas, the 200 x 100 box centred at (500, 250) spans 400..600 by 200..300,
    // which is the expected rectOriginal. As fractions, 200/1000 and 100/500 are both 0.2, so the
    // show rect is 0.4..0.6 on both axes.
    new StickerExporter(RuntimeEnvironment.getApplication(), sticker, 1000, 500).exportTo(null);

    assertEquals(1, sticker.getList().size());
    RectF show = sticker.getList().get(0).getShowRectF();
    assertEquals(new RectF(0.4f, 0.4f, 0.6f, 0.6f), show);
    assertEquals(new RectF(400, 200, 600, 300), sticker.getRectOriginal());
  }
}
