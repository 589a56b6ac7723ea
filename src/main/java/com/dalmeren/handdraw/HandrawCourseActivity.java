/*
 * Shows a title bar and hosts HandrawCourseFragment in R.id.course_container, adding the fragment
 * only when the container is still empty.
 */
package com.dalmeren.handdraw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.ui.R;

/**
 * Hand-draw course screen, opened from the profile tab: a title bar over HandrawCourseFragment,
 * which lists the tutorials and the cases.
 */
public class HandrawCourseActivity extends BaseActivity {

    @Keep
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, HandrawCourseActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handraw_course);
    }

    @Override
    protected void initViews() {
        setTitleBar("手绘教程", true);
        // After the activity is recreated, the fragment manager restores the earlier fragment into
        // the container, so this check stops a second copy being stacked over it.
        if (getSupportFragmentManager().findFragmentById(R.id.course_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.course_container, new HandrawCourseFragment())
                    .commit();
        }
    }
}
