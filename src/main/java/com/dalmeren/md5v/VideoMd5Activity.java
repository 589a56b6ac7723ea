/*
 * Plays a temporary copy of an incoming video in a loop and, on Save, produces a result path to
 * preview. initViews copies the input to tempCopyPath. startTranscode chooses outputPath and emits
 * it only when Md5Util.isSame holds for the two paths, then opens the preview two seconds later.
 * Event-bus messages then either delete the copy and close, or delete the output and restart
 * playback.
 */
package com.dalmeren.md5v;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.dalrivio.publik.utils.FileUtils2;
import util.Md5Util;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.player.VideoPlayer;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.ui.R;

import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;

public class VideoMd5Activity extends BaseActivity {
    VideoPlayer player;
    /**
     * tempCopyPath is set in initViews and outputPath in startTranscode, so outputPath stays null
     * until Save is pressed.
     */
    private String tempCopyPath, outputPath;
    /**
     * Created together with the activity, so its delayed tasks run on the main thread, where views
     * and dialogs may be touched.
     */
    private Handler handler = new Handler();

    private void onSaveClick(View view) {
        startTranscode();
    }

    /**
     * Emits one value and never calls onCompleted. The value is outputPath when Md5Util.isSame
     * returns true for the copy and the output; otherwise it is the empty string, which the
     * subscriber treats as failure.
     */
    private void emitTranscodeResult(Subscriber emitter) {
        String result = "";
        if (Md5Util.isSame(tempCopyPath, outputPath)) {
            result = outputPath;
        }
        emitter.onNext(result);
    }

    private void onDiscardConfirmed(Dialog dlg, boolean ok) {
        dlg.dismiss();
        // Cancelling the prompt only dismisses it; confirming deletes the copy and closes the
        // screen.
        if (ok) {
            FileUtils2.deleteFile(tempCopyPath);
            finish();
        }
    }

    private void startTranscode() {
        String baseName = FileUtils2.getFileNameNoExt(tempCopyPath);
        // For a base name of clip, the temp file gets the 视频转码 prefix with _clip.mp4, next to the
        // copy_clip.mp4 made in initViews.
        outputPath = FileManager.get().getTemp(String.format("%s_%s", "视频转码", baseName + ".mp4"));
        showProgressDialog("正在转码中...");

        ObservableDecorator.decorate(Observable.create(this::emitTranscodeResult))
                .subscribe(new Subscriber() {
                    @Override
                    public void onError(final Throwable e) {
                        dismissProgressDialog();
                        showToast("转码失败，请重试~");
                    }

                    @Override
                    public void onNext(final Object result) {
                        // The progress dialog stays up for two more seconds before the result is
                        // checked and the preview opens.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String path = (String) result;
                                dismissProgressDialog();
                                if (!TextUtils.isEmpty(path)) {
                                    VideoPreviewActivity.start(VideoMd5Activity.this, path, "", 7, true);
                                } else {
                                    showToast("转码失败，请重试");
                                }
                            }
                        }, 2000);
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    @Keep
    public static void start(Context context, String inPutPath) {
        context.startActivity(new Intent(context, VideoMd5Activity.class).putExtra("path", inPutPath));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_md5);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }

    @Override
    protected void initViews() {
        setTitleBar("视频转码", v -> onBackPressed())
                .setRightText("保存", v -> onSaveClick(v));
        player = findViewById(R.id.videoPlayer);
        String path = getIntent().getStringExtra("path");
        String baseName = FileUtils2.getFileNameNoExt(path);
        tempCopyPath = FileManager.get().getTemp(String.format("%s_%s", "copy", baseName + ".mp4"));
        // finish() only schedules closing, so return before the player setup below.
        if (!FileUtils2.copyFile(path, tempCopyPath)) {
            showToast("文件读取失败，请重试");
            finish();
            return;
        }
        player.setVideoUrl(tempCopyPath)
                .setCyclePlay(true)
                .start();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
        // After a successful save only the copy is deleted; the output file is kept.
        if (event.getCode() == MessageEvent.SAVE_SUCCESS) {
            FileUtils2.deleteFile(tempCopyPath);
            finish();
        } else if (event.getCode() == MessageEvent.SAVE_CANCEL) {
            // On cancel the output is deleted but the copy is kept, and playback restarts after
            // 500 ms.
            FileUtils2.deleteFile(outputPath);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.restart();
                }
            }, 500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    public void onBackPressed() {
        // Back never exits directly. Leaving requires confirming the prompt, which is handled by
        // onDiscardConfirmed.
        new PromptDialog(this, "确定放弃视频转码吗？", (dlg, ok) -> onDiscardConfirmed(dlg, ok)).show();
    }
}
