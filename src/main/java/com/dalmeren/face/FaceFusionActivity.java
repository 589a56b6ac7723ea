/*
 * Screen where a user picks a face photo, submits it with the chosen material for a face swap,
 * waits for the server task, then downloads and previews the result video. A photo comes from the
 * camera or the album, is cropped by CutPicActivity, and joins a recent-photos list kept in
 * LocalData and shown by FacePicAdapter. A submission returns a task id. startPolling then runs
 * FaceTaskPoller on a worker thread, which posts CountdownUpdater and QueryResultRunner back to
 * the UI thread and shares taskRunning, elapsedSeconds and totalSeconds with this class. A
 * finished task stops polling and hands the video URL to downloadAndPreview.
 */
package com.dalmeren.face;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import utils.BitmapFileUtils;

import com.blankj.utilcode.util.AppUtils;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.component.HeaderSelectDialog;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.player.VideoPlayer;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.data.RequestCode;
import com.dalmeren.material.MaterialData;
import com.dalmeren.material.RecentPath;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.subtitles.CutPicActivity;
import com.dalmeren.ui.R;
import com.lansosdk.videoeditor.MediaInfo;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;

import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import ui.facefusion.VideoInfo;

public class FaceFusionActivity extends BaseActivity {
    private VideoPlayer player;
    private MaterialData material;
    private RecyclerView facePicListView;
    private ArrayList<String> picPaths;
    private FacePicAdapter picAdapter;
    private String capturedPicPath;

    private LinearLayout progressView;
    private ImageView animImage;
    private Animation loadingAnim;
    private TextView messageView;
    private RxPermissions rxPermissions;
    /**
     * Non-null while a poll is in progress; startPolling refuses a second task until stopPolling
     * clears it.
     */
    private Thread workerThread;
    private DownloadQueue requestQueue;
    private DownloadRequest downloadRequest;

    /**
     * Set only on the inline path of showProgressDialog and cleared by dismissProgressDialog. The
     * click handlers in initViews ignore taps while it is true, so they react only when that
     * inline path is in use.
     */
    private boolean progressShowing = false;

    /**
     * Loop condition for the FaceTaskPoller thread. startPolling sets it and stopPolling and
     * onDestroy clear it, and the worker thread reads it.
     */
    boolean taskRunning = false;
    /**
     * Seconds since polling started. startPolling resets it to zero, and FaceTaskPoller increments
     * it after each one-second sleep.
     */
    int elapsedSeconds = 0;
    /**
     * Countdown budget used only for the remaining-seconds text; the poll loop itself runs until
     * taskRunning is cleared, however long that takes.
     */
    int totalSeconds = 40;

    /**
     * Passes the material as a serializable extra under the key that initViews reads back.
     */
    public static void launch(Context context, MaterialData data) {
        Intent intent = new Intent(context, FaceFusionActivity.class);
        intent.putExtra("material_data", data);
        context.startActivity(intent);
    }

    public interface DownloadCallback {
        void onDownloaded(String videoPath);
    }

