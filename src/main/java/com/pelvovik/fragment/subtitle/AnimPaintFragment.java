/*
 * Lets the user choose a paint for an animated subtitle from a list fetched through
 * AnimPaintViewModel. onCreateView starts the request with the UI configuration's subUrl. Each
 * list the LiveData delivers goes to showPaints, which prepends a default entry and preselects the
 * paint the parent AnimInfo already uses. Taps go to onPaintSelected, which either reports the
 * paint through PaintCallback or starts its download. Both back and the confirm button end in
 * PaintCallback.onSure.
 */
package com.pelvovik.fragment.subtitle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.AnimPaintAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.vm.AnimPaintViewModel;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.IndexedCallback;

/**
 * 动画字幕的画笔选择界面
 */
public class AnimPaintFragment extends BaseFragment {

    private AnimPaintViewModel viewModel;
    private AnimPaintAdapter adapter;
    private RecyclerView recyclerView;
    private PaintCallback callback;
    private CustomLoadingView loadingView;

    public static AnimPaintFragment newInstance() {
        Bundle args = new Bundle();
        AnimPaintFragment fragment = new AnimPaintFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int onBackPressed2() {
        // Back always confirms rather than discarding the choice, and returns -1 once it has done
        // so.
        onSure();
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_anim_paint_layout, container, false);

        loadingView = findView(R.id.loading);
        viewModel = new ViewModelProvider(this).get(AnimPaintViewModel.class);
        viewModel.getPaints().observe(getViewLifecycleOwner(), this::showPaints);

        recyclerView = findView(R.id.rvPaint);
        // The adapter is created here because onViewCreated, which runs after this method,
        // attaches its click listener.
        adapter = new AnimPaintAdapter(getContext(), Glide.with(this));
        recyclerView.setAdapter(adapter);

        UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        // 请求画笔
        viewModel.requestPaints(uiConfiguration.subUrl);

        View mBtnSure = findView(R.id.paint_sure);
        mBtnSure.setOnClickListener(v -> onSureClicked(v));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 画笔列表设置监听
        adapter.setOnItemClickListener((IndexedCallback<AnimPaint>) (position, item) -> onPaintSelected(position, item));
    }

    // 画笔选择
    private void onPaintSelected(int position, AnimPaint animPaint) {
        // Clicks are ignored when there is no callback or when active is false. Position 0 is the
        // default entry added in showPaints and is reported as a null paint. Any other paint is
        // reported only once it is downloaded, so the first tap on an undownloaded paint starts
        // its download and a later tap picks it.
        if (callback != null && active) {

            if (position == 0) {  // 默认画笔
                callback.onPaintPicked(null);
            } else {
                AnimPaint paint = adapter.getPaint(position);
                if (paint.isDownload()) { // 画笔已下载
                    callback.onPaintPicked(paint);
                } else {  // 下载画笔
                    adapter.startDownload(position);
                }
            }
        }
    }

    private void showPaints(List<AnimPaint> animPaints) {
        // A null or empty result keeps the loading view visible and leaves the adapter's list as
        // it was.
        if (animPaints != null && animPaints.size() > 0) {
            loadingView.setVisibility(View.GONE);
            List<AnimPaint> paints = new ArrayList<>();
            // The empty entry at index 0 stands for the default effect and shifts every fetched
            // paint up by one: fetched [A, B] becomes [default, A, B].
            paints.add(new AnimPaint("", "", ""));  // 默认效果
            paints.addAll(animPaints);
            // The preselected index stays 0 (the default) unless the parent has a custom paint. In
            // that case it is that paint's position, or -1 when the id is empty or not in the
            // list; if the custom paint's id matches B above, the index is 2.
            int index = 0;
            if (callback != null) {
                AnimInfo animInfo = callback.getParent();
                if (animInfo != null) {
                    AnimInfo info = animInfo.getCustomPaint();
                    if (info != null) {
                        String id = info.getResourceId();
                        index = indexOfPaint(id, paints);
                    }
                }
            }
            adapter.setPaints(paints, index);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    // 完成
    private void onSureClicked(View view) {
        onSure();
    }

    private void onSure() {
        if (callback != null) {
            callback.onSure();
        }
    }

    /**
     * A linear search by resource id. An empty id returns -1 before the loop, so it is never
     * matched against the default entry's empty id.
     */
    private int indexOfPaint(String id, List<AnimPaint> paints) {
        if (TextUtils.isEmpty(id)) {
            return -1;
        }
        int count = paints.size();
        for (int i = 0; i < count; i++) {
            if (TextUtils.equals(id, paints.get(i).getResourceId())) {
                return i;
            }
        }
        return -1;
    }

    public void setCallback(PaintCallback callback) {
        this.callback = callback;
    }

    public interface PaintCallback {
        AnimInfo getParent();

        void onPaintPicked(AnimPaint paint);

        void onSure();
    }
}
