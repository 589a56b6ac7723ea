/*
 * Shows a product's preview video on loop and, on a button tap, fetches the product's zip through
 * VideoDownloader and passes the local path to the product's load method. The product travels as a
 * serialized extra under "video_product_data": start2 writes it and initViews reads it back.
 * Download progress is shown in a progress dialog, and success or cancel dismisses it. onResume
 * clears any leftover dialog, resumes the player and starts the preview again after 500 ms.
 */
package com.dalmeren.donghua;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.player.VideoPlayer;
import com.dalmeren.ui.R;

public class VideoProductDetailActivity extends BaseActivity {

    private VideoPlayer videoPlayer;
    private VideoProductData productData;

    /**
     * The extra key must match the one read in initViews, otherwise productData is null and no
     * preview plays.
     */
    public static void start2(Context context, VideoProductData data) {
        Intent i= new Intent(context, VideoProductDetailActivity.class);
        i.putExtra("video_product_data", data);
        context.startActivity(i);
    }

    @Override
    protected void initViews() {
        videoPlayer = (VideoPlayer) findViewById(R.id.videoPlayer);
        // If the extra is missing, productData stays null and playPreview does nothing.
        productData = (VideoProductData) getIntent().getSerializableExtra("video_product_data");
        playPreview();

        findViewById(R.id.doSameVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The downloader accepts only one task at a time. A second tap while a download
                // runs shows a toast and none of these callbacks fire.
                VideoDownloader.getInstance().download(VideoProductDetailActivity.this, productData, new VideoDownloader.DownloadListener2() {
                    @Override
                    public void onProgress(int progress) {
                        // Progress is posted through runOnUiThread, so the dialog is updated on
                        // the main thread whatever thread reports it. For example, 42 produces
                        // "下载中,进度42%".
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgressDialog(false, "下载中,进度"+progress+"%");
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String zipPath) {
                        // When the zip is already on disk this runs at once, before any progress
                        // dialog was shown, so the dismiss may have nothing to close.
                        dismissProgressDialog();
                        productData.load(VideoProductDetailActivity.this,zipPath, false);
                    }

                    @Override
                    public void onCancel() {
                        dismissProgressDialog();
                    }
                });
            }
        });
    }

    private void playPreview() {
            // The player is only configured when a product was supplied. The same player is reused
            // on each call.
            if (productData != null) {
                // Cycle play makes the preview loop until the activity pauses or is destroyed.
                videoPlayer.setVideoUrl(productData.getPreviewVideo()).setCyclePlay(true).start();
                videoPlayer.play();
            }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_product_detail);
        setTitleBar("作品详情", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoPlayer.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dismissProgressDialog();
        videoPlayer.resume();
        // The preview is started again 500 ms after resume through a Handler on the main thread,
        // following the player's resume() call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
        playPreview();
            }
        }, 500);
    }
}
