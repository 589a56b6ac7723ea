package com.pelvovik.fragment.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.vecore.models.BlendParameters;
import com.vecore.models.MediaObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** The editor's panels, opened in an editor host as the edit menu opens them: a choice sets the editor's data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditPanelsTest {

  private EditorHostActivity host;

  private <T extends Fragment> T open(T fragment) {
    host = Robolectric.buildActivity(EditorHostActivity.class).setup().get();
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();
    View root = host.getWindow().getDecorView();
    root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 720, 1280);
    return fragment;
  }

  /** Taps the item's view childId (0: the item itself). */
  private static void tapItem(View panel, int listId, int position, int childId) {
    RecyclerView list = panel.findViewById(listId);
    list.scrollToPosition(position);
    list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
    list.layout(0, 0, 720, list.getMeasuredHeight());
    View item = list.findViewHolderForAdapterPosition(position).itemView;
    (childId == 0 ? item : item.findViewById(childId)).performClick();
  }

  @Test
  public void aChosenProportionScalesThePreviewAndSureUnlocksTheEditor() {
    ProportionFragment panel = open(ProportionFragment.newInstance());
    tapItem(panel.getView(), R.id.data, 1, R.id.icon);
    assertEquals(9f / 16, host.scale, 1e-6);
    assertTrue(host.loop);
    panel.getView().findViewById(R.id.btnSure).performClick();
    assertFalse(host.locked);
  }

  @Test
  public void aChosenBlendModeIsSetOnTheMedia() throws Exception {
    MediaObject media = new MediaObject(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    MixedModeFragment panel = MixedModeFragment.newInstance();
    panel.bindMediaObject(media);
    open(panel);
    tapItem(panel.getView(), R.id.rv_data, 3, 0);
    assertTrue(media.getBlendParameters() instanceof BlendParameters.Overlay);
    panel.getView().findViewById(R.id.btnSure).performClick();
    assertFalse(host.locked);
  }
}
