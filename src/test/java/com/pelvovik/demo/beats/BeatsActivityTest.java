package com.pelvovik.demo.beats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;

import com.pelvovik.R;
import com.pelvovik.demo.splice.SpliceActivityTest;
import com.pelvovik.model.SoundInfo;
import com.vecore.VECore;
import com.vecore.VirtualVideoView;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import testsupport.PhoneSize;

/** The beats video: a song's beats cut the picked pictures into scenes, which play and export. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp")
public class BeatsActivityTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @After
  public void refuseTheKeyAgain() {
    VECore.acceptKeyForTest(false);
  }

  @Test
  public void aSongsTwoBeatsCutThePicturesIntoAVideoThatPlaysAndExports() throws Exception {
    VECore.acceptKeyForTest(true);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
        Manifest.permission.READ_MEDIA_AUDIO);
    File song = folder.newFile("song.wav");
    ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
    SoundInfo info = new SoundInfo();
    info.setPath(song.getPath());
    info.setTrimTime(0, 3000);
    info.setTimeList(new ArrayList<>(Arrays.asList(1f, 2f)), null, 0);
    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    BeatsActivity.start(caller, info, 1);
    BeatsActivity beats = Robolectric.buildActivity(BeatsActivity.class,
        shadowOf(caller).getNextStartedActivityForResult().intent).setup().visible().get();
    ShadowLooper.idleMainLooper();

    // The album asks for the three pieces the two beats cut the song into, and hands back three pictures.
    Intent album = shadowOf(beats).getNextStartedActivityForResult().intent;
    String first = SpliceActivityTest.picture(folder, "a.png");
    shadowOf(beats).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("album_result",
        new ArrayList<>(Arrays.asList(first, SpliceActivityTest.picture(folder, "b.png"), SpliceActivityTest.picture(folder, "c.png")))));
    ShadowLooper.idleMainLooper();
    PhoneSize.assertShown(beats, R.id.btn_size, R.id.btnExport, R.id.btn_player, R.id.rvMedia);

    PhoneSize.tap(beats.findViewById(R.id.btn_player));
    assertTrue(((VirtualVideoView) beats.findViewById(R.id.vvp_video)).isPlaying());

    PhoneSize.tap(beats.findViewById(R.id.btnExport));
    for (int i = 0; i < 100 && !beats.isFinishing(); i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    assertEquals(Activity.RESULT_OK, shadowOf(beats).getResultCode());
    String video = shadowOf(beats).getResultIntent().getStringExtra("path");
    assertArrayEquals(Files.readAllBytes(new File(first).toPath()), Files.readAllBytes(new File(video).toPath()));
  }
}
