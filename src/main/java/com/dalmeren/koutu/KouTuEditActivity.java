/*
 * Shows a person-cutout screen. On startup it fetches an access token, runs body segmentation on
 * the image path passed in the intent, and displays the resulting bitmap. The title-bar confirm
 * button writes that bitmap to a timestamped PNG; the kou_tu_for_save extra decides whether the
 * path goes back to the caller as kou_tu_path or into a save flow. The save flow checks storage
 * permissions, lets the user name the file, confirms overwrites, writes the bitmap, registers it
 * as media and posts a SAVE_SUCCESS event. mBitmap is the shared state: both export paths read it,
 * and the confirm button refuses to run while it is null.
 */
package com.dalmeren.koutu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import bodyseg.AccessTokenLoader;
import bodyseg.BodySegLoader;

import utils.AudioFileSaver;
import utils.BitmapFileUtils;
import util.ColorParser;

import com.blankj.utilcode.util.AppUtils;
import com.bumptech.glide.Glide;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.ShareDialog;
import com.dalmeren.component.EditTextDialog;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.data.QuotaManager;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.ui.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.util2.ToastUtils2;

import java.io.File;
import java.util.Date;
import java.util.Random;

import rx.Observable;
import rx.Subscriber;

import org.greenrobot.eventbus.EventBus;


/**
 * 人像抠图界面
 */
@Keep
public class KouTuEditActivity extends BaseActivity {

    /**
     * Displays the segmented bitmap; it must be assigned before loadPic runs, because the success
     * callback loads into it.
     */
    private ImageView mForegroundView;
    /**
     * Created in initViews; checkAndSave and doEditVideoNamePermissionEvent dereference it, so
     * neither may run before initViews.
     */
    private RxPermissions rxPermissions;
    /**
     * Taken from the "path" intent extra; when it is empty, segmentation is skipped entirely.
     */
    private String mOrgPath;
    /**
     * Set only in the kou_tu_for_save branch of the confirm button; saveFileSuccess reads it to
     * get the share file extension.
     */
    private String mKoutuPath; // 导出的抠图path
    /**
     * Null until segmentation succeeds, and stays null after a timeout, a missing path or no
     * person found.
     */
    private Bitmap mBitmap; // 抠图bitmap


