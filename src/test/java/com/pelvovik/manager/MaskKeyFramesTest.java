/*
 * Checks two parts of mask handling on a picture-in-picture. First, MaskManager.init on two masks
 * with the same name gives both the same mask id, which getRegistered then reports. Second,
 * EditDataHelper.updateCollageKeyFrame writes a moved mask into the mask's own centre when it has
 * no key frames, and into a key frame at the playhead when it has some.
 */
package com.pelvovik.manager;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.pelvovik.model.CollageInfo;
import com.vecore.models.MaskObject;
import com.vecore.models.MediaObject;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.edit.callback.EditorView;
import app.edit.data.EditDataHelper;

/** The mask panel on a pip: a chosen mask is registered once, and a moved mask is kept as its shape or its key frame. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MaskKeyFramesTest {

  /**
   * Playhead for the proxy, held in an array so the lambda can read it. For position 3000 the test
   * expects a key frame at time 3f.
   */
  private final int[] position = {3000};
  private final EditorView editor = (EditorView) Proxy.newProxyInstance(EditorView.class.getClassLoader(),
      new Class[]{EditorView.class},
      (proxy, method, args) -> method.getName().equals("getCurrentPosition") ? position[0] : null);

  @Test
  public void aMovedMaskIsItsShapeWithoutKeyFramesAndAKeyFrameAtThePlayheadWithThem() throws Exception {
    MaskObject mask = new MaskObject();
    MaskManager.getInstance().init(RuntimeEnvironment.getApplication(), "Circle", mask);
    MaskObject other = new MaskObject();
    MaskManager.getInstance().init(RuntimeEnvironment.getApplication(), "Circle", other);
    assertEquals(mask.getMaskId(), other.getMaskId());
    assertEquals(mask.getMaskId(), MaskManager.getInstance().getRegistered("Circle"));

    MediaObject media = new MediaObject(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    media.setMaskObject(mask);
    CollageInfo pip = new CollageInfo(media, null, null);
    EditDataHelper helper = new EditDataHelper(editor);

    // No key frames yet, so the move changes the mask's shape directly and adds no frame.
    helper.updateCollageKeyFrame(pip, new MaskObject.KeyFrame().setCenter(0.3f, 0.4f).setSize(0.5f, 0.5f), false);
    assertEquals(0.3f, mask.getCenter().x, 1e-6);
    assertEquals(0, mask.getFrameList().size());

    // Frames at 1f and 5f lie on either side of the playhead, so a new frame goes between them at
    // index 1.
    mask.getFrameList().add(new MaskObject.KeyFrame().setAtTime(1f));
    mask.getFrameList().add(new MaskObject.KeyFrame().setAtTime(5f));
    helper.updateCollageKeyFrame(pip, new MaskObject.KeyFrame().setCenter(0.7f, 0.4f), false);
    // A second move at the same playhead is expected to update the frame made by the first move,
    // not add another. That gives 3 frames, with index 1 at 3f and centre x 0.8.
    helper.updateCollageKeyFrame(pip, new MaskObject.KeyFrame().setCenter(0.8f, 0.4f), false);
    assertEquals(3, mask.getFrameList().size());
    assertEquals(3f, mask.getFrameList().get(1).getAtTime(), 1e-6);
    assertEquals(0.8f, mask.getFrameList().get(1).getCenter().x, 1e-6);
    // Once key frames exist, the mask's own centre keeps 0.3 from the first move.
    assertEquals(0.3f, mask.getCenter().x, 1e-6);
  }
}
