package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.subtitles.VideoToolJobsTest;
import com.pelvovik.R;
import com.pelvovik.adapter.AnimDataAdapter;
import com.pelvovik.adapter.AnimPaintAdapter;
import com.pelvovik.adapter.CategoryAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.cover.CoverRootFragment;
import com.pelvovik.fragment.mask.MaskFragment;
import com.pelvovik.fragment.particle.ParticleFragment;
import com.pelvovik.fragment.theme.ThemeFragment;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.flower.Flower;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.vecore.VirtualVideoView;
import com.vecore.models.MaskObject;
import com.vecore.models.MediaObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.media.TimelineConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import testsupport.PhoneSize;

/**
 * Panels that list the list service's other kinds, each opened at phone size as a user opens it and its pick applied by
 * taps on the laid-out views: a cover template's text on the cover, a library material in the album's answer, a theme
 * on the clip, a particle drawn at the playhead, a listed mask shape and a text mask's paint, and a flower on a word.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EditorListedPanelsTest {
  private static final String FILES = "stubs/server/data/vesystem.effectlib.com/files/";

  @Rule
  public final EditorContentPanelsTest.ListService listService = new EditorContentPanelsTest.ListService();

  /** The laid-out row at that position of a list, once the list is scrolled to it as a finger scrolls it. */
  private static View row(RecyclerView list, int position) {
    list.scrollToPosition(position);
    ShadowLooper.idleMainLooper();
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  /** The mask panel of the clip tapped on the timeline, on the mask type at that position. */
  private static Fragment clipMask(EditActivity editor, int type) {
    ThumbNailLineGroup line = editor.findViewById(R.id.thumbnail);
    EditorJobsTest.tap(line, line.getTrimLeftLength() + 10);
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    PhoneSize.tap(editor.editMenuFragment.getView().findViewById(R.id.btn_mask));
    Fragment panel = EditorMenuActionsTest.panel(editor);
    assertTrue(panel instanceof MaskFragment);
    PhoneSize.tap(row(panel.getView().findViewById(R.id.mask_type), type).findViewById(R.id.iv_image));
    return panel;
  }

  @Test
  public void aCoverTemplatePickedPutsItsTextOnTheSavedCover() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(VideoToolJobsTest.video()), 0,
        Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
    ThumbNailLineGroup line = editor.findViewById(R.id.thumbnail);
    EditorJobsTest.tap(line, line.getTrimLeftLength() - TimelineConstants.THUMB_WIDTH * 0.7f);
    CoverActivity cover = Robolectric.buildActivity(CoverActivity.class, EditorJobsTest.awaitNext(editor)).setup().visible().get();
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    PhoneSize.tap(cover.findViewById(R.id.tvAddTemplate));

    RecyclerView templates = EditorContentPanelsTest.listed(cover.findViewById(R.id.templatefragment), R.id.rv_data, 2);
    PhoneSize.tap(row(templates, 0).findViewById(R.id.icon));
    CoverRootFragment root = (CoverRootFragment) cover.getSupportFragmentManager().findFragmentById(R.id.fragment);
    EditorContentPanelsTest.await(() -> !root.getParamHandler().getWordInfoExtList().isEmpty());
    // 保存 first closes the template panel, then saves the cover with the template's text.
    PhoneSize.tap(cover.findViewById(R.id.btnExport));
    PhoneSize.tap(cover.findViewById(R.id.btnExport));
    EditorContentPanelsTest.await(cover::isFinishing);

    MediaCoverInfo saved = shadowOf(cover).getResultIntent().getParcelableExtra("extra_cover");
    assertEquals(1, saved.getWordInfoExtList().size());
    assertEquals("Cover title", saved.getWordInfoExtList().get(0).getCaption().getText());
    assertTrue(saved.getWordInfoExtList().get(0).isCoverTemplate());
  }

  @Test
  public void aLibraryMaterialPickedIsInTheAlbumsAnswer() throws Exception {
    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    SdkEntry.openAlbum(caller, 0, 7);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    SelectMediaActivity album = Robolectric.buildActivity(SelectMediaActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    PhoneSize.tap(album.findViewById(R.id.btn_material_library));

    RecyclerView materials = EditorContentPanelsTest.listed(album.findViewById(R.id.fragment_material), R.id.rv_data, 2);
    PhoneSize.tap(row(materials, 1));
    // The material, once downloaded, is the album's picked media.
    RecyclerView picked = album.findViewById(R.id.rvCheckedMedia);
    EditorContentPanelsTest.await(() -> picked.getAdapter() != null && picked.getAdapter().getItemCount() == 1);
    PhoneSize.tap(album.findViewById(R.id.import_btn));
    EditorContentPanelsTest.await(album::isFinishing);

    // The picture is downloaded and handed back as the album's media.
    ArrayList<String> answer = shadowOf(album).getResultIntent().getStringArrayListExtra("album_result");
    assertEquals(1, answer.size());
    assertEquals(-1, Files.mismatch(new File(answer.get(0)).toPath(), new File(FILES + "cloud_video/m2.pic.png").toPath()));
  }

  @Test
  public void aThemePickedPutsItsSceneOnTheClip() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    assertEquals(0, editor.sceneList.get(0).getBackgroundColor());
    PhoneSize.tap(editor.findViewById(R.id.rb_theme));
    Fragment panel = EditorMenuActionsTest.panel(editor);
    assertTrue(panel instanceof ThemeFragment);

    RecyclerView themes = EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 2);
    PhoneSize.tap(row(themes, 1).findViewById(R.id.icon));
    EditorContentPanelsTest.await(() -> editor.sceneList.get(0).getTag() instanceof ExtSceneParam);

    // The theme's scene, black behind its picture, is laid on the clip under the theme's id.
    assertEquals("th2", editor.paramHandler.getThemeData().getCategoryApi().getId());
    assertEquals(0xFF000000, editor.sceneList.get(0).getBackgroundColor());
    assertNotEquals(0, ((ExtSceneParam) editor.sceneList.get(0).getTag()).getThemeId());
  }

  /** A theme's size is the preview's frame and its video's: Night (720x1280) makes them 9:16, then Dusk (1280x720) 16:9. */
  @Test
  public void aThemesSizeIsThePreviewsFrame() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    PhoneSize.tap(editor.findViewById(R.id.rb_theme));
    RecyclerView themes = EditorContentPanelsTest.listed(EditorMenuActionsTest.panel(editor).getView(), R.id.rv_data, 2);
    View frame = editor.findViewById(R.id.pfl_video);
    VirtualVideoView video = editor.getEditor();

    PhoneSize.tap(row(themes, 0).findViewById(R.id.icon));
    EditorContentPanelsTest.await(() -> frame.getHeight() > frame.getWidth());
    assertEquals(9 / 16f, frame.getWidth() / (float) frame.getHeight(), 0.01f);
    assertEquals(9 / 16f, video.getVideoWidth() / (float) video.getVideoHeight(), 0.01f);
    PhoneSize.tap(row(themes, 1).findViewById(R.id.icon));
    EditorContentPanelsTest.await(() -> frame.getWidth() > frame.getHeight());
    assertEquals(16 / 9f, frame.getWidth() / (float) frame.getHeight(), 0.01f);
    assertEquals(16 / 9f, video.getVideoWidth() / (float) video.getVideoHeight(), 0.01f);
  }

  @Test
  public void aParticlePickedIsDrawnFromThePlayhead() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    PhoneSize.tap(editor.findViewById(R.id.rb_effect));
    PhoneSize.tap(editor.editMenuFragment.getView().findViewById(R.id.btn_particle));
    Fragment panel = EditorMenuActionsTest.panel(editor);
    assertTrue(panel instanceof ParticleFragment);

    RecyclerView particles = EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 2);
    PhoneSize.tap(row(particles, 1).findViewById(R.id.icon));
    CategoryAdapter listedParticles = (CategoryAdapter) particles.getAdapter();
    EditorContentPanelsTest.await(() -> new File(listedParticles.getItem(1).getLocalPath()).isFile());
    // A finger held on the preview for a second while the video plays draws the particle.
    View layer = editor.getContainer().getChildAt(editor.getContainer().getChildCount() - 1);
    long now = SystemClock.uptimeMillis();
    layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 30, 0));
    ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    // Held for the second the test let pass, and any the app's other work let the clock pass meanwhile.
    long held = SystemClock.uptimeMillis() - now;
    layer.dispatchTouchEvent(MotionEvent.obtain(now, now + held, MotionEvent.ACTION_UP, 60, 60, 0));
    ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    PhoneSize.tap(panel.getView().findViewById(R.id.btnSure));

    List<ParticleInfo> added = editor.paramHandler.getParticleList();
    assertEquals(1, added.size());
    assertEquals("p2", added.get(0).getCategoryApi().getId());
    assertEquals(0, added.get(0).getStart());
    assertEquals(held, added.get(0).getEnd());
  }

  @Test
  public void aListedShapeBecomesTheClipsMask() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    Fragment panel = clipMask(editor, 7);

    // The first cell picks a picture of one's own; the listed shapes follow.
    RecyclerView shapes = EditorContentPanelsTest.listed(panel.getView(), R.id.rvShape, 3);
    PhoneSize.tap(row(shapes, 2).findViewById(R.id.icon));
    MediaObject clip = editor.sceneList.get(0).getAllMedia().get(0);
    EditorContentPanelsTest.await(() -> clip.getMaskObject().getMediaPath() != null);

    MaskObject mask = clip.getMaskObject();
    assertEquals("shape", mask.getName());
    assertTrue(new File(mask.getMediaPath()).getName().equals("shape.png") && new File(mask.getMediaPath()).isFile());
  }

  @Test
  public void aPaintPickedForTheTextMasksWritingDrawsItsText() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    Fragment panel = clipMask(editor, 5);
    PhoneSize.tap(panel.getView().findViewById(R.id.btnAnim));

    // "Write" is a paint animation: picked, it offers its paint (更换画笔).
    RecyclerView anims = EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 4);
    PhoneSize.tap(row(anims, 3));
    AnimDataAdapter listed = (AnimDataAdapter) anims.getAdapter();
    EditorContentPanelsTest.await(() -> listed.getAnimInfo(3).isPaintMode());
    int[] written = editor.sceneList.get(0).getAllMedia().get(0).getMaskObject().getCaption().getCaptionItem().getAnimation();
    assertEquals(listed.getAnimInfo(3).getAnimId(), written[1]);
    View changePaint = row(anims, 3).findViewById(R.id.tvChangePaint);
    assertEquals(View.VISIBLE, changePaint.getVisibility());
    PhoneSize.tap(changePaint);

    RecyclerView paints = EditorContentPanelsTest.listed(panel.getView(), R.id.rvPaint, 3);
    PhoneSize.tap(row(paints, 2));
    AnimPaintAdapter paintList = (AnimPaintAdapter) paints.getAdapter();
    EditorContentPanelsTest.await(() -> paintList.getPaint(2).isDownload());
    ShadowLooper.idleMainLooper();

    // The text mask's in animation is now drawn with the Brush paint: the paint's own registration.
    int[] painted = editor.sceneList.get(0).getAllMedia().get(0).getMaskObject().getCaption().getCaptionItem().getAnimation();
    assertEquals(1, painted[0]);
    assertTrue(painted[1] > written[1]);
    assertTrue(new File(paintList.getPaint(2).getLocalPath(), "config.json").isFile());
  }

  @Test
  public void aFlowerPickedStylesTheWord() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    PhoneSize.tap(editor.findViewById(R.id.rb_text));
    PhoneSize.tap(editor.editMenuFragment.getView().findViewById(R.id.btn_new_text));
    Fragment panel = EditorMenuActionsTest.panel(editor);
    ((EditText) panel.getView().findViewById(R.id.subtitle_et)).setText("Hello");
    PhoneSize.tap(panel.getView().findViewById(R.id.menu_flower_text));

    // "None" and the 16 bundled flowers, each shown by its picture.
    RecyclerView flowers = EditorContentPanelsTest.listed(panel.getView(), R.id.rv_flower_text, 17);
    PhoneSize.tap(row(flowers, 3).findViewById(R.id.iv_icon));
        PhoneSize.tap(panel.getView().findViewById(R.id.subtitle_save));

    WordInfoExt word = editor.paramHandler.getWordList().get(0);
    Flower flower = word.getFlower();
    assertEquals("3", flower.getId());
    assertTrue(new File(flower.getLocalPath(), "0.png").isFile());
    String picture = flower.getIcon().substring("file:///android_asset/".length());
    assertNotNull(BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(picture)));
  }
}
