/*
 * Shows a video chosen by path, converts it to FLV on request, and saves the result under a name
 * the user picks. start passes the path as an extra; initViews reads it, sizes and loops the
 * player, and wires the title bar's right button to VideoUtils.changeFormat. A successful
 * conversion stores its output in mFlvPath. Control then passes through the storage-permission
 * check, the name dialog, an overwrite prompt when the name is taken, and saveFileSuccess, which
 * copies the file on an IO thread, registers it through AudioFileSaver and finishes the activity.
 * The player is paused, stopped and released with the activity's lifecycle.
 */
package com.dalmeren.format;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import utils.AudioFileSaver;
import util.ColorParser;

import com.blankj.utilcode.util.AppUtils;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.ShareDialog;
import com.dalmeren.component.EditTextDialog;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.player.VideoPlayer;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.data.QuotaManager;
import com.dalmeren.ui.R;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.Date;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

import videoedit.VideoEditListener;
import videoedit.VideoUtils;

import io.reactivex.Observable;

@Keep
public class VideoFlvFormatActivity extends BaseActivity {
    /**
     * mPath is the source video from the intent; mFlvPath is the converted output and is set in
     * onFinish2 before the naming and saving steps read it.
     */
    private String mPath,mFlvPath;
    private VideoPlayer videoPlayer;
    private RxPermissions rxPermissions;


    /**
     * The path extra is read back in initViews. The optional "title" and "type" extras are not set
     * here, so a start through this method gets the default file name and no quota update.
     */
    @Keep
    public static void start(Activity context, String path) {
        Intent intent = new Intent(context, VideoFlvFormatActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flv_format);
    }

