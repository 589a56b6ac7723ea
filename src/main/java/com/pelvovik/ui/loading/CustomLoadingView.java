package com.pelvovik.ui.loading;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvovik.R;

/**
 * The state of a list that loads from the server: a spinner while loading (with a cancel button
 * unless hidden), and after loadError the message with a retry. Retry asks the listener to load
 * again (reloadLoading) and shows the spinner when it did; cancel tells the listener.
 */
public class CustomLoadingView extends FrameLayout {

    public interface OnCustomLoadingListener {
        /**
         * Starts loading again; false when nothing could be reloaded.
         */
        boolean reloadLoading();

        void onCancel();
    }

    private final ProgressBar mProgressBar;
    private final TextView mMessageView;
    private final TextView mReloadView;
    private final TextView mCancelView;
    private OnCustomLoadingListener mListener;
    private boolean mHideCancel = false;

    public CustomLoadingView(Context context) {
        this(context, null);
    }

    public CustomLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mProgressBar = new ProgressBar(context);
        content.addView(mProgressBar);
        mMessageView = newText(context, Color.LTGRAY);
        mMessageView.setText(R.string.loading);
        content.addView(mMessageView);
        mReloadView = newText(context, Color.WHITE);
        mReloadView.setText(R.string.reload);
        mReloadView.setOnClickListener(this::onReloadClick);
        content.addView(mReloadView);
        mCancelView = newText(context, Color.WHITE);
        mCancelView.setText(R.string.cancel);
        mCancelView.setOnClickListener(this::onCancelClick);
        content.addView(mCancelView);
        setClickable(true);
        showLoading();
    }

    private static TextView newText(Context context, int color) {
        TextView textView = new TextView(context);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    public void setListener(OnCustomLoadingListener listener) {
        mListener = listener;
    }

    public void setHideCancel(boolean hideCancel) {
        mHideCancel = hideCancel;
        if (mProgressBar.getVisibility() == VISIBLE) {
            mCancelView.setVisibility(hideCancel ? GONE : VISIBLE);
        }
    }

    /**
     * Back to the spinner each time the view is shown.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE && getVisibility() != VISIBLE) {
            showLoading();
        }
        super.setVisibility(visibility);
    }

    private void showLoading() {
        mProgressBar.setVisibility(VISIBLE);
        mMessageView.setText(R.string.loading);
        mReloadView.setVisibility(GONE);
        mCancelView.setVisibility(mHideCancel ? GONE : VISIBLE);
    }

    public void loadError() {
        loadError(null, true);
    }

    public void loadError(String message) {
        loadError(message, true);
    }

    /**
     * Shows the message (the network failure text when empty) instead of the spinner, with a
     * retry when canRetry.
     */
    public void loadError(String message, boolean canRetry) {
        mProgressBar.setVisibility(GONE);
        mCancelView.setVisibility(GONE);
        if (TextUtils.isEmpty(message)) {
            mMessageView.setText(R.string.load_http_failed);
        } else {
            mMessageView.setText(message);
        }
        mReloadView.setVisibility(canRetry ? VISIBLE : GONE);
    }

    private void onReloadClick(View view) {
        if (mListener != null && mListener.reloadLoading()) {
            showLoading();
        }
    }

    private void onCancelClick(View view) {
        if (mListener != null) {
            mListener.onCancel();
        }
    }
}
