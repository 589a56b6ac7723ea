/*
 * Writes a font file and a JSON map from names to characters into the font folder, then builds the
 * likes line for two users. It checks the line's text, its first word and that word's typeface
 * path. The finally block deletes both files so later tests do not find them.
 */
package com.dalmeren.moments;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import com.dalrivio.publik.utils.FileUtils2;
import com.valnero.animation.data.LineInfo;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The likes line of a moments card: the star mark of the symbol font, then the nicknames. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZanUserInfoTest {

  /**
   * Creates any missing parent folders before overwriting the file with the text's UTF-8 bytes.
   */
  private static void write(File f, String text) throws Exception {
    f.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(f)) {
      out.write(text.getBytes(StandardCharsets.UTF_8));
    }
  }

  @Test
  public void likesLineStartsWithTheStarInTheSymbolFontAndJoinsTheNames() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    File font = new File(FileUtils2.getFontDir(), "symbol.ttf");
    File chars = new File(FileUtils2.getFontDir(), "symbol.json");
    write(font, "ttf");
    write(chars, "{\"star\":\"\\u2605\"}");
    try {
      LineInfo line = ZanUserInfo.zanList2LineInfo(context,
          new ArrayList<>(Arrays.asList(new ZanUserInfo("Ann"), new ZanUserInfo("Bo"))));

      // The star is followed by the nicknames joined with commas, with no trailing comma.
      assertEquals("\u2605Ann,Bo", line.getStr());
      assertEquals("\u2605", line.getWordInfos().get(0).getText());
      // The star's word carries the font file's absolute path as its typeface.
      assertEquals(font.getAbsolutePath(), line.getWordInfos().get(0).getTypeface());
    } finally {
      font.delete();
      chars.delete();
    }
  }
}
