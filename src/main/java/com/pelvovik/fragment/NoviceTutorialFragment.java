/*
 * Shows a tutorial panel with course and problem tabs and a close button. The tabs only swap their
 * selected state, and close is passed on to CloseListener. The layout depends on the SDK's pad
 * flag, and views are wired in onViewCreated, after onCreateView has inflated rootView.
 */
package com.pelvovik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;

public class NoviceTutorialFragment extends BaseFragment {
    public CloseListener closeListener;
    private ImageView closeButton;
    private TextView courseTab, problemTab;

    public static NoviceTutorialFragment newInstance() {
        return new NoviceTutorialFragment();
    }

    /**
     * The course tab starts selected, and the two click handlers keep exactly one tab selected.
     */
    private void initViews() {
        closeButton = findView(R.id.close);
        closeButton.setOnClickListener(this::onCloseClick);
        courseTab = findView(R.id.course);
        problemTab = findView(R.id.problem);
        courseTab.setSelected(true);
        courseTab.setOnClickListener(this::onCourseTabClick);
        problemTab.setOnClickListener(this::onProblemTabClick);
    }

    private void onProblemTabClick(View view) {
        courseTab.setSelected(false);
        problemTab.setSelected(true);
    }

    private void onCourseTabClick(View view) {
        courseTab.setSelected(true);
        problemTab.setSelected(false);
    }

    /**
     * Does nothing when no listener has been set.
     */
    private void onCloseClick(View view) {
        if (closeListener != null) {
            closeListener.onClose();
        }
    }


    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts must contain the close, course and problem ids that initViews looks up.
        boolean isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.vemultitrack_pad_novice_layout, container, false);
        } else {
            rootView = inflater.inflate(R.layout.vemultitrack_novice_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    public interface CloseListener {
        void onClose();
    }
}
