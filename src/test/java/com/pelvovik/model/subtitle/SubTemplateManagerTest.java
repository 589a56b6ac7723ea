/*
 * Writes a config.json into a template folder, parses it with SubTemplateManager.parsingConfig and
 * applies the result with setTemplateInfo. The first test checks that each entry of texts becomes
 * one caption item, with the font name resolved against the folder and colour strings turned into
 * ARGB ints. The second checks that a folder without a config gives null and leaves the caption
 * with its one item.
 */
package com.pelvovik.model.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.pelvovik.model.WordTemplateInfo;
import com.vecore.models.caption.CaptionItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A text template chosen in the template panel: its package's config styles the template's caption. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SubTemplateManagerTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void theConfigsTextsBecomeTheCaptionsItemsInItsPlace() throws Exception {
    File dir = folder.newFolder("tpl");
    // Two text entries: the first sets text, font, colour and outline, the second only a hint and
    // bold. autoSize false and the rect, top 0.2, apply to the caption as a whole.
    Files.write(new File(dir, "config.json").toPath(), ("{\"autoSize\":false,\"rect\":[0.1,0.2,0.9,0.4],\"texts\":["
        + "{\"text\":\"Title\",\"font\":\"a.ttf\",\"color\":\"#ff0000\",\"outlineColor\":\"#000000\",\"outlineWidth\":2},"
        + "{\"hint\":\"Subtitle\",\"bold\":true}]}").getBytes(StandardCharsets.UTF_8));
    WordTemplateInfo template = new WordTemplateInfo("0", "7", dir.getPath());

    template.setTemplateInfo(SubTemplateManager.getInstance().parsingConfig(template.getLocalPath()));

    List<CaptionItem> items = template.getCaption().getCaptionAll();
    assertEquals(2, items.size());
    assertEquals("Title", items.get(0).getTextContent());
    // The font name "a.ttf" becomes a path inside the template folder.
    assertEquals(new File(dir, "a.ttf").getPath(), items.get(0).getFontFile());
    // "#ff0000" carries no alpha and comes back fully opaque, as 0xffff0000.
    assertEquals(0xffff0000, items.get(0).getTextColor());
    assertEquals(2f, items.get(0).getOutlineWidth(), 0);
    assertEquals("Subtitle", items.get(1).getHintContent());
    assertEquals(true, items.get(1).isBold());
    assertFalse(template.getCaption().isAutoSize());
    assertEquals(0.2f, template.getCaption().getShowRectF().top, 1e-6);
  }

  @Test
  public void aPackageWithoutAConfigLeavesTheCaptionAsItWas() throws Exception {
    WordTemplateInfo template = new WordTemplateInfo("0", "7", folder.newFolder("empty").getPath());
    SubTemplateInfo info = SubTemplateManager.getInstance().parsingConfig(template.getLocalPath());
    assertNull(info);
    template.setTemplateInfo(info);
    // With null applied, the caption still has exactly one item.
    assertEquals(1, template.getCaption().getCaptionAll().size());
  }
}
