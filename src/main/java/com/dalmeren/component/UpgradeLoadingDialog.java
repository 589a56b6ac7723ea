/*
 * Keeps max and progress in fields so that updateProgress can be called before the dialog is
 * shown. onCreate applies the stored values once the bar and text exist.
 */
package com.dalmeren.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalmeren.ui.R;

/** Shows how far the new version's download has come. */
public class UpgradeLoadingDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView progressText;
    private int max = 100;
    private int progress;

    public UpgradeLoadingDialog(@NonNull Context context) {
        super(context);
        // A tap outside does not close it during the download. Back still cancels it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_upgrade_loading);
        progressBar = findViewById(R.id.upgradeProgressBar);
        progressText = findViewById(R.id.upgradeProgressText);
        updateProgress(max, progress);
    }

    public void updateProgress(int max, int progress) {
        this.max = max;
        this.progress = progress;
        // The views are null until onCreate, so early calls only store the values.
        if (progressBar != null) {
            progressBar.setMax(max);
            progressBar.setProgress(progress);
            // The percentage uses integer division: 37 of 200 gives 3700 / 200 = 18%. A max of 0
            // or less shows 0% instead of dividing by it.
            progressText.setText(getContext().getString(R.string.upgrade_loading) + " " + (max > 0 ? progress * 100 / max : 0) + "%");
        }
    }
}
