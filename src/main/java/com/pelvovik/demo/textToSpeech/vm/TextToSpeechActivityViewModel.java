/*
 * Turns a text into per-segment audio and tracks how much has been produced and played.
 * startSynthesis parses the text into TextMusic sentences, each split into TextSegment children.
 * It then submits one SynthesisTask per segment to a fresh BoundedThreadPool. Those tasks and
 * their callbacks write back into completedCount, progressLiveData and the handler here.
 * countPlayedText maps a play time back to a character count from the segments' timings. Temporary
 * audio files are recorded between runs and later deleted in the background.
 */
package com.pelvovik.demo.textToSpeech.vm;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.media.FileOps;
import app.subtitle.TextMusic;
import app.subtitle.TextSegment;
import app.tts2.TtsListener;

import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.model.SoundInfo;
import com.vecore.base.lib.utils.LogUtil;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.tts.TextNode;

import subtitle.TextSplitUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TextToSpeechActivityViewModel extends ViewModel {

    /**
     * Share of the progress bar that synthesis fills: 0.3 when auto-playing without word split,
     * otherwise 1. It is reset on each startSynthesis.
     */
    public float progressRatio = 0.3f;
    //是否自动播放
    boolean autoPlay;

    /**
     * Rebuilt by parseSegments on each run. The callbacks fill in each segment's audio path and
     * text nodes.
     */
    private ArrayList<TextMusic> sentences = new ArrayList<>();

    MutableLiveData<Float> progressLiveData = new MutableLiveData<>();

    ///----------------合成音频数据---------
    //完成计数
    int completedCount;
    //总数
    int totalCount;

    private BoundedThreadPool threadPool;
    /**
     * Grows across runs and is emptied only by deleteTempFiles.
     */
    private List<String> tempFilePaths = new ArrayList<>();

    /**
     * Called at the start of startSynthesis, before parseSegments clears sentences, so it records
     * the previous run's audio files. Segments without audio are skipped.
     */
    public void collectTempFilePaths() {
        for (int i = 0; i < sentences.size(); i++) {
            TextMusic textMusic = sentences.get(i);
            List<TextSegment> segmentList = textMusic.getChildBeans();
            for (TextSegment segment : segmentList) {
                if (!TextUtils.isEmpty(segment.getAudioPath())) {
                    tempFilePaths.add(segment.getAudioPath());
                }
            }
        }
    }

    private SoundInfo soundInfo;

    public SoundInfo getSoundInfo() {
        return soundInfo;
    }

    public MutableLiveData<Float> getProgressLiveData() {
        return progressLiveData;
    }

    /**
     * Returns how many characters of srcText have been played at currentTime. A segment whose line
     * end is not after currentTime counts whole, taking segment.getIndex() characters from the
     * text. For a segment still playing, its word nodes are matched one by one into the text until
     * a node starts later than the elapsed time.
     */
    public int countPlayedText(float currentTime, String srcText, float speed) {
        StringBuffer startName = new StringBuffer();
        StringBuffer fullText = new StringBuffer(srcText);
        int offset = 0;
        for (int i = 0; i < sentences.size(); i++) {
            TextMusic textMusic = sentences.get(i);
            List<TextSegment> list = textMusic.getChildBeans();
            int size = list.size();
            for (int j = 0; j < size; j++) {
                TextSegment segment = list.get(j);
                float start = segment.getLineStart();
                float end = segment.getLineEnd();
                // The first segment with no audio or no end time stops the walk through that
                // sentence's segments.
                if (TextUtils.isEmpty(segment.getAudioPath()) || end == 0) {
                    break;
                }
                if (end <= currentTime) {
                    startName.append(fullText.substring(offset, offset + segment.getIndex()));
                    offset += segment.getIndex();
                } else {
                    //获取要计算的字符串
                    StringBuffer textBuffer = new StringBuffer(fullText.substring(offset));
                    List<TextNode> nodes = segment.getTextNodes();
                    int nodeSize = nodes.size();
                    StringBuffer nodeBuffer = new StringBuffer(textBuffer);
                    // Time already spent inside the segment being played.
                    float cur = currentTime - start;
                    //判断
                    for (int k = 0; k < nodeSize; k++) {
                        TextNode node = nodes.get(k);
                        // The node start is divided by 10,000,000 and by the speed so it can be
                        // compared with that elapsed time.
                        float atime = node.getStart() / 10000000f / speed;
                        String wtext = node.getText();
                        if (atime > cur) {
                            break;
                        }
                        int index = nodeBuffer.indexOf(wtext);
                        // Counts everything up to the end of the matched word, so text between
                        // words is included. In "hi, you", the nodes "hi" and "you" add 2 and then
                        // 5 characters.
                        startName.append(nodeBuffer.substring(0, index + wtext.length()));
                        nodeBuffer = new StringBuffer(nodeBuffer.substring(index + wtext.length(), nodeBuffer.length()));
                    }
                }
            }
        }
        return startName.length();
    }

    public ArrayList<TextMusic> getSentences() {
        return sentences;
    }

    /**
     * Creates an audio/mpeg file in the chosen document tree, named after mp3Path without folder
     * or extension, and copies the audio into it.
     */
    public void exportMp3(Context context, Uri uri, String mp3Path) {
        DocumentFile documentFile = DocumentFile.fromTreeUri(context, uri);
        DocumentFile mp3File = documentFile.createFile("audio/mpeg", extractFileName(mp3Path) + ".mp3");
        Uri mp3Uri = mp3File.getUri();
        FileOps.copyFileToUri(context, mp3Path, mp3Uri);
    }

    /**
     * For "/x/voice.mp3" this gives "voice". It returns null when the path has no slash or no dot.
     */
    private String extractFileName(String filePath) {
        String fileName = null;
        int lastIndexOfSlash = filePath.lastIndexOf("/");
        int lastIndexOfDot = filePath.lastIndexOf(".");
        if (lastIndexOfSlash != -1 && lastIndexOfDot != -1) { // 确保索引有效
            fileName = filePath.substring(lastIndexOfSlash + 1, lastIndexOfDot); // 提取路径中的文件名（不带扩展名）
        }
        return fileName;
    }

    private boolean useWordSplit;

    /**
     * Each call replaces the pool, the counters and the listener, and resets completedCount before
     * any task is submitted.
     */
    public void startSynthesis(boolean autoPlay, boolean useWordSplit, String text, ItemVoice voice, TtsListener listener) {
        this.autoPlay = autoPlay;
        this.useWordSplit = useWordSplit;
        collectTempFilePaths();
        this.listener = listener;
        parseSegments(text);
        int size = sentences.size();
        List<TextSegment> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            list.addAll(sentences.get(i).getChildBeans());
        }
        if (autoPlay && !useWordSplit) {
            progressRatio = 0.3f;
        } else {
            progressRatio = 1f;
        }
        // With 10 segments and a ratio of 0.3, each success adds 0.03.
        progressPerItem = progressRatio / list.size();
        totalCount = list.size();
        // The queue is as long as the segment count, so it can hold every task that finds no free
        // thread, and no submission is rejected.
        threadPool = new BoundedThreadPool(maxThreads, totalCount);
        this.completedCount = 0;
        for (int i = 0; i < list.size(); i++) {
            TextSegment segment = list.get(i);
            submitSynthesis(segment, i, voice);
        }
    }

    float progressPerItem;

    private void submitSynthesis(TextSegment segment, int index, ItemVoice itemVoice) {
        threadPool.execute(new SynthesisTask(this, segment, itemVoice, index));
    }

    /**
     * 合成成功后延迟检查是否全部完成的消息
     */
    static final int MSG_SUCCESS = 3;

    /**
     * Runs on the main looper and handles the delayed MSG_SUCCESS that SynthesisCallback posts in
     * auto-play mode.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The pool counts a task only after its run has returned following the signal. This
            // therefore compares finished tasks, failed ones included, with the segment count.
            if (msg.what == MSG_SUCCESS) {
                //判断所有的数据是否创建完成
                if (threadPool.getCompletedCount() == totalCount) {
                    LogUtil.i("TextToSpeechActivityVie", "handleMessage: all success");
                    listener.onStart();
                }
            }
        }
    };


    ///----------------合成音频数据---------

    private final String clausePattern = "[,，。？！?!;；\n]";
    /**
     * Unlike clausePattern, this leaves out commas, so the later, recursive splits break only at
     * sentence ends.
     */
    private final String sentencePattern = "[。？！?!;；\n]";

    /**
     * Gives 6 when asked for, else 0. Callers ask for it only on the last segment of a sentence
     * that had a pause marker.
     */
    private int getPaddingLength(boolean useTrailingDelimiter) {
        return useTrailingDelimiter ? 6 : 0;
    }


    /**
     * Texts of up to 20 characters become one segment. Longer ones are cut by splitSegment,
     * starting with a 20-character piece.
     */
    private void addSegment(TextMusic textMusic, boolean isPadding, float time) {
        String text = textMusic.getText();
        if (text.length() > 20) {
            splitSegment(textMusic, text, 20, isPadding, time);
        } else {
            //不超过20个字符直接加入
            textMusic.addChildBean(new TextSegment(text, text.length() + getPaddingLength(isPadding), time));
        }
    }


    /**
     * 分割出合适的碎片行
     */
    private void splitSegment(TextMusic parentSentence, String source,
                              int segmentLength, boolean isPadding, float time) {
        if (source.length() <= segmentLength) {
            parentSentence.addChildBean(new TextSegment(source, source.length() + getPaddingLength(isPadding), time));
            return;
        }
        // 逗号间隔的语句单独合成音频
        String fragment = source.substring(0, segmentLength);
        String tempText = source.substring(segmentLength);
        // 以标点为分隔符的数组 [截取位置后的所有文本]
        String sourceText = segmentLength <= 20 ? clausePattern : sentencePattern;
        String[] tempArray = Pattern.compile(sourceText).split(tempText);
        // split drops trailing empty strings. Text whose only delimiter is at its very end
        // therefore yields one piece, and the whole source stays one segment.
        if (tempArray == null || tempArray.length <= 1) {
            //没找到分割行就返回整行
            parentSentence.addChildBean(new TextSegment(source, source.length() + getPaddingLength(isPadding), time));
            return;
        }
        // 第一个分隔符之后的文本，用于定位分割位置
        String tempStr = tempArray[1];
        // Position where the text after the first delimiter begins, so the delimiter stays with
        // the leading piece.
        int delimitPos = tempText.indexOf(tempStr);
        StringBuffer buffer = new StringBuffer(fragment);

        String tempStr2 = buffer.append(tempText.substring(0, delimitPos)).toString();
        // The leading piece gets no padding and a pause time of 0.
        parentSentence.addChildBean(new TextSegment(tempStr2, tempStr2.length() + getPaddingLength(false), 0));
        String fragment2 = tempText.substring(delimitPos);
        if (!TextUtils.isEmpty(fragment2)) {
            // The remainder carries the padding and the pause time.
            splitSegment(parentSentence, fragment2, 100, isPadding, time);
        }
    }


    private final int maxThreads = 4;

    TtsListener listener;

    /**
     * 解析句对象
     *
     * @param source
     */
    private void parseSegments(String source) {
        sentences.clear();

        // Pause markers look like "[0.5s]". Splitting "Hi[0.5s]Bye" on "s]" gives "Hi[0.5" and
        // "Bye". Each piece but the last drops its last four characters to form the text and
        // parses its last three as the pause time, so the number must be exactly three characters
        // long.
        String[] array = source.split("s]");
        int length = array.length;
        if (length > 1) {
            for (int i = 0; i < length - 1; i++) {
                String data = array[i];
                int len = data.length();
                String text = data.substring(0, len - 4);
                float time = Float.valueOf(data.substring(len - 3));
                TextMusic sentence = new TextMusic(text);

                if (useWordSplit) {
                    // With word split, TextSplitUtil cuts lines at 15, and only the last line of
                    // the sentence carries the padding and the pause.
                    List<String> list = TextSplitUtil.splitLines(text, 15);
                    int s = list.size();
                    for (int j = 0; j < s; j++) {
                        String line = list.get(j);
                        if (j == s - 1) {
                            sentence.addChildBean(new TextSegment(line, line.length() + getPaddingLength(true), time));
                        } else {
                            sentence.addChildBean(new TextSegment(line, line.length(), 0));
                        }
                    }
                } else {
                    addSegment(sentence, true, time);
                }

                sentences.add(sentence);
            }
            // The text after the last marker has no pause of its own, so it gets neither padding
            // nor a pause time.
            String data = array[length - 1];
            TextMusic sentence = new TextMusic(data);

            if (useWordSplit) {
                List<String> list = TextSplitUtil.splitLines(data, 15);
                for (String line : list) {
                    sentence.addChildBean(new TextSegment(line, line.length(), 0));
                }
            } else {
                addSegment(sentence, false, 0);
            }
            sentences.add(sentence);
        } else {
            // No marker was found, so the whole source becomes one sentence with no pause.
            TextMusic sentence = new TextMusic(source);
            if (useWordSplit) {
                List<String> list = TextSplitUtil.splitLines(source, 15);
                for (String line : list) {
                    sentence.addChildBean(new TextSegment(line, line.length(), 0));
                }
            } else {
                addSegment(sentence, false, 0);
            }
            sentences.add(sentence);
        }
    }


    public void cleanupAsync() {
        // File deletion runs on a background thread from ThreadPoolUtils.
        ThreadPoolUtils.executeEx(() -> deleteTempFiles());
    }

    /**
     * Deletes each recorded file that still exists, then clears all the recorded paths.
     */
    private void deleteTempFiles() {
        for (String path : tempFilePaths) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
        tempFilePaths.clear();
    }

    public void setSoundInfo(SoundInfo soundInfo) {
        this.soundInfo = soundInfo;
    }
}
