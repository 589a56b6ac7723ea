/*
 * Fills the shared ImageStore.images list with the pictures a GIF will be built from and shows
 * them in a four-column grid. initViews empties the list, then takes the "images" extra when
 * present, and otherwise decodes frames from the "videoPath" extra on a worker thread and adds
 * them on the main thread. Deleting a cell removes that index from the store and refreshes the
 * grid and the count. The next step goes on only while at least one picture remains.
 */
package com.dalmeren.gif;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.gif.adapter.SelectImageAdapter;
import com.dalmeren.ui.R;

import java.util.ArrayList;
import java.util.List;

import data.ImageStore;
import model.ImageItem2;

/**
 * [GIF 图片] The pictures a GIF is made of: the chosen album pictures, or frames taken from a
 * video (one every FRAME_STEP_MS, at most MAX_FRAMES). They go into ImageStore, where they can be
 * removed; "下一步" opens the GIF editor on them.
 */
public class MakeGifImageActivity extends BaseActivity {
    static final long FRAME_STEP_MS = 200;
    static final int MAX_FRAMES = 30;

    private SelectImageAdapter adapter;
    private TextView countText;

    /**
     * Each start sets only one of the two extras; initViews checks "images" first, so it wins if
     * both were ever present.
     */
    public static void start(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, MakeGifImageActivity.class);
        intent.putExtra("videoPath", videoPath);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, List<String> images) {
        Intent intent = new Intent(activity, MakeGifImageActivity.class);
        intent.putStringArrayListExtra("images", new ArrayList<>(images));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_gif_image);
    }

    @Override
    protected void initViews() {
        setTitleBar("选择图片", true).setRightText("下一步", v -> onNext());
        countText = findViewById(R.id.gif_image_count);
        RecyclerView list = findViewById(R.id.gif_image_list);
        // Cells are square and a quarter of the screen width to match the four columns, e.g. 270
        // px on a screen 1080 px wide.
        int itemSize = getResources().getDisplayMetrics().widthPixels / 4;
        list.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new SelectImageAdapter(this, itemSize, itemSize);
        adapter.setOnItemActionListener(new SelectImageAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int position) {
                adapter.setSelectedPosition(position);
            }

            @Override
            public void onDeleteClick(int position) {
                ImageStore.images.remove(position);
                // The whole grid is refreshed because every cell after the removed one moves down
                // a position.
                adapter.notifyDataSetChanged();
                updateCount();
            }
        });
        list.setAdapter(adapter);

        // The store is static, so it is emptied first or pictures from an earlier visit would
        // stay; with neither extra present the grid stays empty.
        ImageStore.images.clear();
        ArrayList<String> images = getIntent().getStringArrayListExtra("images");
        String videoPath = getIntent().getStringExtra("videoPath");
        if (images != null) {
            for (String path : images) {
                ImageStore.images.add(new ImageItem2(path));
            }
            refresh();
        } else if (!TextUtils.isEmpty(videoPath)) {
            // The dialog is shown before the thread starts and is dismissed on the main thread
            // once the frames are ready.
            showProgressDialog("正在读取视频帧");
            new Thread(() -> {
                List<ImageItem2> frames = readFrames(videoPath);
                // Only the main thread touches the store and the adapter; the worker builds its
                // own local list.
                runOnUiThread(() -> {
                    dismissProgressDialog();
                    ImageStore.images.addAll(frames);
                    refresh();
                });
            }, "GifFrames").start();
        }
    }

    /** Frames of the video, one every FRAME_STEP_MS from the start, at most MAX_FRAMES. */
    static List<ImageItem2> readFrames(String videoPath) {
        List<ImageItem2> frames = new ArrayList<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration counts as 0, so the loop below tries a single frame at t = 0.
            long durationMs = TextUtils.isEmpty(d) ? 0 : Long.parseLong(d);
            // t counts milliseconds: a 3000 ms video is sampled at 0, 200, …, 3000, up to 16
            // frames; for a 10 s video the cap stops after 30 frames, at t = 5800, so only the
            // first 5.8 s are used.
            for (long t = 0; t <= durationMs && frames.size() < MAX_FRAMES; t += FRAME_STEP_MS) {
                // getFrameAtTime takes microseconds, hence × 1000; OPTION_CLOSEST asks for the
                // frame nearest that time, not the nearest key frame. Null frames are skipped, so
                // fewer frames than steps may come back.
                Bitmap frame = retriever.getFrameAtTime(t * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame != null) {
                    // The "#t" suffix gives frames of the same video distinct paths, e.g.
                    // "/v.mp4#400".
                    frames.add(new ImageItem2(frame, videoPath + "#" + t));
                }
            }
        } catch (RuntimeException e) {
            // an unreadable video gives no frames
        } finally {
            // Release runs whether reading succeeded or failed; its own exceptions are swallowed
            // so they cannot replace the frames gathered.
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
        // Frames read before a failure are still returned, since the catch falls through to here.
        return frames;
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        updateCount();
    }

    private void updateCount() {
        countText.setText("共 " + ImageStore.images.size() + " 张");
    }

    private void onNext() {
        // A GIF needs at least one picture; the toast keeps the user on this screen.
        if (ImageStore.images.isEmpty()) {
            showToast("请至少保留一张图片");
            return;
        }
        MakeGifEditActivity.start(this);
    }
}
