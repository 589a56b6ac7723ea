/*
 * Inflates its layout into this horizontal row and keeps the current audio path for the reset
 * button, which hands that path to the OnViewClickListener. setMusic fills in the file name and
 * length, and showMusic does the same and also makes the row visible.
 */
package com.dalmeren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeren.music.entity.Music;
import com.dalmeren.ui.R;

import java.io.File;
import java.util.Locale;

/**
 * Shows the recorded or chosen audio (its file name and length) once it is ready, with a button
 * that drops it: the OnViewClickListener then gets that audio's path.
 */
public class RecordFinishView extends LinearLayout {

    public interface OnViewClickListener {
        void onViewClick(String audioPath);
    }

    private final TextView nameView;
    private final TextView durationView;
    /**
     * Path of the shown music, or null when none was given; passed to the listener as it is.
     */
    private String audioPath;
    private OnViewClickListener viewClickListener;

    public RecordFinishView(Context context) {
        this(context, null);
    }

    public RecordFinishView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_record_finish, this, true);
        nameView = findViewById(R.id.recordFinishName);
        durationView = findViewById(R.id.recordFinishDuration);
        findViewById(R.id.recordFinishReset).setOnClickListener(v -> {
            if (viewClickListener != null) {
                viewClickListener.onViewClick(audioPath);
            }
        });
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.viewClickListener = listener;
    }

    /** Shows music, and durationS (seconds) as m:ss. */
    public void setMusic(Music music, int durationS) {
        // A null music shows an empty name but still shows the duration.
        audioPath = music == null ? null : music.getPath();
        nameView.setText(audioPath == null ? "" : new File(audioPath).getName());
        // Example: 125 seconds becomes 2:05; Locale.US keeps the digits the same whatever the
        // device locale.
        durationView.setText(String.format(Locale.US, "%d:%02d", durationS / 60, durationS % 60));
    }

    public void showMusic(Music music, int durationS) {
        setMusic(music, durationS);
        setVisibility(VISIBLE);
    }
}
