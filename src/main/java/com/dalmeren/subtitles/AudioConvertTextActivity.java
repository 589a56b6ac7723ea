/*
 * Uploads an audio file for server-side speech-to-text and hands the recognized words back to the
 * calling activity. initViews checks the quota and then runs a ConvertTask on a new thread. The
 * task checks the duration, converts the file to mp3 when needed, uploads it, and polls for the
 * result every pollIntervalMs through the handler. queryCount, uploadedFileId and the static
 * maxQueryCount are shared between the activity and each task it creates. Because of that, a retry
 * from the wait prompt reuses a stored file id and skips the upload.
 */
package com.dalmeren.subtitles;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.Keep;

import app.util.Logger;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.data.QuotaManager;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.request.StringResult;
import com.dalmeren.subtitles.entity.AudioConvertText;
import com.dalmeren.text.entity.ConvertAudioTempBean;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.archApi.AudioEditor;

import app.editor.model.ConvertResult;
import app.editor.model.PlaylistResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音频转文字
 */
public class AudioConvertTextActivity extends BaseActivity {

    private String audioPath;
    /**
     * Sent with every result query: "1" when the caller passed isCut true, otherwise "0".
     */
    private String cutFlag;
    /**
     * Counts scheduled polls in the current wait; scheduleNextQuery raises it before comparing it
     * with maxQueryCount, and only the wait prompt resets it.
     */
    private int queryCount = 0;     // 查询次数
    private static int pollIntervalMs = 3500;      // 延迟查询间隔
    /**
     * Static, so the value a ConvertTask constructor picks from the audio length carries over to
     * later tasks and instances. Audio that is under 3 s, 10 min or longer, or unreadable leaves
     * it unchanged.
     */
    private static int maxQueryCount = 6;   // 最大查询结果次数，默认为6次
    private ConvertTask convertTask;
    // 上传成功文件id
    private String uploadedFileId;

    /**
     * Set when message 1001 is handled; read only to log how long the online conversion took.
     */
    private long startTime;

    @Keep
    public static void start(Activity activity, String audioPath, boolean isCut) {
        // Uses request code 513; the other overload lets the caller choose it.
        Intent intent = new Intent(activity, AudioConvertTextActivity.class);
        intent.putExtra("audio_path", audioPath);
        intent.putExtra("isCut", isCut);
        activity.startActivityForResult(intent, 513);
    }

