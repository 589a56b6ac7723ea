/*
 * Opens the AE detail screen with two templates and position 1, as the template list would. It
 * checks that the page list shows at phone size and that a page's preview button starts
 * SelectMediaActivity with that template's slot count. The picker's result is then fed back, and
 * the screen must start AEEditActivity with the same template and the picked media. Each step
 * reads the next started intent from the activity's shadow.
 */
package com.dalrivio.lite.demo.ae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.lite.R;
import com.dalrivio.publik.model.particle.MideTorInfo;
import com.pelvovik.activity.SelectMediaActivity;
import com.vecore.models.MediaObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import testsupport.PhoneSize;

import java.util.ArrayList;

/**
 * The AE template list's detail screen, opened as AEPageFragment opens it, at phone size: the page list lays out its
 * pages, a page's "use" goes on to the media picker, and its result to the editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", application = android.app.Application.class)
public class AEDetailActivityTest {

    @Test
    public void usingAReadyTemplatePicksMediaForItsSlotsThenOpensTheEditor() {
        ArrayList<MideTorInfo> list = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            MideTorInfo ae = new MideTorInfo();
            ae.setUrl("http://localhost/ae" + i + ".zip");
            ae.setDataPath("/ae" + i);
            // The first argument is i + 1, so the template at index 1 has 2. The picker's
            // append_max and the editor's picNum both check that 2.
            ae.setMediaNum(i + 1, 0, 0);
            list.add(ae);
        }
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), AEDetailActivity.class.getName())
                .putExtra("param_ae_position", 1).putExtra("param_same_style", false)
                .putParcelableArrayListExtra("param_data", list);
        AEDetailActivity activity = Robolectric.buildActivity(AEDetailActivity.class, intent).setup().visible().get();
        // Lets posted layout work run so the page list has view holders to look up.
        ShadowLooper.idleMainLooper();
        RecyclerView pages = activity.findViewById(R.id.rvAEList);
        PhoneSize.assertShown(activity, R.id.btnLeft, R.id.rvAEList);
        assertEquals("Back", ((TextView) activity.findViewById(R.id.btnLeft)).getText().toString());
        assertEquals("Swipe up for more", ((TextView) activity.findViewById(R.id.ivUpPage)).getText().toString());
        // At least the two given templates are listed as pages.
        assertTrue(pages.getAdapter().getItemCount() >= 2);
        // Tapping page 1's preview button starts the media picker.
        PhoneSize.tap(pages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnPreview));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectMediaActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(2, picker.getIntExtra("append_max", 0));
        assertEquals(2, picker.getIntExtra("album_format_type", 0));

        // The picked media go on to the editor with the template that was used.
        ArrayList<MediaObject> media = new ArrayList<>();
        media.add(new MediaObject("/picked.png"));
        // The picker's result is handed back as if it had come from the intent just started.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_media_list", media));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(AEEditActivity.class.getName(), editor.getComponent().getClassName());
        // The template passed on is the one at position 1, the one with 2 slots.
        assertEquals(2, editor.<MideTorInfo>getParcelableExtra("ae_Info").getPicNum());
        // The editor gets exactly the picked list, one item, even though the template has two
        // slots.
        assertEquals(1, editor.getParcelableArrayListExtra("extra_media_list").size());
    }
}
