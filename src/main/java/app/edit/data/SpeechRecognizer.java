/*
 * Runs speech recognition over the audio of editor content and turns the results into caption
 * items. A recognize call first passes canStart; startRecognition then mixes the given scenes,
 * collage media and sounds into a temporary VirtualVideo and starts a RecognizeTask. The task's
 * completion callback hands its results to postCaptions, which builds WordInfoExt captions on a
 * worker thread and delivers them to the RecognizeListener after a 500 ms delay. The task field
 * marks a run in progress and blocks a second one. Each ending, success or error, calls
 * onTaskFinish, clears the keep-screen-on flag and resets task, and setListener must be called
 * before any recognize call.
 */
package app.edit.data;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CustomException;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.whisper.ResultText;
import com.vecore.VirtualVideo;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.util.ArrayList;
import java.util.List;

import com.dalrivio.publik.utils.RecognizeTask;

import recognize.RecognizeCallback;

import app.edit.callback.EditorView;

import asr.AsrEngine;

import asr.OutputFiles;

import app.media.DialogUtils;
import app.media.PathUtils2;

public class SpeechRecognizer {
    private final Context context;
    /**
     * The ASR model from the UI config, read once at construction and combined with the per-call
     * model when the engine is created.
     */
    private final String asrModel;
    private final EditorView editorHost;
    private RecognizeTask task;
    /**
     * Set by each recognize call and handed, together with the results, to onCaptionsReady;
     * recognizeSounds always sets it to false.
     */
    private boolean appendCaptions = false;
    /**
     * The no-argument Handler is bound to the looper of the thread that builds this object, and
     * the delayed delivery in postCaptions runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };
    private RecognizeListener listener;

    public SpeechRecognizer(Context ctx, EditorView host) {
        context = ctx;
        editorHost = host;
        asrModel = SdkEntry.getSdkService().getUIConfig().getAsrModel();
    }

    /**
     * Returns true, after showing a toast, when a start must be refused: while a task is running,
     * when the context or listener is missing, or when no network is reported.
     */
    private boolean canStart() {
        if (task != null) {
            showToastText("识别中...");
            return true;
        }
        if (context == null || listener == null) {
            showToastRes(R.string.unknown_mistake);
            return true;
        }
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            showToastRes(R.string.please_check_network);
            return true;
        }
        return false;
    }

    /**
     * Merges scenes, pips and sounds into one temporary video. The file that RecognizeTask writes
     * beside its output path is named in the temporary folder by a key that joins the MD5 of each
     * item's toString with the engine's extension. The same inputs and engine therefore give the
     * same key.
     */
    private void startRecognition(List<Scene> scenes, List<CollageInfo> pips,
                                  List<SoundInfo> sounds, String model, float confidenceThreshold) {
        VirtualVideo tmpVideo = new VirtualVideo();
        // Becomes true if the first media of any scene, or any collage's media, has audio. Any
        // sound also sets it, even one whose addMusic threw.
        boolean hashAudio = false;
        StringBuilder stringBuilder = new StringBuilder();
        if (scenes != null) {
            for (Scene scene : scenes) {
                // Only the first media of each scene is checked for audio, although the whole
                // scene is added.
                MediaObject mediaObject = scene.getAllMedia().get(0);
                if (!hashAudio && mediaObject.isHasAudio())
                    hashAudio = true;
                stringBuilder.append(MD5.getMD5(scene.toString()));
                tmpVideo.addScene(scene);
            }
        }
        if (pips != null) {
            for (CollageInfo info : pips) {
                if (!hashAudio && info.getMediaObject().isHasAudio())
                    hashAudio = true;
                stringBuilder.append(MD5.getMD5(info.toString()));
                tmpVideo.addPIPMediaObject(info.getMediaObject());
            }
        }
        if (sounds != null) {

            for (SoundInfo music : sounds) {
                try {
                    // Add each music to the temporary video
                    stringBuilder.append(MD5.getMD5(music.toString()));
                    tmpVideo.addMusic(music.getMusic());
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                hashAudio = true;
            }
        }
        if (!hashAudio) {
            // Ends with code 2 when there is no audio. No task was created, so onTaskFinish
            // receives null.
            onError(new CustomException(2, "none_audio"));
            return;
        }
        AsrEngine asrEngine = OutputFiles.createEngine(this.asrModel, model);
        stringBuilder.append("." + OutputFiles.extension(asrEngine));
        task = new RecognizeTask(context, asrEngine, tmpVideo, PathUtils2.getTempPath(stringBuilder.toString()), confidenceThreshold);
        task.setCallback(new RecognizeCallback() {
            @Override
            public void onError(CustomException e) {
                SpeechRecognizer.this.onError(e);
            }

            @Override
            public void complete() {
                // Runs when the task completes and reads the results back through the task field.
                postCaptions(task.getResults());
            }
        });
        // Keeps the screen on while recognition runs; onError and postCaptions clear the flag
        // again.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // onTaskStart is called only for a ready task. For an unready one, the error path clears
        // the screen flag and nulls task.
        if (task.isReady()) {
            listener.onTaskStart(task);
        } else {
            onError(new CustomException(3, context.getString(R.string.unknown_mistake)));
            task = null;
        }

    }

    public void recognizeScenes(List<Scene> scenes, List<CollageInfo> pips,
                                List<SoundInfo> sounds, boolean add, String model, float confidenceThreshold) {
        if (canStart()) return;
        appendCaptions = add;
        startRecognition(scenes, pips, sounds, model, confidenceThreshold);
    }

    /**
     * Refuses a null or empty list with a toast, and unlike recognizeScenes it never appends.
     */
    public void recognizeSounds(ArrayList<SoundInfo> in, String model, float confidenceThreshold) {
        if (canStart()) return;
        appendCaptions = false;
        if (in == null || in.size() <= 0) {
            showToastRes(R.string.error_music_none);
            return;
        }
        startRecognition(null, null, in, model, confidenceThreshold);
    }

    /**
     * Serves both the task callback and internal failures. With a null exception only onTaskFinish
     * runs; without a listener nothing is reported, but the screen flag and task are still
     * cleared.
     */
    public void onError(CustomException e) {
        if (listener != null) {
            if (e != null) {
                listener.onError(e.getCode());
                showToastText(e.getMessage());
            }
            listener.onTaskFinish(task);
        }
        clearKeepScreenOn();
        task = null;
    }

    /** Lets the screen turn off again once the recognition has ended or failed. */
    private void clearKeepScreenOn() {
        if (context instanceof Activity) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void showToastRes(int res) {
        if (context != null)
            DialogUtils.showToast(context, 0, res, 0);
    }

    private void showToastText(String text) {
        if (context != null)
            DialogUtils.showTitledToast(context, "", text, 0);
    }

    private void postCaptions(final ArrayList<ResultText> data) {
        // An empty result list ends as an error with code -1.
        if (data.size() <= 0) {
            onError(new CustomException(-1, "data empty"));
            return;
        }
        final ArrayList<WordInfoExt> list = new ArrayList<>();
        final int count = data.size();
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

            @Override
            public void onBackground() {
                for (int i = 0; i < count; i++) {
                    // The last argument is true only for the result at index 0. Results that
                    // convert to null are dropped, so list can be shorter than data.
                    WordInfoExt captionInfo = data.get(i).toWordInfo(editorHost.getEditorVideo(), editorHost.getEditor(), i == 0);
                    if (captionInfo != null) {
                        list.add(captionInfo);
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Delivery waits 500 ms on the handler, and appendCaptions is read at that moment.
                handler.postDelayed(() -> {
                    if (list.size() > 0) {
                        final WordInfoExt wordInfo = list.get(0);
                        // A first caption held at the temporary alpha 0.01f is made fully opaque
                        // and refreshed before delivery.
                        if (wordInfo.getTempAlpha() == 0.01f) {
                            wordInfo.getCaptionItem().setAlpha(1.0f);
                            wordInfo.refresh(false);
                        }

                    }
                    listener.onCaptionsReady(list, appendCaptions);
                    listener.onTaskFinish(task);
                    clearKeepScreenOn();
                    task = null;
                }, 500);
            }
        });
    }

    public void release() {

    }

    public void setListener(RecognizeListener lis) {
        listener = lis;
    }

    /**
     * onTaskStart fires once a ready task exists. onError gets the CustomException code: 2, 3, -1
     * or one from the task. onCaptionsReady gets the converted captions and the append flag, and
     * onTaskFinish comes last on every ending.
     */
    public interface RecognizeListener {
        void onTaskStart(RecognizeTask task);

        void onTaskFinish(RecognizeTask task);

        void onError(int code);

        void onCaptionsReady(ArrayList<WordInfoExt> data, boolean add);
    }
}
