package com.pelvovik.demo.recorder.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;

import java.io.File;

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

/** The recordings library: a folder of the recordings is listed, renamed and deleted through its menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileLibraryFragmentTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  private RecyclerView list;

  private TextView firstName() {
    ShadowLooper.idleMainLooper();
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);
    return list.getChildAt(0) == null ? null : list.getChildAt(0).findViewById(R.id.tv_name);
  }

  @Test
  public void aFolderIsListedRenamedAndDeletedFromItsMenu() throws Exception {
    PathUtils2.initPaths(RuntimeEnvironment.getApplication(), folder.newFolder("root"));
    File talks = new File(PathUtils2.getRecordDir(), "talks");
    assertTrue(talks.mkdirs());
    assertTrue(new File(talks, "a.m4a").createNewFile());
    FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    FileLibraryFragment library = new FileLibraryFragment();
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, library).commitNow();
    list = library.getView().findViewById(R.id.rv_audio);
    assertEquals("talks", firstName().getText().toString());

    list.getChildAt(0).findViewById(R.id.tv_more).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.rl_rename).performClick();
    ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_text)).setText("meetings");
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
    File meetings = new File(PathUtils2.getRecordDir(), "meetings");
    assertTrue(new File(meetings, "a.m4a").isFile());
    assertFalse(talks.exists());
    assertEquals("meetings", firstName().getText().toString());

    list.getChildAt(0).findViewById(R.id.tv_more).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.rl_delete).performClick();
    assertFalse(meetings.exists());
    firstName();
    assertEquals(View.VISIBLE, library.getView().findViewById(R.id.tvNoData).getVisibility());
  }
}
