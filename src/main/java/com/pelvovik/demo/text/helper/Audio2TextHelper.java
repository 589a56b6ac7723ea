package com.pelvovik.demo.text.helper;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.pelvovik.api.TextCallback;
import com.pelvovik.model.TextNode;
import com.vecore.Music;

import java.util.ArrayList;
import java.util.List;

import asr.AsrCallback;
import asr.AsrEngine;
import asr.OutputFiles;

/**
 * Turns recorded takes into timed text: each music's file goes through the speech recognizer in
 * turn, and its nodes are moved to where the take lies on the timeline (s). The callback gets all
 * nodes once every take is done, or the first failure.
 */
public class Audio2TextHelper {

    private final Context context;
    private final List<Music> musics;
    private final TextCallback callback;
    private final ArrayList<TextNode> result = new ArrayList<>();
    private AsrEngine engine;
    private int index;
    private boolean cancelled;

    public Audio2TextHelper(Context context, List<Music> musics, TextCallback callback) {
        this.context = context;
        this.musics = musics == null ? new ArrayList<>() : new ArrayList<>(musics);
        this.callback = callback;
    }

    /**
     * Starts the recognition; keepScreenOn keeps an activity's screen on meanwhile.
     */
    public void process(boolean keepScreenOn) {
        if (keepScreenOn && context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        index = 0;
        result.clear();
        next();
    }

    public void cancel() {
        cancelled = true;
        if (engine != null) {
            engine.cancel();
        }
    }

    private void next() {
        if (cancelled) {
            return;
        }
        if (index >= musics.size()) {
            if (result.isEmpty()) {
                callback.onFailed(null);
            } else {
                callback.onSuccess(new ArrayList<>(result));
            }
            return;
        }
        final Music music = musics.get(index);
        engine = OutputFiles.createEngine(null, null);
        engine.start(context, new AsrCallback() {
            @Override
            public void onSuccess(List<TextNode> textNodes) {
                result.addAll(shift(textNodes, music.getTimelineStart()));
                index++;
                next();
            }

            @Override
            public void onFailed(String message) {
                if (!cancelled) {
                    callback.onFailed(message);
                }
            }
        }, music.getMusicPath());
    }

    /**
     * Copies of the nodes, offset seconds later.
     */
    public static ArrayList<TextNode> shift(List<TextNode> nodes, float offset) {
        ArrayList<TextNode> list = new ArrayList<>();
        for (TextNode node : nodes) {
            list.add(new TextNode(node.getBegin() + offset, node.getEnd() + offset, node.getText()));
        }
        return list;
    }
}
