/*
 * Tests CoverComposer.compose, which picks the landscape or portrait CoverConfig of a
 * CoverTemplateInfo by the video's aspect ratio. It returns that config's words, marked as
 * cover-template words that span from 0 to the given duration, together with its stickers. The
 * watermark path is set only when a watermark.png file exists in the template folder.
 */
package composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvovik.model.CoverConfig;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateWordExt;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import template.CoverTemplateResult;

/** A cover template applied on the cover screen: the layout of the video's orientation, over the whole video. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoverComposerTest {

  /**
   * The temporary folder is the template path, so the watermark file made below exists only for
   * this test.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void aPortraitVideoTakesThePortraitLayoutOverItsWholeLength() throws Exception {
    WordInfoExt portraitText = new WordInfoExt();
    portraitText.initDefault("portrait");
    WordInfoExt landscapeText = new WordInfoExt();
    landscapeText.initDefault("landscape");
    CoverTemplateInfo info = new CoverTemplateInfo("0", "1", "url", "icon");
    info.setPath(folder.getRoot().getPath());
    // The landscape layout has one word and no stickers, and the portrait layout has one word and
    // one sticker, so the counts show which layout was picked.
    info.setLandscape(new CoverConfig(16 / 9f, Collections.singletonList(new TemplateWordExt(landscapeText)), Collections.emptyList()));
    info.setPortrait(new CoverConfig(9 / 16f, Collections.singletonList(new TemplateWordExt(portraitText)),
        Collections.singletonList(new TemplateSticker(new StickerInfo()))));

    // A 9/16 ratio matches the portrait layout, and the duration 8000 becomes the word's end, with
    // its start at 0.
    CoverTemplateResult result = CoverComposer.compose(9 / 16f, 8000, null, null, info, 540, 960);

    assertEquals(1, result.getWords().size());
    WordInfoExt word = result.getWords().get(0);
    assertEquals("portrait", word.getText());
    assertTrue(word.isCoverTemplate());
    assertEquals(0, word.getStart());
    assertEquals(8000, word.getEnd());
    assertEquals(1, result.getStickers().size());
    // No watermark.png exists yet, so the path is null.
    assertNull(result.getWatermarkPath());

    // Once the file exists, a landscape compose returns its path, so the watermark depends on the
    // file being in the template folder and not on the orientation.
    new File(folder.getRoot(), "watermark.png").createNewFile();
    assertEquals(new File(folder.getRoot(), "watermark.png").getPath(),
        CoverComposer.compose(16 / 9f, 8000, null, null, info, 960, 540).getWatermarkPath());
  }
}
