/*
 * Shows a four-column grid of aspect-ratio choices for the editor and applies the chosen ratio
 * through the host activity. onCreateView fills the parallel icon and label lists and then builds
 * the grid from them. A tap on a grid item passes its position to applyRatio, which turns it into
 * a width-to-height value and hands it to the EditorView captured in onAttach. The confirm button
 * only unlocks the editor again.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.ProportionAdapter;

import java.util.ArrayList;

import app.edit.callback.EditorView;

public class ProportionFragment extends BaseFragment {

    /**
     * Parallel to labelIds: entry i of both lists describes the same choice, and i is also the
     * index that applyRatio maps to a ratio value.
     */
    ArrayList<Integer> iconIds = new ArrayList<>();
    ArrayList<Integer> labelIds = new ArrayList<>();

    private EditorView activityCallback;
    private ProportionAdapter adapter;
    private RecyclerView recyclerView;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorView; any other context fails here with a
        // ClassCastException.
        activityCallback = (EditorView) context;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_pad_proportion, container, false);
        // The lists must be filled before initViews, because the adapter is built from them.
        initData();
        initViews();
        return rootView;
    }

    private void onItemClick(int position, Object data) {
        applyRatio(position);
    }

    public static ProportionFragment newInstance() {
        return new ProportionFragment();
    }


    /**
     * 调整比例
     *
     * @param proportion 比例索引
     */

    private boolean applyRatio(int proportion) {
        // Index 0 yields 0, paired with the original-ratio label; the others are width over
        // height, e.g. index 1 gives 9/16 = 0.5625 and index 4 gives 4/3 ≈ 1.333. Any index
        // outside 0 to 7 returns false and leaves the editor untouched.
        float value = 0;
        if (proportion == 0) {
            value = 0;
        } else if (proportion == 1) {
            value = 9.f / 16;
        } else if (proportion == 2) {
            value = 3.f / 4;
        } else if (proportion == 3) {
            value = 1.f / 1;
        } else if (proportion == 4) {
            value = 4.f / 3;
        } else if (proportion == 5) {
            value = 16.f / 9;
        } else if (proportion == 6) {
            value = 6.f / 7;
        } else if (proportion == 7) {
            value = 4.f / 5;
        } else {
            return false;
        }

        activityCallback.getParamHandler().setPrompt(getString(R.string.prompt_adjust), 2);

        activityCallback.setScale(value);
        activityCallback.setLoopEnabled(true);
        return true;
    }

    private void onSure() {
        activityCallback.setLocked(false);
    }

    private void initData() {
        // Clearing first keeps both lists at eight entries when the view is created again for the
        // same fragment.
        iconIds.clear();
        labelIds.clear();
        iconIds.add(R.drawable.crop_original);
        iconIds.add(R.drawable.proportion_916);
        iconIds.add(R.drawable.proportion_34);
        iconIds.add(R.drawable.proportion_1x1);
        iconIds.add(R.drawable.proportion_43);
        iconIds.add(R.drawable.proportion_169);
        iconIds.add(R.drawable.proportion_67);
        iconIds.add(R.drawable.proportion_45);
        labelIds.add(R.string.proportion_ori);
        labelIds.add(R.string.proportion_9x16);
        labelIds.add(R.string.proportion_3x4);
        labelIds.add(R.string.proportion_1x1);
        labelIds.add(R.string.proportion_4x3);
        labelIds.add(R.string.proportion_16x9);
        labelIds.add(R.string.proportion_6x7);
        labelIds.add(R.string.proportion_4x5);
    }

    private void initViews() {
        ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_proportion);

        findView(R.id.btnSure).setOnClickListener(view -> onSureClick(view));

        recyclerView = (RecyclerView) findView(R.id.data);
        // Four columns, so the eight choices fill two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(hostContext, 4, GridLayoutManager.VERTICAL, false));
        adapter = new ProportionAdapter(hostContext, iconIds, labelIds);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((position, data) -> onItemClick(position, data));
    }


    private void onSureClick(View v) {
        onSure();
    }
}