    /**
     * If either storage permission is missing, an explanation dialog comes first and the system
     * request runs only after the user confirms; cancelling ends the flow. With both permissions
     * held, it goes straight to the request.
     */
    private void checkAndSave(boolean shareResult) {
        if (!rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showPermissionDialog("存储权限使用说明", "为实现素材导入/导出，提供图像、音频、视频剪辑制作功能，应用需要获取存储空间权限。点击\"确定\"后请设置或同意权限申请"
                    , new PromptDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            dialog.dismiss();
                            if (confirm) {
                                doEditVideoNamePermissionEvent(shareResult);
                            }
                        }
                    });
        } else {
            doEditVideoNamePermissionEvent(shareResult);
        }
    }

    /**
     * granted is true only when both permissions are granted. On grant the naming dialog opens
     * with addQuota false, so this path never calls updateLimit; on denial the user is sent to the
     * app settings page. Errors are swallowed.
     */
    private void doEditVideoNamePermissionEvent(boolean shareResult) {
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(granted -> {
                    if (granted) {
                        //保存抠图
                        showEditVideoNameDialog(shareResult, false);
                    } else {
                        startAppSettingIntentActivity(activity); // 跳到权限申请页面
                    }
                },
                throwable -> {
                });
    }


    /**
     * Runs two asynchronous steps in order: token fetch, then segmentation with that token. Each
     * loader's onBegin shows the progress dialog, and the success, timeout and not-found callbacks
     * dismiss it.
     */
    private void loadPic() {
        mOrgPath = getIntent().getStringExtra("path");

        AccessTokenLoader.load(new AccessTokenLoader.Callback() {
            @Override
            public void onTimeout() {
                // runOnUiThread lets this callback arrive on any thread while the dialog and toast
                // work runs on the main thread.
                KouTuEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KouTuEditActivity.this.dismissProgressDialog();
                        ToastUtils2.showShort(KouTuEditActivity.this.activity, "网络超时");
                    }
                });
            }

            @Override
            public void onSuccess(String token) {
                // The token-stage dialog is closed before segmentation starts; BodySegLoader's
                // onBegin opens it again.
                KouTuEditActivity.this.dismissProgressDialog();
                // With no source path nothing more happens, so the view stays empty and the
                // confirm button reports that no image was found.
                if (!TextUtils.isEmpty(mOrgPath)) {
                    BodySegLoader.load(mOrgPath, token, new BodySegLoader.Callback() {
                        @Override
                        public void onTimeout() {
                            KouTuEditActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    KouTuEditActivity.this.dismissProgressDialog();
                                    ToastUtils2.showShort(KouTuEditActivity.this.activity, "网络超时");
                                }
                            });
                        }

                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            // Storing the bitmap is what lets the confirm button export; Glide
                            // only displays it.
                            KouTuEditActivity.this.mBitmap = bitmap;
                            Glide.with(KouTuEditActivity.this).load(bitmap).into(KouTuEditActivity.this.mForegroundView);
                            KouTuEditActivity.this.dismissProgressDialog();
                        }

                        @Override
                        public void onBodyNotFound() {
                            KouTuEditActivity.this.dismissProgressDialog();
                            KouTuEditActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils2.showShort(KouTuEditActivity.this.activity, "没有检测到人像");
                                }
                            });
                        }

                        @Override
                        public void onBegin() {
                            KouTuEditActivity.this.showProgressDialog("请稍后...");
                        }
                    });
                }
            }

            @Override
            public void onBegin() {
                KouTuEditActivity.this.showProgressDialog("请稍后...");
            }
        });
    }

    /**
     * Writes the cutout bitmap to the chosen file and copies it into shared media as image/jpeg.
     * The copy runs on a background scheduler, and the result is handled on another.
     */
    @SuppressLint("CheckResult")
    private void saveFileSuccess(final File file, final boolean shareResult, final boolean addQuota) {
        // Closed by the error or completion handler below, not by the onNext handler.
        showProgressDialog("保存中");
        io.reactivex.Observable.<Uri>create(emitter -> {
                    try {
                        // A false result is turned into an exception so that it reaches the error
                        // handler and shows 保存失败.
                        if (!BitmapFileUtils.saveBitmap(file.getAbsolutePath(), mBitmap)) {
                            throw new java.io.IOException("saveBitmap failed");
                        }
                        AudioFileSaver mediaSaver = new AudioFileSaver(KouTuEditActivity.this, file.getAbsolutePath(), "image/jpeg");

                        mediaSaver.save();

                        Uri newUri = mediaSaver.getUri();
                        emitter.onNext(newUri);
                    } catch (Exception e) {
                        emitter.onError(e);
                    }

                    // The completion and error handlers passed below dismiss the progress dialog.
                    emitter.onComplete();
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(uri -> {
                    // On success it notifies EventBus subscribers, calls updateLimit only when
                    // addQuota is set, optionally opens the share dialog, then finishes the
                    // activity.
                    if (uri != null) {
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.SAVE_SUCCESS));
                        if (addQuota) {
                            updateLimit();
                        }
                        showToast("保存成功");
                        if (shareResult) {
                            // The share extension is taken from mKoutuPath, the timestamped
                            // export, as the text after the first dot: "123.png" gives "png".
                            File tmpFile = new File(mKoutuPath);
                            String name = tmpFile.getName();
                            String ext = name.substring(name.indexOf(".") + 1);
                            new ShareDialog(KouTuEditActivity.this, uri, ext).show();
                        }
                        finish();
                    } else {
                        showToast("保存失败");
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    showToast("保存失败");
                }
                , () -> dismissProgressDialog()
        );
    }


    /**
     * Cancelling only closes the prompt; the naming dialog is already gone, so the user must tap
     * confirm again to retry.
     */
    private void showCoverSaveDialog(final File file, final boolean shareResult, final boolean addQuota) {

        new PromptDialog(activity, "自定义文件名已存在，是否覆盖保存？", new PromptDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                dialog.dismiss();
                if (confirm) {
                    saveFileSuccess(file, shareResult, addQuota);
                }
            }
        }).setTitle("提示").show();

    }

    private void showEditVideoNameDialog(final boolean shareResult, final boolean addQuota) {
        // Default name is AppUtils.getAppName(), an underscore, then day, hour and minute, then two random
        // digits 00–98. E.g. day 06, 14:05 and random 7 give "…_06140507".
        String fileName = String.format("%s_%s%s", AppUtils.getAppName(),
                DateFormat.format("ddkkmm", new Date()),
                String.format("%02d", (new Random()).nextInt(99)));  // 保证输入的文件名在某个时间段一般是唯一的
        new EditTextDialog(activity, fileName, new EditTextDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm, String newName) {
                // Every invalid input returns without dismiss, so the naming dialog stays open for
                // another try.
                if (ColorParser.isEmpty(newName)) {
                    Toast.makeText(activity, "文件名称不能为空", Toast.LENGTH_LONG).show();
                    return;
                }

                // Length is checked after stripping, so a 25-character input containing 6 special
                // characters passes as 19.
                String fileNameProcess = ColorParser.removeSpecialChars(newName);
                if (ColorParser.isEmpty(fileNameProcess)) {
                    Toast.makeText(activity, "文件名称不能定义为特殊字符", Toast.LENGTH_LONG).show();
                } else if (fileNameProcess.length() > 20) {
                    showToast("文件名称长度不能大于20个字符，请重新设置~");
                } else {
                    dialog.dismiss();
                    // ".png" is appended to the cleaned name; an existing file leads to the
                    // overwrite prompt, otherwise the save starts at once.
                    String sourcePath = FileManager.get().getOutVideoPath(fileNameProcess + ".png");

                    File file = new File(sourcePath);
                    if (file.exists()) {
                        showCoverSaveDialog(file, shareResult, addQuota);
                    } else {
                        saveFileSuccess(file, shareResult, addQuota);
                    }
                }
            }
        }).setSingleButton("完成").setTitle("编辑名称").show();

    }

    /**
     * Chooses a quota by the "type" extra: types 0, 1, 2, 6, 8 and 14 apply SUBTRACT to
     * textTranslate, and type 9 applies it to videoExtract. A missing extra (-1) or any other type
     * leaves all quotas unchanged.
     */
    private void updateLimit() {
        int type = getIntent().getIntExtra("type", -1);
        if (type >= 0) {
            switch (type) {
                case 0:
                case 1:
                case 2:
                case 6:
                case 8:
                case 14:
                    // 文本翻译减次数
                    QuotaManager.getInstance().updateCounts("textTranslate", QuotaManager.QuotaAction.NONE, QuotaManager.QuotaAction.SUBTRACT);
                    break;
                case 9:
                    // 视频提取减次数
                    QuotaManager.getInstance().updateCounts("videoExtract", QuotaManager.QuotaAction.NONE, QuotaManager.QuotaAction.SUBTRACT);
                    break;
            }
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain R.id.foreground_pic, which initViews looks up.
        setContentView(R.layout.activity_koutu_edit);

    }

    @Override
    protected void initViews() {
        // The back arrow delegates to onBackPressed; the right-hand 确定 button exports the cutout.
        setTitleBar("人像抠图", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }).setRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBitmap == null) {
                    ToastUtils2.showShort(activity, "没找到图片，请重新选择图片");
                } else {
                    // Both onError and onNext dismiss this dialog.
                    showProgressDialog(false, "图片导出中，请稍后...");
                    ObservableDecorator.decorate(Observable.create(new Observable.OnSubscribe<Object>() {
                                @Override
                                public void call(Subscriber<? super Object> subscriber) {
                                    // The file is named by the current millisecond under
                                    // FileManager's cutout location, so repeated exports get
                                    // distinct names unless two happen in the same millisecond.
                                    String path = FileManager.get().getKouTu(System.currentTimeMillis() + ".png");

                                    boolean ret = BitmapFileUtils.saveBitmap(path, mBitmap);

                                    if (!ret) {
                                        // The onError handler below shows a toast and never reads
                                        // the throwable it receives.
                                        subscriber.onError(null);
                                    } else {
                                        subscriber.onNext(path);
                                    }
                                }
                            })
                    ).subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            KouTuEditActivity.this.dismissProgressDialog();
                            ToastUtils2.showShort(activity, "保存失败，请退出后重试");
                        }

                        @Override
                        public void onNext(Object o) {
                            KouTuEditActivity.this.dismissProgressDialog();
                            // With kou_tu_for_save set, the path is kept and the save flow starts
                            // without sharing; otherwise the path is returned to the caller with
                            // RESULT_OK and the screen closes.
                            if (getIntent().getBooleanExtra("kou_tu_for_save", false)) {
                                // 保存抠图
                                mKoutuPath = (String) o;
                                checkAndSave(false); // 不需要分享
                            } else {
                                String path = (String) o;

                                Intent intent = new Intent();
                                intent.putExtra("kou_tu_path", path);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    });
                }
            }
        });

        // Must exist before the save flow can run; it is bound to this activity.
        rxPermissions = new RxPermissions(this);

        mForegroundView = findViewById(R.id.foreground_pic);

        // Runs last, after mForegroundView is assigned, because its success callback draws into
        // that view.
        loadPic(); // 开始抠图
    }
}
