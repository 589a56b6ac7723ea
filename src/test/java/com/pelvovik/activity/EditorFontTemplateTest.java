package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.FontNewAdapter;
import com.pelvovik.fragment.edit.SubtitleTemplateFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.subtitle.SubTemplateManager;
import com.pelvovik.model.template.bean.TemplateWordTemplate;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import testsupport.PhoneSize;

/**
 * The text panels' listed fonts and templates: a picked font is downloaded for the word (or taken from the device at
 * once), a picked template unpacked, a second one picked replaces the first.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorFontTemplateTest {
  private static final String FILES = "stubs/server/data/vesystem.effectlib.com/files/";

  @Rule
  public final EditorContentPanelsTest.ListService listService = new EditorContentPanelsTest.ListService();

  /** A new text written in the editor's text tab, its font tab open. */
  private static Fragment newTextOnItsFontTab(EditActivity editor) {
    editor.findViewById(R.id.rb_text).performClick();
    ShadowLooper.idleMainLooper();
    editor.editMenuFragment.getView().findViewById(R.id.btn_new_text).performClick();
    Fragment panel = EditorMenuActionsTest.panel(editor);
    assertTrue(panel instanceof SubtitleNewFragment);
    ((EditText) panel.getView().findViewById(R.id.subtitle_et)).setText("Hello");
    panel.getView().findViewById(R.id.menu_font).performClick();
    ShadowLooper.idleMainLooper();
    return panel;
  }

  /** The panel's text saved: the font file of the editor's one word. */
  private static File savedWordsFont(EditActivity editor, Fragment panel) {
    panel.getView().findViewById(R.id.subtitle_save).performClick();
    ShadowLooper.idleMainLooper();
    List<WordInfoExt> words = editor.paramHandler.getWordList();
    assertEquals(1, words.size());
    return new File(words.get(0).getCaptionItem().getFontFile());
  }

  /** At phone size the font's row is touched where it is laid out. */
  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void aListedFontPickedForANewTextIsDownloadedAndWritesTheWord() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    Fragment panel = newTextOnItsFontTab(editor);

    RecyclerView fonts = EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 2);
    PhoneSize.tap(fonts.getChildAt(1));
    FontNewAdapter adapter = (FontNewAdapter) fonts.getAdapter();
    EditorContentPanelsTest.await(() -> new File(adapter.getItemAt(1).getLocalPath()).isFile());

    File font = savedWordsFont(editor, panel);
    assertEquals(-1, Files.mismatch(font.toPath(), new File(FILES + "font_family_2/DejaVuSansMono-BoldOblique.ttf").toPath()));
  }

  /** The editor turned while the font tab's categories are on their way: their late answer finds the tab gone. */
  @Test
  public void theEditorTurnedWhileTheFontsLoadTakesTheirLateAnswer() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    // The categories answer through the main queue; holding the queue keeps their answer out until the editor has turned.
    synchronized (Looper.getMainLooper().getQueue()) {
      newTextOnItsFontTab(editor);
      editor.recreate();
    }
    for (int i = 0; i < 50; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    assertTrue(editor.isDestroyed());
  }

  @Test
  public void aFontAnEarlierEditorDownloadedIsAppliedAtTheFirstTap() throws Exception {
    RecyclerView earlier = EditorContentPanelsTest.listed(newTextOnItsFontTab(EditorJobsTest.openEditor()).getView(), R.id.rv_data, 2);
    earlier.getChildAt(1).findViewById(R.id.ic_select).performClick();
    FontNewAdapter downloading = (FontNewAdapter) earlier.getAdapter();
    EditorContentPanelsTest.await(() -> new File(downloading.getItemAt(1).getLocalPath()).isFile());

    // In a new editor the font is on the device: one tap applies it.
    EditActivity editor = EditorJobsTest.openEditor();
    Fragment panel = newTextOnItsFontTab(editor);
    RecyclerView fonts = EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 2);
    fonts.getChildAt(1).findViewById(R.id.ic_select).performClick();
    ShadowLooper.idleMainLooper();

    File font = savedWordsFont(editor, panel);
    assertEquals(-1, Files.mismatch(font.toPath(), new File(FILES + "font_family_2/DejaVuSansMono-BoldOblique.ttf").toPath()));
  }

  /** A new text's first style preset (white on a black outline of 2) picked: the saved word's outline is as wide as
   * the preset makes it (2 / 5). */
  @Test
  public void aStylePresetGivesTheSavedWordItsOutlineWidth() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    editor.findViewById(R.id.rb_text).performClick();
    ShadowLooper.idleMainLooper();
    editor.editMenuFragment.getView().findViewById(R.id.btn_new_text).performClick();
    Fragment panel = EditorMenuActionsTest.panel(editor);
    ((EditText) panel.getView().findViewById(R.id.subtitle_et)).setText("Hello");
    panel.getView().findViewById(R.id.menu_style).performClick();
    ShadowLooper.idleMainLooper();
    EditorContentPanelsTest.listed(panel.getView(), R.id.rv_preset, 1).getChildAt(0).performClick();
    ShadowLooper.idleMainLooper();

    panel.getView().findViewById(R.id.subtitle_save).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(.4f, editor.paramHandler.getWordList().get(0).getCaptionItem().getOutlineWidth(), .001f);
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

  @Test
  public void aSecondTemplatePickedIsTheOneTheEditSaves() throws Exception {
    EditActivity editor = EditorJobsTest.openEditor();
    editor.findViewById(R.id.rb_text).performClick();
    ShadowLooper.idleMainLooper();
    editor.editMenuFragment.getView().findViewById(R.id.btn_subtitle_template).performClick();
    Fragment panel = EditorMenuActionsTest.panel(editor);

    RecyclerView templates = EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 2);
    templates.getChildAt(0).findViewById(R.id.iv_cover).performClick();
    EditorContentPanelsTest.await(() -> !editor.paramHandler.getWordTemplateList().isEmpty());
    templates = EditorContentPanelsTest.listed(panel.getView(), R.id.rv_data, 2);
    templates.getChildAt(1).findViewById(R.id.iv_cover).performClick();
    EditorContentPanelsTest.await(() -> "Subtitle".equals(editor.paramHandler.getWordTemplateList().get(0).getText()));

    // One template, now the second: saved, its folder's config gives the second's text.
    assertEquals(1, editor.paramHandler.getWordTemplateList().size());
    TemplateWordTemplate saved = new TemplateWordTemplate();
    saved.setData(editor.paramHandler.getWordTemplateList().get(0));
    assertEquals("Subtitle", SubTemplateManager.getInstance().parsingConfig(saved.folderPath).getTexts().get(0).text);
  }
}
