/*
 * Inflates the frame layout and keeps the host as an EditorView, cast from the context in
 * onAttach. No other code in this class reads that reference.
 */
package com.pelvovik.demo.musicvideo.fragemnt.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;

import app.edit.callback.EditorView;

public class FrameFragment extends BaseFragment {

    private EditorView editorHost;

    public static FrameFragment newInstance() {
        return new FrameFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frame, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement EditorView.
        editorHost = (EditorView) context;
    }
}
