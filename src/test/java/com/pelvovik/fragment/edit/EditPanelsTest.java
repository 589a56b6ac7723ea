/*
 * Opens each editor panel inside an editor host activity and checks what a tap, drag or confirm
 * does to the host's data. The open helper builds a fresh host holding one picture scene, adds the
 * panel and lays the window out at 720×1280. Later taps and touches depend on that layout, because
 * views need real sizes to receive them. The host field holds the editor of the current test, and
 * the assertions read its scale, loop, locked, calls and paramHandler. The AudioStore provider
 * stands in for MediaStore's audio list, so the music panel finds one local song.
 */
package com.pelvovik.fragment.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ImageBean;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.SoundInfo;
import com.vecore.models.BlendParameters;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

import app.media.CollectManager;


/** The editor's panels, opened in an editor host as the edit menu opens them: a choice sets the editor's data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditPanelsTest {

  /**
   * This is set by open, or directly by a test that builds its own editor. Each test reads it
   * after that setup.
   */
  private EditorHostActivity host;

  /** Opens the panel in an editor holding one picture scene. */
  private <T extends Fragment> T open(T fragment) throws Exception {
    // Each call builds a new host, so a panel never sees the scenes of an earlier test.
    host = Robolectric.buildActivity(EditorHostActivity.class).setup().get();
    Scene scene = new Scene();
    scene.addMedia(new MediaObject(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    host.scenes.add(scene);
    // The panel goes into android.R.id.custom. commitNow adds it synchronously, so its view exists
    // when this returns.
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();
    View root = host.getWindow().getDecorView();
    root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 720, 1280);
    return fragment;
  }

  /** Taps the item's view childId (0: the item itself). */
  private static void tapItem(View panel, int listId, int position, int childId) {
    RecyclerView list = panel.findViewById(listId);
    // The list is scrolled to the position first, so that position gets a bound view holder.
    // Without a holder, the lookup below would return null.
    list.scrollToPosition(position);
    list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
    list.layout(0, 0, 720, list.getMeasuredHeight());
    View item = list.findViewHolderForAdapterPosition(position).itemView;
    (childId == 0 ? item : item.findViewById(childId)).performClick();
  }

  @Test
  public void aCanvasTakenOutOfTheCollectionStaysOutAfterTheListWasLoadedAgain() {
    CollectManager.init(RuntimeEnvironment.getApplication());
    ImageBean canvas = new ImageBean("/sdcard/canvas/one.png", "/sdcard/canvas/one.png");
    canvas.setLocalPath("/sdcard/canvas/one.png");
    CollectManager.addCanvas(canvas);
    CollectManager.loadCanvas();
    // The list is loaded twice before the removal, so the test checks that loading again does not
    // bring the removed canvas back.
    CollectManager.loadCanvas();

    CollectManager.removeCanvas(canvas);

    assertFalse(CollectManager.isCanvas(canvas));
    assertFalse(CollectManager.loadCanvas().contains("/sdcard/canvas/one.png"));
  }

  @Test
  public void aChosenProportionScalesThePreviewAndSureUnlocksTheEditor() throws Exception {
    ProportionFragment panel = open(ProportionFragment.newInstance());
    // Entry 1's icon is tapped. The assertions show that it sets the preview scale to 9/16 and
    // turns on looping.
    tapItem(panel.getView(), R.id.data, 1, R.id.icon);
    assertEquals(9f / 16, host.scale, 1e-6);
    assertTrue(host.loop);
    panel.getView().findViewById(R.id.btnSure).performClick();
    assertFalse(host.locked);
  }

  @Test
  public void anEffectTakenOffItsRoleGoesBelowTheStickersInThePipList() throws Exception {
    RoleFragment panel = RoleFragment.newInstance();
    ExtEffectInfo effect = new ExtEffectInfo(1);
    // Apply range 1 ties the effect to its role. Clicking the role button sets it to 0.
    effect.setApplyRange(1);
    panel.setEffectInfo(effect);
    open(panel);
    CollageInfo pip = new CollageInfo(new MediaObject(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), null, null);
    StickerInfo sticker = new StickerInfo();
    host.getParamHandler().addCollage(pip, false);
    host.getParamHandler().addSticker(sticker, false);
    // The effect is added after the sticker, so it starts at the end of the pip list.
    host.getParamHandler().addEffect(effect, true);
    panel.getView().findViewById(R.id.btn_role).performClick();
    assertEquals(0, effect.getApplyRange());
    // After the click, the effect moves from the end to a place below the sticker: pip, effect,
    // sticker.
    assertEquals(Arrays.asList(pip, effect, sticker), host.getParamHandler().getPipList());
  }

  @Test
  public void aChosenBlendModeIsSetOnTheMedia() throws Exception {
    MediaObject media = new MediaObject(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    MixedModeFragment panel = MixedModeFragment.newInstance();
    panel.bindMediaObject(media);
    open(panel);
    // Row 3 is tapped on the row view itself (child id 0). That row selects the overlay blend
    // mode.
    tapItem(panel.getView(), R.id.rv_data, 3, 0);
    assertTrue(media.getBlendParameters() instanceof BlendParameters.Overlay);
    panel.getView().findViewById(R.id.btnSure).performClick();
    assertFalse(host.locked);
  }

  @Test
  public void aNoiseLevelDraggedOnAPipIsSetOnItsMediaAndSureSelectsThePip() throws Exception {
    CollageInfo pip = new CollageInfo(new MediaObject(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), null, null);
    NoiseFragment panel = NoiseFragment.newInstance();
    panel.bindCollage(pip);
    open(panel);
    View bar = panel.getView().findViewById(R.id.lsb_noise);
    long now = SystemClock.uptimeMillis();
    // The touch is one pixel inside the bar's right end, which gives the highest noise level, 4.
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, 5, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, bar.getWidth() - 1, 5, 0));
    assertEquals(4, pip.getMediaObject().getMusicNsLevel());
    panel.getView().findViewById(R.id.btnSure).performClick();
    assertFalse(host.locked);
    // On sure, the host receives a call that selects the pip by its id.
    assertTrue(host.calls.contains("selectScene " + pip.getId()));
  }

  @Test
  public void aPictureDurationDraggedAndAppliedToAllSetsEveryPictureOfTheScenes() throws Exception {
    MediaObject first = new MediaObject(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    MediaObject second = new MediaObject(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    PictureDurationFragment panel = PictureDurationFragment.newInstance();
    EditorHostActivity editor = Robolectric.buildActivity(EditorHostActivity.class).setup().get();
    for (MediaObject media : new MediaObject[]{first, second}) {
      Scene scene = new Scene();
      scene.addMedia(media);
      editor.scenes.add(scene);
    }
    // Mode 1 is set before the panel is added, so the panel reads it when it opens.
    editor.getParamHandler().setMode(1);
    host = editor;
    editor.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, panel).commitNow();
    View root = editor.getWindow().getDecorView();
    root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 720, 1280);
    SeekBar bar = panel.getView().findViewById(R.id.sb_duration);
    // This x value is 5% of the way along the track, which keeps the chosen duration short.
    float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.05f;
    long now = SystemClock.uptimeMillis();
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    float chosen = first.getDuration();
    // The duration follows progress/max scaled by 120. If progress/max is 0.05, the expected
    // duration is 6, within 0.2.
    assertEquals(120f * bar.getProgress() / bar.getMax(), chosen, 0.2f);
    ((CheckBox) panel.getView().findViewById(R.id.cbApplyAll2)).setChecked(true);
    panel.getView().findViewById(R.id.btnSure).performClick();
    assertEquals(chosen, second.getDuration(), 1e-4);
    assertFalse(editor.locked);
  }

  @Test
  public void theClipMenuOpenedOverTheAudioMenuIsASubMenuOfTheAudioTabUntilPopped() throws Exception {
    EditMenuFragment menu = open(new EditMenuFragment());
    // Level 2 alone shows no sub menu. Level 1 clicked after it shows sub menu type 4.
    menu.onLevelClicked(2);
    assertFalse(menu.isSubMenuShown());
    menu.onLevelClicked(1);
    assertTrue(menu.isSubMenuShown());
    assertEquals(4, menu.getSubMenuType());
    // Popping returns the level value 4, hides the sub menu and sets its type back to 0.
    assertEquals(4, menu.popMenuLevelValue());
    assertFalse(menu.isSubMenuShown());
    assertEquals(0, menu.getSubMenuType());
  }

  /** The device's audio as MediaStore lists it: one row for the file given. */
  public static class AudioStore extends ContentProvider {
    /**
     * This is static because Robolectric creates the provider itself. Each test sets the path
     * before it registers the provider.
     */
    static String path;

    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
      // Every query returns one row, whatever its URI or selection: id 7, the given path, title
      // "song" and a duration of 4000 ms.
      MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
          MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION});
      cursor.addRow(new Object[]{7, path, "song", 4000});
      return cursor;
    }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }

  @Test
  public void aLocalSongUsedFromTheMusicPanelIsAddedAtThePlayhead() throws Exception {
    File song = File.createTempFile("song", ".mp3");
    AudioStore.path = song.getPath();
    // The provider is registered under MediaStore's authority, so the music panel's queries for
    // local audio reach it.
    Robolectric.setupContentProvider(AudioStore.class, MediaStore.AUTHORITY);
    // The shadow media player is told this file lasts 4000 ms, so the player reports that length
    // for it.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
    ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
    // Both permissions are granted so that audio can be read whether the API level checks
    // READ_MEDIA_AUDIO or READ_EXTERNAL_STORAGE.
    app.grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
    MusicFragment panel = open(MusicFragment.newInstanceLocal(null, null, true, false));
    // The first tap selects the row. The second tap, on its "use" view, adds the song.
    tapItem(panel.getView(), R.id.rv_local_music, 0, 0);
    tapItem(panel.getView(), R.id.rv_local_music, 0, R.id.tv_use);
    assertEquals(1, host.getParamHandler().getSoundList().size());
    SoundInfo sound = host.getParamHandler().getSoundList().get(0);
    assertEquals(song.getPath(), sound.getPath());
    // The sound is placed on the host's sound list with its whole 4000 ms length.
    assertEquals(4000, sound.getEnd() - sound.getStart());
    assertFalse(host.locked);
  }

  @Test
  public void aLocalSongUsedFromTheMusicPanelReachesItsListenerWithItsWholeLength() throws Exception {
    File song = File.createTempFile("song", ".mp3");
    AudioStore.path = song.getPath();
    Robolectric.setupContentProvider(AudioStore.class, MediaStore.AUTHORITY);
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
    Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
    // With the last argument set to true, the assertions show the chosen song reaching the
    // listener set below.
    MusicFragment panel = MusicFragment.newInstanceLocal(null, null, true, true);
    SoundInfo[] picked = new SoundInfo[1];
    panel.setMusicListener(new MusicFragment.MusicListener() {
      @Override public void onMusicSelected(SoundInfo soundInfo) { picked[0] = soundInfo; }
      @Override public void onCancel() { }
    });
    open(panel);
    tapItem(panel.getView(), R.id.rv_local_music, 0, 0);
    tapItem(panel.getView(), R.id.rv_local_music, 0, R.id.tv_use);
    assertEquals(song.getPath(), picked[0].getPath());
    // Both the trim range and the placed range cover the file's full 4000 ms.
    assertEquals(4000, picked[0].getTrimEnd() - picked[0].getTrimStart());
    assertEquals(4000, picked[0].getEnd() - picked[0].getStart());
  }
}
