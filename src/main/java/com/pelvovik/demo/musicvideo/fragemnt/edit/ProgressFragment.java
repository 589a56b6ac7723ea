/*
 * Offers two independent toggles, "just" and "countdown", each a container whose title and tip
 * backgrounds switch between the _y drawables (selected) and the _w ones. Each click flips its own
 * flag, restyles its two views and reports both flags to an optional listener. The flags live on
 * the fragment instance, so onCreateView restyles from them whenever the view is rebuilt. The sure
 * button unlocks the EditorView host, which onAttach takes from the context.
 */
package com.pelvovik.demo.musicvideo.fragemnt.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;

import app.edit.callback.EditorView;

public class ProgressFragment extends BaseFragment {

    private LinearLayout justContainer;
    private LinearLayout countdownContainer;
    private TextView justTitle;
    private TextView justTip;
    private TextView countdownTitle;
    private TextView countdownTip;
    /**
     * Both flags start false and are independent, so both options can be selected at once.
     */
    private boolean justSelected = false;
    private boolean countdownSelected = false;
    private EditorView editorHost;
    /**
     * Optional listener, set through setOnClickListener. It stays null until then, and clicks
     * still toggle without it.
     */
    private OnOptionChangeListener optionListener;

    /**
     * For example, with justSelected false a click sets it to true, applies both _y backgrounds
     * and reports (true, countdownSelected).
     */
    private void onJustClick(View v) {
        if (justSelected) {
            justSelected = false;
            justTitle.setBackgroundResource(R.drawable.music_video_progress_time_bg_w);
            justTip.setBackgroundResource(R.drawable.music_video_progress_tips_bg_w);
        } else {
            justSelected = true;
            justTitle.setBackgroundResource(R.drawable.music_video_progress_time_bg_y);
            justTip.setBackgroundResource(R.drawable.music_video_progress_tips_bg_y);
        }

        // The listener always gets both flags, not just the one that changed.
        if (optionListener != null) {
            optionListener.onOptionChanged(justSelected, countdownSelected);
        }
    }

    private void onCountdownClick(View v) {
        if (countdownSelected) {
            countdownSelected = false;
            countdownTitle.setBackgroundResource(R.drawable.music_video_progress_time_bg_w);
            countdownTip.setBackgroundResource(R.drawable.music_video_progress_tips_bg_w);
        } else {
            countdownSelected = true;
            countdownTitle.setBackgroundResource(R.drawable.music_video_progress_time_bg_y);
            countdownTip.setBackgroundResource(R.drawable.music_video_progress_tips_bg_y);
        }

        if (optionListener != null) {
            optionListener.onOptionChanged(justSelected, countdownSelected);
        }
    }

    public static ProgressFragment newInstance() {
        return new ProgressFragment();
    }

    /**
     * Requires rootView to be inflated, since the sure button and both containers are looked up or
     * used here.
     */
    private void bindClicks() {
        findView(R.id.btnSure).setOnClickListener(this::onSureClick);
        justContainer.setOnClickListener(this::onJustClick);
        countdownContainer.setOnClickListener(this::onCountdownClick);
    }

    /**
     * Called from onCreateView right after rootView is assigned. The views must be found before
     * the click handlers that restyle them are bound.
     */
    private void initViews() {
        justContainer = (LinearLayout) findView(R.id.ll_just);
        justTitle = (TextView) findView(R.id.tv_just);
        justTip = (TextView) findView(R.id.tv_justs);
        countdownContainer = (LinearLayout) findView(R.id.ll_countdown);
        countdownTitle = (TextView) findView(R.id.tv_countdown);
        countdownTip = (TextView) findView(R.id.tv_countdowns);
        bindClicks();
    }

    private void onSureClick(View v) {
        // Without an attached host, the sure button does nothing.
        if (editorHost != null) {
            editorHost.setLocked(false);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_progress, container, false);
        initViews();
        // Restyles from the stored flags so a recreated view matches selections made before it was
        // rebuilt.
        justTitle.setBackgroundResource(justSelected ? R.drawable.music_video_progress_time_bg_y : R.drawable.music_video_progress_time_bg_w);
        justTip.setBackgroundResource(justSelected ? R.drawable.music_video_progress_tips_bg_y : R.drawable.music_video_progress_tips_bg_w);
        countdownTitle.setBackgroundResource(countdownSelected ? R.drawable.music_video_progress_time_bg_y : R.drawable.music_video_progress_time_bg_w);
        countdownTip.setBackgroundResource(countdownSelected ? R.drawable.music_video_progress_tips_bg_y : R.drawable.music_video_progress_tips_bg_w);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement EditorView.
        editorHost = (EditorView) context;
    }

    /**
     * Receives the full selection state after every toggle.
     */
    public interface OnOptionChangeListener {
        void onOptionChanged(boolean justChecked, boolean countdownChecked);
    }

    /**
     * Replaces any earlier listener. Passing null stops the notifications.
     */
    public void setOnClickListener(OnOptionChangeListener listener) {
        optionListener = listener;
    }
}
