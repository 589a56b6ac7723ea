/*
 * Runs speech recognition on a private cloud service. The audio is uploaded, a recognition task is
 * created, its status is polled every two seconds, and the finished SRT file is downloaded and
 * parsed into text nodes. Network work runs on a thread pool, while a main-looper Handler carries
 * poll and failure messages, so failures reach the callback on the main thread. Subclasses only
 * supply the extra task parameters. start must come first, because it sets the context and
 * callback that every later step uses.
 */
package subtitle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.TextNode;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.lib.utils.LogUtil;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.base.net.HttpClient;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import asr.AsrEngine;

import asr.AsrCallback;

import media.PathUtils;

/**
 * 私有云asr基类
 */
abstract class AsrTask implements AsrEngine {
    private final String cloudUrl;
    private final String cloudKey;
    /**
     * Message codes for the main-thread handler. pollWhat carries a task id to query again;
     * failWhat carries nothing and ends the task with an empty failure message.
     */
    private final int pollWhat;
    private final int failWhat;
    private Context context;
    private AsrCallback callback;
    private Handler handler;
    //是否被取消
    private volatile boolean cancelled = false;

    public AsrTask() {
        pollWhat = 10;
        failWhat = -200;
        handler = new Handler(Looper.getMainLooper()) {
            private void fail() {
                callback.onFailed("");
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == failWhat) {
                    // Posting instead of calling directly defers the failure callback to a later
                    // pass of the main looper.
                    handler.post(() -> fail());
                } else if (msg.what == pollWhat) {
                    // The handler only schedules the query, and the blocking status request goes
                    // back to the thread pool.
                    schedulePoll(msg.obj.toString());
                }
            }
        };
        UIConfiguration uIConfiguration = SdkEntry.getSdkService().getUIConfig();
        // The endpoint and key come from the SDK UI configuration and are sent with both the
        // create and the status requests.
        this.cloudUrl = uIConfiguration.mPrivateCloudUrl;
        this.cloudKey = uIConfiguration.mPrivateCloudKey;
    }

    /**
     * 构建创建语音识别任务的参数
     */
    abstract JSONObject buildParams() throws JSONException;

    /**
     * Sends a make request with the uploaded file URL as the only entry of pics and the subclass
     * parameters under extra. It returns data.taskId only when the reply's code is 0. An empty
     * reply, another code or a missing data object give null, and a missing taskId gives an empty
     * string, which the caller also treats as failure.
     */
    private String createTask(String uploadPath) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        Log.e("BasePrivateAsr", "createTask: " + uploadPath);
        jsonObject.put("appkey", cloudKey);
        jsonObject.put("cmd", "make");
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("callback", "");
        jsonParam.put("extra", buildParams());
        jsonParam.put("guid", "asr");
        JSONArray pics = new JSONArray();
        pics.put(uploadPath);
        jsonParam.put("pics", pics);
        jsonObject.put("param", jsonParam);
        String result = HttpClient.post(cloudUrl, jsonObject.toString());
        if (!TextUtils.isEmpty(result)) {
            JSONObject object=new JSONObject(result);
            Integer code = object.optInt("code", -1);
            if (code==0){
                JSONObject data = object.optJSONObject("data");
                if(data!=null){
                    return data.optString("taskId");
                }
            }
        }
        return null;
    }

    /**
     * Downloads the result file named by the finished task and hands the parsed SRT nodes to the
     * callback, using the URL's hash code as the download id. A cancel that lands during the
     * download drops the result without a callback, while a failed or cancelled download reports
     * failure.
     */
    private void downloadSrt(String downUrl) {
        String suffix = PathUtils.getSuffix("srt", "srt");
        DownLoadUtils downloadUtils = new DownLoadUtils(context, downUrl.hashCode(), downUrl, suffix);
        downloadUtils.DownFile(new IDownListener() {
            @Override
            public void Finished(long downId, String path) {
                if (cancelled) {
                    return;
                }
                List<TextNode> textNodes = SrtParser.parse(path);
                callback.onSuccess(textNodes);
            }

            @Override
            public void onFailed(long downId, int error) {
                handler.sendEmptyMessage(failWhat);
            }

            @Override
            public void Canceled(long downId) {
                handler.sendEmptyMessage(failWhat);
            }

            @Override
            public void onProgress(long downId, int progress) {

            }
        });

    }

    /**
     * 上传音频并创建识别任务
     */
    private void uploadAndCreate(String audioPath) {
        // Upload exceptions are only printed and leave uploadPath null, which is then reported as
        // failure below.
        String uploadPath = null;
        try {
            uploadPath = new CloudUploader().uploadAudio(context, audioPath);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A cancel during the blocking upload ends the task quietly, with no callback.
        if (cancelled) {
            return;
        }
        if (TextUtils.isEmpty(uploadPath)) {
            handler.sendEmptyMessage(failWhat);
            return;
        }
        try {
            String taskId = createTask(uploadPath);
            if (cancelled) {
                return;
            }
            if (TextUtils.isEmpty(taskId)) {
                handler.sendEmptyMessage(failWhat);
                return;
            }
            schedulePoll(taskId);
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(failWhat);
        }
    }

    //任务轮询查询
    private void pollTask(String taskId) {
        // Sends a quest request for the task. Status 2 means done, and the SRT URL is read from
        // videoUrl; status 0 means still running. Status -1, any other value, or a missing status
        // (which defaults to -3) fail, as do an empty reply, a nonzero code or malformed JSON,
        // including a missing data object, which makes getJSONObject throw.
        try {
            JSONObject json = new JSONObject();
            json.put("appkey", cloudKey);
            json.put("cmd", "quest");
            JSONObject param = new JSONObject();
            param.put("taskId", taskId);
            json.put("param", param);
            String body = json.toString();
            String result = HttpClient.post(cloudUrl, body);
            LogUtil.i("BasePrivateAsr", "queryTask: " + result);
            // This is checked after the blocking request, so a cancel during it stops the chain
            // before any further message is sent.
            if (cancelled) {
                return;
            }
            if (!TextUtils.isEmpty(result)) {
                JSONObject object = new JSONObject(result);
                Integer code = object.optInt("code", -1);
                if (code == 0) {
                    JSONObject data = object.getJSONObject("data");
                    int status = data.optInt("status", -3);
                    if (status == 2) {
                        Log.e("BasePrivateAsr", "queryTask: over:" + data);
                        String videoUrl = data.optString("videoUrl");
                        if (TextUtils.isEmpty(videoUrl)) {
                            handler.sendEmptyMessage(failWhat);
                        } else {
                            downloadSrt(videoUrl);
                        }
                    } else if (status == -1) {
                        handler.sendEmptyMessage(failWhat);
                    } else if (status == 0) {//未完成，2秒后再次查询
                        if (!cancelled) {
                            // The task id rides in obj, and cancel removes these pending messages
                            // by their what code, which ends the polling loop.
                            Message message = handler.obtainMessage(pollWhat, taskId);
                            handler.sendMessageDelayed(message, 2 * 1000);
                        }
                    } else {
                        handler.sendEmptyMessage(failWhat);
                    }
                } else {
                    handler.sendEmptyMessage(failWhat);
                }
            } else {
                handler.sendEmptyMessage(failWhat);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(failWhat);
        }
    }

    //任务轮询
    private void schedulePoll(String taskId) {
        ThreadPoolUtils.execute(() -> pollTask(taskId));
    }

    @Override
    public void start(Context context, AsrCallback callback, String audioPath) {
        // The context and callback are kept in fields because later steps run on pool threads and
        // in handler messages; start itself returns at once.
        this.context = context;
        this.callback = callback;
        ThreadPoolUtils.execute(() -> uploadAndCreate(audioPath));
    }

    @Override
    public void cancel() {
        // Worker threads read the flag between blocking calls, and removing pollWhat messages
        // drops any query waiting out its two-second delay.
        cancelled = true;
        handler.removeMessages(pollWhat);
    }
}
