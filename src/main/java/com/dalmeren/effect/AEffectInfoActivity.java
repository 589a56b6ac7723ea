/*
 * Shows one effect item's title, rule text and looping preview video. Tapping the make button gets
 * storage permission, makes sure the item's zip is on disk, unpacks it, then opens the editor
 * screen that matches the item. Control runs from the button to requestStoragePermission, then
 * onStoragePermissionResult, then prepareResource. prepareResource either opens a zip already on
 * disk or starts an AEffectDownloadTask, whose listener calls openEditor when the file is written.
 * openEditor runs extractResource inside an Observable and passes its single Boolean to
 * onResourceReady, which picks the next activity by category. The first task creates the shared
 * downloader queue, onDestroy stops it, and the player follows the activity lifecycle.
 */
package com.dalmeren.effect;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalmeren.bookae.BookNordaNixActivity;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.player.VideoPlayer;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.ui.R;
import com.dalmeren.view.ProgressButton;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;

import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.model.AeItem;

import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;

import util.ColorParser;
import com.dalrivio.publik.utils.FileUtils2;
import app.util.Logger;

import app.zip.ZipArchive;

import net.lingala.zip4j.exception.ZipException;

public class AEffectInfoActivity extends BaseActivity {
    TextView descText;
    VideoPlayer player;
    TextView ruleText;
    ProgressButton makeButton;
    private RxPermissions permissions;
    /**
     * Item read from the launch intent in initViews; every later step takes its id, URLs, source
     * and category from here.
     */
    private AeItem aeffect;
    private DownloadQueue downloader;


