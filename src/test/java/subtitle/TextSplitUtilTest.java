/*
 * Pins down TextSplitUtil.splitLines at a limit of 10 characters: sentence marks end an entry,
 * commas become spaces, short clauses merge, long clauses are cut, and lone marks vanish.
 */
package subtitle;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The subtitle line split that the text-to-subtitle jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the split needs no app of its own
public class TextSplitUtilTest {

  @Test
  public void splitLinesBreaksOnSentenceMarksAndTurnsCommasIntoSpaces() {
    assertEquals(Arrays.asList("今天天气很好", "我们去 公园"),
        TextSplitUtil.splitLines("今天天气很好。我们去，公园！", 10));
  }

  @Test
  public void splitLinesMergesShortClausesOfALongSentenceUpToTheLimit() {
    // "abc def" is 7 characters including the space, so it fits in 10; adding " ghij" would make
    // 12, so ghij starts the next entry.
    assertEquals(Arrays.asList("abc def", "ghij"), TextSplitUtil.splitLines("abc,def,ghij", 10));
  }

  @Test
  public void splitLinesChunksAClauseLongerThanTheLimitTwoPiecesAnEntry() {
    // The 25 letters are cut into pieces of 9, 9 and 7; the first two share one entry, separated
    // by a newline, and the last stands alone.
    assertEquals(Arrays.asList("abcdefghi\njklmnopqr", "stuvwxy"),
        TextSplitUtil.splitLines("abcdefghijklmnopqrstuvwxy", 10));
  }

  @Test
  public void splitLinesDropsLonePunctuationAndBlankSegments() {
    assertEquals(Arrays.asList("好"), TextSplitUtil.splitLines("好？ ？\n", 10));
  }
}
