/*
 * Uses the export progress layout with the cover hidden, and hands the cancel button straight to
 * the caller's click listener, showing it only when asked. Maximum and progress are stored and
 * clamped, and refresh pushes them to the bar and percentage once onCreate has found the views.
 */
package com.dalrivio.publik.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrivio.publik.R;

/**
 * Download progress dialog: a message, a progress bar and, when asked for, a cancel button.
 */
public class UiHelper extends Dialog {

    private final String message;
    private final boolean showCancel;
    private final View.OnClickListener cancelListener;
    private ProgressBar progressBar;
    private TextView percentView;
    private int max = 100;
    private int progress = 0;

    public UiHelper(Context context, String message, boolean showCancel, View.OnClickListener cancelListener) {
        super(context);
        this.message = message;
        this.showCancel = showCancel;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vepub_dialog_export_progress);
        ((TextView) findViewById(R.id.tvMessage)).setText(message);
        progressBar = findViewById(R.id.pbProgress);
        percentView = findViewById(R.id.tvPercent);
        View cancel = findViewById(R.id.btnCancel);
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        // The caller's listener is set as given; the dialog does not close itself on this click.
        cancel.setOnClickListener(cancelListener);
        // The shared layout has a cover that this dialog never fills.
        findViewById(R.id.ivCover).setVisibility(View.GONE);
        refresh();
    }

    public void setMax(int max) {
        // At least 1, so the percentage division never divides by zero.
        this.max = Math.max(1, max);
        refresh();
    }

    public void setProgress(int progress) {
        // Clamped to 0..max, so the shown percentage stays within 0..100 for that max.
        this.progress = Math.max(0, Math.min(progress, max));
        refresh();
    }

    private void refresh() {
        // Before onCreate the views are null and only the stored values change.
        if (progressBar != null) {
            progressBar.setMax(max);
            progressBar.setProgress(progress);
            // Integer percentage: progress 1 of max 3 shows 33%.
            percentView.setText((progress * 100 / max) + "%");
        }
    }
}
