package util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits text into tokens for pinyin subtitles: each Chinese character is a token of its own with
 * its pinyin (tone marks, lower case); a run of Latin letters and digits is one token that keeps
 * its text; any other run (punctuation, symbols) is one token too. White space only separates.
 * Pinyin comes from pinyin4j.
 */
public class PinyinConverter {
    private static final PinyinConverter INSTANCE = new PinyinConverter();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinConverter() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
        format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
    }

    public static PinyinConverter getInstance() {
        return INSTANCE;
    }

    /** One piece of the text: its source, its target (the pinyin for a Chinese character). */
    public static class PinyinToken {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;
        /** The same as source. */
        public String text;
        /** The same as target. */
        public String pinyin;

        PinyinToken(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.text = source;
            this.target = target;
            this.pinyin = target;
        }
    }

    public ArrayList<PinyinToken> convert(String input) {
        ArrayList<PinyinToken> tokens = new ArrayList<>();
        if (input == null || input.isEmpty()) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        int runType = PinyinToken.UNKNOWN;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isWhitespace(c)) {
                flush(tokens, run, runType);
                continue;
            }
            String pinyin = pinyinOf(c);
            if (pinyin != null) {
                flush(tokens, run, runType);
                tokens.add(new PinyinToken(PinyinToken.PINYIN, String.valueOf(c), pinyin));
                continue;
            }
            int type = c < 128 && Character.isLetterOrDigit(c) ? PinyinToken.LATIN : PinyinToken.UNKNOWN;
            if (run.length() > 0 && type != runType) {
                flush(tokens, run, runType);
            }
            runType = type;
            run.append(c);
        }
        flush(tokens, run, runType);
        return tokens;
    }

    private static void flush(ArrayList<PinyinToken> tokens, StringBuilder run, int type) {
        if (run.length() > 0) {
            String text = run.toString();
            tokens.add(new PinyinToken(type, text, text));
            run.setLength(0);
        }
    }

    /** The first reading of a Chinese character, or null for any other character. */
    private String pinyinOf(char c) {
        if (Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) {
            return null;
        }
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (readings == null || readings.length == 0) {
                return null;
            }
            // pinyin4j writes the third tone with a breve; pinyin writes it with a caron.
            return readings[0].replace('ă', 'ǎ').replace('ĕ', 'ě').replace('ĭ', 'ǐ')
                    .replace('ŏ', 'ǒ').replace('ŭ', 'ǔ');
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
