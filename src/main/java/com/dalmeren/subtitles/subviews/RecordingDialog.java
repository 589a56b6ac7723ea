/*
 * Shows recording progress in a dialog without background dim: a progress bar, the elapsed time
 * text, the total time and a number on a RecordFtView. The views are looked up in onCreate, so
 * every update method except setRecordNum needs the dialog to have been created first.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.text.view.BaseDialog;
import com.dalmeren.ui.R;
import com.dalmeren.view.RecordFtView;

public class RecordingDialog extends BaseDialog {
    private TextView recordTimeText;
    private TextView totalTimeText;
    private ProgressBar progressBar;
    private RecordFtView recordFtView;
    private int pendingNum;

    public RecordingDialog(@NonNull Context context) {
        super(context);
    }

    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
    }

    // Stores the number until the view exists; it is applied in onCreate
    public void setRecordNum(int num) {
        if(recordFtView != null) {
            recordFtView.setNum(num);
        } else {
            pendingNum = num;
        }
    }

    public void setRecordTimeText(String text){
        recordTimeText.setText(text);
    }

    /**
     * Shows whole seconds with a unit, so 15 becomes "15 s".
     */
    public void setTotalTime(int time){
        totalTimeText.setText(String.format("%d s", time));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_record_view);
        recordTimeText = findViewById(R.id.record_time_tv);
        totalTimeText = findViewById(R.id.total_time_tv);
        progressBar = findViewById(R.id.record_progressbar);
        recordFtView = findViewById(R.id.recordFtView);
        setDimAmount(0f);
        // Applies a number that was set before creation; if setRecordNum was never called, this
        // passes the default 0.
        recordFtView.setNum(pendingNum);
    }
}
