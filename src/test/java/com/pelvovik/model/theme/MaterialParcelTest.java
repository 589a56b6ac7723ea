/*
 * Writes a Material holding one collage and one caption to a Parcel and rebuilds it through
 * CREATOR. The copy must marshal to exactly the same bytes, so every field written is read back in
 * the same order. It also checks the collage's times after its line is set and offset.
 */
package com.pelvovik.model.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.WordInfoExt;
import com.vecore.models.MediaObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A theme's material goes between screens in a Parcel: its collages and captions come back whole. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MaterialParcelTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Marshals a fresh Parcel of the material into bytes for comparison, then recycles the Parcel.
   */
  private static byte[] bytes(Material material) {
    Parcel parcel = Parcel.obtain();
    material.writeToParcel(parcel, 0);
    byte[] data = parcel.marshall();
    parcel.recycle();
    return data;
  }

  @Test
  public void aParcelledMaterialKeepsItsCollagesAndCaptions() throws Exception {
    Material material = new Material(5f, 7);
    CollageInfo collage = new CollageInfo(new MediaObject(folder.newFile("p.jpg").getPath()), null, null);
    collage.fixMediaLine(1f, 3f);
    collage.offset(2f);
    material.addHeadCollage(collage);
    material.addWordInfo(new WordInfoExt());

    byte[] first = bytes(material);
    Parcel parcel = Parcel.obtain();
    parcel.unmarshall(first, 0, first.length);
    // unmarshall leaves the position at the end, so it is reset before createFromParcel reads.
    parcel.setDataPosition(0);
    Material copy = Material.CREATOR.createFromParcel(parcel);

    assertArrayEquals(first, bytes(copy));
    // The line set to 1 to 3 and then offset by 2 ends at 3 to 5, and the getters return 1000
    // times those values: 3000 and 5000.
    assertEquals(3000, collage.getStart());
    assertEquals(5000, collage.getEnd());
  }
}
