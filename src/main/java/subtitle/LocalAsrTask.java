/*
 * Runs speech recognition on the device. A session built from the factory transcribes the audio
 * file given to the constructor, and its results are converted to text nodes. Session work runs on
 * the thread pool, and results and failures reach the callback on the main thread through a
 * handler. Unlike the cloud tasks, the third argument of start is the language, not the audio
 * path.
 */
package subtitle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pelvovik.model.CustomException;
import com.pelvovik.model.TextNode;
import com.pelvovik.whisper.ResultText;
import com.vecore.base.lib.utils.LogUtil;
import com.vecore.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

import asr.AsrEngine;

import asr.AsrCallback;

import localasr.LocalAsrListener;

import localasr.LocalAsrSession;

/**
 * 本地asr识别
 */
public class LocalAsrTask implements AsrEngine {
    private final int successWhat;
    private final int failureWhat;
    private Handler handler;
    private volatile LocalAsrSession session = null;
    private volatile boolean cancelled = false;
    private AsrCallback callback;
    private String audioPath;
    private List<TextNode> resultTexts;

    public LocalAsrTask(String audioPath) {
        successWhat = 1;
        failureWhat = -1;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == failureWhat) {
                    // A failure with no message is reported as an empty string.
                    callback.onFailed(msg.obj == null ? "" : msg.obj.toString());
                } else if (msg.what == successWhat) {
                    callback.onSuccess(resultTexts);
                }
            }
        };
        this.audioPath = audioPath;
    }

    @Override
    public void start(Context context, AsrCallback callback, String language) {
        this.callback = callback;
        cancelled = false;
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                LogUtil.i("LocalAsr", "onBackground: " + audioPath + " " + language);
                session = LocalAsrSession.LocalAsrFactory.instance()
                        .audioPath(audioPath)
                        .language(language)
                        .listener(new LocalAsrListener() {
                            @Override
                            public void onFail(CustomException e) {
                                Log.e("LocalAsr", "onFail: " + e);
                                e.printStackTrace();
                                handler.obtainMessage(failureWhat, e.getMessage()).sendToTarget();
                                session = null;
                            }

                            @Override
                            public void onSuccess(ArrayList<ResultText> resultTextArrayList) {
                                if (session != null) {
                                    session.release();
                                }
                                // A new list is built on each success, and the handler reads it on
                                // the main thread after the success message.
                                resultTexts = new ArrayList<>();
                                for (ResultText resultText : resultTextArrayList) {
                                    resultTexts.add(resultText.toTextNode());
                                }
                                handler.sendEmptyMessage(successWhat);
                                session = null;
                            }
                        })
                        .build();
                // The built session is copied to a local first, because cancel on another thread
                // may clear the field; the local keeps start from being called on null.
                LocalAsrSession current = session;
                // A cancel that arrived while the session was being built stops here, with no
                // callback.
                if (cancelled) {
                    session = null;
                    return;
                }
                current.start();
            }
        });
    }

    @Override
    public void cancel() {
        cancelled = true;
        // The stop runs on the thread pool, so cancel returns without waiting for the session to
        // stop.
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                if (session != null) {
                    session.stop();
                    session = null;
                }
            }
        });
    }
}
