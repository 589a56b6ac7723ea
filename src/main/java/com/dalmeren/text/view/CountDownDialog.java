/*
 * A non-cancelable dialog counts down on the main thread. onCreate shows the start value and posts
 * the first tick. Each tick lowers the count and posts itself again until the count reaches 0,
 * when it closes the dialog and calls the finish listener. With count 3 and interval 1000, the
 * view reads 3, then 2 after 1 s and 1 after 2 s, and it finishes after 3 s.
 */
package com.dalmeren.text.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;

/**
 * Shows a number that counts down from count to 1, one step every interval milliseconds, then
 * closes itself and tells the finish listener.
 */
public class CountDownDialog extends BaseDialog {
    /**
     * Main-looper handler, so each tick may touch countView directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long interval;
    private int remaining;
    private TextView countView;
    private FinishListener finishListener;

    public CountDownDialog(@NonNull Context context, int count, long interval) {
        super(context);
        this.remaining = count;
        this.interval = interval;
        setCancelable(false);
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_count_down);
        countView = findViewById(R.id.count_down_tv);
        setDimAmount(0f);
        countView.setText(String.valueOf(remaining));
        handler.postDelayed(this::tick, interval);
    }

    private void tick() {
        remaining--;
        if (remaining > 0) {
            countView.setText(String.valueOf(remaining));
            handler.postDelayed(this::tick, interval);
            return;
        }
        // Guarded so a dialog that is no longer showing is not dismissed again; the listener is
        // still called.
        if (isShowing()) {
            dismiss();
        }
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping mid-count drops every pending tick, so the listener is not called.
        if (remaining > 0) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public interface FinishListener {
        void onFinish();
    }
}
