package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.fragment.TemplateExtSearchFragment;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.manager.TemplateManagerTest;
import com.pelvovik.model.template.TemplateShowInfo;
import com.vecore.models.MediaObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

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
import testsupport.PhoneSize;

/** The template list: a saved template's use asks the album for its media; the search key opens the results of the typed text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TemplateDetailActivityTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** At phone size: a saved template (TemplateManagerTest.save) opened from the local templates' row, its use tapped, the album's picture handed back. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aSavedTemplatesUseTakesThePickedPictureToTheTemplateScreen() throws Exception {
        PathUtils2.initPaths(RuntimeEnvironment.getApplication(), folder.newFolder("root"));
        TemplateManagerTest.save(folder.newFile("a.jpg").getPath());

        TemplateLocalActivity local = Robolectric.buildActivity(TemplateLocalActivity.class).setup().visible().get();
        RecyclerView rows = local.findViewById(R.id.rv_template);
        EditorContentPanelsTest.await(() -> rows.getChildCount() > 0);
        PhoneSize.tap(rows.getChildAt(0));
        TemplateDetailActivity detail = Robolectric.buildActivity(TemplateDetailActivity.class,
                shadowOf(local).getNextStartedActivity()).setup().visible().get();
        PhoneSize.assertShown(detail, R.id.tvSearch, R.id.etSearch, R.id.btnClose, R.id.rv_detail);
        RecyclerView list = detail.findViewById(R.id.rv_detail);
        PhoneSize.tap(list.getChildAt(0).findViewById(R.id.btn_next));

        Intent album = EditorJobsTest.awaitNext(detail);
        assertEquals(SelectMediaActivity.class.getName(), album.getComponent().getClassName());
        File picked = folder.newFile("picked.jpg");
        ArrayList<MediaObject> media = new ArrayList<>(Collections.singletonList(new MediaObject(picked.getPath())));
        shadowOf(detail).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_media_list", media));
        Intent use = shadowOf(detail).getNextStartedActivity();
        assertEquals(TemplateUseActivity.class.getName(), use.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        TemplateUseActivity screen = Robolectric.buildActivity(TemplateUseActivity.class, use).setup().visible().get();
        ShadowLooper.idleMainLooper();
        PhoneSize.assertShown(screen, R.id.rv_media);
        RecyclerView items = screen.findViewById(R.id.rv_media);
        assertEquals(1, items.getAdapter().getItemCount());
        assertEquals(picked.getPath(), TemplateManager.getInstance().getAllMediaList().get(0).getMediaObject().getMediaPath());
    }

    @Test
    public void theSearchKeyOpensTheResultsOfTheText() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        TemplateDetailActivity.startWithSearch(caller, new ArrayList<>(Collections.singletonList(new TemplateShowInfo())),
                0, false, 1, 1, null, "7", "http://localhost/template", false, 200);
        TemplateDetailActivity activity = Robolectric.buildActivity(TemplateDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();

        activity.findViewById(R.id.tvSearch).performClick();
        EditText search = activity.findViewById(R.id.etSearch);
        search.setText("wedding");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();

        Fragment results = activity.getSupportFragmentManager().findFragmentById(R.id.searchDataLayout);
        assertTrue(results instanceof TemplateExtSearchFragment);
        assertEquals("wedding", results.getArguments().getString("param_search_text"));
    }
}
