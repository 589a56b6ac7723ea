/*
 * Turns one text item into a background image and a narration file on a pool thread, then reports
 * the result through SynthesisListener. run() can extract keywords, ask the search service for one
 * landscape photo and download it, and then speech synthesis follows. A failed step falls through
 * to synthesis with no background, so the item still completes. The download and the TTS work end
 * in callbacks, so run() blocks in awaitWaiter until finish or a cancellation branch calls
 * notifyWaiter.
 */
package com.pelvovik.demo.textimage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownFileListener;
import com.vecore.base.http.NameValuePair;
import com.vecore.base.lib.utils.LogUtil;
import com.vecore.base.net.HttpClient;
import com.vecore.base.net.VEToken;
import com.vecore.keyword.KeyWordExtractor;
import com.vecore.tts.Callback;
import com.vecore.tts.TextNode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import item.ItemBean;
import subtitle.TextSplitUtil;

import tts.TtsUtil;
import app.media.RemoteData;
import app.media.PathUtils2;

/**
 * 图文成片，合成线程
 */
public class ImageSearchTask implements Runnable {
    /**
     * One-shot latch: notifyWaiter sets notified under lock and nothing resets it, so each task
     * instance waits once.
     */
    private final Object lock = new Object();
    private boolean notified = false;
    private ItemBean item;
    private Context context;
    private int mode;
    /**
     * Volatile because cancel() is called from another thread while run() and the download and TTS
     * callbacks read it.
     */
    private volatile boolean cancelled = false;
    private SynthesisListener listener;
    private ItemVoice voice;

    private String authKey;

    public ImageSearchTask(Context context, ItemBean item, int mode, ItemVoice voice, String authKey, SynthesisListener listener) {
        this.context = context;
        this.mode = mode;
        this.item = item;
        this.authKey = authKey;
        this.listener = listener;
        this.voice = voice;
    }


    /**
     * Reports 0.6, then synthesizes the text with newlines removed into a temp mp3 named from the
     * item's hash. A TTS failure still calls finish, with no sound path, so the item completes.
     */
    private void synthesize(String bgPath, String text) {
        if (cancelled) {
            notifyWaiter();
            return;
        }
        listener.onProgress(0.6F);
        String path = PathUtils2.getTempFilePath("tts_" + item.hashCode(), "mp3");
        TtsUtil.synthesize(TextSplitUtil.removeNewlines(text), voice.getSpeaker(), voice.getStyle(), path, new Callback() {
            @Override
            public void onSuccess(String audioPath, String nid) {
                if (cancelled) {
                    notifyWaiter();
                    return;
                }
                listener.onProgress(0.8F);
                // finish gets path, the file that was requested, not the callback's audioPath.
                finish(path, bgPath);
            }

            @Override
            public void onFailed(com.vecore.tts.constant.Error error, String text) {
                Log.e("ExtRunnable", "onFailed: " + error + " " + text);
                if (cancelled) {
                    notifyWaiter();
                    return;
                }
                finish(null, bgPath);
            }

            @Override
            public void onText(List<TextNode> list, String nid) {

            }
        });
    }

    /**
     * Stores the results on the item and releases run() from awaitWaiter. Only then does it report
     * onEnd with the item's index.
     */
    private void finish(String wavFilePath, String bgFilePath) {
        item.setSoundPath(wavFilePath);
        item.setBg(bgFilePath);
        notifyWaiter();
        listener.onEnd(item.getIndex());
    }

    /**
     * Downloads into an image path named from the item's hash. When the download finishes,
     * synthesis follows with that path; when it is cancelled, synthesis runs without a background.
     */
    private void downloadImage(String fileUrl, String text) {
        if (cancelled) {
            notifyWaiter();
            return;
        }
        String bgPath = PathUtils2.getImagePath(item.hashCode(), false);
        new DownLoadUtils(context, fileUrl.hashCode(), fileUrl, bgPath).DownFile(new IDownFileListener() {
            @Override
            public void onProgress(long id, int percent) {
                // Reports a fixed 0.4 whatever the percent is.
                listener.onProgress(0.4F);
            }

            @Override
            public void Finished(long id, String filePath) {
                if (cancelled) {
                    notifyWaiter();
                    return;
                }
                synthesize(bgPath, text);
            }

            @Override
            public void Canceled(long id) {
                Log.e("ExtRunnable", "Canceled: " + id);
                if (cancelled) {
                    notifyWaiter();
                    return;
                }
                synthesize(null, text);
            }
        });
    }

