/*
 * Converts a TTSItem's text into an audio file and reports through a TtsCallback. speak picks an
 * engine. With a network and an item that has both shortName and locale, TtsUtil synthesizes the
 * text. Otherwise the system TextToSpeech is used, if allowed, and it initializes asynchronously.
 * onTtsInit then applies the language and calls synthesize, which writes the file on a background
 * thread. The utterance listener posts a finish message to a main-looper Handler, which shuts the
 * engine down and reports the output path.
 */
package app.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Log;

import tts.TtsUtil;

import com.pelvovik.model.tts.TTSItem;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.LogUtil;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.tts.Callback;
import com.vecore.tts.TextNode;
import com.vecore.tts.constant.Error;

import java.io.File;
import java.util.List;

import language.LanguageSource;

public class TtsHandler {

    private TTSItem item;
    private TextToSpeech tts;
    private String outputPath;
    private TtsCallback callback;

    private final int messageWhat = 102;
    /**
     * Runs on the main thread. The engine is released before onSpeechFinished receives the path
     * carried in msg.obj.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == messageWhat) {
                if (tts != null) {
                    tts.stop();
                    tts.shutdown();
                    tts = null;
                }

                callback.onSpeechFinished(msg.obj.toString());
            }
        }
    };

    public TtsHandler(TTSItem ttsItem, TtsCallback callback) {
        this.item = ttsItem;
        this.callback = callback;
    }

    /**
     * On ERROR the callback gets a null Error. Statuses other than SUCCESS and ERROR do nothing.
     */
    private void onTtsInit(String text, int status) {
        LogUtil.i("TTSHandler", "onInit: " + status);
        if (status == TextToSpeech.SUCCESS) {
            LanguageSource languageSource = new LanguageSource();
            languageSource.applyLanguage(item.getSortId(), tts);

            synthesize(tts, text);
        } else if (status == TextToSpeech.ERROR) {
            callback.onSpeechError(null);
            tts = null;
        }
    }

    private void synthesize(TextToSpeech tts, String text) {
        // The item's pitch is doubled, so 0.5 becomes 1.0, the engine's normal pitch.
        tts.setPitch(item.getPitch() * 2);
        tts.setSpeechRate(item.getSpeed());
        // synthesizeToFile returns once the request is queued, so the file may still be
        // incomplete then. Completion is reported by this utterance listener.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // Only one finish message is ever queued, even if the listener fires more than
                // once.
                handler.removeMessages(messageWhat);
                handler.sendMessage(handler.obtainMessage(messageWhat, outputPath));
            }

            @Override
            public void onError(String utteranceId) {
                // A failed utterance takes the same route as success, so the engine is still
                // released and the path is reported.
                onDone(utteranceId);
            }
        });

        // The call runs on a ThreadPoolUtils background thread. "1" is the utterance id that the
        // listener methods receive.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                tts.synthesizeToFile(text, null, new File(outputPath), "1");
            }
        });
    }

    public void speak(Context context, String text) {
        // The file name depends only on item.hashCode(), so items with equal hashes share one
        // output file.
        outputPath = PathUtils2.getFilePath("tts_" + item.hashCode(), "mp3");

        String shortName = item.getShortName();
        String locale = item.getLocale();
        int netWork = CoreUtils.checkNetworkInfo(context);
        boolean isVeCoreSup = !TextUtils.isEmpty(shortName) && !TextUtils.isEmpty(locale);

        // Branch examples: no network with shortName and locale set uses the system engine. A
        // network with an empty shortName uses the system engine only when the type is "sys_tts".
        // Anything else reports an error with null.
        if (netWork != 0 && isVeCoreSup) {
            callback.start();
            TtsUtil.synthesize(text, shortName, locale, outputPath, new Callback() {
                @Override
                public void onFailed(Error error, String desc) {
                    Log.e("TTSHandler", "onFailed: " + error + " " + desc);
                    callback.onSpeechError(error);
                }

                @Override
                public void onSuccess(String params, String filePath) {
                    LogUtil.i("TTSHandler", "onSuccess: " + filePath + " " + params);
                    callback.onSpeechFinished(params);
                }

                @Override
                public void onText(List<TextNode> list, String s) {
                }
            });
        } else if ((netWork == 0 && isVeCoreSup) || "sys_tts".equals(item.getTtsType())) {//无网络，但是可以用系统TTS，那么直接使用系统TTS
            callback.start();
            // Initialization is asynchronous; synthesis starts in onTtsInit once the engine
            // reports its status.
            tts = new TextToSpeech(context, status -> onTtsInit(text, status));
        } else {
            callback.onSpeechError(null);
        }
    }

    public interface TtsCallback {

        void start();

        void onSpeechFinished(String path);

        void onSpeechError(Error error);
    }
}
