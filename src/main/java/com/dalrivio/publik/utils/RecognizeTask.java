package com.dalrivio.publik.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vecore.VirtualVideo;
import com.vecore.listener.ExportListener;
import com.vecore.models.VideoConfig;
import com.pelvovik.model.CustomException;
import com.pelvovik.model.TextNode;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.whisper.ResultText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import asr.AsrCallback;
import asr.AsrEngine;
import recognize.RecognizeCallback;

/**
 * A background job of the subtitle screens, in two forms.
 * <ul>
 * <li>Speech recognition of an edited video: the video's sound is written to a file beside the
 * output path, the speech engine recognizes it, and the timed texts are kept as results; the
 * callback hears complete() or onError().</li>
 * <li>Rendering recognized captions: each caption is measured and put into its video off the main
 * thread; the callback hears onSuccess() on the main thread.</li>
 * </ul>
 */
public class RecognizeTask {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final AsrEngine engine;
    private final VirtualVideo video;
    private final String outPath;
    private final float confidenceThreshold;
    private final ArrayList<ResultText> results = new ArrayList<>();
    private RecognizeCallback callback;

    public RecognizeTask(Context context, AsrEngine engine, VirtualVideo video, String outPath,
                         float confidenceThreshold) {
        this.context = context;
        this.engine = engine;
        this.video = video;
        this.outPath = outPath;
        this.confidenceThreshold = confidenceThreshold;
    }

    public RecognizeTask(RecognizeCallback callback) {
        this(null, null, null, null, 0f);
        this.callback = callback;
    }

    public void setCallback(RecognizeCallback callback) {
        this.callback = callback;
    }

    /** The timed texts recognized, in the engine's order. */
    public ArrayList<ResultText> getResults() {
        return new ArrayList<>(results);
    }

    /**
     * Starts the recognition when it has all it needs (a context, an engine, a video with a length
     * and an output path); false when it can't start.
     */
    public boolean isReady() {
        if (context == null || engine == null || video == null || outPath == null
                || video.getDuration() <= 0) {
            return false;
        }
        File out = new File(outPath);
        File parent = out.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        final String audioPath = outPath + ".m4a";
        video.export(context, audioPath, new VideoConfig(), new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String path) {
                if (result < 0 || !new File(audioPath).exists()) {
                    fail(new CustomException(result, "export failed"));
                    return;
                }
                engine.start(context, asrCallback, audioPath);
            }
        });
        return true;
    }

    private final AsrCallback asrCallback = new AsrCallback() {
        @Override
        public void onSuccess(List<TextNode> textNodes) {
            results.clear();
            if (textNodes != null) {
                for (TextNode node : textNodes) {
                    if (node.getText() != null && !node.getText().trim().isEmpty()) {
                        results.add(new ResultText(0, node.getText().trim(),
                                Math.round(node.getBegin() * 1000), Math.round(node.getEnd() * 1000)));
                    }
                }
            }
            mainHandler.post(() -> {
                if (callback != null) {
                    callback.complete();
                }
            });
        }

        @Override
        public void onFailed(String message) {
            fail(new CustomException(-1, message));
        }
    };

    private void fail(CustomException e) {
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onError(e);
            }
        });
    }

    /** Measures each caption and puts it into its video, then reports onSuccess. */
    public void start(final ArrayList<WordInfoExt> words) {
        new Thread(() -> {
            if (words != null) {
                for (WordInfoExt word : words) {
                    word.refresh(true);
                }
            }
            mainHandler.post(() -> {
                if (callback != null) {
                    callback.onSuccess();
                }
            });
        }, "recognize-task").start();
    }
}
