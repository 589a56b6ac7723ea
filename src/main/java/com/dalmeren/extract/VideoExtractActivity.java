/*
 * Lets the user paste a share link from one of three short-video hosts, or any other URL after
 * confirmation, asks the server for a watermark-free video address, plays it inline, then
 * downloads it through a NoHttp download queue and opens the preview screen. The text of
 * extractText doubles as the screen's state: 立即提取 sends the input to extractVideo, and 预览保存 sends
 * the stored extractResult to downloadVideo. extractResult is the state shared by these steps; a
 * successful extraction sets it, and every edit of the input field clears it and releases the
 * player. Free use is counted by QuotaManager under the key videoExtract; it is checked before
 * extracting and decremented after a valid download for non-VIP users.
 */
package com.dalmeren.extract;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import util.ColorParser;
import com.dalrivio.publik.utils.FileUtils2;
import app.util.Logger;
import util.Md5Util;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.player.VideoPlayer;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.data.QuotaManager;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.ui.R;
import com.lansosdk.videoeditor.MediaInfo;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;

import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import response.CommentInfo;
import response.DataResult;

/**
 * 无水印视频提取界面
 */
public class VideoExtractActivity extends BaseActivity implements View.OnClickListener {
    private EditText searchEditText = null;
    private ImageView clearSearchImage;
    private View videoLayout;
    private CheckBox transcodeCheckBox;
    private TextView copyLinkText, extractText, purchaseText;
    private VideoPlayer videoPlayer;
    /**
     * Set only in extractVideo's onNext; read by the download, copy-link and player-restart paths;
     * nulled by resetExtractState whenever the input text changes.
     */
    private CommentInfo extractResult;//提取结果
    /**
     * Created in initViews and used by downloadVideo; onDestroy cancels everything queued and
     * stops it.
     */
    private DownloadQueue downloader;//下载队列
    /**
     * Holds the latest download so onDestroy can cancel it if it is still running.
     */
    private DownloadRequest downloadRequest;
    /**
     * Bound to the thread that creates the activity, the main thread, so the delayed transcode
     * step in transcodeAndPreview runs there.
     */
    private android.os.Handler handler = new android.os.Handler();

    @Keep
    public static void start(Context context) {
        Intent intent = new Intent(context, VideoExtractActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_extract);
    }

