// Stand-in for com.kaopiz.kprogresshud.KProgressHUD (KProgressHUD, not served by a registry): a small dialog
// with a spinner and a label.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {
    public enum Style {
        SPIN_INDETERMINATE, PIE_DETERMINATE, ANNULAR_DETERMINATE, BAR_DETERMINATE
    }

    private final Dialog dialog;
    private final TextView label;
    private final TextView details;
    private int animationSpeed = 1;
    private int graceTimeMs;

    private KProgressHUD(Context context) {
        // This is a plain Dialog in its default frame, whereas the library draws the spinner and
        // labels in a rounded dark box.
        dialog = new Dialog(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        box.addView(new ProgressBar(context));
        label = new TextView(context);
        details = new TextView(context);
        label.setVisibility(View.GONE);
        details.setVisibility(View.GONE);
        box.addView(label);
        box.addView(details);
        dialog.setContentView(box);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /**
     * The style is ignored, so the spinner always shows, whereas the library switches to a pie,
     * annular or bar indicator.
     */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setLabel(String text) {
        label.setText(text);
        label.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public KProgressHUD setDetailsLabel(String text) {
        details.setText(text);
        details.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public KProgressHUD setAnimationSpeed(int scale) {
        // The value is kept but never read, whereas the library scales its spinner's speed by it.
        animationSpeed = scale;
        return this;
    }

    /** The dialog shows only once the task has run this long. */
    public KProgressHUD setGraceTime(int graceTimeMs) {
        this.graceTimeMs = graceTimeMs;
        return this;
    }

    public KProgressHUD show() {
        if (graceTimeMs <= 0) {
            dialog.show();
        } else {
            dialog.getWindow().getDecorView().postDelayed(() -> {
                if (!dismissed) {
                    dialog.show();
                }
            }, graceTimeMs);
        }
        return this;
    }

    private boolean dismissed;

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dismissed = true;
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
