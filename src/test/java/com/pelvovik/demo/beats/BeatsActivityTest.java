/*
 * Robolectric tests drive BeatsActivity at a 360x640 dp screen size. The helper openOn accepts the
 * VECore key, grants the media permissions and gives a temporary song file a 3000 ms duration. It
 * then builds a SoundInfo holding the beat times, starts the screen from a plain caller activity,
 * and answers the album request the screen makes with the given picture paths. Each test then taps
 * through PhoneSize and reads the screen's private sceneList and soundInfo fields by reflection.
 * Tests that open lists in panels run between EditorContentPanelsTest.startListService and
 * stopListService.
 */
package com.pelvovik.demo.beats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.activity.EditorContentPanelsTest;
import com.pelvovik.activity.InterceptAndCropActivity;
import com.pelvovik.api.SdkEntryToolsTest;
import com.pelvovik.demo.splice.SpliceActivityTest;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.vecore.VECore;
import com.vecore.VirtualVideoView;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;
import server.StandIn;

import testsupport.PhoneSize;

/** The beats video: a song's beats cut the picked pictures into scenes, which play and export. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BeatsActivityTest {

  /**
   * A new temporary directory for each test holds the song and the pictures, and it is deleted
   * after the test.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Undoes the acceptKeyForTest(true) made in openOn, so each test starts with the key refused
   * unless it accepts the key itself.
   */
  @After
  public void refuseTheKeyAgain() {
    VECore.acceptKeyForTest(false);
  }

  /** The beats screen as its caller starts it on a 3 s song cut at the beats, the album answered with the pictures. */
  private BeatsActivity openOn(ArrayList<Float> beats, String... pictures) throws Exception {
    // This is switched on before the screen is built, because the screen is created and set up
    // inside this helper.
    VECore.acceptKeyForTest(true);
    // Both the older storage permissions and the newer media permissions are granted, so any of
    // them that the screen checks at Robolectric's SDK level is already held.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
        Manifest.permission.READ_MEDIA_AUDIO);
    File song = folder.newFile("song.wav");
    // The duration is registered for this exact path, so the retriever reports the empty file as
    // 3000 ms long, which matches the 0 to 3000 trim set below.
    ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
    SoundInfo info = new SoundInfo();
    info.setName("song");
    info.setPath(song.getPath());
    info.setTrimTime(0, 3000);
    // The beat times in seconds become the cut points. For example {1f, 2f} splits the 3 s song
    // into three pieces (0–1, 1–2 and 2–3 s), and {1.5f} splits it into two.
    info.setTimeList(beats, null, 0);
    // A bare activity serves as the caller only so that the intent BeatsActivity.start sends for a
    // result can be read back from its shadow.
    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    BeatsActivity.start(caller, info, 1);
    // The screen is built from the exact intent that start produced, so it receives the same
    // extras a real caller would send.
    BeatsActivity beatsScreen = Robolectric.buildActivity(BeatsActivity.class,
        shadowOf(caller).getNextStartedActivityForResult().intent).setup().visible().get();
    // Runs the work posted during setup, which includes the screen's own request to the album.
    ShadowLooper.idleMainLooper();
    // The album request the screen started. Its intent is what receiveResult must be given to
    // match that request.
    Intent album = shadowOf(beatsScreen).getNextStartedActivityForResult().intent;
    // Pictures are returned under "album_result" in the order passed, so the first picture path
    // ends up in the first scene.
    shadowOf(beatsScreen).receiveResult(album, Activity.RESULT_OK,
        new Intent().putStringArrayListExtra("album_result", new ArrayList<>(Arrays.asList(pictures))));
    // Runs the work posted while the result is handled, so the scenes exist when the caller gets
    // the screen.
    ShadowLooper.idleMainLooper();
    return beatsScreen;
  }

  /** Export tapped: the file the screen hands back. */
  private static String exported(BeatsActivity beats) throws Exception {
    // SdkEntryToolsTest.handedBack taps btnExport and returns the "path" extra from the result the
    // screen sets.
    return SdkEntryToolsTest.handedBack(beats, R.id.btnExport, "path");
  }

  /**
   * Only this test runs under the plain Application class. The others use the configured
   * application.
   */
  @Test
  @Config(application = android.app.Application.class)
  public void aSongsTwoBeatsCutThePicturesIntoAVideoThatPlaysAndExports() throws Exception {
    // The album asks for the three pieces the two beats cut the song into, and hands back three pictures.
    String first = SpliceActivityTest.picture(folder, "a.png");
    // Two beats give three pieces, so three pictures are supplied, one for each piece.
    BeatsActivity beats = openOn(new ArrayList<>(Arrays.asList(1f, 2f)), first,
        SpliceActivityTest.picture(folder, "b.png"), SpliceActivityTest.picture(folder, "c.png"));
    PhoneSize.assertShown(beats, R.id.btn_size, R.id.btnExport, R.id.btn_player, R.id.rvMedia);

    // A tap on the player button must leave the video view playing.
    PhoneSize.tap(beats.findViewById(R.id.btn_player));
    assertTrue(((VirtualVideoView) beats.findViewById(R.id.vvp_video)).isPlaying());

    String video = exported(beats);
    // The exported file is compared byte for byte with the first picture.
    assertArrayEquals(Files.readAllBytes(new File(first).toPath()), Files.readAllBytes(new File(video).toPath()));
  }

  @Test
  public void theBackgroundsColourTheMusicTheScenesAnimAndCropReachTheExport() throws Exception {
    // Started before the screen opens, because the animation list in this test is filled from this
    // service. The finally block stops it even when an assertion fails.
    StandIn server = EditorContentPanelsTest.startListService();
    try {
      // The single beat at 1.5 s gives two scenes of 1.5 s each, which the size check below relies
      // on.
      BeatsActivity beats = openOn(new ArrayList<>(Arrays.asList(1.5f)),
          SpliceActivityTest.picture(folder, "a.png"), SpliceActivityTest.picture(folder, "b.png"));
      // This is the screen's own list, not a copy, so later reads see every edit made through the
      // UI.
      ArrayList<Scene> scenes = ReflectionHelpers.getField(beats, "sceneList");
      assertEquals(2, scenes.size());
      PhoneSize.assertShown(beats, R.id.btnClose, R.id.btnExport, R.id.btn_player, R.id.positionBar, R.id.rbScene,
          R.id.rbBackground, R.id.rbMusic, R.id.rvMedia);

      // Background: the colour row, and a tap on its sixth swatch (36 dp each) colours the first scene.
      PhoneSize.tap(beats.findViewById(R.id.rbBackground));
      PhoneSize.tap(panel(beats).findViewById(R.id.btnCanvasColor));
      // The tap lands at 0.55 of the row's width. On a 360 dp row that is 198 dp, the middle of
      // the sixth 36 dp swatch, which spans 180 to 216 dp.
      PhoneSize.tap(panel(beats).findViewById(R.id.color), 5.5f * 36 / 360);
      assertEquals(0xFFFF3B30, scenes.get(0).getBackgroundColor());
      PhoneSize.tap(panel(beats).findViewById(R.id.btnSure));
      // Switching back to the Scene tab brings the media list back before the next panel opens.
      PhoneSize.tap(beats.findViewById(R.id.rbScene));

      // Music: the panel names the song and the part of it that plays, the 3 s the two scenes last.
      PhoneSize.tap(beats.findViewById(R.id.rbMusic));
      assertEquals("song", ((TextView) panel(beats).findViewById(R.id.tv_music_name)).getText().toString());
      // Two 1.5 s scenes add up to 3 s, so the range reads 00:00 to 00:03.
      assertEquals("00:00 - 00:03", ((TextView) panel(beats).findViewById(R.id.tv_music_range)).getText().toString());
      PhoneSize.tap(panel(beats).findViewById(R.id.btnSure));
      PhoneSize.tap(beats.findViewById(R.id.rbScene));

      // A second tap on the selected scene opens its menu; Anim lists the animations and one tapped is set on it.
      RecyclerView list = beats.findViewById(R.id.rvMedia);
      // The first scene is already selected when the screen opens, so this single tap counts as
      // the second tap and opens the popup.
      PhoneSize.tap(list.getChildAt(0).findViewById(R.id.cover));
      PhoneSize.tap(popup().findViewById(R.id.btn_anim));
      // The animation list is read from the panel's rv_data, and its second entry is tapped next.
      RecyclerView anims = EditorContentPanelsTest.listed(panel(beats), R.id.rv_data, 2);
      PhoneSize.tap(anims.getChildAt(1));
      MediaObject firstMedia = scenes.get(0).getAllMedia().get(0);
      // The animation is set asynchronously, so the test polls the media's VideoOb tag until an in
      // animation appears.
      EditorContentPanelsTest.await(() -> ((VideoOb) firstMedia.getTag()).getInAnimInfo() != null);
      assertEquals("Fade in", ((VideoOb) firstMedia.getTag()).getInAnimInfo().getName());
      PhoneSize.tap(panel(beats).findViewById(R.id.btnSure));

      // Crop opens the crop screen; turned a quarter there, the scene's picture comes back turned.
      PhoneSize.tap(list.getChildAt(0).findViewById(R.id.cover));
      PhoneSize.tap(popup().findViewById(R.id.btn_crop));
      // Crop is started for a result, so its intent is taken from the beats screen's shadow and is
      // used again to deliver the answer.
      Intent crop = shadowOf(beats).getNextStartedActivityForResult().intent;
      InterceptAndCropActivity cropScreen = Robolectric.buildActivity(InterceptAndCropActivity.class, crop)
          .setup().visible().get();
      ShadowLooper.idleMainLooper();
      // One press of rotate turns the picture a quarter turn, which the check below expects as 90
      // degrees.
      PhoneSize.tap(cropScreen.findViewById(R.id.ivRotate));
      PhoneSize.tap(cropScreen.findViewById(R.id.ivSure));
      // The crop screen's own result code and intent are passed back by hand, because Robolectric
      // does not return results between activities on its own.
      shadowOf(beats).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
      ShadowLooper.idleMainLooper();
      assertEquals(90, scenes.get(0).getAllMedia().get(0).getShowAngle());

      String video = exported(beats);
      // Only a non-empty file is required here, not particular bytes.
      assertTrue(new File(video).length() > 0);
      // The export is given the scenes as edited and the song over their 3 s.
      assertEquals(0xFFFF3B30, scenes.get(0).getBackgroundColor());
      // The trim end is still 3000 ms after every edit, which covers both 1.5 s scenes.
      SoundInfo music = ReflectionHelpers.getField(beats, "soundInfo");
      assertEquals(3000, music.getTrimEnd());
    } finally {
      EditorContentPanelsTest.stopListService(server);
    }
  }

  @Test
  public void aTapOnTheTimeBarAfterAnInAnimationKeepsIt() throws Exception {
    // The same setup as the test above: one beat, two scenes, and the second entry of the
    // animation list applied to the first scene.
    StandIn server = EditorContentPanelsTest.startListService();
    try {
      BeatsActivity beats = openOn(new ArrayList<>(Arrays.asList(1.5f)),
          SpliceActivityTest.picture(folder, "a.png"), SpliceActivityTest.picture(folder, "b.png"));
      ArrayList<Scene> scenes = ReflectionHelpers.getField(beats, "sceneList");
      RecyclerView list = beats.findViewById(R.id.rvMedia);
      PhoneSize.tap(list.getChildAt(0).findViewById(R.id.cover));
      PhoneSize.tap(popup().findViewById(R.id.btn_anim));
      PhoneSize.tap(EditorContentPanelsTest.listed(panel(beats), R.id.rv_data, 2).getChildAt(1));
      MediaObject firstMedia = scenes.get(0).getAllMedia().get(0);
      EditorContentPanelsTest.await(() -> ((VideoOb) firstMedia.getTag()).getInAnimInfo() != null);

      // The bar shows the in animation's length alone; a tap on it without a drag changes nothing.
      PhoneSize.tap(panel(beats).findViewById(R.id.bar_time));
      assertEquals("Fade in", ((VideoOb) firstMedia.getTag()).getInAnimInfo().getName());
    } finally {
      EditorContentPanelsTest.stopListService(server);
    }
  }

  @Test
  public void aDurationSetAtAJunctionWithoutATransitionLeavesTheFirstJunctionsTransitionAsItWas() throws Exception {
    StandIn server = EditorContentPanelsTest.startListService();
    try {
      // Two beats and three pictures give three scenes and two junctions between them.
      BeatsActivity beats = openOn(new ArrayList<>(Arrays.asList(1f, 2f)), SpliceActivityTest.picture(folder, "a.png"),
          SpliceActivityTest.picture(folder, "b.png"), SpliceActivityTest.picture(folder, "c.png"));
      ArrayList<Scene> scenes = ReflectionHelpers.getField(beats, "sceneList");
      RecyclerView list = beats.findViewById(R.id.rvMedia);

      // A transition picked at the first junction.
      PhoneSize.tap(list.getChildAt(0).findViewById(R.id.tvTransition));
      RecyclerView transitions = EditorContentPanelsTest.listed(panel(beats), R.id.rv_data, 2);
      PhoneSize.tap(transitions.getChildAt(1));
      EditorContentPanelsTest.await(() -> scenes.get(0).getTransition() != null);
      // The duration set by the picked transition is kept, so the first junction can be checked
      // for change later.
      float duration = scenes.get(0).getTransition().getDuration();

      PhoneSize.tap(panel(beats).findViewById(R.id.btnSure));
      PhoneSize.tap(beats.findViewById(R.id.rbScene));

      // At the second junction, which has none, the duration bar set near its start.
      PhoneSize.tap(list.getChildAt(1).findViewById(R.id.tvTransition));
      // A tap at 0.2 of the bar's width sets a short duration at the second junction, which had no
      // transition before.
      PhoneSize.tap(panel(beats).findViewById(R.id.sbTransitionTime), 0.2f);
      assertTrue(scenes.get(1).getTransition().getDuration() < duration);
      // The first junction's duration must stay as it was, within a float tolerance of 0.001.
      assertEquals(duration, scenes.get(0).getTransition().getDuration(), 0.001f);
    } finally {
      EditorContentPanelsTest.stopListService(server);
    }
  }

  @Test
  public void randomTransitionsAppliedToAllScenesCloseTheLoadingDialog() throws Exception {
    StandIn server = EditorContentPanelsTest.startListService();
    try {
      // Three scenes, so index 2, the last scene, is the one checked after Apply All.
      BeatsActivity beats = openOn(new ArrayList<>(Arrays.asList(1f, 2f)), SpliceActivityTest.picture(folder, "a.png"),
          SpliceActivityTest.picture(folder, "b.png"), SpliceActivityTest.picture(folder, "c.png"));
      ArrayList<Scene> scenes = ReflectionHelpers.getField(beats, "sceneList");
      RecyclerView list = beats.findViewById(R.id.rvMedia);
      PhoneSize.tap(list.getChildAt(0).findViewById(R.id.tvTransition));
      // Waits for the transition list to be filled before Random is pressed.
      EditorContentPanelsTest.listed(panel(beats), R.id.rv_data, 2);

      // Random picks one for the first junction; Apply All then spreads random ones over every scene.
      PhoneSize.tap(panel(beats).findViewById(R.id.btn_random));
      EditorContentPanelsTest.await(() -> scenes.get(0).getTransition() != null);
      PhoneSize.tap(panel(beats).findViewById(R.id.btnApplyAll));
      // The dialog is captured right after Apply All, so the wait below watches this same dialog
      // close.
      Dialog loading = ShadowDialog.getLatestDialog();
      // Waits until the last scene has a transition and the loading dialog is dismissed, because
      // both happen asynchronously.
      EditorContentPanelsTest.await(() -> scenes.get(2).getTransition() != null && !loading.isShowing());
      assertTrue(scenes.get(2).getTransition() != null);
      assertFalse(loading.isShowing());
    } finally {
      EditorContentPanelsTest.stopListService(server);
    }
  }

  /** The panel opened last in the screen's panel box. */
  private static View panel(BeatsActivity beats) {
    // Returns the view of the fragment currently held in the container with id fragment, where the
    // screen's panels are shown.
    return beats.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
  }

  /** The content of the popup window shown last. */
  private static View popup() {
    // Reads the most recent popup window recorded by the application's shadow. Nothing shows the
    // scene menu except the tap made before this call.
    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
  }
}
