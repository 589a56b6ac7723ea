/*
 * Builds a three-second draft whose single scene holds one 20 by 40 bitmap and makes it the
 * current draft. It then drives the template maker: the first export tap must show the info form,
 * and a second tap after the name, description and type are filled starts the export. The test
 * polls the main looper until the activity finishes, then checks for an OK result that is not an
 * edit, and for exactly one template folder holding video.mp4.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.pelvovik.R;
import com.pelvovik.api.TemplateEntry;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.vecore.VECore;
import com.vecore.VirtualVideo;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media.PathUtils2;

/** Making a template of the open draft: the first tap checks the tracks, the second exports its preview. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TemplateMakeActivityTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs after every test, even a failing one, so later tests in the same run see the key
     * refused again.
     */
    @After
    public void refuseTheKeyAgain() {
        VECore.acceptKeyForTest(false);
    }

    @Test
    public void theNamedTemplateGetsItsPreviewAndTheMakerReturns() throws Exception {
        VECore.acceptKeyForTest(true);
        // Paths are rooted in this test's temporary folder, so the template directory listed at
        // the end holds only what this test made.
        PathUtils2.initPaths(RuntimeEnvironment.getApplication(), folder.newFolder("root"));
        ShortVideoInfoImp draft = new ShortVideoInfoImp();
        draft.setName("trip");
        draft.setPreviewSize(1080, 1920);
        draft.setDuration(3f);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888)));
        draft.setSceneList(Collections.singletonList(scene));
        DraftManager.getInstance().insert(draft);
        DraftManager.getInstance().setShortInfo(draft);
        TemplateMakeActivity activity = Robolectric.buildActivity(TemplateMakeActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The activity is set up but never made visible, so the decor view is measured and laid
        // out at 480 by 800 by hand; the looper is then idled to run any posted work.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.btnExport).performClick();
        // The form must already be showing before its fields are filled, or the second tap would
        // not be a fresh export.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sv_info).getVisibility());
        ((EditText) activity.findViewById(R.id.et_name)).setText("trip");
        ((EditText) activity.findViewById(R.id.et_description)).setText("a trip");
        ((EditText) activity.findViewById(R.id.et_type)).setText("travel");
        activity.findViewById(R.id.btnExport).performClick();
        // The looper is polled at most 250 times with 20 ms sleeps, about 5 s in total, and stops
        // early once the activity is finishing.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(TemplateEntry.isEdit(shadowOf(activity).getResultIntent()));
        File[] made = new File(PathUtils2.getTemplateDir()).listFiles();
        assertEquals(1, made.length);
        assertTrue(new File(made[0], "video.mp4").isFile());
    }
}
