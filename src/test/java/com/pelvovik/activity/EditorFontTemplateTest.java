package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.data.LocalData;
import com.pelvovik.R;
import com.pelvovik.adapter.FontNewAdapter;
import com.pelvovik.fragment.edit.SubtitleTemplateFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.vecore.VECore;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import server.StandIn;

/** The text panels' listed fonts and templates: a picked font is downloaded for the word, a picked template unpacked. */
@RunWith(RobolectricTestRunner.class)
public class EditorFontTemplateTest {
  private static final String FILES = "stubs/server/data/vesystem.effectlib.com/files/";
  private StandIn server;

  @Before
  public void startBehindTheKeyCheck() throws Exception {
    EditorContentPanelsTest.dropEarlierReceivers();
    VECore.acceptKeyForTest(true);
    server = EditorContentPanelsTest.startListService();
  }

  @After
  public void refuseTheKeyAgain() {
    EditorContentPanelsTest.stopListService(server);
    VECore.acceptKeyForTest(false);
    LocalData.get().clear();
  }

  @Test
  public void aListedFontPickedForANewTextIsDownloadedAndWritesTheWord() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    editor.findViewById(R.id.rb_text).performClick();
    ShadowLooper.idleMainLooper();
    editor.editMenuFragment.getView().findViewById(R.id.btn_new_text).performClick();
    Fragment panel = EditorMenuActionsTest.panel(editor);
    assertTrue(panel instanceof SubtitleNewFragment);
    ((EditText) panel.getView().findViewById(R.id.subtitle_et)).setText("Hello");
    panel.getView().findViewById(R.id.menu_font).performClick();
    ShadowLooper.idleMainLooper();

    RecyclerView fonts = EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 2);
    fonts.getChildAt(1).findViewById(R.id.ic_select).performClick();
    FontNewAdapter adapter = (FontNewAdapter) fonts.getAdapter();
    EditorContentPanelsTest.await(() -> new File(adapter.getItemAt(1).getLocalPath()).isFile());
    panel.getView().findViewById(R.id.subtitle_save).performClick();
    ShadowLooper.idleMainLooper();

    List<WordInfoExt> words = editor.paramHandler.getWordList();
    assertEquals(1, words.size());
    File font = new File(words.get(0).getCaptionItem().getFontFile());
    assertEquals(-1, Files.mismatch(font.toPath(), new File(FILES + "font_family_2/DejaVuSansMono-BoldOblique.ttf").toPath()));
  }

  @Test
  public void aListedTemplatePickedIsUnpackedAndShown() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    editor.findViewById(R.id.rb_text).performClick();
    ShadowLooper.idleMainLooper();
    editor.editMenuFragment.getView().findViewById(R.id.btn_subtitle_template).performClick();
    Fragment panel = EditorMenuActionsTest.panel(editor);
    assertTrue(panel instanceof SubtitleTemplateFragment);

    RecyclerView templates = EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 2);
    templates.getChildAt(1).findViewById(R.id.iv_cover).performClick();
    EditorContentPanelsTest.await(() -> !editor.paramHandler.getWordTemplateList().isEmpty());

    // The template's config names its text: the added template writes it and the panel shows it.
    WordTemplateInfo added = editor.paramHandler.getWordTemplateList().get(0);
    assertEquals("Subtitle", added.getText());
    assertTrue(new File(added.getLocalPath(), "config.json").isFile());
    assertEquals("Subtitle", ((TextView) panel.getView().findViewById(R.id.et_subtitle)).getText().toString());
  }
}
