/*
 * Reads a Background course from the launching intent, shows its title and plays its video in a
 * loop, and ties the player's pause, resume and release to the activity lifecycle.
 */
package com.dalmeren.handdraw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.player.VideoPlayer;
import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.ui.R;

/**
 * One hand-draw tutorial or case: its video plays in a loop under its title.
 */
public class HandrawCourseInfoActivity extends BaseActivity {

    private VideoPlayer videoPlayer;
    private Background course;

    /** The course travels as a Serializable extra under "course". */
    public static void start(Context context, Background course) {
        Intent intent = new Intent(context, HandrawCourseInfoActivity.class);
        // initViews reads the course back as a Serializable under this same key.
        intent.putExtra("course", course);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handraw_course_info);
    }

    @Override
    protected void initViews() {
        setTitleBar("手绘教程", true);
        videoPlayer = findViewById(R.id.videoPlayer);
        TextView titleView = findViewById(R.id.course_title);
        course = (Background) getIntent().getSerializableExtra("course");
        // Without a course the title stays blank and the player is never started, though the
        // lifecycle methods below still call it.
        if (course != null) {
            titleView.setText(course.getTitle());
            videoPlayer.setVideoUrl(course.getUrl()).setCyclePlay(true).start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing when the screen is left stops the video playing unseen; onResume picks it up
        // again.
        videoPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released once, when the activity is destroyed, and is not used after this.
        videoPlayer.release();
    }
}
