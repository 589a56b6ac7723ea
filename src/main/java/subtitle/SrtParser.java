package subtitle;

import com.pelvovik.model.TextNode;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an SRT subtitle file (numbered blocks: a "00:00:01,000 --> 00:00:02,500" line, then the text
 * lines, then a blank line) into text lines with their times in seconds.
 */
public final class SrtParser {

    private static final Pattern TIMES = Pattern.compile(
            "(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})");

    private SrtParser() {
    }

    /** The file's lines in order; an unreadable file gives an empty list. */
    public static List<TextNode> parse(String path) {
        List<TextNode> nodes = new ArrayList<>();
        if (path == null) return nodes;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            float begin = -1, end = -1;
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.replace("\uFEFF", "").trim();
                Matcher m = TIMES.matcher(line);
                if (m.find()) {
                    add(nodes, begin, end, text);
                    begin = seconds(m, 1);
                    end = seconds(m, 5);
                    text.setLength(0);
                } else if (line.isEmpty()) {
                    add(nodes, begin, end, text);
                    begin = end = -1;
                    text.setLength(0);
                } else if (begin >= 0) {
                    if (text.length() > 0) text.append('\n');
                    text.append(line);
                }
            }
            add(nodes, begin, end, text);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return nodes;
    }

    private static void add(List<TextNode> nodes, float begin, float end, StringBuilder text) {
        if (begin >= 0 && text.length() > 0) {
            nodes.add(new TextNode(begin, end, text.toString()));
        }
    }

    private static float seconds(Matcher m, int group) {
        int h = Integer.parseInt(m.group(group));
        int min = Integer.parseInt(m.group(group + 1));
        int s = Integer.parseInt(m.group(group + 2));
        String frac = m.group(group + 3);
        int ms = Integer.parseInt(frac) * (frac.length() == 1 ? 100 : frac.length() == 2 ? 10 : 1);
        return h * 3600 + min * 60 + s + ms / 1000f;
    }
}