    /**
     * Shows download progress, splits localFilePath at its last slash into a folder and a file
     * name for the DownloadRequest, and queues the request. Only onFinish calls the callback.
     * Cancel and error instead hide the progress and restart the material preview.
     */
    private void downloadFile(String videoUrl, String localFilePath, DownloadCallback downloadCallback) {
        showProgressDialog(false, "视频下载中...");
        downloadRequest = new DownloadRequest(
                videoUrl,
                RequestMethod.GET,
                localFilePath.substring(0, localFilePath.lastIndexOf("/")),
                localFilePath.substring(localFilePath.lastIndexOf("/") + 1),
                true,
                true);

        DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onFinish(int what, String filePath) {
                dismissProgressDialog();
                downloadCallback.onDownloaded(filePath);
            }

            @Override
            public void onCancel(int what) {
                dismissProgressDialog();
                restartPreview();
                Toast.makeText(activity, "已取消", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                showProgressDialog(false, "视频下载中,进度" + progress + "%");
            }

            @Override
            public void onDownloadError(int what, Exception e) {
                dismissProgressDialog();
                showToast("视频处理失败，请稍后重试~");
                e.printStackTrace();
                restartPreview();
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {
            }
        };
        // requestQueue is created in initViews, so a download can only start after that has run.
        requestQueue.add(1, downloadRequest, downloadListener);
    }

    /**
     * Sends the material id and the base64 photo to faceHuan. A task id of zero or less is a
     * rejection: a message starting with the trial-limit prefix opens a prompt whose positive
     * button sends NEED_PAY and closes the screen, and any other message is toasted. A positive id
     * starts polling.
     */
    private void submitFaceSwap(String base64Img) {
        showProgressDialog(false, "换装中，请稍后");

        ObservableDecorator.decorateRx2(ResourceRequest.get().faceHuan(material.getId(), base64Img))
                .subscribe(new ApiObserver<FaceHuanResult>() {
                    private void onPromptResult(Dialog dialog, boolean isPositive) {
                        dialog.dismiss();
                        if (isPositive) {
                            sendEvent(MessageEvent.NEED_PAY);
                            finish();
                        }
                    }

                    @Override
                    public void onResult(FaceHuanResult faceHuanResult) {
                        dismissProgressDialog();
                        int taskId = faceHuanResult.getTaskId();
                        if (taskId <= 0) {
                            // The check is a prefix match on the server's message text, so the
                            // membership prompt appears only for that exact wording.
                            if (faceHuanResult.getMessage().startsWith("试用次数达到上限")) {
                                PromptDialog promptDialog = new PromptDialog(activity, faceHuanResult.getMessage(),
                                        (dialog, isPositive) -> onPromptResult(dialog, isPositive))
                                        .setTitle("提示");
                                promptDialog.setPositiveButton("成为高级会员");
                                promptDialog.setNegativeButton("取消");
                                promptDialog.show();
                            } else {
                                Toast.makeText(FaceFusionActivity.this, faceHuanResult.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            startPolling(taskId);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // The failure is logged and the progress hidden. No polling starts, so the
                        // user can submit again.
                        t.printStackTrace();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        super.onSubscribe(disposable);
                    }
                });
    }

    private void downloadAndPreview(String videoUrl) {
        String path = getExternalFilesDir(null).getPath() + "/face/";

        final String extension = videoUrl.substring(videoUrl.lastIndexOf("."));
        // The cached file name is the URL's hash code plus everything from the URL's last dot,
        // e.g. .../face/<hash>.mp4 for a URL ending in a.mp4. The same URL therefore always maps
        // to the same file.
        String localFilePath = path + videoUrl.hashCode() + extension;

        File picDir = new File(path);
        // Creates the face folder and any missing parents before the download writes into it.
        if (!picDir.exists()) {
            picDir.mkdirs();
        }

        downloadFile(videoUrl, localFilePath, new DownloadCallback() {
            @Override
            public void onDownloaded(String videoPath) {
                MediaInfo mediaInfo = new MediaInfo(videoPath);
                // The preview opens only if MediaInfo can parse the downloaded file; otherwise
                // nothing further is shown, since onFinish has already hidden the progress.
                if (mediaInfo.prepare()) {
                    VideoPreviewActivity.start(activity, videoPath, "", 16, true);
                    dismissProgressDialog();
                }
            }
        });

    }

    /**
     * QueryResultRunner calls this on the UI thread every fifth poll tick. State 0 means finished:
     * polling stops and the video is downloaded. State 1 leaves polling running. State 2 stops it
     * with a toast asking for a complete face. Any other state is ignored, so polling continues.
     */
    final void queryFaceResult(int taskId) {
        ObservableDecorator.decorateRx2(ResourceRequest.get().getFaceResult(taskId))
                .subscribe(new ApiObserver<FaceQueryResult>() {
                    @Override
                    public void onResult(FaceQueryResult faceQueryResult) {
                        VideoInfo video = faceQueryResult.getData();
                        int state = video.getState();
                        if (state == 0) {
                            stopPolling();
                            dismissProgressDialog();
                            String videoUrl = video.getVideoUrl();
                            downloadAndPreview(videoUrl);
                        } else if (state == 1) {
                        } else if (state == 2) {
                            stopPolling();
                            dismissProgressDialog();
                            Toast.makeText(FaceFusionActivity.this, faceQueryResult.getMessage() + ",人脸不完整，请换一张人脸照片", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failed query ends the whole poll, not just this attempt.
                        t.printStackTrace();
                        dismissProgressDialog();
                        stopPolling();
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        super.onSubscribe(disposable);
                    }
                });
    }

    /**
     * Allows one task at a time. elapsedSeconds is reset and taskRunning set before the thread
     * starts; otherwise the poller's loop would exit on its first check.
     */
    private void startPolling(final int taskId) {
        if (workerThread != null) {
            Toast.makeText(this, "有个任务正常处理，请稍后再试", Toast.LENGTH_LONG).show();
            return;
        }
        elapsedSeconds = 0;
        showProgressDialog(false, "任务处理中，请稍后");
        taskRunning = true;

        workerThread = new Thread(new FaceTaskPoller(this, taskId));
        workerThread.start();
    }

    /**
     * The poller thread is not interrupted. It sees taskRunning false after its current one-second
     * sleep and ends. Clearing workerThread lets startPolling accept a new task at once.
     */
    private void stopPolling() {
        taskRunning = false;
        workerThread = null;
    }

    /**
     * Recreates an empty file at path as the camera's output target, and the result arrives under
     * request code SELECT_PIC_FROM_CAMERA. An IOException is only logged, and no camera opens.
     */
    private void launchCamera(String path) {
        File file = new File(path);
        try {
            // Parent folders are created because the face folder may not exist yet on a first
            // capture.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            Uri fileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(this, AppUtils.getAppPackageName() + ".provider", file)
                    : Uri.fromFile(file);

            Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
            it.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(it, RequestCode.SELECT_PIC_FROM_CAMERA);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Brings back the material clip after a cancelled or failed download.
     */
    private void restartPreview() {
        player.restart();
    }

    /**
     * Skips everything when the intent carried no material. Otherwise it loads the cover and URL
     * and plays the clip in a loop.
     */
    private void playMaterialPreview() {
        if (material != null) {
            player.setCover(material.getCover())
                    .setVideoUrl(material.getUrl())
                    .setCyclePlay(true)
                    .start();
            player.play();
        }
    }

    /**
     * Refills picPaths in place because the adapter holds this same list object; assigning a new
     * list to the field would leave the adapter showing stale paths. The order follows LocalData's
     * recent list.
     */
    private void reloadRecentPics() {
        picPaths.clear();
        ArrayList<RecentPath> facePicList = LocalData.get().getRecentFacePic();
        for (int i = 0; i < facePicList.size(); i++) {
            picPaths.add(facePicList.get(i).getPath());
        }
        picAdapter.notifyDataSetChanged();
    }

    /**
     * Mirrors showProgressDialog. With LocalData's ad setting off, the base dialog is dismissed;
     * otherwise the inline progress view is hidden on the UI thread. progressShowing is cleared at
     * once on the calling thread either way.
     */
    @Override
    public void dismissProgressDialog() {
        progressShowing = false;
        if (!LocalData.get().getLoadAdSetting()) {
            super.dismissProgressDialog();
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Wires the material preview, the pick-photo flow, the recent-photo list and the make button.
     * reloadRecentPics needs picAdapter assigned first, and requestQueue must exist before any
     * download starts.
     */
    @Override
    protected void initViews() {
        setTitleBar("换装", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is blocked while the inline progress view is up.
                if (progressShowing) return;
                onBackPressed();
            }
        });

        rxPermissions = new RxPermissions(this);
        player = (VideoPlayer) findViewById(R.id.videoPlayer);
        player.hideProgressBar();
        // Null when the intent has no material extra; playMaterialPreview then does nothing.
        material = (MaterialData) getIntent().getSerializableExtra("material_data");
        playMaterialPreview();

        findViewById(R.id.select_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressShowing) return;

                FaceFusionHintDialog faceFusionHintDialog = new FaceFusionHintDialog(FaceFusionActivity.this, new FaceFusionHintDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        new HeaderSelectDialog(FaceFusionActivity.this, new HeaderSelectDialog.SourceSelectListener() {
                            @Override
                            public void openCamera() {
                                // The camera route needs both storage and camera permissions. The
                                // photo is named after the current time in milliseconds under the
                                // face folder, and capturedPicPath keeps that path for
                                // onActivityResult.
                                requestStorageAndCameraPermissionDo(new PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        capturedPicPath = getExternalFilesDir(null).getPath() + "/face/" + System.currentTimeMillis() + ".jpg";
                                        launchCamera(capturedPicPath);
                                    }
                                });
                            }

                            @Override
                            public void openLocalAlbum() {
                                // The album route needs only storage permission, and the picked
                                // image goes straight to cropping.
                                requestStoragePermissionDo(new PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        MediaSelector mediaSelector = new MediaSelector(FaceFusionActivity.this);
                                        mediaSelector.selectImage(new MediaSelector.MediaCallback() {
                                            @Override
                                            public void onMediaCaptured(String resultPath) {
                                                cropPicture(resultPath);
                                            }
                                        });
                                    }
                                });
                            }
                        }).show();
                    }
                });
                faceFusionHintDialog.show();

            }
        });
        facePicListView = (RecyclerView) findViewById(R.id.face_pic_list_view);
        picPaths = new ArrayList<>();
        // Deleting a photo removes it from LocalData and rebuilds the list from there.
        picAdapter = new FacePicAdapter(this, picPaths, new FacePicAdapter.DeleteCallback() {
            @Override
            public void onDelete(String picPath) {
                LocalData.get().removeRecentFacePic(picPath);
                reloadRecentPics();
            }
        });
        facePicListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        facePicListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Ten pixels, not dp, on the left and right of every item.
                outRect.set(10, 0, 10, 0);
            }
        });
        facePicListView.setAdapter(picAdapter);

        View makeBtn = findViewById(R.id.make);
        makeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressShowing) return;
                // The photo must be selected and still on disk. Deleting the selected photo clears
                // the selection to an empty string, which fails the first check.
                String selectedPicPath = picAdapter.getSelectedPath();
                if (TextUtils.isEmpty(selectedPicPath) || !new File(selectedPicPath).exists()) {
                    Toast.makeText(FaceFusionActivity.this, "请选择一张人脸照片", Toast.LENGTH_LONG).show();
                    return;
                }
                // The whole file is encoded as base64 and sent in the request body.
                String base64Img = BitmapFileUtils.encodeFile(selectedPicPath);

                submitFaceSwap(base64Img);

            }
        });
        reloadRecentPics();
        requestQueue = NoHttp.newDownloadQueue();
        initLoadingViews();
    }

    /**
     * Loads the loading animation with a linear interpolator so it runs at constant speed. It
     * starts only when showProgressDialog takes the inline path.
     */
    private void initLoadingViews() {
        progressView = (LinearLayout) findViewById(R.id.progress_view);
        messageView = (TextView) findViewById(R.id.messageText);
        animImage = (ImageView) findViewById(R.id.animImage);
        loadingAnim = AnimationUtils.loadAnimation(this, R.anim.loading);
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnim.setInterpolator(lin);
    }

    /**
     * Ignores empty or missing paths. The cropped image comes back under REQUEST_CODE_CUT_PIC.
     */
    private void cropPicture(String path) {
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            CutPicActivity.startForResult(this, path, RequestCode.REQUEST_CODE_CUT_PIC);
        }
    }

    /**
     * A capture is cropped only on RESULT_OK with an existing file. A crop result is stored and
     * selected whenever data is present, whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode.SELECT_PIC_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
            if (!TextUtils.isEmpty(capturedPicPath) && new File(capturedPicPath).exists()) {
                cropPicture(capturedPicPath);
            }
        } else if (requestCode == RequestCode.REQUEST_CODE_CUT_PIC && data != null) {
            String path = data.getStringExtra("path");
            LocalData.get().addRecentFacePic(path);
            // Selection is set before the reload so that rebinding highlights the new photo.
            picAdapter.setSelectedPath(path);
            reloadRecentPics();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the layout; the views are looked up in initViews.
        setContentView(R.layout.activity_face_fusion);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears taskRunning so the poller loop ends. Then any queued or running download is
        // cancelled and the queue stopped before the player is released.
        stopPolling();
        requestQueue.cancelAll();
        requestQueue.stop();
        player.release();
        progressShowing = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides any progress left over from before the pause.
        dismissProgressDialog();
        player.resume();

        // Restarts the material preview half a second after resume. The Handler is created here on
        // the main thread, so the runnable runs there too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playMaterialPreview();
            }
        }, 500);
    }

    /**
     * Called from the download listener and from CountdownUpdater. With LocalData's ad setting
     * off, the base dialog is used. Otherwise the inline progress view is shown and animated,
     * posted through runOnUiThread so any thread may call this. A null message shows empty text.
     */
    @Override
    public void showProgressDialog(boolean cancelable, String message) {
        if (!LocalData.get().getLoadAdSetting()) {
            super.showProgressDialog(cancelable, message);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressShowing = true;
                progressView.setVisibility(View.VISIBLE);
                messageView.setText(message == null ? "" : message);
                animImage.startAnimation(loadingAnim);
            }
        });
    }
}
