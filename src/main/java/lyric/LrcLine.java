package lyric;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One timed line of an LRC lyric: its start in milliseconds and its text. */
public class LrcLine implements Serializable {
    private static final Pattern TIME = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    public long timeMs;
    public String content;

    public LrcLine() {
    }

    public LrcLine(long timeMs, String content) {
        this.timeMs = timeMs;
        this.content = content;
    }

    /**
     * Parses one LRC line such as "[01:02.50]text" or "[00:10][00:20]text" (one entry per time
     * tag, all with the text). A line with no time tag, such as "[ti:Title]", gives an empty list.
     */
    public static List<LrcLine> parseLine(String line) {
        List<LrcLine> out = new ArrayList<>();
        if (line == null) return out;
        line = line.trim();
        Matcher m = TIME.matcher(line);
        List<Long> times = new ArrayList<>();
        int end = 0;
        while (m.find() && m.start() == end) {
            long min = Long.parseLong(m.group(1));
            long sec = Long.parseLong(m.group(2));
            long ms = 0;
            String frac = m.group(3);
            if (frac != null) {
                ms = Long.parseLong(frac);
                if (frac.length() == 1) ms *= 100;
                else if (frac.length() == 2) ms *= 10;
            }
            times.add(min * 60_000 + sec * 1000 + ms);
            end = m.end();
        }
        String text = line.substring(end).trim();
        for (Long t : times) out.add(new LrcLine(t, text));
        return out;
    }
}
