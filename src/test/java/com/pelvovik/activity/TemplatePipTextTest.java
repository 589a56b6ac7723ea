/*
 * Drives one end-to-end flow under Robolectric. It saves a template whose only picture-in-picture
 * carries one word, then walks from the local template list through the detail screen and a faked
 * album pick into the template-use screen. From there it opens the pip's text editor from the text
 * tab, confirms it and feeds its result back. Each screen is built from the intent the previous
 * one started, so the steps must run in this order. The final checks read the use screen's edit
 * handler for the pip's new picture and its word.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.fragment.pipText.PipTextFragment;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.template.TemplateInfo;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.edit.data.ParamHandler;
import app.media.PathUtils2;
import testsupport.PhoneSize;

/** A saved template whose picture-in-picture carries text: on the template screen its text row opens the pip text editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TemplatePipTextTest {

    /**
     * Holds the storage root, the saved template and every picture file the flow touches; all of
     * it is removed after the test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** At phone size: the template used with a picked picture, its text tab and the pip's row tapped twice (select, then
     * edit): the pip text screen opens on its text fragment, its close, preview and the selected word's menu laid out; its
     * confirm hands the made picture back, which the template's pip then shows. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aPipsTextRowOpensThePipTextEditor() throws Exception {
        // Points the app's paths at the temporary root before any template is made or written.
        PathUtils2.initPaths(RuntimeEnvironment.getApplication(), folder.newFolder("root"));
        ShortVideoInfoImp draft = new ShortVideoInfoImp();
        draft.setName("card");
        Scene scene = new Scene();
        scene.addMedia(new MediaObject(folder.newFile("a.jpg").getPath()));
        draft.setSceneList(Collections.singletonList(scene));
        String pipPicture = folder.newFile("pip.jpg").getPath();
        // The pip shows pip.jpg, which is also set below as the text's original image; the crop
        // spans the whole unit rectangle, 0 to 1 on both axes.
        CollageInfo pip = new CollageInfo(new MediaObject(pipPicture), null, null);
        WordInfoExt word = new WordInfoExt();
        word.initDefault("hello");
        // A mutable copy, because Collections.singletonList alone would throw on any add or
        // remove.
        pip.setAddTextList(new ArrayList<>(Collections.singletonList(word)));
        pip.setAddTextOriginalImageUrl(pipPicture);
        pip.setAddTextCrop(new RectF(0, 0, 1, 1));
        draft.setCollageInfos(Collections.singletonList(pip));
        TemplateInfo made = new TemplateInfo();
        made.setShortVideo(draft);
        made.getBase().mName = "card";
        made.getBase().mTextNeed = 1;
        // The template must be written before the list screen opens; the test stops here unless
        // writeInfo returns null.
        assertNull(made.writeInfo());

        TemplateLocalActivity local = Robolectric.buildActivity(TemplateLocalActivity.class).setup().visible().get();
        // Waits until the list has at least one row; the first row is then taken as this template,
        // the only one written under the fresh root.
        EditorContentPanelsTest.await(() -> local.findViewById(R.id.rv_template) != null
                && ((RecyclerView) local.findViewById(R.id.rv_template)).getChildCount() > 0);
        PhoneSize.tap(((RecyclerView) local.findViewById(R.id.rv_template)).getChildAt(0));
        // getNextStartedActivity pops the intent the list started, so each screen below is built
        // from exactly what its predecessor asked for.
        TemplateDetailActivity detail = Robolectric.buildActivity(TemplateDetailActivity.class,
                shadowOf(local).getNextStartedActivity()).setup().visible().get();
        PhoneSize.tap(((RecyclerView) detail.findViewById(R.id.rv_detail)).getChildAt(0).findViewById(R.id.btn_next));
        Intent album = EditorJobsTest.awaitNext(detail);
        ArrayList<MediaObject> media = new ArrayList<>(Collections.singletonList(new MediaObject(folder.newFile("p.jpg").getPath())));
        // The album screen is never run; its answer is delivered as RESULT_OK with one picture
        // under extra_media_list.
        shadowOf(detail).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_media_list", media));
        // The media permissions are granted before the use screen is built, so they are in place
        // while its setup runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        TemplateUseActivity screen = Robolectric.buildActivity(TemplateUseActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().visible().get();
        RecyclerView texts = screen.findViewById(R.id.rv_text);
        // The text list is handed to its adapter 200 ms after the template's load.
        EditorContentPanelsTest.await(() -> {
            // Each poll advances the main looper by 50 ms, so the 200 ms delay passes after about
            // four polls; without this the posted hand-over would never run.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return texts.getAdapter().getItemCount() > 0 && screen.findViewById(R.id.tv_text).isShown();
        });
        PhoneSize.tap(screen.findViewById(R.id.tv_text));
        PhoneSize.assertShown(screen, R.id.rv_text);
        PhoneSize.tap(texts.getChildAt(0));
        PhoneSize.tap(texts.getChildAt(0));

        // The second tap must have started the pip text screen directly; this intent is reused
        // below both to build that screen and to route its result back.
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(PipSubtitleActivity.class.getName(), open.getComponent().getClassName());
        PipSubtitleActivity pipText = Robolectric.buildActivity(PipSubtitleActivity.class, open).setup().visible().get();
        EditorContentPanelsTest.await(() -> pipText.findViewById(R.id.menufragment) != null);
        assertTrue(pipText.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof PipTextFragment);
        // The screen selects the pip's first word 200 ms after it opens, and its menu shows the word's buttons.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The 300 ms idled above exceed the 200 ms selection delay, so these views are checked
        // after the selection has run.
        PhoneSize.assertShown(pipText, R.id.btnClose, R.id.pfl_video, R.id.vvp_video, R.id.rb_cancel_2, R.id.btn_new_text_add,
                R.id.btn_text_style, R.id.btn_text_edit, R.id.btn_text_copy, R.id.btn_text_level, R.id.btn_text_color,
                R.id.btn_text_flower, R.id.btn_text_align, R.id.btn_text_delete);

        // Tapping rb_cancel_2 must end the screen with RESULT_OK, as the checks below require;
        // finishing is awaited rather than assumed to be immediate.
        PhoneSize.tap(pipText.findViewById(R.id.rb_cancel_2));
        EditorContentPanelsTest.await(pipText::isFinishing);
        Intent result = shadowOf(pipText).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(pipText).getResultCode());
        // The result goes to the use screen under the intent it started, and idling the looper
        // lets its handling run before the pip is read.
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        // The template's pip now shows the picture the text screen made, with its text.
        CollageInfo edited = ((ParamHandler) ReflectionHelpers.getField(screen, "editHandler")).getCollage(0);
        // editHandler is private, so it is read by reflection; the pip's media path must equal the
        // path the editor returned under extra_pip_text.
        assertEquals(result.getStringExtra("extra_pip_text"), edited.getMediaObject().getMediaPath());
        // The word comes through the round trip unchanged.
        assertEquals("hello", edited.getAddTextList().get(0).getText());
    }
}
