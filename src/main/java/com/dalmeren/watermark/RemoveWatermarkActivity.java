/*
 * Takes the video path from the "path" extra and reads the first frame, which gives the video's
 * size. After layout, the frame's container is fitted to the video's shape. Saving maps the box's
 * place in the container to video pixels and runs the delogo command on a background thread. On
 * the UI thread it then closes the dialog and opens the preview, or shows a failure toast. If the
 * frame cannot be read, the video size stays 0, which turns saving off.
 */
package com.dalmeren.watermark;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.ui.R;
import com.dalmeren.watermark.subviews.WatermarkGridView;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;

import java.util.Locale;

/**
 * [视频去水印] Shows the video's first frame with a box over it; the user puts the box over the
 * watermark, and saving blurs that area out of the whole video (ffmpeg's delogo filter), then
 * opens the preview of the result.
 */
public class RemoveWatermarkActivity extends BaseActivity {

    private String videoPath;
    /**
     * Size of the decoded first frame in pixels; 0 until a frame has been read.
     */
    private int videoWidth;
    private int videoHeight;
    private RelativeLayout container;
    private WatermarkGridView gridView;

    public static void start(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, RemoveWatermarkActivity.class);
        intent.putExtra("path", videoPath);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_watermark);
    }

    @Override
    protected void initViews() {
        setTitleBar("视频去水印", true).setRightText("保存", v -> onSaveClick());
        videoPath = getIntent().getStringExtra("path");
        container = findViewById(R.id.watermark_container);
        gridView = findViewById(R.id.watermark_grid);
        ImageView frameView = findViewById(R.id.watermark_frame);
        Bitmap frame = readFirstFrame(videoPath);
        if (frame == null) {
            showToast("视频读取失败");
            return;
        }
        videoWidth = frame.getWidth();
        videoHeight = frame.getHeight();
        frameView.setImageBitmap(frame);
        // Posted so it runs after layout, when the parent has a real size instead of 0.
        container.post(this::fitContainer);
    }

    /** Sizes the frame's container to the video's ratio within the space it has. */
    private void fitContainer() {
        View parent = (View) container.getParent();
        // The smaller ratio fits both sides: a 1080×1500 parent and a 1920×1080 video give
        // min(0.5625, 1.39), so the container is 1080×607.
        float scale = Math.min(parent.getWidth() * 1f / videoWidth, parent.getHeight() * 1f / videoHeight);
        // The container's layout params are cast to FrameLayout's, so the container must sit in a
        // FrameLayout.
        android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) container.getLayoutParams();
        params.width = (int) (videoWidth * scale);
        params.height = (int) (videoHeight * scale);
        container.setLayoutParams(params);
        gridView.setParentSize(params.width, params.height);
    }

    private static Bitmap readFirstFrame(String path) {
        // Returns null when the source or frame fails; the retriever is released in every case,
        // and an error from the release itself is dropped.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
    }

    /**
     * The box's area in video pixels: its place in the container scaled by the video's size over
     * the container's, kept inside the video.
     */
    static Rect toVideoRect(int left, int top, int width, int height, int containerWidth, int containerHeight,
                            int videoWidth, int videoHeight) {
        float sx = videoWidth * 1f / containerWidth;
        float sy = videoHeight * 1f / containerHeight;
        // Example: a 540×960 container over a 1080×1920 video gives sx = sy = 2, so a box at (100,
        // 50), 200×80, becomes x 200, y 100, w 400, h 160. The origin stays inside the video, and
        // the size is at least 1 and stops at the right and bottom edges.
        int x = Math.max(0, Math.min(videoWidth - 1, Math.round(left * sx)));
        int y = Math.max(0, Math.min(videoHeight - 1, Math.round(top * sy)));
        int w = Math.max(1, Math.min(videoWidth - x, Math.round(width * sx)));
        int h = Math.max(1, Math.min(videoHeight - y, Math.round(height * sy)));
        return new Rect(x, y, x + w, y + h);
    }

    private void onSaveClick() {
        // Without a read frame or a laid-out container there is nothing to map, and toVideoRect
        // would divide by zero.
        if (videoWidth == 0 || container.getWidth() == 0) {
            return;
        }
        Rect area = toVideoRect(gridView.getLeft(), gridView.getTop(), gridView.getWidth(), gridView.getHeight(),
                container.getWidth(), container.getHeight(), videoWidth, videoHeight);
        String output = LanSongFileUtil.newMp4PathInBox();
        // Locale.US keeps the numbers in ASCII digits on any device; "-c:a copy" keeps the audio
        // as it is, and "-y" overwrites the output.
        String[] command = {"-i", videoPath, "-vf",
                String.format(Locale.US, "delogo=x=%d:y=%d:w=%d:h=%d", area.left, area.top, area.width(), area.height()),
                "-c:a", "copy", "-y", output};
        showProgressDialog("正在去除水印");
        new Thread(() -> {
            // The editor runs off the main thread; only a result of 0 counts as success.
            int result = new VideoEditor().executeVideoEditor(command);
            runOnUiThread(() -> {
                dismissProgressDialog();
                if (result == 0) {
                    VideoPreviewActivity.start(this, output, "", 4, true);
                } else {
                    showToast("去水印失败");
                }
            });
        }, "RemoveWatermark").start();
    }
}
