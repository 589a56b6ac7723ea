package album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalrivio.lite.R;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.album.RecorderTemplateFragment;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** The template media picker opened on its record tab: the tabs swap the album and the recorder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaSourceTabsTest {

    @Test
    public void theRecordTabHoldsTheRecorderAndTheAlbumTabDropsIt() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<ReplaceMedia> slots = new ArrayList<>();
        slots.add(new ReplaceMedia(ReplaceType.TypeScene));
        SelectMediaActivity.startTemplateForResult(caller, 0, slots, 5, "/template.mp4", true);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        SelectMediaActivity activity = Robolectric.buildActivity(SelectMediaActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rg_type).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.albumRoot).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.recordRoot) instanceof RecorderTemplateFragment);

        activity.findViewById(R.id.rbAlbum).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.albumRoot).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recordRoot).getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.recordRoot));
    }
}
