package com.dalmeren.handdraw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.dalmeren.ui.R;
import com.valnero.animation.widget.handdraw.SceneDisappearAnimationType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Setting a hand-draw scene's disappear animation: the chosen row and the duration go back to the editor. */
@RunWith(RobolectricTestRunner.class)
public class SetHandDrawSceneAnimationActivityTest {

  @Test
  public void returnsTheTappedAnimationWithTheSceneDisappearDuration() {
    Intent start = new Intent()
        .putExtra("scene_disappear_animation_type", SceneDisappearAnimationType.DISAPPEAR_TYPE_PAGE_TURN)
        .putExtra("scene_duration", 5000L)
        .putExtra("scene_disappear_duration", 800L);
    SetHandDrawSceneAnimationActivity activity =
        Robolectric.buildActivity(SetHandDrawSceneAnimationActivity.class, start).setup().get();
    RecyclerView list = activity.findViewById(R.id.list_view);
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);

    list.getChildAt(0).findViewById(R.id.gif_container).performClick();
    activity.findViewById(R.id.confirm).performClick();

    ShadowActivity shadow = shadowOf(activity);
    assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    Intent result = shadow.getResultIntent();
    assertEquals(SceneDisappearAnimationType.DISAPPEAR_TYPE_NONE,
        result.getSerializableExtra("scene_disappear_animation_type"));
    assertEquals(800L, result.getLongExtra("scene_disappear_duration", 0));
  }
}
