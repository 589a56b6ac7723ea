/*
 * Opens the hand-draw editor through its static start helper from a plain caller activity and
 * waits until the loading dialog closes. The first test sends the scene animation chooser's result
 * back into the editor and reopens the chooser to see what it is handed. The music tests check the
 * clip text shown for a 90 s song that has no end time set.
 */
package com.dalmeren.handdraw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.dalmeren.music.entity.Music;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.ui.R;
import com.valnero.animation.widget.handdraw.SceneDisappearAnimationType;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The hand-draw editor: one scene per subtitle, and the scene animation chosen for the selected scene is kept. */
@RunWith(RobolectricTestRunner.class)
public class HandDrawActivityTest {

  @Test
  public void givesTheFirstSubtitlesSceneTheAnimationChosenForIt() throws Exception {
    AV av = new AV();
    ArrayList<Subtitle> lines = new ArrayList<>();
    // Two subtitles covering 0–2000 and 2000–4000 ms, so the selected first scene lasts 2000 ms,
    // which the chooser receives as scene_duration.
    for (int i = 0; i < 2; i++) {
      Subtitle line = new Subtitle();
      line.setText("line " + i);
      line.setStartTimeMs(i * 2000);
      line.setEndTimeMs(i * 2000 + 2000);
      lines.add(line);
    }
    av.setSubtitles(lines);
    HandDrawActivity editor = openEditor(av);

    editor.findViewById(R.id.menuSetSceneAnimation).performClick();
    ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
    assertEquals(2000L, opened.intent.getLongExtra("scene_duration", 0));
    SetHandDrawSceneAnimationActivity chooser =
        Robolectric.buildActivity(SetHandDrawSceneAnimationActivity.class, opened.intent).setup().get();
    RecyclerView list = chooser.findViewById(R.id.list_view);
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);
    // The second entry is chosen; the reopened chooser must receive DISAPPEAR_TYPE_PAGE_TURN.
    list.getChildAt(1).findViewById(R.id.gif_container).performClick();
    chooser.findViewById(R.id.confirm).performClick();
    // The chooser's result is handed back by hand because Robolectric does not route results
    // between activities.
    shadowOf(editor).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

    editor.findViewById(R.id.menuSetSceneAnimation).performClick();
    Intent again = shadowOf(editor).getNextStartedActivityForResult().intent;
    assertEquals(SceneDisappearAnimationType.DISAPPEAR_TYPE_PAGE_TURN,
        again.getSerializableExtra("scene_disappear_animation_type"));
    // The disappear duration offered the second time must equal the one offered first, so choosing
    // a type leaves it unchanged.
    assertEquals(opened.intent.getLongExtra("scene_disappear_duration", -1),
        again.getLongExtra("scene_disappear_duration", 0));
  }

  @Test
  public void musicPanelShowsWhereAClipWithoutAnEndNowEnds() throws Exception {
    // A 4000 ms video gives an end of 00:04, the video's length.
    assertEquals("当前从00:00开始,至00:04结束", musicClipShown(4000));
  }

  @Test
  public void aClipWithoutAnEndRunsToTheSongsEndUnderAVideoShorterThanASecond() throws Exception {
    // An 800 ms video gives 01:30, which is the song's full 90000 ms.
    assertEquals("当前从00:00开始,至01:30结束", musicClipShown(800));
  }

  /** The music panel's clip words for a 90 s song without an end, opened on a hand-drawn video that long. */
  private static String musicClipShown(long durationMs) throws Exception {
    // 256 zero bytes make the file exist; its length and audio flag come from the faked metadata,
    // not from its content.
    File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
    try (FileOutputStream out = new FileOutputStream(song)) {
      out.write(new byte[256]);
    }
    DataSource ds = DataSource.toDataSource(song.getAbsolutePath());
    ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, "90000");
    ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
    Music music = new Music();
    music.setName("song");
    music.setPath(song.getAbsolutePath());
    AV av = new AV();
    Subtitle line = new Subtitle();
    line.setText("line");
    line.setEndTimeMs(durationMs);
    ArrayList<Subtitle> lines = new ArrayList<>();
    lines.add(line);
    av.setSubtitles(lines);
    av.setDuration(durationMs);
    av.setMusic(music);
    HandDrawActivity editor = openEditor(av);

    editor.findViewById(R.id.text_video_edit_yinyue).performClick();
    ShadowLooper.idleMainLooper();
    TextView clip = editor.findViewById(R.id.clip_music_time_tv);
    return clip.getText().toString();
  }

  /** Opens the editor the way a caller does and waits until its loading dialog is gone. */
  private static HandDrawActivity openEditor(AV av) throws InterruptedException {
    Activity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    HandDrawActivity.start(caller, av, false);
    Intent intent = shadowOf(caller).getNextStartedActivity();
    HandDrawActivity editor = Robolectric.buildActivity(HandDrawActivity.class, intent).setup().get();
    // Waits up to 400 rounds of 50 ms, about 20 s, running the looper each time while loading()
    // holds.
    for (int i = 0; i < 400 && loading(); i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
    }
    return editor;
  }

  private static boolean loading() {
    // Counts as loading both before any dialog exists and while the newest one is shown. The wait
    // therefore covers the dialog appearing and then closing, and it runs all 400 rounds if none
    // ever appears.
    Dialog dialog = ShadowDialog.getLatestDialog();
    return dialog == null || dialog.isShowing();
  }
}
