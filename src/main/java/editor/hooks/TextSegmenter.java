/*
 * Splits text into segments for the engine. The input byte array carries an int language code
 * followed by a string, both read through ByteWriter. Certain codes choose word or character
 * boundaries from BreakIterator. Any other code, or text that yields no boundaries, produces one
 * segment covering the whole text. The result is serialized back as a count followed by start,
 * length and an isWord flag for each segment.
 */
package editor.hooks;

import android.os.Build;
import android.text.TextUtils;

import com.vecore.internal.editor.EnhanceVideoEditor;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * 文字分词查询
 */
public class TextSegmenter implements EnhanceVideoEditor.try_ {

    @Override
    public int a() {
        return 3;
    }

    @Override
    public Object a(int arg1, int arg2, Object inData) {
        // Input that is not a byte array returns null, and so does empty or null text.
        if (inData instanceof byte[]) {
            final ByteWriter reader = ByteWriter.obtain();
            reader.setData((byte[]) inData, 0, ((byte[]) inData).length);
            int language = reader.readInt();
            String text = reader.readString();
            // The reader is recycled only after both values have been read out of it.
            reader.recycle();
            if (TextUtils.isEmpty(text)) {
                return null;
            }

            List<Segment> segments = new ArrayList<>();
            // Stays true for word breaking and for the whole-text fallback segment; only ideograph
            // codes set it false.
            boolean isWord = true;
            if (isWordType(language) || (isIdeographType(language))
                    || language == 36
                    || language == 37) {
                BreakIterator charIt;
                // Word-type codes get word boundaries only below API level R. On R and later they
                // get character segments that are still flagged as words. Codes 36 and 37 always
                // use word boundaries.
                if ((isWordType(language) && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) ||
                        language == 36 ||
                        language == 37) {
                    charIt = BreakIterator.getWordInstance();
                } else {
                    charIt = BreakIterator.getCharacterInstance();
                    isWord = !isIdeographType(language);
                }
                charIt.setText(text);

                // Each pair of consecutive boundaries becomes one segment. For example, "ab cd"
                // with the word iterator has boundaries 0, 2, 3 and 5, which give segments (0,2),
                // (2,1) and (3,2), so the space is a segment too.
                int pos = charIt.first();
                while (true) {
                    int next = charIt.next();
                    if (next == BreakIterator.DONE) {
                        break;
                    }
                    // Start and length are String indexes, counted in UTF-16 chars.
                    segments.add(new Segment(pos, next - pos, isWord));
                    pos = next;
                }
            }

            // For example, seven chars of text under an unlisted code give the single segment
            // (0,7,true).
            if (segments.size() == 0) {
                segments.add(new Segment(0, text.length(), isWord));
            }


            // Output layout is one int count, then for each segment int start, int length and a
            // boolean. The writer is recycled even if writing throws.
            final ByteWriter byteWriter = ByteWriter.obtain();
            try {
                byteWriter.writeInt(segments.size());
                for (Segment segment : segments) {
                    byteWriter.writeInt(segment.start);
                    byteWriter.writeInt(segment.length);
                    byteWriter.writeBoolean(segment.isWord);
                }
                return byteWriter.toByteArray();
            } finally {
                byteWriter.recycle();
            }
        }
        return null;
    }

    /**
     * Codes 15 through 24 inclusive, plus 179.
     */
    private boolean isWordType(int language) {
        return (language >= 15 && language <= 24) ||
                language == 179;
    }

    private boolean isIdeographType(int language) {
        return language >= 25 && language <= 28;
    }


    private static class Segment {
        private final int start;
        private final int length;
        private final boolean isWord;

        Segment(int start, int length, boolean isWord) {
            this.start = start;
            this.length = length;
            this.isWord = isWord;
        }
    }

}
