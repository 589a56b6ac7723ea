/*
 * Previews a video passed in through intent extras, loops it in a player sized to the video's
 * aspect ratio, and lets the user save or share a copy under a chosen name. A save passes through
 * these steps in order: optional compression, a rating gate, storage permission, a VIP or
 * free-quota check, a name dialog, an overwrite prompt, and then a background copy. The Uri from
 * that copy drives the result toast, the quota and rating decrements and the share dialog. The
 * steps read and update shared state in videoPath, hasRated and the quota flag passed between
 * dialogs. The handlers rely on initViews having set permissions, player and videoPath, and
 * onDestroy deletes the working files.
 */
package com.dalmeren.prev;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.ConstraintLayout;

import utils.AudioFileSaver;
import util.ColorParser;
import com.dalrivio.publik.utils.FileUtils2;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.ShareDialog;
import com.dalmeren.component.CompressDialog;
import com.dalmeren.component.EditTextDialog;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.player.VideoPlayer;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.data.QuotaManager;
import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.ui.R;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import ui.facefusion.FaceFusionSaveDialog;

import java.io.File;
import java.util.Date;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Emitter;
import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;

import videoedit.VideoEditListener;
import videoedit.VideoUtils;

/**
 * 视频预览界面，主要处理视频预览、编辑视频名称、分享操作
 */
public class VideoPreviewActivity extends BaseActivity {

    /**
     * Set in initViews and driven by the lifecycle methods below.
     */
    VideoPlayer player;
    /**
     * Starts as the "path" extra and is replaced by the compressed output when compression
     * succeeds, so the save, the extension lookup and the cleanup all follow it.
     */
    private String videoPath;
    private RxPermissions permissions;
    /**
     * From the "needVip" extra, false when absent; when false, onPermissionResult skips the VIP
     * and quota checks.
     */
    private boolean vipRequired;
    /**
     * Set when the user picks the rating option in checkRatingGate; it then bypasses both the
     * rating gate and the VIP check, and each later successful save decrements the LocalData
     * rating count.
     */
    private boolean hasRated = false;
    /**
     * From the "type" extra, 0 when absent; only type 16 is subject to checkRatingGate.
     */
    private int videoType;


    /**
     * Asks QuotaManager under the "videoSave" key; the count is only lowered by consumeSaveQuota
     * after a save succeeds.
     */
    private boolean hasSaveQuota() {

        return QuotaManager.getInstance().isSaveAllowed("videoSave");

    }


    private void requestStoragePermission(final boolean isShare) {
        // Requests both storage permissions and gets one combined result; errors go to
        // ignoreError, which does nothing, so no dialog follows them.
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(aBoolean -> onPermissionResult(isShare, aBoolean),
                        VideoPreviewActivity::ignoreError);
    }

    /**
     * With vipRequired true and no rating yet: when DalmerenUI.isCheckLimit() is true, a VIP gets
     * the name dialog without spending quota, a non-VIP with quota gets it with hasSaveQuota true,
     * and a non-VIP without quota sees the purchase prompt. When isCheckLimit() is false,
     * checkUserVip alone decides. A denied result opens the app settings screen instead.
     */
    private void onPermissionResult(boolean isShare, Boolean granted) throws Exception {
        if (granted) {
            if (vipRequired && !hasRated) {
                if (DalmerenUI.isCheckLimit()) {
                    if (isUserVip()) {
                        showEditVideoNameDialog(isShare, false);
                    } else {
                        if (hasSaveQuota()) {
                            showEditVideoNameDialog(isShare, true);
                        } else {
                            showVipLimitDialog();
                        }
                    }
                } else {
                    if (checkUserVip()) {
                        showEditVideoNameDialog(isShare, false);
                    }
                }
            } else {
                showEditVideoNameDialog(isShare, false);
            }
        } else {
            startAppSettingIntentActivity(activity);
        }
    }

    private static void ignoreError(Throwable throwable) throws Exception {
    }


