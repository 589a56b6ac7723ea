// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.keyword;

import android.content.Context;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Picks the key words of a text: the platform's word breaker cuts it into words (dictionary-based for Chinese),
 * and the words of two or more letters come back, the most frequent first, at most five.
 */
public class KeyWordExtractor {
    private static final int MAX = 5;

    private KeyWordExtractor() {
    }

    public static List<String> onSegment(Context context, String text) {
        List<String> result = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return result;
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        BreakIterator words = BreakIterator.getWordInstance(Locale.CHINESE);
        words.setText(text);
        for (int start = words.first(), end = words.next(); end != BreakIterator.DONE; start = end, end = words.next()) {
            String w = text.substring(start, end).trim();
            if (w.codePointCount(0, w.length()) >= 2 && Character.isLetter(w.codePointAt(0))) {
                counts.merge(w, 1, Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
        entries.sort((a, b) -> b.getValue() - a.getValue());
        for (int i = 0; i < entries.size() && i < MAX; i++) {
            result.add(entries.get(i).getKey());
        }
        return result;
    }
}
