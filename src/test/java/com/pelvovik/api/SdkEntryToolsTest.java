package com.pelvovik.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.dalmeren.rd.FunctionHandler;
import com.dalrivio.api.manager.CompressConfiguration;
import com.dalrivio.lite.api.ICompressVideoCallback;
import com.vecore.models.Scene;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The function list's tools: a picked video opens the screen of its tool; compression writes its file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkEntryToolsTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  private Intent picked(String... paths) {
    return new Intent().putStringArrayListExtra("album_result", new ArrayList<>(Arrays.asList(paths)));
  }

  @Test
  public void aPickedVideoOpensItsToolScreen() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    String video = folder.newFile("a.mp4").getPath();
    SparseArray<FunctionHandler.ResultHandler> actions = new SparseArray<>();
    new FunctionHandler().registerActivityResultHandler(actions);

    actions.get(FunctionHandler.ALBUM_ALONE_COMPRESS_REQUEST_CODE).onActivityResult(activity, Activity.RESULT_OK, picked(video));
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.dalrivio.lite.demo.VideoCompressActivity", started.getComponent().getClassName());
    Scene scene = started.getParcelableExtra("intent_extra_scene");
    assertEquals(video, scene.getAllMedia().get(0).getMediaPath());

    actions.get(FunctionHandler.ALBUM_ALONE_VIDEO_MATTING_REQUEST_CODE).onActivityResult(activity, Activity.RESULT_OK, picked(video, "b.jpg"));
    started = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.dalrivio.lite.demo.matting.VideoMattingActivity", started.getComponent().getClassName());
    assertEquals(Arrays.asList(video, "b.jpg"), started.getStringArrayListExtra("extra_media_list"));

    actions.get(FunctionHandler.ALBUM_ALONE_REVERSE_REQUEST_CODE).onActivityResult(activity, Activity.RESULT_CANCELED, picked(video));
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void compressionWritesTheConfiguredFile() throws Exception {
    File video = folder.newFile("in.mp4");
    Files.write(video.toPath(), new byte[] {1, 2, 3, 4});
    File out = new File(folder.getRoot(), "out/small.mp4");
    SdkEntry.getSdkService().initCompressConfiguration(new CompressConfiguration.Builder()
        .setBitRate(1).setVideoSize(320, 240).setFrameRate(15).setSavePath(out.getPath()).get());
    String[] done = new String[1];
    SdkEntry.onCompressVideo(Robolectric.buildActivity(Activity.class).get(), video.getPath(), new ICompressVideoCallback() {
      @Override public void onCompressStart() {}
      @Override public void onProgress(int progress, int totalProgress) {}
      @Override public void onCompressComplete(String path) { done[0] = path; }
      @Override public void onCompressError(String message) { done[0] = "error " + message; }
    });
    for (int i = 0; i < 100 && done[0] == null; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    assertEquals(out.getPath(), done[0]);
    assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(out.toPath()));
  }
}
