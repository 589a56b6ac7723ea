/*
 * Splits recognized or typed text into subtitle lines no longer than a given length. splitLines
 * cuts the text at sentence-ending punctuation and drops empty, blank and single-punctuation
 * pieces. Short pieces are kept with their commas turned into spaces, and long pieces are broken
 * at commas, with small clauses merged and clauses that are still too long chunked. The other
 * public methods are standalone helpers.
 */
package subtitle;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 文本分割工具
 */
public class TextSplitUtil {

    //标点符号
    public static String[] splitSentences(String text) {
        //使用正则表达式按照标点符号和空格拆分成句子
        Pattern pattern = Pattern.compile("[。 ？！?.!,，:：“”、`\"\";；‘’''\t|\n|\\s|\r]");
        // Adjacent separators produce empty pieces; String.split keeps them except at the end.
        return pattern.split(text);
    }

    public static List<String> splitLines(String srcText, int maxlen) {
        //使用正则表达式按照标点符号拆分成句子
        Pattern pattern = Pattern.compile("[。？！?!:：`；;\n]");
        // Commas are not separators here; they are handled later, so short lines keep them as
        // spaces.
        String[] subtitles = pattern.split(srcText);
        return mergeSegments(subtitles, maxlen);
    }


    /**
     * Splits the text into nearly equal chunks and joins them in pairs with a newline, so each
     * added entry holds up to two lines. With length 25 and maxlen 10, the chunk count is
     * ceil(2.5) = 3 and avgLen is ceil(25 / 3) = 9. That gives an entry of 9 characters, a newline
     * and 9 more, followed by an entry of the last 7.
     */
    private static void chunkLongText(String srcText, List<String> resultText, int maxlen) {
        StringBuffer sb = new StringBuffer(srcText);
        float len = srcText.length() + 0F;
        int chunk = (int) Math.ceil(len / maxlen);
        int avgLen = (int) Math.ceil(len / chunk);
        StringBuffer chunkBuffer = new StringBuffer();
        for (int i = 0; i < chunk; i++) {
            // The last chunk takes the rest, which is never longer than avgLen because avgLen
            // times chunk is at least the length.
            if (i == chunk - 1) {
                chunkBuffer.append(sb.substring(0, sb.length()));
            } else {
                chunkBuffer.append(sb.substring(0, avgLen));
                sb = new StringBuffer(sb.substring(avgLen, sb.length()));
                if (i % 2 == 1) {
                    resultText.add(chunkBuffer.toString());
                    chunkBuffer = new StringBuffer();
                } else {
                    chunkBuffer.append("\n");
                }
            }
        }
        resultText.add(chunkBuffer.toString());
    }


    //合并片段
    private static List<String> mergeSegments(String[] allSegments, int maxlen) {
        List<String> temp = new ArrayList<>();
        int segmentsLen = allSegments.length;
        for (int i = 0; i < segmentsLen; i++) {
            String segment = allSegments[i];
            if (!TextUtils.isEmpty(segment)) {
                segment = segment.trim();
                // A piece that is a single punctuation character is dropped.
                if (segment.length() == 1 && containsPunctuation(segment)) {
                    //只有一个标点符号
                    Log.e("TextUtil", "fix: >>>" + i + " " + segment.length() + " " + segment);
                } else if (TextUtils.isEmpty(segment)) {
                    //只包含空白字符
                    Log.e("TextUtil", "fix: >>" + i);
                } else {
                    // The length test uses the trimmed piece, and replacing each comma with one
                    // space keeps that length, so the line still fits.
                    if (segment.length() <= maxlen) {
                        temp.add(replaceCommas(segment).trim());
                    } else {
                        splitByComma(segment, temp, maxlen);
                    }
                }
            }
        }
        return temp;
    }

    //是否包含标点符号
    private static boolean containsPunctuation(String text) {
        Pattern pattern = Pattern.compile("[。 ？！?.!,，:：“”、`\"\";；‘’''\t|\n|\\s|\r]");
        Matcher matcher = pattern.matcher(text);
        return matcher.find();
    }

    //将逗号替换为空格
    private static String replaceCommas(String word) {
        Pattern pattern = Pattern.compile("[，,、|]");
        Matcher matcher = pattern.matcher(word);
        if (matcher.find()) {
            return matcher.replaceAll(" ");
        }
        return word;
    }


    //按照逗号分割文本
    private static void splitByComma(String text, List<String> res, int maxlen) {
        // Merges up to three neighbouring clauses, joined by spaces, while the joined line stays
        // within maxlen, then skips the clauses it took.
        String[] sentences = splitClauses(text);
        StringBuffer lineBuffer = new StringBuffer();
        for (int i = 0; i < sentences.length; i++) {
            String sentence = sentences[i];
            // A clause longer than maxlen is chunked on its own and is never merged with its
            // neighbours. For example, with maxlen 10, the clauses "abc", "def" and "ghij" give
            // "abc def" and then "ghij", because 7 + 1 + 4 > 10.
            if (sentence.length() > maxlen) {
                chunkLongText(sentence, res, maxlen);
            } else {
                lineBuffer.append(sentence);
                int sub = 0;
                if (i < sentences.length - 1) {//可合并
                    String next = sentences[i + 1].trim();
                    // The test counts the joining space, so a merged line never exceeds maxlen.
                    if (lineBuffer.length() + 1 + next.length() <= maxlen) {
                        sub = 1;
                        lineBuffer.append(" " + next);
                        if (i < sentences.length - 1 - sub) {
                            String nextNext = sentences[i + sub + 1].trim();
                            if (lineBuffer.length() + 1 + nextNext.length() <= maxlen) {
                                sub = sub + 1;
                                lineBuffer.append(" " + nextNext);
                            }
                        }
                    }
                }
                //跳过已合并的片段
                i = i + sub;
                res.add(lineBuffer.toString());
                lineBuffer = new StringBuffer();
            }
        }
        if (lineBuffer.length() > 0) {
            res.add(lineBuffer.toString());
        }

    }

    private static String[] splitClauses(String text) {
        //使用正则表达式按照逗号拆分成短句
        Pattern pattern = Pattern.compile("[，,、|]");
        return pattern.split(text);
    }

    /**
     * Removes every newline; text without one is returned unchanged.
     */
    public static String removeNewlines(String src) {
        Pattern pattern = Pattern.compile("\n");
        Matcher matcher = pattern.matcher(src);
        if (matcher.find()) {
            return matcher.replaceAll("");
        }
        return src;
    }

}