    /**
     * The item goes under the extra key "ae", which initViews reads back with
     * getSerializableExtra, so both sides must use the same key.
     */
    public static void launch(Activity activity, AeItem ae) {
        Intent intent = new Intent(activity, AEffectInfoActivity.class);
        intent.putExtra("ae", ae);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeffect_info);
    }

    @Override
    protected void initViews() {
        setTitleBar("", true);
        permissions = new RxPermissions(this);
        player = findViewById(R.id.videoPlayer);
        ruleText = findViewById(R.id.ruleText);
        descText = findViewById(R.id.descText);
        makeButton = findViewById(R.id.makeButton);

        // The intent must carry the "ae" extra, as launch supplies; the lines below dereference
        // the item without a null check.
        aeffect = (AeItem)getIntent().getSerializableExtra("ae");

        //标题
        descText.setText(String.format("《%s》", ColorParser.parse(aeffect.getTitle())));
        ruleText.setText(ColorParser.parse(aeffect.getRule()));

        //固定高宽比
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)player.getLayoutParams();
        // Width to height 9:16 keeps the preview box portrait, e.g. a 360 px wide box becomes 640
        // px tall whatever the video's own size.
        layoutParams.dimensionRatio = "9:16";
        player.setLayoutParams(layoutParams);

        //播放特效单个视频效果
        player.setCover(aeffect.getImageUrl())
                .setVideoUrl(aeffect.getVideoUrl())
                .setDuration(aeffect.getDuration())
                .setTitle(aeffect.getTitle())
                .setCyclePlay(true)
                .setAutoSize(true)
                .start();

        makeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both read and write must already be granted for this to be true; one missing
                // permission sends the user to the explanation dialog first.
                boolean granted = permissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        permissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
                // Even when both are held, the request still goes through RxPermissions, which
                // then emits true without prompting, so both branches end in the same callback.
                if (granted) {
                    requestStoragePermission();
                } else {
                    showPermissionDialog("存储权限使用说明",
                            "为实现素材导入/导出，提供图像、音频、视频剪辑制作功能，"
                                    + "应用需要获取存储空间权限。"
                                    + "点击\"确定\"后请设置或同意权限申请",
                            new PromptDialog.OnCloseListener() {
                                @Override
                                public void onClick(Dialog dialog, boolean confirm) {
                                    dialog.dismiss();
                                    // Cancelling only closes the dialog and no permission request
                                    // is made.
                                    if (confirm) {
                                        requestStoragePermission();
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * The cache path combines the item id with the file name taken from the source URL, so a
     * different source URL for the same id leads to a fresh download.
     */
    private void prepareResource() {
        String zipPath = FileManager.get().getAEFilePath(
                aeffect.getId(),
                FileUtils2.getFileName(aeffect.getSourceUrl()));
        Logger.d("AEffectInfo", "资源存储地址：" + zipPath);
        // A zip already at this path skips the download and goes straight to unpacking.
        if (FileUtils2.exists(zipPath)) {
            openEditor(zipPath);
            return;
        }
        // The task gets the button so its listener can show progress on it and disable it while
        // the download runs.
        AEffectDownloadTask task = new AEffectDownloadTask(activity,
                aeffect.getSourceUrl(), zipPath, makeButton);
        task.execute();
    }

    /**
     * A non-static inner class, so the listener can call the activity's openEditor and share its
     * downloader field.
     */
    class AEffectDownloadTask extends AsyncTask<String,Integer,Boolean> {
        private Context context;
        private String url;
        private String filePath;
        private ProgressButton button;
        private DownloadRequest request;
        /**
         * Every callback comes from the shared queue; the what argument is always 1 because
         * doInBackground enqueues with that id.
         */
        private DownloadListener listener = new DownloadListener() {
            @Override
            public void onFinish(int what, String filePath) {
                button.setEnabled(true);
                button.setText("开始制作");
                // Reads the task's own path field, because this callback's filePath parameter
                // shadows it.
                openEditor(AEffectDownloadTask.this.filePath);
            }
            @Override
            public void onCancel(int what) {
                downloader.cancelAll();
            }
            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                // progress is a percentage, e.g. 45 gives "下载45%"; the percent sign is added
                // outside format so it needs no escaping.
                String str = String.format("下载%d", progress) + "%";
                button.setText(str);
            }
            @Override
            public void onDownloadError(int what, Exception exception) {
                // Re-enables the button so the user can tap again; the text stays at the last
                // progress value shown.
                button.setEnabled(true);
            }
            @Override
            public void onStart(int what, boolean isAlreadyDownloaded, long rangeSize, Headers responseHeaders, long allCount) {
                // Disabled while downloading so a second tap cannot enqueue another request for
                // the same file.
                button.setEnabled(false);
            }
        };

        public AEffectDownloadTask(Context context, String url, String filePath, ProgressButton button) {
            this.context = context;
            this.url = url;
            this.filePath = filePath;
            this.button = button;
            // This sets the activity's field once, so every task shares the one queue that
            // onDestroy stops. It stays null if no download was ever started.
            if (downloader == null) {
                downloader = NoHttp.newDownloadQueue();
            }
        }

        @Override
        protected void onPreExecute() {
            button.setMinProgress(0);
            button.setMaxProgress(100);
        }

        /**
         * No download happens here: it builds the request, enqueues it and returns true at once,
         * and the queue then drives the listener. The path is split at its last "/" into folder
         * and file name, e.g. "/x/ae/7/a.zip" gives "/x/ae/7" and "a.zip", so it must contain a
         * "/".
         */
        @Override
        protected Boolean doInBackground(String... params) {
            //开启一个请求
            request = new DownloadRequest(url, RequestMethod.GET,
                    filePath.substring(0, filePath.lastIndexOf("/")),
                    filePath.substring(filePath.lastIndexOf("/") + 1),
                    true,//是否支持断点下载。
                    true);//是否删除失败的文件。
            // Id 1 is the value the listener receives as what.
            downloader.add(1, request, listener);
            return true;
        }
    }


    /**
     * Items in these categories open BookNordaNixActivity, and all others open AEffectEditActivity.
     * TextUtils.equals tolerates a null category.
     */
    private boolean isSpecialCategory(AeItem aeffect) {
        return TextUtils.equals("书单", aeffect.getCategoryId())
                || TextUtils.equals("微商", aeffect.getCategoryId())
                || TextUtils.equals("节日", aeffect.getCategoryId());
    }

    private void openEditor(String path) {
        // Posts AE_CLICK to every EventBus subscriber before unpacking starts.
        showProgressDialog("资源加载中...");
        EventBus.getDefault().post(new MessageEvent(MessageEvent.AE_CLICK));
        // extractResource emits exactly one Boolean through the emitter and never calls
        // onCompleted; that value reaches onResourceReady.
        ObservableDecorator.decorate(Observable.create(e -> extractResource(path, e)))
                .subscribe(result -> onResourceReady(result));
    }

    /**
     * RxPermissions emits one Boolean, true only when both permissions end up granted.
     */
    private void requestStoragePermission() {
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        ).subscribe(granted -> onStoragePermissionResult(granted),
                throwable -> onPermissionError(throwable));
    }

    /**
     * Errors from the permission request end here and are dropped, leaving the screen as it was.
     */
    private static void onPermissionError(Throwable throwable) throws Exception {

    }

    private void onStoragePermissionResult(Boolean granted) throws Exception {
        if (granted) {
            prepareResource();
        } else {
            // A refusal hands off to startAppSettingIntentActivity instead of downloading.
            startAppSettingIntentActivity(activity);
        }
    }

    /**
     * Extracts into the item's AE directory. Encrypted archives take the password from
     * R.string.zipKey and go one level deeper, into a folder named by getSource(). Emits false on
     * ZipException or when an entry would land outside the destination. An invalid archive also
     * emits false.
     */
    private void extractResource(String path, Subscriber emitter) {
        try {
            ZipArchive archive = new ZipArchive(path);
            if (!archive.isValid()) {
                emitter.onNext(false);
                return;
            }
            // The base folder comes from the id alone, unlike prepareResource, which adds the
            // zip's file name.
            String destPath = FileManager.get().getAEFilePath(aeffect.getId());
            if (archive.isEncrypted()) {
                // you need to set password of the zip file
                // before unzipping it
                archive.setPassword(getString(R.string.zipKey).toCharArray());
                destPath += File.separator + aeffect.getSource();
            }
            File destFile = new File(destPath);
            if(!destFile.exists()){
                destFile.mkdir(); //如果指定文件的目录不存在,则创建之.
            }

            // The check runs on destPath after the encrypted-case suffix is added, so it tests the
            // folder that extractAll really writes into.
            if (!entriesStayInside(path, destPath)) {
                emitter.onNext(false);
                return;
            }
            archive.extractAll(destPath);
            emitter.onNext(true);
        } catch (ZipException e) {
            e.printStackTrace();
            emitter.onNext(false);
        }
    }

    /**
     * Reads entry names with java.util.zip, resolves each one against destPath and compares
     * canonical paths, so ".." segments are normalised before the test. E.g. dest "/d/ae/7" with
     * entry "../x" gives "/d/ae/x", which lacks the prefix "/d/ae/7/" and fails. An archive that
     * cannot be read also yields false.
     */
    private static boolean entriesStayInside(String zipPath, String destPath) {
        try (ZipFile zip = new ZipFile(zipPath)) {
            String base = new File(destPath).getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String target = new File(destPath, entries.nextElement().getName()).getCanonicalPath();
                // The second test lets an entry that resolves to destPath itself, such as "./",
                // pass, since its canonical path has no trailing separator.
                if (!target.startsWith(base) && !(target + File.separator).equals(base)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void onResourceReady(Object object) {
        dismissProgressDialog();
        // Boolean.TRUE.equals also treats null or a non-Boolean as failure; after a failure the
        // dialog is gone and the user stays on this screen.
        if (!Boolean.TRUE.equals(object)) {
            return;
        }
        if (isSpecialCategory(aeffect)) {
            BookNordaNixActivity.start(activity, aeffect);
        } else {
            AEffectEditActivity.start(activity, aeffect);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so the preview is paused while another screen is on top.
        player.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.resume();
    }
    @Override
    protected void onStop()  {
        super.onStop();
        player.stop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no download was ever started, because the first task creates the queue.
        if (downloader != null) {
            downloader.cancelAll();
            downloader.stop();
        }
        player.release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
    }
}
