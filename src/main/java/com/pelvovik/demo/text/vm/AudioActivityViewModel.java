package com.pelvovik.demo.text.vm;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.model.TextNode;
import com.vecore.BaseVirtual;
import com.vecore.Music;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.tts.Callback;
import com.vecore.tts.constant.Error;

import java.util.ArrayList;
import java.util.List;

import app.media.PathUtils2;
import tts.TtsUtil;

/**
 * The state of the record-or-dub screen: its mode (0 dubbing typed text, 1 recording), the
 * recognition result of a recording, and the dubbing of typed lines: each line is synthesized in
 * turn with the chosen voice and laid on the timeline where its line begins.
 */
public class AudioActivityViewModel extends ViewModel {

    /** Time a typed character is given on the timeline before it is dubbed, s. */
    public static final float SECONDS_PER_CHAR = 0.25f;
    /** The shortest line, s. */
    public static final float MIN_LINE_SECONDS = 1f;

    private final MutableLiveData<Integer> mode = new MutableLiveData<>(0);
    private final MutableLiveData<ArrayList<TextNode>> recognizeResult = new MutableLiveData<>();
    private final MutableLiveData<String> recognizeFailed = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<Music>> synthesizeResult = new MutableLiveData<>();
    private final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private final MutableLiveData<Float> progress = new MutableLiveData<>();
    private volatile ArrayList<Music> current;

    public MutableLiveData<Integer> getMode() {
        return mode;
    }

    public MutableLiveData<ArrayList<TextNode>> getRecognizeResult() {
        return recognizeResult;
    }

    public MutableLiveData<String> getRecognizeFailed() {
        return recognizeFailed;
    }

    public MutableLiveData<ArrayList<Music>> getSynthesizeResult() {
        return synthesizeResult;
    }

    public MutableLiveData<String> getErrorMessage() {
        return errorMessage;
    }

    /** Dubbing progress, 0 to 1. */
    public MutableLiveData<Float> getProgress() {
        return progress;
    }

    /**
     * Adds a line starting at start (s), as long as its characters take (at least a second).
     */
    public void addTextNode(ArrayList<TextNode> nodes, String text, float start) {
        float length = Math.max(MIN_LINE_SECONDS, (text == null ? 0 : text.length()) * SECONDS_PER_CHAR);
        nodes.add(new TextNode(start, start + length, text));
    }

    /**
     * Dubs the lines one after another; the sounds arrive in getSynthesizeResult, a failure's
     * message in getErrorMessage.
     */
    public void synthesize(Context context, List<TextNode> nodes, ItemVoice voice) {
        ArrayList<Music> chain = new ArrayList<>();
        current = chain;
        if (voice == null || nodes == null || nodes.isEmpty()) {
            errorMessage.postValue(null);
            return;
        }
        progress.postValue(0f);
        synthesizeNext(new ArrayList<>(nodes), 0, voice, chain);
    }

    private void synthesizeNext(List<TextNode> nodes, int index, ItemVoice voice, ArrayList<Music> result) {
        if (result != current) {
            return;
        }
        if (index >= nodes.size()) {
            synthesizeResult.postValue(result);
            return;
        }
        TextNode node = nodes.get(index);
        String path = PathUtils2.getTempFilePath("tts" + node.getText().hashCode(), "mp3");
        TtsUtil.synthesizeWithBoundary(node.getText(), voice.getSpeakerId(), voice.getStyle(), path, false, new Callback() {
            @Override
            public void onSuccess(String outPath, String id) {
                if (result != current) {
                    return;
                }
                try {
                    Music music = BaseVirtual.createMusic(outPath);
                    float length = music.getIntrinsicDuration();
                    music.setTimelineRange(node.getBegin(), node.getBegin() + (length > 0 ? length : node.getEnd() - node.getBegin()));
                    result.add(music);
                } catch (InvalidArgumentException e) {
                    errorMessage.postValue(e.getMessage());
                    return;
                }
                progress.postValue((index + 1f) / nodes.size());
                synthesizeNext(nodes, index + 1, voice, result);
            }

            @Override
            public void onFailed(Error error, String message) {
                if (result == current) {
                    errorMessage.postValue(message == null ? String.valueOf(error) : message);
                }
            }

            @Override
            public void onText(List<com.vecore.tts.TextNode> list, String id) {
            }
        });
    }

    /**
     * Stops the dubbing in progress; results still arriving are dropped.
     */
    public void cancel() {
        current = null;
    }

    @Override
    protected void onCleared() {
        cancel();
    }
}
