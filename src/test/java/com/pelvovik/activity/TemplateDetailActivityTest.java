package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonParser;
import com.pelvovik.R;
import com.pelvovik.fragment.TemplateExtSearchFragment;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.manager.TemplateManagerTest;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.template.TemplateShowInfo;
import com.vecore.models.MediaObject;
import com.vecore.models.VisualFilterConfig;
import com.vecore.recorder.api.RecorderCore;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.media.PathUtils2;
import server.StandIn;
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
        TemplateDetailActivity detail = useSavedTemplate(0);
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

    /** At phone size: a saved template without music that keeps drafts, its use tapped and a picture picked: the
     * template screen shows its draft tab and no music tab, whose default music would have no track to restore. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aTemplateWithoutMusicShowsNoMusicTab() throws Exception {
        TemplateDetailActivity detail = useSavedTemplate(0);
        Intent album = EditorJobsTest.awaitNext(detail);
        ArrayList<MediaObject> media = new ArrayList<>(Collections.singletonList(new MediaObject(folder.newFile("p.jpg").getPath())));
        shadowOf(detail).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_media_list", media));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        TemplateManager.getInstance().getTemplateInfo().getBase().mIsDraft = true;
        TemplateUseActivity screen = Robolectric.buildActivity(TemplateUseActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().visible().get();
        EditorContentPanelsTest.await(() -> screen.findViewById(R.id.tv_edit).isSelected());
        PhoneSize.assertShown(screen, R.id.tv_edit, R.id.tv_draft);
        assertFalse("the music tab is shown", screen.findViewById(R.id.tv_music).isShown());
    }

    /** A saved template (TemplateManagerTest.save) with its media source, opened from the local templates' row, its use tapped. */
    private TemplateDetailActivity useSavedTemplate(int mediaSource) throws Exception {
        PathUtils2.initPaths(RuntimeEnvironment.getApplication(), folder.newFolder("root"));
        TemplateInfo made = TemplateManagerTest.save(folder.newFile("a.jpg").getPath());
        made.getBase().mMediaSource = mediaSource;
        assertNull(made.writeInfo());

        TemplateLocalActivity local = Robolectric.buildActivity(TemplateLocalActivity.class).setup().visible().get();
        // The local list's pager is built when the folder scan's thread answers, after the screen is set up.
        EditorContentPanelsTest.await(() -> local.findViewById(R.id.rv_template) != null
                && ((RecyclerView) local.findViewById(R.id.rv_template)).getChildCount() > 0);
        RecyclerView rows = local.findViewById(R.id.rv_template);
        PhoneSize.tap(rows.getChildAt(0));
        TemplateDetailActivity detail = Robolectric.buildActivity(TemplateDetailActivity.class,
                shadowOf(local).getNextStartedActivity()).setup().visible().get();
        PhoneSize.assertShown(detail, R.id.tvSearch, R.id.etSearch, R.id.btnClose, R.id.rv_detail);
        RecyclerView list = detail.findViewById(R.id.rv_detail);
        PhoneSize.tap(list.getChildAt(0).findViewById(R.id.btn_next));
        return detail;
    }

    /** A template made to be recorded: its use opens the album on the template recorder, whose side menu is reachable
     * and its beauty, tapped where it is laid out, opens the beauty panel. */
    private SelectMediaActivity openRecorderBeauty() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        TemplateDetailActivity detail = useSavedTemplate(1);
        SelectMediaActivity album = Robolectric.buildActivity(SelectMediaActivity.class, EditorJobsTest.awaitNext(detail))
                .setup().visible().get();
        EditorContentPanelsTest.await(() -> album.findViewById(R.id.menu_beauty) != null);
        PhoneSize.assertShown(album, R.id.menu_flash, R.id.menu_delay, R.id.menu_music, R.id.menu_filter, R.id.menu_beauty);
        PhoneSize.tap(album.findViewById(R.id.menu_beauty));
        return album;
    }

    /** At phone size, the recorder's beauty panel: on its face shape tab a part's button, tapped where it is laid out,
     * shows that part's bar alone. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aRecordedTemplatesUseOpensTheRecorderWhoseFacePartsShowTheirOwnBar() throws Exception {
        SelectMediaActivity album = openRecorderBeauty();
        PhoneSize.tap(album.findViewById(R.id.tv_five));
        ViewGroup bars = album.findViewById(R.id.ll_five);
        int[][] parts = {{R.id.btn_beauty_mouth_width, R.id.mouth_width}, {R.id.btn_beauty_chin_width, R.id.bar_chin_w}};
        for (int[] part : parts) {
            PhoneSize.tap(album.findViewById(part[0]));
            for (int i = 0; i < bars.getChildCount(); i++) {
                View bar = bars.getChildAt(i);
                assertEquals(album.getResources().getResourceEntryName(bar.getId()), bar.getId() == part[1], bar.isShown());
            }
            PhoneSize.assertShown(album, part[1]);
        }
    }

    /** At phone size, the recorder's beauty panel opens on its skin tab, Smoothing checked: after Reset (every skin value
     * 0.5, the bar at its middle) smoothing and whitening, each dragged on the bar where it is laid out in moves that come
     * within 100 ms, reach the recorder's skin settings at the value where the drag ends; the Face shape tab hides the
     * skin buttons and the bar. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theRecordersSkinTabSetsSmoothingAndWhiteningByDragging() throws Exception {
        SelectMediaActivity album = openRecorderBeauty();
        assertTrue(((RadioButton) album.findViewById(R.id.btn_beauty)).isChecked());
        PhoneSize.assertShown(album, R.id.btn_beauty, R.id.btn_whitening, R.id.btn_ruddy, R.id.btn_detail, R.id.btn_big_eye,
                R.id.btn_face_lift, R.id.seekbar, R.id.iv_reset, R.id.btnContrast);
        PhoneSize.tap(album.findViewById(R.id.iv_reset));
        // The panel sends a change at most once in 100 ms.
        Thread.sleep(110);
        assertEquals(50, ((SeekBar) album.findViewById(R.id.seekbar)).getProgress());
        EditorMenuLayoutTest.drag(album.findViewById(R.id.seekbar), .5f, .6f, .8f);
        Thread.sleep(110);
        PhoneSize.tap(album.findViewById(R.id.btn_whitening));
        assertFalse(((RadioButton) album.findViewById(R.id.btn_beauty)).isChecked());
        assertEquals(50, ((SeekBar) album.findViewById(R.id.seekbar)).getProgress());
        EditorMenuLayoutTest.drag(album.findViewById(R.id.seekbar), .5f, .1f, .3f);
        ShadowLooper.idleMainLooper();
        List<?> tones = ReflectionHelpers.getStaticField(RecorderCore.class, "toneList");
        VisualFilterConfig.SkinBeauty skin = (VisualFilterConfig.SkinBeauty) tones.get(tones.size() - 1);
        assertEquals(.8f, skin.getBeauty(), .02f);
        assertEquals(.3f, skin.getWhitening(), .02f);
        assertEquals(.5f, skin.getRuddy(), 0f);

        PhoneSize.tap(album.findViewById(R.id.tv_five));
        assertFalse(album.findViewById(R.id.btn_whitening).isShown() || album.findViewById(R.id.seekbar).isShown());
    }

    /** At phone size, the recorder's beauty panel: smoothing dragged to 0.8, then the contrast button pressed where it is
     * laid out and the touch cancelled (a parent takes the gesture): the recorder's skin settings are back at 0.8. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aCancelledContrastTouchGivesTheRecorderItsSkinBack() throws Exception {
        SelectMediaActivity album = openRecorderBeauty();
        EditorMenuLayoutTest.drag(album.findViewById(R.id.seekbar), .5f, .8f);
        Thread.sleep(110);
        View button = album.findViewById(R.id.btnContrast);
        Rect contrast = PhoneSize.onScreen(button);
        View window = button.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, contrast.exactCenterX(), contrast.exactCenterY(), 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_CANCEL, contrast.exactCenterX(), contrast.exactCenterY(), 0));
        ShadowLooper.idleMainLooper();
        List<?> tones = ReflectionHelpers.getStaticField(RecorderCore.class, "toneList");
        assertEquals(.8f, ((VisualFilterConfig.SkinBeauty) tones.get(tones.size() - 1)).getBeauty(), .02f);
    }

    /** The recorder's record button with a 3 s delay starts the countdown; back stops it, and the next back leaves. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void backStopsTheRecordersCountdownAndTheNextBackLeaves() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        TemplateDetailActivity detail = useSavedTemplate(1);
        SelectMediaActivity album = Robolectric.buildActivity(SelectMediaActivity.class, EditorJobsTest.awaitNext(detail))
                .setup().visible().get();
        EditorContentPanelsTest.await(() -> album.findViewById(R.id.menu_delay) != null);
        PhoneSize.tap(album.findViewById(R.id.menu_delay));
        PhoneSize.tap(album.findViewById(R.id.btnRecorder));
        assertTrue(album.findViewById(R.id.waiting_text).isShown());

        album.onBackPressed();
        assertFalse(album.findViewById(R.id.waiting_text).isShown());
        assertFalse(album.isFinishing());
        album.onBackPressed();
        assertTrue(album.isFinishing());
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

    /** At phone size, the local templates: Edit, then the downloads tab, tapped before the folder scan answers, switch the
     * tab and leave edit mode. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void editThenATabBeforeTheScanAnswersLeavesEditMode() throws Exception {
        PathUtils2.initPaths(RuntimeEnvironment.getApplication(), folder.newFolder("root"));
        TemplateLocalActivity local;
        // The scan answers through the main queue; holding the queue keeps its answer out until the taps are done.
        synchronized (Looper.getMainLooper().getQueue()) {
            local = Robolectric.buildActivity(TemplateLocalActivity.class).setup().visible().get();
            PhoneSize.tap(local.findViewById(R.id.btn_edit));
            PhoneSize.tap(local.findViewById(R.id.btn_download));
        }
        assertEquals(local.getString(R.string.edit_menu_edit_level_2), ((TextView) local.findViewById(R.id.btn_edit)).getText().toString());
    }

    /** At phone size, the local templates turned: the screen built again shows both pages, and the page it replaced,
     * whose folder scan answers after it has left, builds none. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theLocalTemplatesTurnedShowBothPagesAgain() throws Exception {
        PathUtils2.initPaths(RuntimeEnvironment.getApplication(), folder.newFolder("root"));
        ActivityController<TemplateLocalActivity> local = Robolectric.buildActivity(TemplateLocalActivity.class).setup().visible();
        RuntimeEnvironment.setQualifiers("+land");
        ViewPager2 pages = local.configurationChange().visible().get().findViewById(R.id.viewpager);
        EditorContentPanelsTest.await(() -> pages.getAdapter() != null);
        assertEquals(2, pages.getAdapter().getItemCount());
    }

    /** The search results opened without a text (by category): the template list is asked for the category's templates. */
    @Test
    public void resultsWithoutATextAskForTheCategory() throws Exception {
        StandIn server = StandIn.start();
        try {
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            TemplateDetailActivity.startWithSearch(caller, new ArrayList<>(Collections.singletonList(new TemplateShowInfo())),
                    0, false, 1, 1, null, "7", "https://vesystem.effectlib.com/api/v1/file/list", false, 200);
            TemplateDetailActivity activity = Robolectric.buildActivity(TemplateDetailActivity.class,
                    shadowOf(caller).getNextStartedActivity()).setup().get();
            Bundle bundle = new Bundle();
            bundle.putString("param_category_id", "7");
            bundle.putString("data_url", "https://vesystem.effectlib.com/api/v1/file/list");
            TemplateExtSearchFragment results = new TemplateExtSearchFragment();
            results.setArguments(bundle);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.searchDataLayout, results).commitNow();

            // The list's answer is kept by the mirror under the fields of the request.
            File kept = new File(server.store("www.data-mirror.example"), "mirror.json");
            EditorContentPanelsTest.await(kept::exists);
            assertTrue(kept.exists());
            String mirror = JsonParser.parseString(new String(Files.readAllBytes(kept.toPath()))).getAsJsonObject().keySet().toString();
            assertTrue(mirror, mirror.contains("type=templateapi&category=7&"));
        } finally {
            server.stop();
        }
    }
}
