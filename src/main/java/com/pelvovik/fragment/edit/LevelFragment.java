/*
 * Shows the pips that cover the editor's current time, in reverse order of the shared PipSortList,
 * and lets the user reorder them by dragging or with the move-to-top and move-to-bottom buttons.
 * Each reorder first records one param step, then updates PipSortList, tells the editor video
 * where to reinsert the pip and refreshes the editor. The position listener reloads the list as
 * time changes but rebinds the adapter only when the set of pips changes. The list is filtered
 * either to the selected pip's type or to all types, and a selected range effect limits it to
 * range effects.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.LevelAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.RecycItemTouchHelperCallback;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.PipSortList;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.EditorView;
import app.edit.callback.PipController;
import app.edit.callback.PositionListener;

import vh.LevelTypePopup;

public class LevelFragment extends BaseFragment implements PositionListener {

    private EditorView editorHost;
    private PipController pipProvider;

    private RecyclerView recyclerView;
    private LevelAdapter levelAdapter;
    private boolean filterByType = true; // 同类型
    private boolean isRangeEffect = false; // 是否是段落特效

    private boolean paramRecorded = false;

    private TextView listTypeText;

    private PipSortList pipSortList;
    private IPip selectedPip;
    /**
     * The last list given to the adapter; loadPips compares against it to detect newly covered
     * pips.
     */
    private ArrayList<IPip> displayedPips = new ArrayList<>();
    /**
     * Set by loadPips when a pip not in displayedPips appears; onGetPosition clears it before each
     * load.
     */
    private boolean dataChanged = false;

    private LevelTypePopup listTypeHelper;

    private TextView moveUpButton;
    private TextView moveDownButton;

    private int listType = -1;

    private boolean isPad = false;

    /**
     * Set by bindHosts; when true, the list-type selector and its arrow are hidden.
     */
    private boolean viewReady = false;

    /**
     * 置底/置顶按钮可用状态
     */
    private void updateMoveButtons(int currentPosition) {
        // With 3 rows, position 2 enables only up and position 0 only down; position -1 disables
        // both.
        moveUpButton.setEnabled(currentPosition > 0);
        moveDownButton.setEnabled(currentPosition < levelAdapter.getItemCount() - 1 && currentPosition >= 0);
    }

    private void updateListTitle() {
        // Also feeds loadPips and the top and bottom moves, so it is recomputed here whenever
        // selectedPip is reassigned.
        isRangeEffect = (selectedPip instanceof ExtEffectInfo && ((ExtEffectInfo) selectedPip).getApplyRange() == 1);
        if (filterByType) {
            listTypeText.setText(listTypeHelper.labelFor(listType, selectedPip));
        } else {
            listTypeText.setText(R.string.vemultitrack_level_all_track);
        }
    }

    private void initList() {
        recyclerView = findView(R.id.rv_level);
        Context context = getContext();
        // Without a context no adapter is created, and showPips then does nothing.
        if (context == null) {
            return;
        }
        levelAdapter = new LevelAdapter(context, Glide.with(this));
        levelAdapter.setSwapListener(this::onPipMoved);
        levelAdapter.setOnItemClickListener((pos, pip) -> onPipClick(pos, (IPip) pip));

        ItemTouchHelper.Callback cb = new RecycItemTouchHelperCallback(levelAdapter, false);
        ItemTouchHelper touchHelper = new ItemTouchHelper(cb);
        touchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(levelAdapter);

        // Fills the list for the current time right away.
        int position = editorHost.getCurrentPosition();
        onGetPosition(position);
    }

    private void onPipMoved(IPip src, IPip target) {
        // The step is recorded before the sort list changes.
        recordEditParam();
        pipSortList.move(src, target);
        // When there is no target, null is passed as the insert anchor.
        editorHost.getEditorVideo().updatePIPInsertAt(src.getPip(), target != null ? target.getPip() : null, true);
        editorHost.getEditor().refresh();
        updateMoveButtons(levelAdapter.getCurrentPosition2());

    }

    private void onPipClick(int pos, IPip pip) {
        pipProvider.setPipIndex(pip.getId());
        updateMoveButtons(pos);
    }

    private void onMoveTopClick(View v) {
        int pos = levelAdapter.getCurrentPosition2();
        if (pos < 0) return;
        IPip pip = levelAdapter.getPip(pos);
        if (null == pip) return;
        recordEditParam();
        // The returned pip, or null, becomes the editor's insert anchor. The current type filter
        // and range-effect flag are passed along.
        IPip next = pipSortList.top(pip, filterByType, isRangeEffect);
        editorHost.getEditorVideo().updatePIPInsertAt(pip.getPip(), next != null ? next.getPip() : null, true);
        editorHost.getEditor().refresh();
        // Keeps the moved pip selected after the reload.
        selectedPip = pip;
        refreshPips();
        // Row 0 holds the last covering entry of the sort list, because loadPips walks it
        // backwards.
        recyclerView.smoothScrollToPosition(0);
    }

    private void onMoveBottomClick(View v) {
        int pos = levelAdapter.getCurrentPosition2();
        if (pos < 0 || pos >= levelAdapter.getItemCount()) return;
        IPip pip = levelAdapter.getPip(pos);
        if (null == pip) return;
        recordEditParam();
        IPip next = pipSortList.bottom(pip, filterByType, isRangeEffect);
        editorHost.getEditorVideo().updatePIPInsertAt(pip.getPip(), next != null ? next.getPip() : null, true);
        editorHost.getEditor().refresh();
        selectedPip = pip;
        refreshPips();
        // After the reload the selected row may be -1 if the pip is no longer listed.
        if (levelAdapter.getCurrentPosition2() >= 0) {
            recyclerView.smoothScrollToPosition(levelAdapter.getCurrentPosition2());
        }
    }


    private void onListTypeClick(View v) {
        showListTypeDialog(v);
    }

    private void onSureClick(View v) {
        onBackPressed2();
    }

    /**
     * @param time 获取帧位置pos时的pip列表
     * @return 符合显示级别的pip列表
     */
    private List<IPip> loadPips(int time) {
        List<IPip> pips = new ArrayList<>();
        // Without a selected pip there is nothing to compare types against, so the list is empty.
        if (null == selectedPip) {
            return pips;
        }
        int size = pipSortList.size();
        String type = selectedPip.getClass().getName();
        Log.e(instanceTag, "loadData: " + selectedPip);
        // Walks backwards so that later entries of the sort list come first in the adapter.
        for (int i = size - 1; i >= 0; i--) {
            IPip pip = pipSortList.get(i);
            if (pip instanceof CollageInfo && ((CollageInfo) pip).isBindScene()) {
                continue;
            }
            Log.e(instanceTag, "loadData: " + i + " /" + size + " " + time + "  line:" + pip.getStart() + "<>" + pip.getEnd());
            if (isRangeEffect) {
                // 段落特效只找到段落的级别
                if (pip instanceof ExtEffectInfo && ((ExtEffectInfo) pip).getApplyRange() == 1) {
                    // The range is inclusive at both ends: a pip from 1000 to 3000 is listed at
                    // time 3000.
                    if (pip.getStart() <= time && pip.getEnd() >= time) {
                        pips.add(pip);
                        if (!dataChanged && !displayedPips.contains(pip)) {
                            dataChanged = true;
                        }
                    }
                }
            } else {
                // 只取非段落特效和片段特效的所有级别
                if (pip instanceof ExtEffectInfo && (((ExtEffectInfo) pip).getApplyRange() == 1
                        || (((ExtEffectInfo) pip).getApplyRange() == 0 && ((ExtEffectInfo) pip).getPIPMediaobject() != null))) {
                    // Range effects and effects with applyRange 0 that carry a media object are
                    // never listed outside range-effect mode.
                    continue;
                }

                if (pip.getStart() <= time && pip.getEnd() >= time) {
                    if (filterByType) {
                        String pipType = pip.getClass().getName();
                        // 要么类型完全匹配,要么两个都属于文字类型
                        if (TextUtils.equals(pipType, type) || PipSortList.mStickerText.contains(type) && PipSortList.mStickerText.contains(pipType)) {
                            pips.add(pip);
                            if (!dataChanged && !displayedPips.contains(pip)) {
                                dataChanged = true;
                            }
                        }
                    } else {
                        pips.add(pip);
                        if (!dataChanged && !displayedPips.contains(pip)) {
                            dataChanged = true;
                        }
                    }
                }
            }
        }
        return pips;
    }

    private void refreshPips() {
        // Forces a redraw whatever onGetPosition would decide.
        dataChanged = true;
        showPips(loadPips(editorHost.getCurrentPosition()));
    }


    private void showPips(List<IPip> pips) {
        if (null == levelAdapter) {
            return;
        }

        displayedPips.clear();
        displayedPips.addAll(pips);

        // -1 when the selected pip is not in the new list.
        int selected = selectedPip != null ? pips.indexOf(selectedPip) : -1;

        int size = pips.size();
        for (int i = 0; i < size; i++) {
            Log.e(instanceTag, "loadVideo: " + i + "/" + size + " " + pips.get(i));
        }
        Log.e(instanceTag, "loadVideo: " + selected + " " + selectedPip);

        // An empty list hides the tips and data area and shows the no-data view.
        if (pips.size() == 0) {
            findView(R.id.tvTips).setVisibility(View.GONE);
            findView(R.id.no_data).setVisibility(View.VISIBLE);
            findView(R.id.dataLayout).setVisibility(View.GONE);
        } else {
            findView(R.id.tvTips).setVisibility(View.VISIBLE);
            findView(R.id.no_data).setVisibility(View.GONE);
            findView(R.id.dataLayout).setVisibility(View.VISIBLE);
        }
        levelAdapter.setPips(pips, selected);
        // Button state follows the adapter's own current row, not the passed selection index.
        updateMoveButtons(levelAdapter.getCurrentPosition2());
    }

    public static LevelFragment newInstance() {
        return new LevelFragment();
    }

    private void showListTypeDialog(View anchor) {
        // Choosing a filter in the popup updates the title and reloads the list.
        listTypeHelper.show(anchor, listType, selectedPip, new LevelTypePopup.LevelTypeListener() {
            @Override
            public void onTypeChanged(boolean filter) {
                filterByType = filter;
                updateListTitle();
                refreshPips();
            }

            @Override
            public boolean getType() {
                return filterByType;
            }
        });
    }

    private void recordEditParam() {
        if (!paramRecorded) {
            paramRecorded = true;
            // Recorded at most once per session; the flag resets on each showing and in
            // onViewCreated.
            editorHost.getParamHandler().saveStep(hostContext.getString(R.string.edit_menu_level), 19);
        }
    }

    /**
     * Lets a caller supply the hosts directly. Setting viewReady hides the type selector at once
     * if the view exists, or later through the post in onCreateView.
     */
    public void bindHosts(EditorView editorView, PipController controller) {
        editorHost = editorView;
        pipProvider = controller;
        viewReady = true;
        if (listTypeText != null) {
            listTypeText.setVisibility(View.INVISIBLE);
            findView(R.id.iv_arrow).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int onBackPressed2() {
        editorHost.setLocked(false);
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each field is set only when the context implements that interface, so values from
        // bindHosts are otherwise kept.
        if (context instanceof EditorView) {
            editorHost = (EditorView) context;
        }
        if (context instanceof PipController) {
            pipProvider = (PipController) context;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        listTypeHelper = new LevelTypePopup(getActivity());
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_level, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_level, container, false);
        }
        moveUpButton = findView(R.id.ivTop);
        moveDownButton = findView(R.id.ivBottom);
        moveUpButton.setOnClickListener(this::onMoveTopClick);
        moveDownButton.setOnClickListener(this::onMoveBottomClick);

        listTypeText = findView(R.id.tvListType);
        findView(R.id.viewListType).setOnClickListener(this::onListTypeClick);

        findView(R.id.btnSure).setOnClickListener(this::onSureClick);
        TextView tvTitle = findView(R.id.tvTitle);
        tvTitle.setText(R.string.edit_menu_levels);
        if (null != editorHost) {
            editorHost.registerPositionListener(this);
            pipSortList = editorHost.getParamHandler().getPipSortList();
        }

        // The selection is read before listType, initList and the title, which all depend on it.
        selectedPip = pipProvider.getPip();
        listType = LevelTypePopup.levelTypeOf(selectedPip);
        Log.e(instanceTag, "onCreateView: " + listType + " " + selectedPip);
        filterByType = true;
        initList();

        updateListTitle();
        // Posted so that a bindHosts call made during creation still hides the selector after
        // layout.
        listTypeText.post(new Runnable() {
            @Override
            public void run() {
                if (viewReady) {
                    listTypeText.setVisibility(View.INVISIBLE);
                    findView(R.id.iv_arrow).setVisibility(View.INVISIBLE);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != editorHost) {
            editorHost.unregisterPositionListener(this);
        }
    }

    @Override
    public void onGetPosition(int pos) {
        // Position updates are ignored while active is false.
        if (!active) {
            return;
        }

        if (null != selectedPip) {
            dataChanged = false;
            List<IPip> pips = loadPips(pos);
            // Additions show up through dataChanged and removals through the size difference;
            // otherwise the adapter is left alone.
            if (dataChanged || displayedPips.size() != pips.size()) {
                showPips(pips);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            paramRecorded = false;
            displayedPips.clear();
            // The sort list and selection are fetched again on every showing, since the selected
            // pip may have changed.
            pipSortList = editorHost.getParamHandler().getPipSortList();
            selectedPip = pipProvider.getPip();

            Log.e(instanceTag, "onHiddenChanged: " + selectedPip);
            listType = LevelTypePopup.levelTypeOf(selectedPip);
            updateListTitle();
            if (active && null != selectedPip) {
                refreshPips();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        paramRecorded = false;
        // Loads the list for the current time once the view exists, with a fresh param-step flag.
        onGetPosition(editorHost.getCurrentPosition());
    }
}
