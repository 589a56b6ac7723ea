package com.pelvovik.demo.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.vecore.VirtualVideo;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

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

import app.media.PathUtils2;

/** The drafts screen: a stored draft's menu exports it and the screen returns the video's path. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DraftActivityTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void exportingADraftReturnsTheWrittenVideo() throws Exception {
    PathUtils2.initPaths(RuntimeEnvironment.getApplication(), folder.newFolder("root"));
    File clip = folder.newFile("clip.mp4");
    try (FileOutputStream out = new FileOutputStream(clip)) {
      out.write(new byte[4096]);
    }
    Scene scene = VirtualVideo.createScene();
    scene.addMedia(new MediaObject(RuntimeEnvironment.getApplication(), clip.getPath()));
    ShortVideoInfoImp draft = new ShortVideoInfoImp();
    draft.setName("trip");
    draft.setPreviewSize(720, 1280);
    draft.setSceneList(Collections.singletonList(scene));
    DraftManager.getInstance().insert(draft);

    Intent intent = new Intent(RuntimeEnvironment.getApplication(), DraftActivity.class).putExtra("draft_id", -1);
    Activity screen = Robolectric.buildActivity(DraftActivity.class, intent).setup().get();
    RecyclerView list = screen.findViewById(R.id.recyclerView);
    // The drafts are read on a worker thread, then listed on the main thread.
    for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    list.measure(0, 0);
    list.layout(0, 0, 720, 1280);
    list.getChildAt(0).findViewById(R.id.tv_more).performClick();
    ViewGroup menu = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    ((ViewGroup) menu.getChildAt(0)).getChildAt(1).performClick();
    for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }

    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    File video = new File(shadowOf(screen).getResultIntent().getStringExtra("edit_result"));
    assertTrue(video.isFile());
    assertEquals(clip.length(), video.length());
  }
}
