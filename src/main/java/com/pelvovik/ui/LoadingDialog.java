/*
 * Shows a dialog holding a spinner, an optional text line and an optional cancel label, all built
 * in code in onCreate. The text and the listener may be set before or after the views exist:
 * setText stores the value, and updateViews applies it only once onCreate has made the views,
 * where it is applied again. The Builder sets cancelability and assigns the listener directly, and
 * the cancel label only forwards the click, leaving dismissal to the caller.
 */
package com.pelvovik.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvovik.R;

/**
 * A modal spinner with a line of text (what is running, or its progress). With a cancel
 * listener it also shows a cancel button, which calls the listener; the dialog stays until the
 * caller dismisses it.
 */
public class LoadingDialog extends Dialog {

    public interface CancelListener {
        void onCancel();
    }

    /**
     * Null until onCreate runs; updateViews uses this to tell whether the views exist yet.
     */
    private TextView mTextView;
    private TextView mCancelView;
    private CharSequence mText;
    private CancelListener mCancelListener;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE0202020);
        background.setCornerRadius(8 * density);
        content.setBackground(background);
        content.addView(new ProgressBar(context));
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setPadding(0, padding / 2, 0, 0);
        content.addView(mTextView);
        mCancelView = new TextView(context);
        mCancelView.setTextColor(Color.WHITE);
        mCancelView.setText(R.string.cancel);
        mCancelView.setPadding(padding, padding / 2, padding, 0);
        mCancelView.setOnClickListener(this::onCancelClick);
        content.addView(mCancelView);
        setContentView(content);
        // getWindow() may return null, hence the check before its background is replaced.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new GradientDrawable());
        }
        // Applies any text and listener that were set before the views existed.
        updateViews();
    }

    private void updateViews() {
        if (mTextView == null) {
            return;
        }
        mTextView.setText(mText);
        // A null or empty text hides the line, so the spinner can stand alone.
        mTextView.setVisibility(mText == null || mText.length() == 0 ? View.GONE : View.VISIBLE);
        // The cancel label appears only when a listener was given.
        mCancelView.setVisibility(mCancelListener == null ? View.GONE : View.VISIBLE);
    }

    private void onCancelClick(View view) {
        if (mCancelListener != null) {
            mCancelListener.onCancel();
        }
    }

    public void setText(CharSequence text) {
        // The text is stored as well as shown, so text set before onCreate is not lost.
        mText = text;
        updateViews();
    }

    /**
     * The progress line, e.g. "Reversing 40%".
     */
    public void setProgress(String progress) {
        // Same as setText; the string is shown exactly as given.
        setText(progress);
    }

    /**
     * Collects the dialog's settings and applies them in create(); each setter returns the
     * builder, so calls can be chained.
     */
    public static class Builder {

        private final Context mContext;
        /**
         * Both default to true, so a back press and an outside touch cancel the dialog unless they
         * are turned off.
         */
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;
        private CancelListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            mCanceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setListener(CancelListener listener) {
            mListener = listener;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(mContext);
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            // Assigned straight to the field before onCreate, where updateViews reads it to show
            // or hide the cancel label.
            dialog.mCancelListener = mListener;
            return dialog;
        }
    }
}