    /**
     * Builds the search query by stripping the listed punctuation and whitespace, then joining the
     * extractor's segments with single spaces. A null or empty segment list returns the stripped
     * text as is. Example: "A, b!" becomes "Ab" before segmentation.
     */
    private String segmentKeywords(String message) {
        Pattern p = Pattern.compile("[。\" ”“？！?,!，、`\"\";；‘’'\t|\n|\\s|\r]");
        Matcher m = p.matcher(message);
        // replaceAll scans from the start, so every match is removed, not only the one found.
        if (m.find()) {
            // 替换标点符号
            message = m.replaceAll("");
        }
        List<String> list = KeyWordExtractor.onSegment(context, message);
        if (list != null && list.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0, len = list.size(); i < len; i++) {
                buffer.append(list.get(i));
                if (i < len - 1) {
                    buffer.append(" ");
                }
            }
            // 智能分词结果后，用于搜图素材
            message = buffer.toString();
        }
        return message;
    }

    /**
     * Setting notified before notify means a signal sent before awaitWaiter starts waiting is not
     * lost.
     */
    private void notifyWaiter() {
        synchronized (lock) {
            notified = true;
            lock.notify();
        }
    }

    /**
     * Loops on notified so spurious wakeups keep waiting. An interrupt, such as one from
     * shutdownNow, ends the wait even though the latch is not set.
     */
    private void awaitWaiter() {
        synchronized (lock) {
            try {
                while (!notified) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        String text = item.getContent();

        // Mode 1 skips the image search and goes straight to speech.
        if (mode == 1) {
            synthesize(null, text);
        } else {
            String keyword = segmentKeywords(text);
            // These early returns leave run() before awaitWaiter, so nothing waits for a signal.
            if (cancelled) {
                return;
            }
            listener.onProgress(0.1F);

            String api = SdkEntry.getSdkService().getUIConfig().getSearchUrl();
            List<NameValuePair> headers = new ArrayList<>();
            String appKey = RemoteData.getAppKey();
            // The token built from the app key and authKey goes in a header. The query asks for
            // page 1 with one photo per page.
            String token = VEToken.createToken(context, appKey, authKey);
            headers.add(new NameValuePair("token", token));
            String results = HttpClient.get(api, headers, new NameValuePair("engine", "pexels"), new NameValuePair("query", keyword)
                    , new NameValuePair("type", "photo"), new NameValuePair("orientation", "landscape"), new NameValuePair("appkey", appKey),
                    new NameValuePair("size", "large"), new NameValuePair("page", "1"), new NameValuePair("per_page", "1"));
            Log.e("ExtRunnable", "run: " + results);
            if (cancelled) {
                return;
            }
            listener.onProgress(0.2F);
            if (TextUtils.isEmpty(results)) {
                synthesize(null, text);
            } else {

                try {
                    JSONObject reader = new JSONObject(results);
                    // A missing code defaults to -1, which fails the 200 check.
                    int code = reader.optInt("code", -1);
                    // 搜索成功并有结果
                    if (code == 200) {
                        JSONObject json = reader.optJSONObject("data");
                        if (json != null) {
                            JSONArray array = json.optJSONArray("photos");
                            if (array != null && array.length() > 0) {
                                JSONObject object = array.getJSONObject(0);
                                String fileUrl = object.optString("url");
                                if (!TextUtils.isEmpty(fileUrl)) {
                                    listener.onProgress(0.3F);

                                    downloadImage(fileUrl, text);
                                } else {
                                    // 下载失败
                                    synthesize(null, text);
                                }
                            } else {

                                LogUtil.w("ExtRunnable", "doNext: no photo, " + keyword);
                                synthesize(null, text);
                            }
                        } else {
                            // 数据为空，下载失败
                            synthesize(null, text);
                        }
                    } else {
                        // 请求失败，下载失败
                        synthesize(null, text);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    synthesize(null, text);
                }
            }
        }

        // Holds this pool thread until finish or a cancellation branch signals. As a result, the
        // pool counts the task as complete only after its callbacks have run.
        awaitWaiter();

    }
}
