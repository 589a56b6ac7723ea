/*
 * Plays one video file full screen in a loop until the user leaves. The caller passes the path to
 * start, which stores it in the intent's "path" extra; onCreate reads it back before setting the
 * layout, and initViews hands it to the player with cycle play on. The player follows the
 * activity's lifecycle: it pauses in onPause, resumes in onResume and is released in onDestroy.
 */
package com.dalmeren.prev;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.player.VideoPlayer;
import com.dalmeren.ui.R;

/** Plays a video message of a chat video full screen, over and over, until the user goes back. */
public class ChatVideoPreviewActivity extends BaseActivity {
    private VideoPlayer player;
    private String videoPath;

    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, ChatVideoPreviewActivity.class);
        // The key must match the one onCreate reads; a missing extra leaves videoPath null.
        intent.putExtra("path", videoPath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoPath = getIntent().getStringExtra("path");
        setContentView(R.layout.activity_chat_video_preview);
    }

    @Override
    protected void initViews() {
        setTitleBar("视频预览", true);
        player = findViewById(R.id.videoPlayer);
        player.setVideoUrl(videoPath).setCyclePlay(true).start();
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
    }
}