    @Keep
    public static void start(Context context, String path, String title, int type, boolean needVip) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("needVip", needVip);
        context.startActivity(intent);
    }



    private void showVipLimitDialog() {
        // Reached only when a non-VIP has no quota left; the dialog is made non-cancelable, and
        // only the positive button posts NEED_PAY.
        PromptDialog dialog = new PromptDialog(activity,
                "保存视频2次免费试用已用完，请去充值成功VIP会员，在会员期限内可无限次使用所有功能~",
                (dialog2, isYes) -> onVipDialogClosed(dialog2, isYes));
        dialog.setNegativeButton("不用");
        dialog.setCancelable(false);
        dialog.setPositiveButton("购买").show();
    }

    private void onVipDialogClosed(Dialog dialog, boolean isOk) {
        dialog.dismiss();
        if (isOk) {
            sendEvent(MessageEvent.NEED_PAY);
        }
    }


    /**
     * Called only from onSaveFinished, when the save began with hasSaveQuota true and a Uri came
     * back.
     */
    private void consumeSaveQuota() {
        QuotaManager.getInstance().updateCount("videoSave",
                QuotaManager.QuotaAction.SUBTRACT);

    }


    /**
     * 检查权限，并保存或分享的入口
     */
    private void checkAndSave(boolean isShare) {
        // The rating gate runs before any permission work; when it shows its dialog the save stops
        // here and the user must tap save or share again.
        if (!checkRatingGate()) {
            return;
        }

        // Both branches end in requestStoragePermission; when either permission is missing, an
        // explanation dialog comes first and only a confirm continues.
        if (permissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) && permissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) { //已经检查通过
            requestStoragePermission(isShare);
        } else {
            final String msg = "存储权限使用说明";
            final String msg2 = "为实现素材导入/导出，提供图像、音频、视频剪辑制作功能，应用需要获取存储空间权限。点击\"确定\"后请设置或同意权限申请";
            showPermissionDialog(msg, msg2, new PromptDialog.OnCloseListener() {//权限检查
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    dialog.dismiss();
                    if (confirm) {
                        requestStoragePermission(isShare);
                    }
                }
            });
        }
    }

    /**
     * 保存文件并更新等 (已加了权限检查)
     */
    @SuppressLint("CheckResult")
    private void saveFileSuccess(final File file, boolean isShare, boolean hasSaveQuota) {
        showProgressDialog("保存中");
        // The copy runs on the io scheduler and results arrive on the main thread, so the handlers
        // can show toasts and dialogs; whichever of the result, error or completion handlers runs
        // dismisses the progress dialog.
        Observable.<Uri>create(emitter -> exportVideo(file, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uri -> onSaveFinished(hasSaveQuota, isShare, file, uri),
                        throwable -> onSaveError(throwable),
                        () -> dismissProgressDialog());
    }

    /**
     * Copies the current videoPath to the target only when the source exists, then has
     * AudioFileSaver register the target and emits its Uri. Any exception is sent as onError,
     * which leads to onSaveError and its failure toast.
     */
    private void exportVideo(File file, Emitter emitter) throws Exception {
        try {
            if (new File(videoPath).exists()) {
                LanSongFileUtil.copyFile(new File(videoPath), file);
            }
            AudioFileSaver saver = new AudioFileSaver(this, file.getAbsolutePath());
            saver.save();
            emitter.onNext(saver.getUri());
        } catch (Exception e) {
            emitter.onError(e);
        }

        emitter.onComplete();
    }

    /**
     * A null Uri counts as failure and only shows a toast. On success it posts SAVE_SUCCESS,
     * spends quota and a rating count where they apply, then opens ShareDialog for a share or
     * closes the activity for a plain save.
     */
    private void onSaveFinished(boolean hasSaveQuota, boolean isShare, File file, Uri uri) throws Exception {
        dismissProgressDialog();
        if (uri != null) {
            showToast("保存成功");
            EventBus.getDefault().post(new MessageEvent(MessageEvent.SAVE_SUCCESS));
            if (hasSaveQuota) {
                consumeSaveQuota();
            }
            if (hasRated) {
                LocalData.get().decreaseFaceTimesHaoPing();
            }
            if (isShare) {
                String name = file.getName();
                // The extension is everything after the last dot, so "my.movie.mp4" gives "mp4".
                int index1 = name.lastIndexOf(".");
                String fileExt = name.substring(index1 + 1);
                ShareDialog shareDialog = new ShareDialog(this, uri, fileExt);
                shareDialog.show();
            } else {
                finish();
            }

        } else {
            showToast("保存失败");
        }
    }

    private void onSaveError(Throwable throwable) throws Exception {
        dismissProgressDialog();
        showToast("保存失败");
    }

    /**
     * 保存文件前的对话框，用于编辑文件名、保存等操作
     *
     * @param isShare 是否分享
     */
    private void showEditVideoNameDialog(final boolean isShare, final boolean hasSaveQuota) {
        String tempName = "";
        String defaultName = getIntent().getStringExtra("title");
        // A missing or empty "title" extra falls back to a generated name.
        if (TextUtils.isEmpty(defaultName)) {
            // The default name is AppUtils.getAppName(), then day, 24-hour hour and minute, then a random 00 to
            // 98. Day 05 at 14:07 with random 3 gives "_05140703" after the prefix.
            tempName = String.format("%s_%s%s", com.blankj.utilcode.util.AppUtils.getAppName(), DateFormat.format("ddkkmm", new Date()),
                    String.format("%02d", new Random().nextInt(99)));
        } else {
            tempName = defaultName;
        }
        EditTextDialog editTextDialog = new EditTextDialog(activity, tempName, new EditTextDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm, String newName) {
                // The name is checked twice: first as typed, then after
                // ColorParser.removeSpecialChars. The second value is used for the length limit and
                // the file name. Failed checks leave the dialog open for another try.
                if (ColorParser.isEmpty(newName)) {
                    Toast.makeText(activity, "文件名称不能为空", Toast.LENGTH_LONG).show();
                } else {
                    String inputName = ColorParser.removeSpecialChars(newName);
                    if (ColorParser.isEmpty(inputName)) {
                        Toast.makeText(activity, "文件名称不能定义为特殊字符", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (inputName.length() > 100) {
                        showToast("文件名称长度不能大于100个字符，请重新设置~");
                        return;
                    }
                    dialog.dismiss();
                    // The extension keeps its dot and is taken after the last '.' in videoPath, so
                    // "/a/clip.v2.mp4" gives ".mp4"; after compression it comes from the
                    // compressed file.
                    String videoExt = videoPath.substring(videoPath.lastIndexOf("."));//视频扩展名
                    // Only the name plus extension is passed; FileManager decides the output
                    // folder.
                    String filePath = FileManager.get().getOutVideoPath(inputName + videoExt);//视频路径
                    File file = new File(filePath);
                    // An existing file is never overwritten without asking; the prompt passes the
                    // same flags on unchanged.
                    if (file.exists()) {//如果文件已存在，弹出对话框提示
                        showCoverSaveDialog(file, isShare, hasSaveQuota);
                    } else {
                        saveFileSuccess(file, isShare, hasSaveQuota);//直接保存
                    }
                }
            }
        });
        editTextDialog.setSingleButton("完成").setTitle("编辑名称").show();
    }

    /**
     * 自定义文件名称已存在，提示用户是否覆盖
     */
    private void showCoverSaveDialog(final File file, final boolean isShare, final boolean hasSaveQuota) {
        // Declining just closes this prompt; the name dialog is already gone, so the user starts
        // again from save or share.
        new PromptDialog(activity, "自定义文件名已存在，是否覆盖保存？", new PromptDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                dialog.dismiss();
                if (confirm) {
                    saveFileSuccess(file, isShare, hasSaveQuota);
                }
            }
        }).setTitle("提示").show();
    }


    /**
     * The player follows the activity lifecycle: paused on pause, resumed on resume, stopped on
     * stop and released on destroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
        player.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
        // This deletes whatever videoPath points to now. After compression, that is the compressed
        // output, so the file passed in is deleted as well.
        FileUtils2.deleteFile(videoPath);
        // TextUtils.equals treats two nulls as equal, so with no compression the second delete is
        // skipped and the same path is not deleted twice.
        String sourcePath = getIntent().getStringExtra("path");
        if (!TextUtils.equals(sourcePath, videoPath)) {
            FileUtils2.deleteFile(sourcePath);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
    }


    /**
     * Returns false only after showing the rating dialog, which ends the current save attempt.
     */
    private boolean checkRatingGate() {
        // Any other package id skips the gate entirely.
        if (!TextUtils.equals(com.blankj.utilcode.util.AppUtils.getAppPackageName(), "com.example.videoapp")) {
            return true;
        }
        // The gate applies only when AppUtils.getAppPackageName() matches this id and the video type is 16. Users who
        // are already rated or VIP pass, as does anyone whose rating count is zero or less.
        if (videoType != 16) {
            return true;
        }
        if (hasRated) {
            return true;
        }
        boolean shouldRate = false;
        if (!isUserVip() && LocalData.get().getFaceTimesHaoPing() > 0) {
            shouldRate = true;
        }
        if (shouldRate) {
            // onPraise marks the user as rated and opens the store page for this package;
            // onVipClick posts NEED_PAY. Neither callback restarts the save.
            FaceFusionSaveDialog dialog = new FaceFusionSaveDialog(activity, new FaceFusionSaveDialog.SaveDialogListener() {
                        @Override
                        public void onPraise() {
                            hasRated = true;
                            Uri uri = Uri.parse("market://details?id=" + com.blankj.utilcode.util.AppUtils.getAppPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                        @Override
                        public void onVipClick() {
                            sendEvent(MessageEvent.NEED_PAY);
                        }
                    }
            );
            dialog.show();
            return false;
        }
        return true;
    }


    @Override
    protected void initViews() {
        setTitleBar("保存视频", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        permissions = new RxPermissions(this);
        player = (VideoPlayer) findViewById(R.id.videoPlayer);
        vipRequired = getIntent().getBooleanExtra("needVip", false);
        videoPath = getIntent().getStringExtra("path");
        videoType = getIntent().getIntExtra("type", 0);
        // MediaInfo reads the video's size; when prepare succeeds the ConstraintLayout ratio
        // becomes width:height, so 1080 by 1920 gives "1080:1920". If it fails, the layout keeps
        // its own ratio.
        MediaInfo info = new MediaInfo(videoPath);
        if (info.prepare()) {
            int width = info.getWidth();
            int height = info.getHeight();
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) player.getLayoutParams();
            params.dimensionRatio = width + ":" + height;
            player.setLayoutParams(params);
        }
        findViewById(R.id.saveText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped before the compression choice is shown.
                player.stop();
                CompressDialog compressDialog = new CompressDialog(VideoPreviewActivity.this, new CompressDialog.CompressListener() {
                    @Override
                    public void onCompress(boolean flag, float rate) {
                        // Compression runs only when chosen with a rate other than exactly 1.0;
                        // otherwise the current file is saved as it is.
                        if (flag && rate != 1.0F) {
                            VideoUtils.compressVideo(videoPath, rate, new VideoEditListener() {
                                @Override
                                public void onStart() {
                                    showProgressDialog(false, "视频压缩中...");
                                }

                                @Override
                                public void onFinish2(final String outPath) {
                                    dismissProgressDialog();
                                    if (TextUtils.isEmpty(outPath)) {
                                        showToast("视频压缩失败，请重试~");
                                    } else {
                                        // An empty outPath means failure and leaves videoPath
                                        // unchanged; a real path replaces it before the save
                                        // starts.
                                        videoPath = outPath;
                                        checkAndSave(false);
                                    }
                                }

                                @Override
                                public void onProgress(int progress) {
                                    // Each update calls showProgressDialog with the new
                                    // percentage, so 40 shows "视频压缩中，进度40%".
                                    showProgressDialog(false, "视频压缩中，进度" + progress + "%");
                                }

                                @Override
                                public void onProgress(String message) {
                                    showProgressDialog(false, message);
                                }
                            });
                        } else {
                            checkAndSave(false);
                        }
                    }
                });
                // The dialog gets the current file size in bytes; File.length gives 0 when the
                // file is missing.
                compressDialog.setFileSize(new File(videoPath).length());
                compressDialog.show();
            }
        });
        findViewById(R.id.shareText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing skips the compression dialog and goes straight to the save path with
                // isShare true.
                checkAndSave(true);
            }
        });
        // Starts looping playback of the current videoPath once all the listeners are wired.
        player.setVideoUrl(videoPath).setCyclePlay(true).start();
    }


    @Override
    public void onBackPressed() {
        // The title bar's back button calls this too, so both paths ask before leaving; only a
        // confirm posts SAVE_CANCEL and finishes.
        final PromptDialog dialog = new PromptDialog(activity, "确定放弃保存当前视频吗？", new PromptDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                dialog.dismiss();
                if (confirm) {
                    sendEvent(MessageEvent.SAVE_CANCEL);
                    finish();
                }
            }
        });
        dialog.setTitle("提示").show();
    }
}
