/*
 * Tests the caption rules that GeciTextAnimationDrawable builds from a list of LineInfo and that
 * TextAnimationDrawListener reads back. The drawable measures each line, splits it into words
 * keyed by line id in allLinesWordList, and gives each word a progress range in
 * allLinesWordProgress. The listener turns those ranges and the line's begin time and duration
 * into the sung part of a word at a given moment. LineInfo.setTextWordStyle assigns colours per
 * word. Native graphics mode gives real text widths, so the size comparisons hold.
 */
package com.valnero.animation.textstyles.geci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.robolectric.RuntimeEnvironment;

import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.WordProgress;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Caption layout, word timing and karaoke: the rules every caption style draws with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measures
public class CaptionLayoutTest {

    /**
     * Each line is 40 in text size, begins at 1000 ms and lasts 1000 ms, the timing the karaoke
     * numbers below are worked from.
     */
    private static LineInfo line(String id, String str) {
        LineInfo info = new LineInfo();
        info.setId(id);
        info.setStr(str);
        info.setTextSize(40);
        info.setBeginTime(1000);
        info.setDuration(1000);
        return info;
    }

    /**
     * The per-line maps are read right after construction in some tests, so the constructor fills
     * them from the lines given.
     */
    private static GeciTextAnimationDrawable layout(LineInfo... lines) {
        return new GeciTextAnimationDrawable(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(lines)));
    }

    @Test
    public void aLineWrapsAtItsSubLineMaxWidthAndAtLineBreaks() {
        LineInfo oneRow = line("a", "abcdefgh");
        LineInfo wrapped = line("b", "abcdefgh");
        LineInfo broken = line("c", "abcd\nefgh");
        GeciTextAnimationDrawable drawable = layout(oneRow, wrapped, broken);
        Rect one = drawable.getLineSize(oneRow);
        // The size is taken again after the width change, so getLineSize measures on each call;
        // half a row's width forces a second row, which makes the line narrower and more than one
        // and a half rows tall.
        wrapped.setSubLineMaxWidth(one.width() / 2);
        Rect two = drawable.getLineSize(wrapped);
        Rect brokenSize = drawable.getLineSize(broken);

        assertTrue(two.width() < one.width());
        assertTrue(two.height() > one.height() * 3 / 2);
        // "abcd\nefgh" is two rows: taller than one row, shorter than three.
        assertTrue(brokenSize.height() > one.height() * 3 / 2 && brokenSize.height() < one.height() * 5 / 2);
        // Every character is its own word, and the line break is kept as a word too, so word
        // indices after it count it.
        assertEquals(Arrays.asList("a", "b", "c", "d", "\n", "e", "f", "g", "h"),
                drawable.allLinesWordList.get("c"));
    }

    @Test
    public void wordsTakeTheLinesOwnTimingOnlyWhenItHasOneRangePerWord() {
        // Two ranges for two characters match one per word and are taken as given, so word a ends
        // at 0.8. The untimed line has one range for four characters, so the split falls back to
        // even shares of 0.25 each and the second word ends at 0.5.
        LineInfo timed = line("t", "ab");
        timed.setWordProgressRange(new ArrayList<>(Arrays.asList(
                new WordProgress("a", new float[]{0f, 0.8f}), new WordProgress("b", new float[]{0.8f, 1f}))));
        LineInfo untimed = line("u", "abcd");
        untimed.setWordProgressRange(new ArrayList<>(Arrays.asList(new WordProgress("a", new float[]{0f, 1f}))));
        GeciTextAnimationDrawable drawable = layout(timed, untimed);

        assertEquals(0.8f, drawable.allLinesWordProgress.get("t").get(0)[1], 0f);
        assertEquals(0.5f, drawable.allLinesWordProgress.get("u").get(1)[1], 0f);
    }

    @Test
    public void karaokeSingsEachWordOverItsShareOfTheLine() {
        LineInfo info = line("k", "ab");
        GeciTextAnimationDrawable drawable = layout(info);
        TextAnimationDrawListener listener = new TextAnimationDrawListener(null, drawable.allLinesWh,
                drawable.allLinesWordList, drawable.allLinesWordProgress, drawable.allLinesWordPosList, null, null, null);

        // Line from 1000 ms for 1000 ms; times are in microseconds. At 1250 ms word a is half sung.
        assertEquals(0.5f, listener.getSungPart(1_250_000, info, 0), 1e-4f);
        // Word a spans 1000 to 1500 ms and word b spans 1500 to 2000 ms, so at 1250 ms nothing of
        // b is sung; at 1750 ms a is past its end and is capped at 1.
        assertEquals(0f, listener.getSungPart(1_250_000, info, 1), 0f);
        assertEquals(1f, listener.getSungPart(1_750_000, info, 0), 0f);
    }

    @Test
    public void aWordStyleGivesEveryEmojiOrCharItsOwnCyclingColour() {
        // The surrogate pair counts as one word, giving three words for three visible symbols.
        LineInfo info = line("w", "a\uD83D\uDE00b");
        LineInfo.setTextWordStyle(info, 1, "3-#111111,#222222");

        assertEquals(3, info.getWordInfos().size());
        assertEquals("\uD83D\uDE00", info.getWordInfos().get(1).getText());
        // The two colours alternate by word index: index 1 takes the second colour and index 2
        // wraps to the first.
        assertEquals("#222222", info.getWordInfos().get(1).getColor());
        assertEquals("#111111", info.getWordInfos().get(2).getColor());
    }
}