    @Keep
    public static void start(Activity activity, String audioPath, boolean isCut, int requestCode) {
        Intent intent = new Intent(activity, AudioConvertTextActivity.class);
        intent.putExtra("audio_path", audioPath);
        intent.putExtra("isCut", isCut);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean showInStatusBar() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);//去除activity finish动画
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audio_convert);
    }

    @Override
    protected void initViews() {
        audioPath = getIntent().getStringExtra("audio_path");
        boolean isCut = getIntent().getBooleanExtra("isCut", false);
        cutFlag = isCut ? "1" : "0";

        Logger.d("audio_convert", "转换文件路径：" + audioPath );
        // An empty or missing path skips the quota check and ends through the delayed error
        // dialog.
        if (!TextUtils.isEmpty(audioPath)) {
            // 检查额度
            if (QuotaManager.getInstance().isExperienceAllowed("textTranslate")) {
                // 执行上传和查询
                convertTask = new ConvertTask(audioPath);
                // The ConvertTask constructor has already probed the file with MediaInfo on this
                // thread; only run, and with it the upload, happens on the new thread.
                new Thread(convertTask).start();
            } else {
                showTrialExhaustedPrompt();
            }
        } else {
            showErrorDelayed("无效音频文件，请重新录制");
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending polls and messages so that no query or dialog runs after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * 处理提示弹窗中用户的选择
     *
     * @param showGoodReview 是否有“给个好评”按钮
     * @param dialog         弹窗实例
     * @param clickPrimary   指定按钮
     */
    private void handlePromptChoice(boolean showGoodReview, Dialog dialog, boolean clickPrimary) {
        // Both buttons dismiss the dialog and then finish the activity. The primary one posts
        // NEED_PAY; the other opens the store page only when the review button was offered.
        dialog.dismiss();
        if (clickPrimary) {
            // 去购买会员
            sendEvent(MessageEvent.NEED_PAY);
        } else if (showGoodReview) {
            // 是否允许有【给个好评】按钮 且 用户点击
            openAppMarketPage();
        }
        finish();
    }

    private void showTrialExhaustedPrompt() {
        // The review permission decides both the prompt text and whether a second review button is
        // added. The dialog cannot be cancelled, so the user must pick a button.
        boolean isImageReview = QuotaManager.getInstance().isCommentAllowed("textTranslate");
        String promptContent = isImageReview
                ? "【音频转换文字】功能5次免费试用已用完，参与星级评论后可继续本次制作，谢谢~"
                : "【音频转换文字】功能5次免费试用已用完，请去充值成功VIP会员，在会员期限内可无限次使用所有功能~";
        final boolean qualifyGoodReview = isImageReview;
        PromptDialog promptDialog = new PromptDialog(activity, promptContent,
                (dialog, clickPrimary) -> handlePromptChoice(qualifyGoodReview, dialog, clickPrimary));
        if (qualifyGoodReview) {
            promptDialog.setNegativeButton("给个好评");
        }
        promptDialog.setCancelable(false);
        promptDialog.setPositiveButton("购买会员").show();
    }

    private void showErrorDelayed(final String errorText) {
        // Goes through the handler so the dialog appears on the main thread even when called from
        // the worker thread in ConvertTask.run; obj carries the text for case 1003.
        Message message = Message.obtain();
        message.what = 1003;
        message.obj = errorText;
        handler.sendMessageDelayed(message, 200L);
    }

    private void askWaitOrAbandon() {
        // When the activity is finishing or destroyed, no dialog is shown and nothing further
        // happens.
        boolean canShowAlert = activity != null && !activity.isFinishing() && !activity.isDestroyed();
        if (canShowAlert) {
            PromptDialog promptDialog = new PromptDialog(activity, "后台转换繁忙，是否继续等待？", new PromptDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    dialog.dismiss();
                    if (confirm) {
                        // A fresh task re-reads the file and resets maxQueryCount from its length.
                        // uploadedFileId is kept, so run goes straight to querying if an earlier
                        // upload succeeded; otherwise it uploads again.
                        convertTask = new ConvertTask(audioPath);
                        queryCount = 0;
                        new Thread(convertTask).start();
                    } else {
                        handler.sendEmptyMessage(1002);
                    }
                }
            }).setNegativeButton("放弃转换").setPositiveButton("继续等待").setTitle("提示");
            promptDialog.show();
        }
    }

    /**
     * Sets RESULT_OK with no data intent whatever the message, including the error texts from case
     * 1003.
     */
    private void showResultAndFinish(String resultMsg) {
        new PromptDialog(activity, resultMsg, (dialog, confirm) -> {
            dialog.dismiss();
            AudioConvertTextActivity.this.setResult(Activity.RESULT_OK);
            finish();
        }).setSingleButton("确定").setTitle("提示").show();
    }

    private void openAppMarketPage() {
        try {
            // If no app handles market links, startActivity throws, the toast is shown and the
            // quota is not increased, because updateCounts is skipped.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            QuotaManager.getInstance().updateCounts("textTranslate", QuotaManager.QuotaAction.ADD, QuotaManager.QuotaAction.NONE);
        } catch (Exception e) {
            Toast.makeText(activity, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * One conversion attempt: the constructor classifies the audio by length into resultCode, and
     * run acts on it. After that the calls go upload, then scheduleNextQuery, then
     * queryConvertResult, repeating until a result arrives or the poll limit is reached.
     */
    class ConvertTask implements Runnable {
        private File audioFile;
        private int resultCode = 0;
        public ConvertTask(String path) {
            audioFile = new File(path);
            MediaInfo audioInfo = new MediaInfo(path);
            // A failed prepare or no audio track gives -3; aDuration is multiplied by 1000 to get
            // milliseconds.
            if(audioInfo.prepare() && audioInfo.isHaveAudio()) {
                // 转换为毫秒
                float audioTime = audioInfo.aDuration * 1000;
                // Under 3000 ms is rejected with -1 and 600000 ms or more with -2; longer audio in
                // between gets more polls. Example: a 45 s file gives 45000 ms, falls in the
                // under-60000 branch and allows 15 polls, about 15 × 3.5 s = 52.5 s of waiting
                // before the prompt.
                if(audioTime < 3000) {
                    resultCode = -1;
                } else if(audioTime < 30000) {
                    maxQueryCount = 10;
                } else if(audioTime < 60000) {
                    // 1分钟，最大查询次数
                    maxQueryCount = 15;
                } else if(audioTime < 180000) {
                    // 3分钟
                    maxQueryCount = 20;
                } else if(audioTime < 300000) {
                    // 5分钟
                    maxQueryCount = 25;
                } else if(audioTime < 600000) {
                    // 10分钟
                    maxQueryCount = 30;
                } else {
                    resultCode = -2;
                }
            } else {
                resultCode = -3;
            }
            Logger.d("audio_convert", String.format("延迟查询次数：%s次，延迟：%s毫秒", maxQueryCount, pollIntervalMs));
        }

        // 上传成功-->查询结果
        public void queryConvertResult() {
            Logger.d("audio_convert", "2----查询转换结果--->[" + queryCount + "]" + uploadedFileId);
            // 获取音频文件内容转换的文本
            ObservableDecorator.decorateRx2(ResourceRequest.get().getConvertResult(uploadedFileId, cutFlag))
                    .subscribe(new ApiObserver<PlaylistResponse>() {
                @Override
                public void onResult(PlaylistResponse response) {
                    // A null data object and an unfinished conversion both count as not ready and
                    // schedule another poll.
                    ConvertResult convertResult = response.getData();
                    if (convertResult != null && convertResult.isFinished()) {
                        // Finished with no words: an informational dialog ends the activity with
                        // RESULT_OK, and no quota is used.
                        if(CommUtil.isEmpty(convertResult.getResult())) {
                            showResultAndFinish(getString(R.string.audio_convert_tips));
                        } else {
                            // 成功
                            onConvertFinished(true, convertResult.getResult());
                        }
                    } else {
                        // 继续下次查询结果
                        scheduleNextQuery(pollIntervalMs);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // A failed query goes to the wait-or-abandon prompt instead of retrying on its
                    // own.
                    onConvertFinished(false, null);
                }

                @Override
                public void onComplete() {
                }
            });
        }

        // 延迟后进行下次查询
        public void scheduleNextQuery(int delay) {
            // Incremented before the check: with maxQueryCount 15, the first 15 calls schedule a
            // query and the 16th shows the prompt instead.
            queryCount ++;
            if(queryCount > maxQueryCount) {
                // 超过最大查询次数
                askWaitOrAbandon();
            } else {
                // Posted on the activity's handler, so the query starts on the main thread after
                // delay ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryConvertResult();
                    }
                }, delay);
            }
        }

        /**
         * success false covers upload errors, an empty file id and query errors; each one leads to
         * the wait-or-abandon prompt.
         */
        public void onConvertFinished(boolean success, List<AudioConvertText> words) {
            dismissProgressDialog();
            if(success) {
                Logger.log("audio_convert", "线上转换用时------>"+(System.currentTimeMillis()-startTime));
                // Quota is subtracted only here, once words have come back.
                if (words != null) {
                    // 使用配额
                    QuotaManager.getInstance().updateCounts("textTranslate", QuotaManager.QuotaAction.SUBTRACT, QuotaManager.QuotaAction.NONE);
                    handler.sendEmptyMessage(1002);
                    // 返回结果
                    Intent intent = new Intent();
                    // The cast requires the list to be an ArrayList, or it throws
                    // ClassCastException. The same list also goes out inside a
                    // ConvertAudioTempBean with the audio path under audio_words.
                    intent.putExtra("words",(ArrayList<AudioConvertText>)words);

                    ConvertAudioTempBean audioBean = new ConvertAudioTempBean();
                    audioBean.list = words;
                    audioBean.audioPath = audioPath;
                    intent.putExtra("audio_words", audioBean);

                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                // 询问是否等待
                askWaitOrAbandon();
            }
        }

        // 上传音频文件
        public void uploadAudioFile() {
            // 检查文件名是否支持
            if(!audioFile.getName().toLowerCase().endsWith(".mp3") && !audioFile.getName().toLowerCase().endsWith(".m4a")) {
                // 文件不是mp3或m4a，需要先进行文件格式转换
                long conTime = System.currentTimeMillis();
                // Runs on the task's thread and blocks it until the mp3 is written. The extension
                // check ignores case, so .MP3 and .M4A files are uploaded unchanged.
                AudioEditor audioEditor = new AudioEditor();
                String newPath = audioEditor.executeConvertToMp3(audioFile.getAbsolutePath(), 16000);
                Logger.d("audio_convert", "文件格式转换:" + audioFile.getName() + "-->" + newPath + " 用时：" + (System.currentTimeMillis()-conTime));
                // Only this task's file is replaced; a task created by the wait prompt starts
                // again from audioPath.
                audioFile = new File(newPath);
            }

            Logger.d("audio_convert", "0----上传音频文件--->" + audioFile.getPath());
            // 上传音频文件
            ObservableDecorator.decorateRx2(ResourceRequest.get().uploadAudioFileV3(audioFile))
                    .subscribe(new ApiObserver<StringResult>() {
                @Override
                public void onResult(StringResult videoUploadResult) {
                    // 上传成功
                    String fileId = videoUploadResult.getData();
                    Logger.d("audio_convert", "1----上传视频结果--->" + fileId);
                    // 执行查询音频文件转换结果
                    if(!TextUtils.isEmpty(fileId)) {
                        // Stored on the activity so that a task created from the wait prompt skips
                        // the upload.
                        uploadedFileId = fileId;
                        scheduleNextQuery(pollIntervalMs);
                    } else {
                        onConvertFinished(false, null);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    onConvertFinished(false, null);
                }

                @Override
                public void onComplete() {
                }
            });

        }

        @Override
        public void run() {
            // Error codes end through the delayed error dialog without showing progress; otherwise
            // message 1001 starts the progress dialog and the timer.
            if(resultCode == -1) {
                showErrorDelayed("音频太短，无法转换，请调整后重新制作~");
            } else if(resultCode == -2) {
                showErrorDelayed("音频太长，无法转换，请调整后重新制作~");
            } else if(resultCode == -3) {
                showErrorDelayed("无法识别音频文件，请调整后重新制作~");
            } else {
                handler.sendEmptyMessage(1001);
                // 1.上传
                if(TextUtils.isEmpty(uploadedFileId)) {
                    uploadAudioFile();
                } else {
                    // 2.查询
                    queryConvertResult();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and menu keys are always consumed, so the activity closes only through its dialogs
        // and handler messages.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * messages run there. Codes: 1001 starts progress, 1002 closes, 1003 shows an error text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    startTime = System.currentTimeMillis();
                    showProgressDialog(false,"音频识别转换中...");
                    break;
                case 1002:
                    dismissProgressDialog();
                    finish();
                    break;
                case 1003:
                    dismissProgressDialog();
                    String errorMsg = (String)msg.obj;
                    // A null or empty text closes the activity at once without a dialog.
                    if(!TextUtils.isEmpty(errorMsg)) {
                        showResultAndFinish(errorMsg);
                    } else {
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