    @Override
    protected void initViews() {
        setTitleBar("FLV格式转换", (v) -> onBackPressed()).setRightText("转换", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoUtils.changeFormat(mPath, "flv", new VideoEditListener() {
                    @Override
                    public void onStart() {
                        showProgressDialog(false, "视频转换中...");
                    }

                    @Override
                    public void onProgress(int progress) {
                        // Each progress call re-shows the dialog with the new percentage appended,
                        // for example 42 followed by "%".
                        showProgressDialog(false, "视频转换中，进度" + progress + "%");

                    }

                    @Override
                    public void onProgress(String msg) {

                    }

                    @Override
                    public void onFinish2(String outputPath) {
                        dismissProgressDialog();
                        // A failed conversion hands back null and offers nothing to save.
                        if (TextUtils.isEmpty(outputPath)) {
                            showToast("视频转换失败");
                            return;
                        }
                        mFlvPath = outputPath;
                        checkAndSave(false);

                    }
                });
            }
        });
        rxPermissions = new RxPermissions(this);
        videoPlayer = (VideoPlayer) findViewById(R.id.videoPlayer);
        mPath = getIntent().getStringExtra("path");
        // The player is sized and started only when MediaInfo can read the file; a width:height
        // ratio such as 1920:1080 keeps the view at the video's aspect.
        MediaInfo mediaInfo = new MediaInfo(mPath);
        if (mediaInfo.prepare()) {
            int width = mediaInfo.getWidth();
            int height = mediaInfo.getHeight();
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) videoPlayer.getLayoutParams();
            lp.dimensionRatio = width + ":" + height;
            videoPlayer.setLayoutParams(lp);
            videoPlayer.setVideoUrl(mPath)
                    .setCyclePlay(true)
                    .start();
        }


    }
    /**
     * Both storage permissions must already be granted to go straight on; otherwise an explanation
     * dialog comes first, and declining it ends the save.
     */
    private void checkAndSave(final boolean isShare) {
        if (!rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showPermissionDialog("存储权限使用说明", "为实现素材导入/导出，提供图像、音频、视频剪辑制作功能，应用需要获取存储空间权限。点击\"确定\"后请设置或同意权限申请", new PromptDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    dialog.dismiss();
                    if (confirm) {
                        doEditVideoNamePermissionEvent(isShare);
                    }
                }
            });
        } else {
            doEditVideoNamePermissionEvent(isShare);
        }
    }


    private void doEditVideoNamePermissionEvent(final boolean isShare) {
        // RxPermissions emits true only when all requested permissions are granted. A refusal
        // sends the user to the app's settings page instead of the name dialog, and errors are
        // ignored.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(hasPermission -> {
                    if (hasPermission) {
                        showEditVideoNameDialog(isShare, false);
                    } else {
                        startAppSettingIntentActivity(activity);
                    }
        }, throwable -> {
        });
    }


    @SuppressLint("CheckResult")
    private void saveFileSuccess(final File outFile,final boolean isShare, final boolean updateLimit) {
        showProgressDialog("保存中");
        // Copying and saving run on the IO thread and the Uri is handled on the main thread; an
        // exception from either step becomes onError, which dismisses the dialog and reports
        // failure.
        Observable.<Uri>create(emitter -> {
            try {
                // The converted mFlvPath is copied to the chosen outFile, which the saver enters
                // with the type its extension names.
                LanSongFileUtil.copyFile(new File(mFlvPath), outFile);
                AudioFileSaver audioFileSaver = new AudioFileSaver(this,outFile.getAbsolutePath());
                audioFileSaver.save();
                emitter.onNext(audioFileSaver.getUri());
            } catch (Exception e) {
                emitter.onError(e);
            }
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(uri -> {
                // A null Uri counts as a failed save. On success a SAVE_SUCCESS event is posted
                // for other listeners and the activity closes.
                if (uri != null) {
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.SAVE_SUCCESS));
                    if (updateLimit) {
                        updateLimit();
                    }
                    showToast("保存成功");
                    if (isShare) {
                        String name = new File(mFlvPath).getName();
                        // The share type is everything after the first '.' of the converted name:
                        // clip.flv gives flv, but a.b.flv gives b.flv.
                        String ext = name.substring(name.indexOf(".")+1);
                        new ShareDialog(this, uri, ext).show();
                    }
                    finish();

                }else {
                    showToast("保存失败");
                }

        }, throwable -> {
                dismissProgressDialog();
                showToast("保存失败");
        }, () -> dismissProgressDialog());


    }
    private void updateLimit() {
        // A missing "type" extra gives -1 and skips the quota update. For example, type 6
        // subtracts from the textTranslate counter and type 9 from videoExtract, while any other
        // type changes nothing.
        int type = getIntent().getIntExtra("type", -1);
        if (type >= 0) {

            // Each conversion type draws on one of the quota counters
            switch (type) {
                case 0:
                case 1:
                case 2:
                case 6:
                case 8:
                case 14:
                    QuotaManager.getInstance().updateCounts("textTranslate", QuotaManager.QuotaAction.NONE, QuotaManager.QuotaAction.SUBTRACT);
                    break;
                case 9:
                    QuotaManager.getInstance().updateCounts("videoExtract", QuotaManager.QuotaAction.NONE, QuotaManager.QuotaAction.SUBTRACT);
                    break;
                default:
                    break;
            }
        }
    }


    private void showCoverSaveDialog(final File outFile, final boolean isShare, final boolean updateLimit) {
        // Only a confirmed overwrite saves; cancelling closes the prompt and nothing is copied.
        new PromptDialog(activity, "自定义文件名已存在，是否覆盖保存？", new PromptDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                dialog.dismiss();
                if (confirm) {
                    saveFileSuccess(outFile,isShare,updateLimit);
                }
            }
        }).setTitle("提示").show();
    }
    private void showEditVideoNameDialog(boolean isShare, boolean updateLimit) {
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            // The default name is the value of AppUtils.getAppName(), an underscore, the day, hour and minute,
            // then a two-digit random number from 00 to 98. For example, the 5th at 14:07 with 3
            // ends "_051407" followed by "03".
            title = String.format("%s_%s%s", AppUtils.getAppName(),
                    DateFormat.format("ddkkmm", new Date()),
                    String.format("%02d",new Random().nextInt(99)));
        }
        new EditTextDialog(activity, title,
                new EditTextDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm, String content) {
                        // dismiss is only reached once the name passes every check. The name must
                        // be non-empty, still non-empty after ColorParser.removeSymbols, and at
                        // most 20 characters after stripping.
                        if (ColorParser.isEmpty(content)) {
                            Toast.makeText(activity, "文件名称不能为空", Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                        String contentExcludeSymbols = ColorParser.removeSymbols(content);
                        if (ColorParser.isEmpty(contentExcludeSymbols)) {
                            Toast.makeText(activity, "文件名称不能定义为特殊字符", Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                        if (contentExcludeSymbols.length() > 20) {
                            showToast("文件名称长度不能大于20个字符，请重新设置~");
                            return;
                        }

                        dialog.dismiss();
                        // The stripped name gets the extension of the converted file, dot
                        // included, so the name clip and an output x.flv give clip.flv in the
                        // directory getOutVideoPath chooses.
                        String outExtension = mFlvPath.substring(mFlvPath.lastIndexOf("."));
                        String outFilePath = FileManager.get()
                                .getOutVideoPath(contentExcludeSymbols + outExtension);
                        File outFile = new File(outFilePath);
                        if (outFile.exists()) {
                            showCoverSaveDialog(outFile, isShare, updateLimit);

                        } else {
                            saveFileSuccess(outFile, isShare, updateLimit);
                        }

                    }
                }).setSingleButton("完成").setTitle("编辑名称")
                .show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        videoPlayer.stop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing only here pairs with stop in onStop and pause in onPause, so the player is
        // freed once the activity is gone.
        videoPlayer.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.pause();

    }
}
