/*
 * Robolectric tests that drive the editor, cover, album and drafts screens at a 360x640dp phone
 * size by tapping laid-out views, then check what the app stored: the paramHandler lists, the
 * scene list and the result intents. The panels' lists come from the ListService rule. The tests
 * wait for a list to fill, scroll a row into layout, tap it, and poll until the download or apply
 * shows up in state before the next tap. The main looper is idled or awaited after most taps,
 * because panel changes, answers and layout run as posted work, and a later step would otherwise
 * see stale views. The draft test records each item's start-end times as strings before saving,
 * then rebuilds the editor from the drafts screen's intent and compares those strings and the
 * items' blocks on the data tracks.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.subtitles.VideoToolJobsTest;
import com.dalmeren.common.VideoInfoActivity;
import com.pelvovik.R;
import com.pelvovik.adapter.AnimDataAdapter;
import com.pelvovik.adapter.AnimPaintAdapter;
import com.pelvovik.adapter.CategoryAdapter;
import com.pelvovik.adapter.FontNewAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.draft.DraftActivity;
import com.pelvovik.fragment.cover.CoverRootFragment;
import com.pelvovik.fragment.edit.DoodleNewFragment;
import com.pelvovik.fragment.mask.MaskFragment;
import com.pelvovik.fragment.particle.ParticleFragment;
import com.pelvovik.fragment.theme.ThemeFragment;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.flower.Flower;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.vecore.VirtualVideoView;
import com.vecore.models.MaskObject;
import com.vecore.models.MediaObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import testsupport.PhoneSize;

/**
 * Panels that list the list service's other kinds, each opened at phone size as a user opens it and its pick applied by
 * taps on the laid-out views: a cover template's text on the cover, a library material in the album's answer, a theme
 * on the clip, a particle drawn at the playhead, a listed mask shape and a text mask's paint, a flower on a word, and a
 * draft of such items opened again from the drafts screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EditorListedPanelsTest {
  /**
   * Path to the served file tree, relative to the working directory. Downloaded files are compared
   * byte for byte against files under it with Files.mismatch, where -1 means no byte differs.
   */
  private static final String FILES = "stubs/server/data/vesystem.effectlib.com/files/";

  @Rule
  public final EditorContentPanelsTest.ListService listService = new EditorContentPanelsTest.ListService();

  /**
   * The particle panel's second listed particle picked and downloaded, then a finger held on the preview for a second
   * while the video plays draws it; gives the time it was held: the second the test let pass, and any the app's other
   * work let the clock pass meanwhile.
   */
  private static long holdParticle(EditActivity editor, Fragment panel) throws Exception {
    // The list is fetched through the shared helper with 2 as the expected number of rows.
    // Position 1 below is therefore the second listed particle, which the tests later read back as
    // id "p2".
    RecyclerView particles = EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 2);
    PhoneSize.tap(row(particles, 1).findViewById(R.id.icon));
    CategoryAdapter listedParticles = (CategoryAdapter) particles.getAdapter();
    // The particle counts as downloaded once its local path names a regular file. Touching the
    // preview before then could reach the layer with nothing to draw.
    EditorContentPanelsTest.await(() -> new File(listedParticles.getItem(1).getLocalPath()).isFile());
    // The touch layer is taken as the container's last child, which is the one drawn on top, so it
    // is the view a finger over the preview would reach first.
    View layer = editor.getContainer().getChildAt(editor.getContainer().getChildCount() - 1);
    // The down time is reused for the lift, so down and up read as one gesture starting at now.
    long now = SystemClock.uptimeMillis();
    layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 30, 0));
    // Idling for 1000 ms moves the shadow clock a second while the video plays and the finger
    // stays down.
    ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    // The hold is measured from the clock, not assumed to be 1000. If posted work moved the clock
    // 40 ms further, held is 1040, and callers compare the particle's end with 1040.
    long held = SystemClock.uptimeMillis() - now;
    layer.dispatchTouchEvent(MotionEvent.obtain(now, now + held, MotionEvent.ACTION_UP, 60, 60, 0));
    // Idling after the lift lets the app finish recording the particle before the caller taps
    // Sure.
    ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    return held;
  }

  /** The laid-out row at that position of a list, once the list is scrolled to it as a finger scrolls it. */
  private static View row(RecyclerView list, int position) {
    // scrollToPosition only asks for a layout. Without the idle that follows, an off-screen
    // position would have no bound holder, and findViewHolderForAdapterPosition would return null.
    list.scrollToPosition(position);
    ShadowLooper.idleMainLooper();
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  /** The mask panel of the clip tapped on the timeline, on the mask type at that position. */
  private static Fragment clipMask(EditActivity editor, int type) {
    ThumbNailLineGroup line = editor.findViewById(R.id.thumbnail);
    // A tap 10 px past the trimmed left edge lands inside the first clip's thumbnails. It selects
    // that clip, so the edit menu offers the clip's actions, including btn_mask.
    EditorJobsTest.tap(line, line.getTrimLeftLength() + 10);
    // The 500 ms idle lets the menu switch to the clip's actions before its mask button is looked
    // up.
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    PhoneSize.tap(editor.editMenuFragment.getView().findViewById(R.id.btn_mask));
    Fragment panel = EditorMenuActionsTest.panel(editor);
    // This fails early if the button opened some other panel, so later lookups of mask ids do not
    // fail obscurely.
    assertTrue(panel instanceof MaskFragment);
    // The type is an adapter position in the mask_type list. Callers pass 7 to reach the panel
    // with listed shapes and 5 for the text mask with its animations.
    PhoneSize.tap(row(panel.getView().findViewById(R.id.mask_type), type).findViewById(R.id.iv_image));
    return panel;
  }

  @Test
  public void aCoverTemplatePickedPutsItsTextOnTheSavedCover() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    // A 32x24 blank bitmap is registered as the test video's frame at time 0, so the cover screen
    // has a frame to fetch when it extracts one.
    ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(VideoToolJobsTest.video()), 0,
        Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
    ThumbNailLineGroup line = editor.findViewById(R.id.thumbnail);
    // Tapping 0.7 of a thumb width before the trim start lands in the cell just left of the first
    // clip. That tap opens the cover screen, whose intent awaitNext returns.
    EditorJobsTest.tap(line, line.getTrimLeftLength() - TimelineConstants.THUMB_WIDTH * 0.7f);
    // setup and visible run the cover screen's lifecycle and attach its window, so taps reach its
    // views.
    CoverActivity cover = Robolectric.buildActivity(CoverActivity.class, EditorJobsTest.awaitNext(editor)).setup().visible().get();
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    PhoneSize.tap(cover.findViewById(R.id.tvAddTemplate));

    RecyclerView templates = EditorContentPanelsTest.listed(cover.findViewById(R.id.templatefragment), R.id.rv_data, 2);
    PhoneSize.tap(row(templates, 0).findViewById(R.id.icon));
    CoverRootFragment root = (CoverRootFragment) cover.getSupportFragmentManager().findFragmentById(R.id.fragment);
    // The template has been applied once the root fragment's word list is no longer empty. Polling
    // waits out the template's download.
    EditorContentPanelsTest.await(() -> !root.getParamHandler().getWordInfoExtList().isEmpty());
    // 保存 first closes the template panel, then saves the cover with the template's text.
    PhoneSize.tap(cover.findViewById(R.id.btnExport));
    PhoneSize.tap(cover.findViewById(R.id.btnExport));
    // The result intent is read only after the screen is finishing, so the save has run.
    EditorContentPanelsTest.await(cover::isFinishing);

    // "extra_cover" is the key under which the cover screen hands back its MediaCoverInfo.
    MediaCoverInfo saved = shadowOf(cover).getResultIntent().getParcelableExtra("extra_cover");
    assertEquals(1, saved.getWordInfoExtList().size());
    // "Cover title" and the cover-template flag show that the saved word came from the picked
    // template, not a plain caption.
    assertEquals("Cover title", saved.getWordInfoExtList().get(0).getCaption().getText());
    assertTrue(saved.getWordInfoExtList().get(0).isCoverTemplate());
  }

  @Test
  public void aLibraryMaterialPickedIsInTheAlbumsAnswer() throws Exception {
    // A bare activity acts as the caller. openAlbum starts the album from it, and
    // getNextStartedActivity below takes that intent. The arguments 0 and 7 are passed as they
    // stand.
    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    SdkEntry.openAlbum(caller, 0, 7);
    // The permissions are granted before the album activity is created, so its setup finds them
    // already held.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    SelectMediaActivity album = Robolectric.buildActivity(SelectMediaActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    PhoneSize.tap(album.findViewById(R.id.btn_material_library));

    RecyclerView materials = EditorContentPanelsTest.listed(album.findViewById(R.id.fragment_material), R.id.rv_data, 2);
    // In this list the whole row is the tap target, not an icon inside it.
    PhoneSize.tap(row(materials, 1));
    // The material, once downloaded, is the album's picked media.
    RecyclerView picked = album.findViewById(R.id.rvCheckedMedia);
    // The picked list may have no adapter until something is picked. The null check guards that
    // before counting the single picked item.
    EditorContentPanelsTest.await(() -> picked.getAdapter() != null && picked.getAdapter().getItemCount() == 1);
    PhoneSize.tap(album.findViewById(R.id.import_btn));
    EditorContentPanelsTest.await(album::isFinishing);

    // The picture is downloaded and handed back as the album's media.
    ArrayList<String> answer = shadowOf(album).getResultIntent().getStringArrayListExtra("album_result");
    assertEquals(1, answer.size());
    // Files.mismatch returning -1 means the handed-back file equals the served m2.pic.png byte for
    // byte.
    assertEquals(-1, Files.mismatch(new File(answer.get(0)).toPath(), new File(FILES + "cloud_video/m2.pic.png").toPath()));
  }

  @Test
  public void aThemePickedPutsItsSceneOnTheClip() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    // The first scene starts with background color 0. The later 0xFF000000 therefore comes from
    // the theme.
    assertEquals(0, editor.sceneList.get(0).getBackgroundColor());
    PhoneSize.tap(editor.findViewById(R.id.rb_theme));
    Fragment panel = EditorMenuActionsTest.panel(editor);
    assertTrue(panel instanceof ThemeFragment);

    RecyclerView themes = EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 2);
    PhoneSize.tap(row(themes, 1).findViewById(R.id.icon));
    // The first scene's tag becomes an ExtSceneParam once the theme is applied, so waiting on it
    // covers the theme's download and apply.
    EditorContentPanelsTest.await(() -> editor.sceneList.get(0).getTag() instanceof ExtSceneParam);

    // The theme's scene, black behind its picture, is laid on the clip under the theme's id.
    assertEquals("th2", editor.paramHandler.getThemeData().getCategoryApi().getId());
    assertEquals(0xFF000000, editor.sceneList.get(0).getBackgroundColor());
    // A nonzero theme id on the scene's tag ties the scene to the picked theme.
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
    // The frame is laid out again after the theme loads, so the test waits on the new shape
    // instead of a fixed delay.
    EditorContentPanelsTest.await(() -> frame.getHeight() > frame.getWidth());
    // The 0.01 tolerance absorbs rounding to whole pixels. For example, a 360x640 frame gives
    // 0.5625, exactly 9/16.
    assertEquals(9 / 16f, frame.getWidth() / (float) frame.getHeight(), 0.01f);
    // The video's own size is checked separately from the view's frame, since either could change
    // without the other.
    assertEquals(9 / 16f, video.getVideoWidth() / (float) video.getVideoHeight(), 0.01f);
    PhoneSize.tap(row(themes, 1).findViewById(R.id.icon));
    EditorContentPanelsTest.await(() -> frame.getWidth() > frame.getHeight());
    assertEquals(16 / 9f, frame.getWidth() / (float) frame.getHeight(), 0.01f);
    // The second theme flips both ratios to landscape, so sizes must follow the latest pick, not
    // stay at the first one.
    assertEquals(16 / 9f, video.getVideoWidth() / (float) video.getVideoHeight(), 0.01f);
  }

  @Test
  public void aParticlePickedIsDrawnFromThePlayhead() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    PhoneSize.tap(editor.findViewById(R.id.rb_effect));
    // The particle button sits in the edit menu shown after the effect tab is tapped.
    PhoneSize.tap(editor.editMenuFragment.getView().findViewById(R.id.btn_particle));
    Fragment panel = EditorMenuActionsTest.panel(editor);
    assertTrue(panel instanceof ParticleFragment);

    long held = holdParticle(editor, panel);
    PhoneSize.tap(panel.getView().findViewById(R.id.btnSure));

    List<ParticleInfo> added = editor.paramHandler.getParticleList();
    assertEquals(1, added.size());
    assertEquals("p2", added.get(0).getCategoryApi().getId());
    // The start is 0 because the editor opened with the playhead at the beginning. The hold then
    // sets the end.
    assertEquals(0, added.get(0).getStart());
    // The end equals the measured hold in clock milliseconds. A 1000 ms hold gives the span
    // 0-1000.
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
    // The mask path stays null until the shape is downloaded and applied to the first scene's
    // first media.
    EditorContentPanelsTest.await(() -> clip.getMaskObject().getMediaPath() != null);

    MaskObject mask = clip.getMaskObject();
    assertEquals("shape", mask.getName());
    // The mask's file must be named shape.png and exist on disk, so a name without a downloaded
    // picture fails.
    assertTrue(new File(mask.getMediaPath()).getName().equals("shape.png") && new File(mask.getMediaPath()).isFile());
  }

  @Test
  public void theEditorTurnedWhileTheMaskShapesLoadTakesTheirLateAnswer() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    // The shapes answer through the main queue; holding the queue keeps their answer out until the editor has turned.
    synchronized (Looper.getMainLooper().getQueue()) {
      clipMask(editor, 7);
      // recreate destroys this instance and builds a new one while the answer is still held back.
      editor.recreate();
    }
    // Fifty rounds of 20 ms sleeps with idling give the released answer about a second of real
    // time to be posted and run. Any exception from running it surfaces through the idle call and
    // fails the test.
    for (int i = 0; i < 50; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    // The check is on the old instance that recreate replaced, which must be destroyed, not the
    // new one.
    assertTrue(editor.isDestroyed());
  }

  @Test
  public void aPaintPickedForTheTextMasksWritingDrawsItsText() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    // Type 5 opens the text mask, whose caption carries the animations tested here.
    Fragment panel = clipMask(editor, 5);
    // btnAnim switches the panel to its list of animations.
    PhoneSize.tap(panel.getView().findViewById(R.id.btnAnim));

    // "Write" is a paint animation: picked, it offers its paint (更换画笔).
    RecyclerView anims = EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 4);
    // The list is expected to hold 4 rows, so position 3 is the fourth, the "Write" animation.
    PhoneSize.tap(row(anims, 3));
    AnimDataAdapter listed = (AnimDataAdapter) anims.getAdapter();
    // The animation reports paint mode once it is downloaded, and only then does its row offer the
    // change-paint control.
    EditorContentPanelsTest.await(() -> listed.getAnimInfo(3).isPaintMode());
    // Index 1 of the caption's animation array holds the id of the registered animation. It is
    // kept to compare after the paint is picked.
    int[] written = editor.sceneList.get(0).getAllMedia().get(0).getMaskObject().getCaption().getCaptionItem().getAnimation();
    assertEquals(listed.getAnimInfo(3).getAnimId(), written[1]);
    View changePaint = row(anims, 3).findViewById(R.id.tvChangePaint);
    // The change-paint control is visible only when the row is rebound after the pick, which is
    // why the row is fetched again.
    assertEquals(View.VISIBLE, changePaint.getVisibility());
    PhoneSize.tap(changePaint);

    RecyclerView paints = EditorContentPanelsTest.listed(panel.getView(), R.id.rvPaint, 3);
    // Position 2 of the 3 paints is the third listed paint.
    PhoneSize.tap(row(paints, 2));
    AnimPaintAdapter paintList = (AnimPaintAdapter) paints.getAdapter();
    EditorContentPanelsTest.await(() -> paintList.getPaint(2).isDownload());
    // The extra idle lets the caption be rebuilt with the downloaded paint before its animation is
    // read.
    ShadowLooper.idleMainLooper();

    // The text mask's in animation is now drawn with the Brush paint: the paint's own registration.
    int[] painted = editor.sceneList.get(0).getAllMedia().get(0).getMaskObject().getCaption().getCaptionItem().getAnimation();
    // With the paint applied, index 0 becomes 1 and index 1 moves past the id recorded for the
    // plain Write animation.
    assertEquals(1, painted[0]);
    assertTrue(painted[1] > written[1]);
    // The paint's local folder must hold config.json, which shows the paint was unpacked and not
    // just downloaded.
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
    // With "None" at position 0, position 3 is the bundled flower whose id is "3".
    PhoneSize.tap(row(flowers, 3).findViewById(R.id.iv_icon));
        PhoneSize.tap(panel.getView().findViewById(R.id.subtitle_save));

    // The saved word is the first entry of the editor's word list.
    WordInfoExt word = editor.paramHandler.getWordList().get(0);
    Flower flower = word.getFlower();
    assertEquals("3", flower.getId());
    assertTrue(new File(flower.getLocalPath(), "0.png").isFile());
    // The icon is an android_asset URI. Stripping the prefix leaves the asset path, which is
    // opened through the AssetManager.
    String picture = flower.getIcon().substring("file:///android_asset/".length());
    // A non-null bitmap shows the icon decodes as a real image.
    assertNotNull(BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(picture)));
  }

  /** The editor's menu back at its main tabs, then the tab and its row's button tapped. */
  private static Fragment open(EditActivity editor, int tab, int button) {
    // Up to three back presses close open panels until the tab is shown. The loop stops as soon as
    // it is, so a menu already at its tabs is left alone.
    for (int i = 0; i < 3 && !editor.findViewById(tab).isShown(); i++) {
      editor.onBackPressed();
      ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }
    PhoneSize.tap(editor.findViewById(tab));
    // A button of 0 means the tab alone is tapped. That opens the sticker or filter panel
    // directly, or shows a tab's data track.
    if (button != 0) {
      PhoneSize.tap(editor.editMenuFragment.getView().findViewById(button));
    }
    return EditorMenuActionsTest.panel(editor);
  }

  /** The start and end of each item, in the order given. */
  private static String times(List<? extends IPip> items) {
    // Two items at 0-1000 and 1000-3000 give "0-1000 1000-3000 ", with a trailing space. Comparing
    // two such strings checks count, order and every time in one assert.
    StringBuilder times = new StringBuilder();
    for (IPip item : items) {
      times.append(item.getStart()).append('-').append(item.getEnd()).append(' ');
    }
    return times.toString();
  }

  /**
   * Two words (one in a listed font, one with a flower), a text template, a sticker, an effect, a filter, a particle
   * and a doodle of two strokes with different brushes, each added at its time; the draft saved (a member's export
   * saves it) and opened again from the drafts screen's 更多 → Edit: each is back at its time with its blocks on the
   * data track, the words' captions made again with their text, font and flower, the doodle's strokes with their brushes.
   */
  @Test
  public void aDraftReopenedFromTheDraftsScreenHasItsItems() throws Exception {
    // Signing in before the editor opens makes the later export take the member path that saves
    // the draft.
    EditorJobsTest.signIn("NORMAL");
    String clip = VideoToolJobsTest.video();
    // The same clip is passed twice, which gives the two scenes checked after reopening.
    EditActivity editor = EditorJobsTest.openEditor(clip, clip);
    Fragment panel = open(editor, R.id.rb_text, R.id.btn_new_text);
    ((EditText) panel.getView().findViewById(R.id.subtitle_et)).setText("Hello");
    PhoneSize.tap(panel.getView().findViewById(R.id.menu_font));
    RecyclerView fonts = EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 2);
    PhoneSize.tap(row(fonts, 1));
    FontNewAdapter fontList = (FontNewAdapter) fonts.getAdapter();
    // The font counts as downloaded once its local path is a regular file. The word is saved only
    // after that, so it carries the font.
    EditorContentPanelsTest.await(() -> new File(fontList.getItemAt(1).getLocalPath()).isFile());
    PhoneSize.tap(panel.getView().findViewById(R.id.subtitle_save));
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

    // The playhead is moved before each addition, so the items start at distinct positions, and a
    // swapped or shifted item changes the times strings.
    editor.getEditor().seekTo(1f);
    panel = open(editor, R.id.rb_text, R.id.btn_new_text);
    ((EditText) panel.getView().findViewById(R.id.subtitle_et)).setText("World");
    PhoneSize.tap(panel.getView().findViewById(R.id.menu_flower_text));
    RecyclerView flowers = EditorContentPanelsTest.listed(panel.getView(), R.id.rv_flower_text, 17);
    PhoneSize.tap(row(flowers, 3).findViewById(R.id.iv_icon));
    PhoneSize.tap(panel.getView().findViewById(R.id.subtitle_save));
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

    editor.getEditor().seekTo(2f);
    // The template panel is opened from the text tab's btn_subtitle_template, not from its own
    // tab.
    panel = open(editor, R.id.rb_text, R.id.btn_subtitle_template);
    RecyclerView templates = EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 2);
    PhoneSize.tap(row(templates, 1).findViewById(R.id.iv_cover));
    // The template list fills once the picked template is downloaded and applied, and only then is
    // input_save tapped.
    EditorContentPanelsTest.await(() -> !editor.paramHandler.getWordTemplateList().isEmpty());
    PhoneSize.tap(panel.getView().findViewById(R.id.input_save));
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

    editor.getEditor().seekTo(3f);
    // The sticker tab opens its panel directly, so no button is passed.
    panel = open(editor, R.id.rb_sticker, 0);
    RecyclerView stickers = EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 2);
    PhoneSize.tap(row(stickers, 1).findViewById(R.id.icon));
    EditorContentPanelsTest.await(() -> !editor.paramHandler.getStickerInfos().isEmpty());
    PhoneSize.tap(panel.getView().findViewById(R.id.btnSure));
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

    editor.getEditor().seekTo(0f);
    // The effect comes from another test's helper at the playhead set just above. It is kept to
    // compare its times and filter id after reopening.
    ExtEffectInfo effect = EditorItemBlocksTest.anEffectFromThePanel(editor);

    editor.getEditor().seekTo(4f);
    panel = open(editor, R.id.rb_filter, 0);
    // The second listed filter is picked, the one named "Warm" after reopening.
    PhoneSize.tap(row(EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 2), 1).findViewById(R.id.icon));
    EditorContentPanelsTest.await(() -> !editor.paramHandler.getFilterList().isEmpty());
    PhoneSize.tap(panel.getView().findViewById(R.id.btnSure));
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

    editor.getEditor().seekTo(5f);
    panel = open(editor, R.id.rb_effect, R.id.btn_particle);
    // The particle reuses the hold helper. Its measured time is not needed here, because the
    // particle's times are captured with the others below.
    holdParticle(editor, panel);
    PhoneSize.tap(panel.getView().findViewById(R.id.btnSure));

    // The doodle's strokes drawn on the preview, a brush picked before each.
    editor.getEditor().seekTo(6f);
    panel = open(editor, R.id.rb_doodle, R.id.btn_doodle);
    assertTrue(panel instanceof DoodleNewFragment);
    RecyclerView brushes = EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 2);
    View canvas = editor.findViewById(R.id.pfl_video);
    // The doodle's info is taken once the panel is open, and its config is read to see which brush
    // is current.
    DoodleInfo drawing = editor.paramHandler.getDoodleList().get(0);
    PhoneSize.tap(row(brushes, 0).findViewById(R.id.icon));
    // Each stroke waits for the brush's id to show in the config first, so the first stroke is
    // drawn with d1 and the second with d2.
    EditorContentPanelsTest.await(() -> "d1".equals(drawing.getConfig().getCategoryApi().getId()));
    EditorMusicDoodleTest.stroke(canvas, 30);
    PhoneSize.tap(row(brushes, 1).findViewById(R.id.icon));
    EditorContentPanelsTest.await(() -> "d2".equals(drawing.getConfig().getCategoryApi().getId()));
    // The second stroke uses a different argument than the first, 60 instead of 30, so the two
    // strokes are not the same.
    EditorMusicDoodleTest.stroke(canvas, 60);
    PhoneSize.tap(panel.getView().findViewById(R.id.btnSure));
    // Waiting for loading after Sure settles the lists before their times are recorded.
    VideoToolJobsTest.awaitLoaded();

    List<WordInfoExt> words = editor.paramHandler.getWordList();
    assertEquals(2, words.size());
    // The times are kept as strings, because the reopened editor holds new objects that cannot be
    // compared by identity with these.
    String wordTimes = times(words);
    String templateTimes = times(editor.paramHandler.getWordTemplateList());
    String stickerTimes = times(editor.paramHandler.getStickerInfos());
    String filterTimes = times(editor.paramHandler.getFilterList());
    String particleTimes = times(editor.paramHandler.getParticleList());
    String doodleTimes = times(editor.paramHandler.getDoodleList());
    // The two strokes must belong to one doodle, not make two doodles.
    assertEquals(1, editor.paramHandler.getDoodleList().size());

    // A member's export saves the draft, then opens the video's page.
    for (int i = 0; i < 3 && !editor.findViewById(R.id.btnExport).isShown(); i++) {
      editor.onBackPressed();
      ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }
    PhoneSize.tap(editor.findViewById(R.id.btnExport));
    // The export's next screen is the video's page. Reaching it shows that the export ran, and the
    // draft was saved along with it.
    assertEquals(VideoInfoActivity.class.getName(), EditorJobsTest.awaitNext(editor).getComponent().getClassName());

    Activity drafts = Robolectric.buildActivity(DraftActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), DraftActivity.class).putExtra("draft_id", -1)).setup().visible().get();
    RecyclerView list = drafts.findViewById(R.id.recyclerView);
    EditorContentPanelsTest.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    // 更多 on the newest draft (this one), then Edit in its menu.
    PhoneSize.tap(list.getChildAt(0).findViewById(R.id.tv_more));
    ViewGroup menu = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    // In the dialog's content, the third child of the first group is the menu's Edit entry.
    PhoneSize.tap(((ViewGroup) menu.getChildAt(0)).getChildAt(2));
    EditActivity reopened = Robolectric.buildActivity(EditActivity.class, shadowOf(drafts).getNextStartedActivity()).setup().visible().get();
    // The reopened editor is loaded once its data group view exists and it holds both words.
    EditorContentPanelsTest.await(() -> reopened.dataGroupView != null && reopened.paramHandler.getWordList().size() == 2);
    VideoToolJobsTest.awaitLoaded();

    // Two scenes show that both copies of the clip came back.
    assertEquals(2, reopened.getSceneList().size());
    List<WordInfoExt> back = reopened.paramHandler.getWordList();
    assertEquals(wordTimes, times(back));
    assertEquals("Hello", back.get(0).getText());
    // The reopened word's font file must equal the served font byte for byte, so the draft kept
    // the downloaded font.
    assertEquals(-1, Files.mismatch(new File(back.get(0).getCaptionItem().getFontFile()).toPath(),
        new File(FILES + "font_family_2/DejaVuSansMono-BoldOblique.ttf").toPath()));
    assertEquals("World", back.get(1).getText());
    assertEquals("3", back.get(1).getFlower().getId());
    List<WordTemplateInfo> template = reopened.paramHandler.getWordTemplateList();
    assertEquals(templateTimes, times(template));
    assertEquals("Subtitle", template.get(0).getText());
    List<StickerInfo> sticker = reopened.paramHandler.getStickerInfos();
    assertEquals(stickerTimes, times(sticker));
    assertEquals("s2", sticker.get(0).getResourceId());
    List<ExtEffectInfo> effects = reopened.paramHandler.getEffectList();
    // The effect is wrapped in a one-item list so the same times format can compare it.
    assertEquals(times(Collections.singletonList(effect)), times(effects));
    assertEquals(effect.getFilterId(), effects.get(0).getFilterId());
    List<FilterInfo> filter = reopened.paramHandler.getFilterList();
    assertEquals(filterTimes, times(filter));
    assertEquals("Warm", filter.get(0).getName());
    List<ParticleInfo> particle = reopened.paramHandler.getParticleList();
    assertEquals(particleTimes, times(particle));
    assertEquals("p2", particle.get(0).getCategoryApi().getId());
    List<DoodleInfo> doodle = reopened.paramHandler.getDoodleList();
    assertEquals(doodleTimes, times(doodle));
    assertTrue(new File(doodle.get(0).getIcon()).isFile());
    assertEquals(2, doodle.get(0).getStrokes().size());
    assertEquals("d1", doodle.get(0).getStrokes().get(0).config.getCategoryApi().getId());
    assertEquals("d2", doodle.get(0).getStrokes().get(1).config.getCategoryApi().getId());

    // Their blocks on the tabs' data tracks.
    open(reopened, R.id.rb_text, 0);
    // tapBlock taps the track at the item's start. assertSame checks that the block found there
    // maps to the very object in the reopened lists.
    for (IPip item : new IPip[] {back.get(0), back.get(1), template.get(0), sticker.get(0)}) {
      assertSame(item, EditorItemBlocksTest.tapBlock(reopened, item.getStart(), item));
    }
    // The effect tab's track holds both the effect and the particle.
    open(reopened, R.id.rb_effect, 0);
    assertSame(effects.get(0), EditorItemBlocksTest.tapBlock(reopened, effects.get(0).getStart(), effects.get(0)));
    assertSame(particle.get(0), EditorItemBlocksTest.tapBlock(reopened, particle.get(0).getStart(), particle.get(0)));
    // The filter's block is on the filter tab's own track.
    open(reopened, R.id.rb_filter, 0);
    assertSame(filter.get(0), EditorItemBlocksTest.tapBlock(reopened, filter.get(0).getStart(), filter.get(0)));
  }
}
