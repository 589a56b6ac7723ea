/*
 * Keeps the message, cover, maximum and progress in fields, so values given before the dialog is
 * shown are kept and applied in onCreate. Once onCreate has found the views, each setter also
 * pushes its value straight to them. The cancel button goes to the screen's listener when one is
 * set, and only without one does it cancel the dialog.
 */
package com.dalrivio.publik.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrivio.publik.R;

/**
 * Export progress dialog: a cover picture, a message, a progress bar with its percentage, and a cancel
 * button that reports to the screen instead of closing the dialog itself.
 */
public class LoadingDialog2 extends Dialog {

    /** Told when the cancel button is pressed. */
    public interface OnCancelClickListener {
        void onCancelClick();
    }

    private final String message;
    private ImageView coverView;
    private TextView messageView;
    private TextView percentView;
    private ProgressBar progressBar;
    private Bitmap cover;
    /**
     * setMax keeps this at 1 or more, so the percentage division in refresh never divides by zero.
     */
    private int max = 100;
    private int progress = 0;
    private OnCancelClickListener cancelClickListener;

    public LoadingDialog2(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vepub_dialog_export_progress);
        coverView = findViewById(R.id.ivCover);
        messageView = findViewById(R.id.tvMessage);
        percentView = findViewById(R.id.tvPercent);
        progressBar = findViewById(R.id.pbProgress);
        findViewById(R.id.btnCancel).setOnClickListener(this::onCancelClicked);
        messageView.setText(message);
        // A cover set before onCreate was only stored, because the image view did not exist yet.
        if (cover != null) {
            coverView.setImageBitmap(cover);
        }
        // Shows the maximum and progress that were set before the views existed.
        refresh();
    }

    private void onCancelClicked(View v) {
        if (cancelClickListener != null) {
            cancelClickListener.onCancelClick();
        } else {
            // With no listener set, the button falls back to cancelling the dialog.
            cancel();
        }
    }

    public void setOnCancelClickListener(OnCancelClickListener listener) {
        cancelClickListener = listener;
    }

    public void setCover(Bitmap bitmap) {
        cover = bitmap;
        // Before onCreate the view is null; the bitmap is kept in cover and shown there.
        if (coverView != null) {
            coverView.setImageBitmap(bitmap);
        }
    }

    public void setCoverBitmap(Bitmap bitmap) {
        setCover(bitmap);
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        refresh();
    }

    public void setProgress(int progress) {
        // Clamped to 0..max; with max 100, setProgress(150) stores 100 and setProgress(-5) stores
        // 0.
        this.progress = Math.max(0, Math.min(progress, max));
        refresh();
    }

    private void refresh() {
        // Until onCreate the views are null, so calls only update the stored values.
        if (progressBar != null) {
            progressBar.setMax(max);
            progressBar.setProgress(progress);
            // Integer percentage: progress 37 of max 200 gives 3700 / 200 = 18%.
            percentView.setText((progress * 100 / max) + "%");
        }
    }
}
