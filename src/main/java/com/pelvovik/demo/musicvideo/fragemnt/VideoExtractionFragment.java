/*
 * Inflates a layout that holds a RecyclerView and gives it a four-column vertical grid. It sets
 * only the layout manager and attaches no adapter.
 */
package com.pelvovik.demo.musicvideo.fragemnt;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;

public class VideoExtractionFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private void initRecycler() {
        recyclerView = (RecyclerView) findView(R.id.rvVideosSelector);
        // Four spans, vertical orientation, not reversed. The context comes from getActivity(),
        // not hostContext. Called from onCreateView after rootView is assigned, since findView
        // reads it.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_extraction, container, false);
        initRecycler();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