    @Override
    protected void initViews() {
        // The title bar's back action goes through onBackPressed so the discard prompt also
        // applies here.
        setTitleBar("提取视频", v -> onBackPressed());
        searchEditText = findViewById(R.id.searchEdit);
        clearSearchImage = findViewById(R.id.searchClearImage);
        videoLayout = findViewById(R.id.videoLayout);
        transcodeCheckBox = findViewById(R.id.md5CBox);
        copyLinkText = findViewById(R.id.copyLinkText);
        extractText = findViewById(R.id.extractText);
        purchaseText = findViewById(R.id.purchaseText);
        videoPlayer = findViewById(R.id.videoPlayer);
        extractText.setOnClickListener(this);
        purchaseText.setOnClickListener(this);
        copyLinkText.setOnClickListener(this);
        clearSearchImage.setOnClickListener(this);

        // Replaces the activity as this view's click listener; clearing the text also fires the
        // reset watcher added below.
        clearSearchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Shows the clear icon only while the field holds at least one character.
                clearSearchImage.setVisibility(arg0.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        downloader = NoHttp.newDownloadQueue();
        // Deferred with post so the clipboard is read after setup finishes; by then the reset
        // watcher below is attached, so text placed here also resets any earlier result.
        searchEditText.post(() -> checkClipboard());

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, including clearing or pasting, drops the old result, so the button
                // returns to 立即提取 and a result can never be downloaded for input it did not come
                // from.
                resetExtractState();
            }
        });
    }

    /**
     * Returns true if a link for one of the three recognised hosts appears anywhere in the text,
     * since find is used rather than matches. The first two patterns need at least one word
     * character after the host; the third accepts any run of non-space characters.
     */
    private boolean isSupportedUrl(String url) {
        String s = url;
        Pattern songServer = Pattern.compile("(http|https)(://v.douyin.com/)([\\w]+)");
        Matcher matcher = songServer.matcher(s);
        if (matcher.find()) {//抖音
            return true;
        }
        songServer = Pattern.compile("(http|https)(://v.kuaishou.com/)([\\w]+)");
        matcher = songServer.matcher(s);
        if (matcher.find()) {//快手
            return true;
        }
        songServer = Pattern.compile("(http|https)(://h5.weishi.qq.com/)[^\\s]*");
        matcher = songServer.matcher(s);
        if (matcher.find()) {//微视
            return true;
        }
        return false;
    }

    //识别剪贴板内容
    private void checkClipboard(){
        try {
            //获取剪贴板中的内容
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = clipboard.getPrimaryClip();
            String text = null;
            // Only the first clip item is read; if that item has no text the resulting exception
            // is caught below and nothing is filled in.
            if (clip != null && clip.getItemCount() > 0) {
                text = clip.getItemAt(0).getText().toString();
                Logger.info("weiyk", "粘贴板内容：" + text);
            }
            if (!TextUtils.isEmpty(text)) {
                // Recognised links are put straight into the field; any other URL is put in only
                // after the user confirms the dialog, through applyClipboardText.
                if (isSupportedUrl(text)) {
                    //这里需要做下提示
                    searchEditText.setText(text);
                } else if (ColorParser.isUrl(text)) {
                    String clipText = text;
                    new PromptDialog(this.activity, "确定使用粘贴板内容吗？\n" + text, (d, cancel) -> applyClipboardText(clipText, d, cancel)).show();
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }


    //转码之后预览
    private void transcodeAndPreview(String localPath) {
        // Output goes to the temp area, named 无水印视频_ followed by FileUtils2.getFileName of the
        // download and .mp4.
        String outPath = FileManager.get().getTemp(String.format("%s_%s", "无水印视频", FileUtils2.getFileName(localPath) + ".mp4"));
        showProgressDialog("正在转码中...");
        // The work runs on the main-thread handler after a 2000 ms delay; the progress dialog is
        // dismissed before modifyMd5 runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                // On success the preview opens on the rewritten copy, not on the downloaded file.
                if (Md5Util.modifyMd5(localPath, outPath)) {
                    VideoPreviewActivity.start(activity, outPath, "", 9, true);
                }else {
                    showToast("转码失败，请重试");
                }
            }
        },2000);
    }


    /**
     * A null result leaves the screen unchanged; otherwise the video area fades in over 800 ms and
     * the button switches to the download state.
     */
    private void showExtractResult(CommentInfo result) {
        if (result != null) {
            fadeIn(videoLayout, 800);
            extractText.setText("预览保存");
            // Cycle play keeps the extracted clip looping while the user decides whether to save
            // it.
            videoPlayer.setVideoUrl(result.getVideo_url()).setCyclePlay(true).start();
            videoPlayer.play();
        }
    }

    //重置提取状态
    private void resetExtractState() {
        videoLayout.setVisibility(View.GONE);
        extractText.setText("立即提取");
        extractResult = null;
        videoPlayer.release();
    }

    private void stopPlayer() {
        videoPlayer.stop();
    }

    private void restartPlayer() {
        // Skips the restart when nothing has been extracted yet or the result carries no video
        // URL, so onResume and the download callbacks can call this at any time.
        if (extractResult == null || TextUtils.isEmpty(extractResult.getVideo_url())) return;
        videoPlayer.restart();
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation only when the field has text; an empty field closes the screen at
        // once.
        if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
            new PromptDialog(this, "确定放弃无水印视频提取吗？", (dialog, cancel) -> onExitConfirmed(dialog, cancel)).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoPlayer.release();
        // The pending request is cancelled first, then the whole queue is cancelled and stopped so
        // no listener fires after destruction.
        if (downloadRequest != null) downloadRequest.cancel();
        if (downloader != null) {
            downloader.cancelAll();
            downloader.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback 500 ms after resuming, for example on returning from the preview
        // screen; restartPlayer does nothing when there is no result.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                restartPlayer();
            }
        }, 500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
        // A SAVE_SUCCESS event closes this screen; this is an EventBus subscriber delivered on the
        // main thread.
        if (event.getCode() == MessageEvent.SAVE_SUCCESS) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The same button both extracts and downloads; which one happens depends on its current
        // text.
        if (id == R.id.extractText) {
            String action = extractText.getText().toString();
            if ("立即提取".equals(action)) {
                // The quota check comes before the input is even read, so an exhausted trial shows
                // the VIP prompt whatever was typed.
                if (!QuotaManager.getInstance().isExperienceAllowed("videoExtract")) {
                    showVipPrompt("【无水印视频提取】功能5次免费试用已用完，请去充值成功VIP会员，在会员期限内可无限次使用所有功能~");
                    return;
                }
                String api = searchEditText.getText().toString();
                if (!TextUtils.isEmpty(api)) {
                    String s = api;
                    Pattern songServer = Pattern.compile("(http|https)://[^\\s]*");
                    Matcher matcher = songServer.matcher(s);
                    if (matcher.find()) {
                        api = matcher.group();
                    }

                    if (ColorParser.isUrl(api)) {
                        extractVideo(api);
                    } else {
                        showToast("提取地址无法识别");
                    }
                } else {
                    showToast("提取地址不能为空");
                }
            } else if ("预览保存".equals(action)) {
                // Normally non-null here, because the button shows 预览保存 only after
                // showExtractResult ran for a result.
                if (extractResult != null) {
                    downloadVideo(extractResult);
                } else {
                    showToast("没有提取结果，请稍后重试");
                }
            }
        } else if (id == R.id.purchaseText) {
            sendEvent(MessageEvent.NEED_PAY);
        } else if (id == R.id.copyLinkText) {
            if (extractResult != null) {
                // Copies the video URL after passing it through ColorParser.formatUrl.
                copyToClipboard(ColorParser.formatUrl(extractResult.getVideo_url()));
            } else {
                showToast("没有可复制链接");
            }
        } else if (id == R.id.searchClearImage) {
            searchEditText.setText("");
        }
    }

    //    无水印视频提取
    public void extractVideo(String api) {
        Logger.debug("weiyk", "无水印视频提取->提取：" + api);
        showProgressDialog(false, "视频提取中...");
        // onComplete is empty, so each failure branch in onError and onNext must dismiss the
        // progress dialog on its own.
        ObservableDecorator.decorateRx2(ResourceRequest.get().getNoWatermarkVideo(getApplicationContext(),api))
                .subscribe(new ApiObserver<DataResult>() {
            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                showToast("视频处理失败，请稍后重试~");
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Object o) {
                DataResult result = (DataResult) o;
                // A null or unsuccessful response and a response without data all end in the same
                // toast; only a non-null CommentInfo is stored and shown.
                if (result == null || !result.isSuccess()) {
                    dismissProgressDialog();
                    showToast("视频处理失败，请稍后重试~");
                    return;
                }
                CommentInfo info = result.getData();
                if (info != null){
                    extractResult = info;
                    dismissProgressDialog();
                    showExtractResult(info);
                } else {
                    dismissProgressDialog();
                    showToast("视频处理失败，请稍后重试~");
                }
            }
        });
    }

    //下载视频
    private void downloadVideo(CommentInfo result) {
        Logger.debug("weiyk", "无水印视频提取->下载：" + result.getVideo_url());
        showProgressDialog(false, "视频下载中...");
        // Playback is stopped during the download; each failure or cancel path calls restartPlayer
        // to resume it.
        stopPlayer();
        String path = result.getPath();
        // The target path is split at its last slash: "/a/b/c.mp4" gives directory "/a/b" and file
        // name "c.mp4". The two true flags are passed to NoHttp's DownloadRequest, whose resume
        // and delete-old options they set.
        downloadRequest = new DownloadRequest(result.getVideo_url(), RequestMethod.GET, path.substring(0, path.lastIndexOf("/")), path.substring(path.lastIndexOf("/") + 1), true, true);
        // Every download is queued with what = 1; the listeners ignore that value.
        downloader.add(1, downloadRequest, new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                dismissProgressDialog();
                showToast("视频处理失败，请稍后重试~");
                exception.printStackTrace();
                restartPlayer();
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {

            }

            @Override
            public void onFinish(int what, String filePath) {
                Logger.debug("weiyk", "无水印视频提取->下载完成：" + filePath);
                VideoExtractActivity.this.dismissProgressDialog();
                // The downloaded file is checked at extractResult's path rather than the filePath
                // passed in, so the two must point to the same file.
                MediaInfo info = new MediaInfo(extractResult.getPath());
                if (info.prepare() && info.isHaveVideo()) {
                    if (transcodeCheckBox.isChecked()) {//转码
                        transcodeAndPreview(extractResult.getPath());
                    }else {
                        VideoPreviewActivity.start(activity, extractResult.getPath(), "", 9, true);
                    }
                    // VIP users only have the purchase button hidden; non-VIP users see it and
                    // lose one free use, and only after a download that holds a video.
                    if (isUserVip()) {//如果不是VIP用户，才扣次数
                        purchaseText.setVisibility(View.GONE);
                    } else {
                        purchaseText.setVisibility(View.VISIBLE);
                        QuotaManager.getInstance().updateCounts("videoExtract", QuotaManager.QuotaAction.SUBTRACT, QuotaManager.QuotaAction.NONE);
                    }
                } else {
                    // A file that fails to parse or has no video track costs no quota.
                    restartPlayer();
                    showToast("非有效视频链接，下载失败");
                }
            }

            @Override
            public void onCancel(int what) {
                dismissProgressDialog();
                restartPlayer();
                Toast.makeText(activity, "已取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The positive button leads to payment; the negative one, labelled 给个好评, opens the app store.
     */
    private void onVipPromptResult(Dialog dialog, boolean onPositive) {
        dialog.dismiss();
        if (onPositive) {
            sendEvent(MessageEvent.NEED_PAY);
        } else {//去好评
            openAppStore();
        }
    }

    private void onExitConfirmed(Dialog dialog, boolean onPositive) {
        dialog.dismiss();
        if (onPositive) {
            finish();
        }
    }

    private void applyClipboardText(String text, Dialog dialog,boolean onPositive) {
        dialog.dismiss();
        if (onPositive) {
            searchEditText.setText(text);
        }
    }

    //打开应用商店评价软件
    private void openAppStore() {
        try {
            // Opens this app's own store page; the quota is increased only after startActivity
            // returns without throwing.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
            QuotaManager.getInstance().updateCounts("videoExtract",QuotaManager.QuotaAction.ADD, QuotaManager.QuotaAction.NONE);
        } catch (Exception e) {
            // Reached when no activity can handle market URIs, so no free use is added.
            android.widget.Toast.makeText(activity, "您的手机没有安装Android应用市场", android.widget.Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void showVipPrompt(String content) {
        new PromptDialog(activity, content, (d, cancel) -> onVipPromptResult(d, cancel))
                .setNegativeButton("给个好评").show();
    }

    private void copyToClipboard(String content) {
        android.content.ClipboardManager cm = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Stored as plain text labelled "text"; this replaces whatever the clipboard held before.
        android.content.ClipData mClipData = android.content.ClipData.newPlainText("text", content);
        cm.setPrimaryClip(mClipData);
        showToast("已复制");
    }

    private void fadeIn(final View view, long duration) {
        view.setVisibility(View.VISIBLE);
        // Fades the view from fully transparent to opaque; fillAfter keeps the final alpha, and
        // clearing the animation at the end leaves the view in its normal visible state.
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                view.clearAnimation();
            }
        });
        view.setAnimation(animation);
        animation.start();
    }
}
