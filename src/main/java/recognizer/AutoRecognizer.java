package recognizer;

import android.content.Context;
import android.text.TextUtils;

import com.dalrivio.publik.R;
import com.dalrivio.publik.utils.FileUtils2;
import com.dalrivio.publik.utils.RecognizeTask;
import com.pelvovik.model.CustomException;
import com.pelvovik.model.TextNode;
import com.pelvovik.model.bean.FindText;
import com.pelvovik.whisper.ResultText;
import com.vecore.VirtualVideo;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.util.ArrayList;
import java.util.List;

import asr.OutputFiles;
import recognize.RecognizeCallback;

/**
 * Speech recognition of the subtitle screen: the scenes' sound is recognized by the speech engine
 * of the configured model (reset), and the timed lines are handed back as FindText.TextInfo. Until a
 * model is configured, recognition is off.
 */
public class AutoRecognizer {

    /** What a recognition gives: the lines found, or the failure's message. */
    public interface RecognizeListener {
        void onResult(List<FindText.TextInfo> infoList, String errorMessage);
    }

    private static String sAsrModel = "";
    private static String sModel = "";

    /** The speech engine (asr model key or local model file) and its model/language that recognitions use; empty turns recognition off. */
    public static void reset(String asrModel, String model) {
        sAsrModel = asrModel == null ? "" : asrModel;
        sModel = model == null ? "" : model;
    }

    public static boolean isEnable() {
        return !TextUtils.isEmpty(sAsrModel);
    }

    private final Context context;
    private RecognizeTask task;
    private boolean cancelled;

    public AutoRecognizer(Context context) {
        this.context = context;
    }

    /** Whether a scene has a media with sound to recognize. */
    public boolean isSupport(List<Scene> scenes) {
        if (scenes != null) {
            for (Scene scene : scenes) {
                for (MediaObject media : scene.getAllMedia()) {
                    if (media.isHasAudio()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void recognize(Context context, List<Scene> scenes, RecognizeListener listener) {
        cancelled = false;
        if (!isEnable()) {
            listener.onResult(null, null);
            return;
        }
        if (!isSupport(scenes)) {
            listener.onResult(null, context.getString(R.string.prompt_none_audio));
            return;
        }
        VirtualVideo video = new VirtualVideo();
        for (Scene scene : scenes) {
            video.addScene(scene);
        }
        String out = FileUtils2.createTempPath("recognize_" + System.currentTimeMillis(), "txt");
        task = new RecognizeTask(context, OutputFiles.createEngine(sAsrModel, sModel), video, out, 0f);
        task.setCallback(new RecognizeCallback() {
            @Override
            public void onError(CustomException e) {
                if (!cancelled) {
                    listener.onResult(null, e.getMessage());
                }
            }

            @Override
            public void complete() {
                if (cancelled) {
                    return;
                }
                List<FindText.TextInfo> lines = new ArrayList<>();
                for (ResultText result : task.getResults()) {
                    TextNode node = result.toTextNode();
                    lines.add(new FindText.TextInfo(node.getText(), node.getBegin(), node.getEnd()));
                }
                listener.onResult(lines, null);
            }
        });
        if (!task.isReady()) {
            listener.onResult(null, null);
        }
    }

    /** Drops the recognition under way: its result is not handed back. */
    public void cancelRecognize() {
        cancelled = true;
        task = null;
    }
}
