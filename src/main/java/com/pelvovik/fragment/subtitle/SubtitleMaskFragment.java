/*
 * Subtitle mask panel: a six-column colour grid and an opacity seek bar whose changes go to
 * MaskListener. setSelection may run before the view exists; it stores the colour and opacity, and
 * initViews applies them once the grid and seek bar are built.
 */
package com.pelvovik.fragment.subtitle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.ColorGlobalAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.ui.ExtSeekBar2;

public class SubtitleMaskFragment extends BaseFragment {

    private MaskListener listener;

    private RecyclerView recyclerView;
    private ExtSeekBar2 seekBar;

    private ColorGlobalAdapter colorAdapter;
    /**
     * Last chosen colour; 0 means the first grid entry, that is, no colour.
     */
    private int color;
    private float progress;

    public static SubtitleMaskFragment newInstance() {
        return new SubtitleMaskFragment();
    }


    private void initViews() {
        // 初始化 RecyclerView
        recyclerView = (RecyclerView) findView(R.id.rv_font);

        // 设置 RecyclerView 布局管理器 - 网格布局 6 列
        GridLayoutManager layoutManager = new GridLayoutManager(hostContext, 6, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // 初始化适配器
        colorAdapter = new ColorGlobalAdapter(false, true);
        recyclerView.setAdapter(colorAdapter);
        colorAdapter.setOnItemClickListener(this::onColorItemClick);

        seekBar = (ExtSeekBar2) findView(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags are reported, so setProgress in setSelection does not echo back
                // to the listener. Alpha is progress over max, for example 50 of 100 gives 0.5.
                if (b && listener != null) {
                    float alpha = i * 1.0f / seekBar.getMax();
                    listener.onAlphaChanged(alpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        setSelection(color, progress);
    }

    private void onColorItemClick(int position, Object obj) {
        if (listener != null) {
            // Position 0 reports colour 0, and other positions report the adapter's colour. The
            // field only changes while a listener is set.
            color = 0;
            if (position != 0) {
                color = colorAdapter.getColorAt(position);
            }
            listener.onColorSelected(color);
        }
    }

    public void setSelection(int color, float progress) {
        this.color = color;
        this.progress = progress;
        // Before initViews these views are null, so the values are only stored.
        if (colorAdapter != null && recyclerView != null) {
            colorAdapter.selectColor(color);
            recyclerView.scrollToPosition(colorAdapter.getCurrentPosition2());
            // Inverse of the alpha mapping, truncated to an int: 0.5 with a max of 100 gives 50.
            seekBar.setProgress((int) (progress * seekBar.getMax()));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_subtitle_mask, container, false);
        initViews();
        return rootView;
    }

    @Override
    public int onBackPressed2() {
        return -1;
    }

    public void setListener(MaskListener listener) {
        this.listener = listener;
    }

    public interface MaskListener {
        void onAlphaChanged(float alpha);

        void onColorSelected(int color);
    }
}
