package com.dalrivio.lite.demo.ae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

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

import java.util.ArrayList;

/** The AE template list's detail screen, opened as AEPageFragment opens it: "use" goes on to the media picker, and its result to the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AEDetailActivityTest {

    @Test
    public void usingAReadyTemplatePicksMediaForItsSlotsThenOpensTheEditor() {
        ArrayList<MideTorInfo> list = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            MideTorInfo ae = new MideTorInfo();
            ae.setUrl("http://localhost/ae" + i + ".zip");
            ae.setDataPath("/ae" + i);
            ae.setMediaNum(i + 1, 0, 0);
            list.add(ae);
        }
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), AEDetailActivity.class.getName())
                .putExtra("param_ae_position", 1).putExtra("param_same_style", false)
                .putParcelableArrayListExtra("param_data", list);
        AEDetailActivity activity = Robolectric.buildActivity(AEDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView pages = activity.findViewById(R.id.rvAEList);
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 1080, 1920);
        assertTrue(pages.getAdapter().getItemCount() >= 2);
        pages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnPreview).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectMediaActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(2, picker.getIntExtra("append_max", 0));
        assertEquals(2, picker.getIntExtra("album_format_type", 0));

        // The picked media go on to the editor with the template that was used.
        ArrayList<MediaObject> media = new ArrayList<>();
        media.add(new MediaObject("/picked.png"));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_media_list", media));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(AEEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(2, editor.<MideTorInfo>getParcelableExtra("ae_Info").getPicNum());
        assertEquals(1, editor.getParcelableArrayListExtra("extra_media_list").size());
    }
}
