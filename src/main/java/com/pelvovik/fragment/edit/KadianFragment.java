/*
 * Lets the user place and remove beat points on an audio track's timeline, and optionally fill in
 * points detected automatically through BeatsHelper. setTimeData supplies the SoundInfo, and
 * loadTimeData copies its manual and detected lists into timeList and autoTimeList, sizes the
 * timeline views and scrolls to the editor's playhead. The scroll listener seeks the editor and
 * moves the point view. The add button either appends a point at the playhead or deletes the
 * selected one, depending on what onTimeSelected last set. The BeatsHelper callbacks deliver
 * detected times and hide the loading layout, and onBackPressed2 writes both lists back to the
 * SoundInfo and resets the fragment's state.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import com.pelvovik.ui.edit.KadianView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.TimelineView;
import com.vecore.Music;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.utils.BeatsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.edit.callback.EditorView;

import app.media.PathUtils2;
import app.media.TimeUtils;
import app.media.TimelineConstants;

/**
 * 音乐卡点
 */
public class KadianFragment extends BaseFragment implements BeatsHelper.CadenceTimeCallback {
    private EditorView editorHost;

    private BeatsHelper beatsHelper;

    /**
     * Makes the param handler's saveStep run at most once, before the first change in a session;
     * onBackPressed2 and onHiddenChanged reset it.
     */
    private boolean paramRecorded = false;

    private boolean isPad = false;

    private LinearLayout kadianLayout;// 装载时间轴和卡点View累加的View
    private LinearLayout timelineLayout;// 装载时间轴和音频的View
    private ThumbHorizontalScrollView timelineScroll;

    private TimelineView timelineView;
    private KadianView kadianView;

    private TextView addPointButton;

    private CheckBox autoPlantCheck;

    private RelativeLayout loadingLayout;

    private Drawable addIcon;
    private Drawable deleteIcon;

    private TimeDataInfo timeData;

    /**
     * Manually placed points in seconds, sorted after each add. autoTimeList holds detected
     * points. After each change the same list objects are handed to kadianView.
     */
    private final ArrayList<Float> timeList = new ArrayList<>();
    private final ArrayList<Float> autoTimeList = new ArrayList<>();
    /**
     * -1 means no point is selected; onAddPointClick deletes only when the value is greater than
     * -1.
     */
    private float selectedTime = -1f;

    /**
     * Blank width added to the timeline content: the screen width on phones, the measured layout
     * width on pads.
     */
    private int baseWidth;

    /**
     * Set by scrollToPosition so that the next scroll callback skips pushing the position into
     * kadianView; that callback then clears it.
     */
    private boolean suppressScrollSync = false;
    /**
     * While true, scroll callbacks that are not drags don't seek the editor. applyTimeOffset and
     * seekToTime set it, and a user drag clears it.
     */
    private boolean externalSeek = false;

    private SoundInfo soundInfo;

    private void analyzeBeats() {
        loadingLayout.setVisibility(View.VISIBLE);
        if (soundInfo.getInternalPath() == null) {
            // The cache name combines path, trim range and speed, so changing any of them gives a
            // different file and a new analysis.
            String str = soundInfo.getPath() + soundInfo.getTrimStart() + soundInfo.getTrimEnd() + soundInfo.getSpeed();
            soundInfo.setInternalPath(PathUtils2.getCachePath(str));
        }

        ArrayList<Float> aList = soundInfo.getAutoTimeList();
        // A stored detection result is reused without running the analyzer again.
        if (aList == null || aList.size() <= 0) {
            //通知库分析
            String cadencePath = soundInfo.getInternalPath();
            // A converted file that already exists is analysed directly, and the result arrives in
            // onGetCadenceTime.
            if (PathUtils2.fileExists(cadencePath)) {
                // 计算隐藏文件的卡点
                beatsHelper.getCadenceTime(getContext(), cadencePath, 1f);
            } else {
                // Zeroes the time and timeline ranges on the object returned by copy() before
                // converting it to the internal path. onMusicPath, given a non-empty path, stores
                // it and calls this method again, so the existing-file branch can follow.
                Music music = soundInfo.getMusic().copy();
                music.setTimeRange(0f, 0f);
                music.setTimelineRange(0f, 0f);
                beatsHelper.convertAudio(getContext(), music, soundInfo.getInternalPath());
            }
        } else {
            // Loading is hidden right away because no callback comes in this branch.
            soundInfo.setBeat(1.0f);
            // 设置卡点路径
            autoTimeList.clear();
            autoTimeList.addAll(aList);
            kadianView.setAutoTimeList(autoTimeList);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    // 各种按钮
    private void initButtons() {
        addPointButton = findView(R.id.addKaDian);
        addPointButton.setOnClickListener(this::onAddPointClick);

        addIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_symbol_add, null);
        if (addIcon != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so bounds are set here
            // from its minimum size.
            addIcon.setBounds(0, 0, addIcon.getMinimumWidth(), addIcon.getMinimumHeight());
        }

        deleteIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_symbol_delete, null);
        if (deleteIcon != null) {
            deleteIcon.setBounds(0, 0, deleteIcon.getMinimumWidth(), deleteIcon.getMinimumHeight());
        }

        addPointButton.setText(getResources().getText(R.string.vemultitrack_add_point));
        addPointButton.setCompoundDrawables(addIcon, null, null, null);
    }

    // 自动识别的勾选框
    private void initAutoPlantCheck() {
        // Its visibility also acts as the pending-analysis flag that onGetCadenceTime checks.
        loadingLayout = findView(R.id.loading);

        autoPlantCheck = findView(R.id.sw_clears);
        autoPlantCheck.setOnCheckedChangeListener(this::onAutoPlantChanged);
    }

    private void initTimeline() {
        kadianLayout = findView(R.id.ll_kadian);

        timelineScroll = findView(R.id.hsv_timeline);

        timelineView = findView(R.id.timeline);

        timelineLayout = findView(R.id.rl_timeline);

        kadianView = findView(R.id.kadian);
        kadianView.setOnTimeSelectListener(this::onTimeSelected);

        CenterlineView centerline = findView(R.id.center_line);
        centerline.setMode(2);

        timelineScroll.setScrollViewListener(this::onTimelineScrolled);

        EditZoomRelativeLayout zoomLayout = findView(R.id.rl_thumbnail);
        // Each gesture's zoom is relative to the zoom and progress captured in onDown, so every
        // onZoom recomputes from that starting point instead of compounding factors.
        zoomLayout.setListener(new EditZoomRelativeLayout.OnZoomListener() {
            float startZoom = 1.0f;
            int startProgress = 0;

            @Override
            public void onDown() {
                startZoom = kadianView.getZoom();
                startProgress = timelineScroll.getProgress();
            }

            @Override
            public void onSingleDown() {

            }

            @Override
            public void onZoom(double factor) {
                // Clamped to 0.1–15. For example, a start zoom of 2 and a factor of 10 give 20,
                // which becomes 15.
                float newZoom = Math.max(0.1f, Math.min(15f, (float) (startZoom * factor)));
                kadianView.setZoom(newZoom);
                timelineView.setZoom(newZoom);
                // After both views share the new zoom, the widths are recomputed and the scroll is
                // restored to the time under the playhead at gesture start, because the pixel
                // offset for that time changes with zoom.
                updateLayoutWidth(editorHost.getDuration());
                scrollToPosition(startProgress);
            }

            @Override
            public void onUp() {

            }
        });
    }

    private void initViews() {
        initButtons();
        initTimeline();
        initAutoPlantCheck();
    }

    // 添加打点
    private void onAddPointClick(View v) {
        if (!paramRecorded) {
            paramRecorded = true;
            editorHost.getParamHandler().saveStep(getString(R.string.edit_menu_kadian), soundInfo.getMode());
        }
        // The button label is the mode switch: onTimeSelected sets the delete text when a point is
        // hit.
        if (addPointButton.getText().equals(getResources().getText(R.string.vemultitrack_add_point))) {
            // 添加打点
            int timePosition = timelineScroll.getProgress();
            // Converts timeline time to time inside the source audio. Progress 5000 ms, start 2000
            // and trimStart 500 give 3500 ms, stored as 3.5 s.
            int offsetPosition = timePosition - soundInfo.getStart() + soundInfo.getTrimStart();
            timeList.add(offsetPosition / 1000f);
            Collections.sort(timeList);
        } else if (selectedTime > -1f && (timeList.size() > 0 || autoTimeList.size() > 0)) {
            // selectedTime is boxed to Float, so this is remove(Object): it drops the first equal
            // value from whichever list holds it, not an element by index.
            timeList.remove(selectedTime);
            autoTimeList.remove(selectedTime);
            addPointButton.setText(getResources().getText(R.string.vemultitrack_add_point));
            addPointButton.setCompoundDrawables(addIcon, null, null, null);
        }
        // Both lists are pushed again even when nothing changed, for example a delete with no
        // selection.
        kadianView.setTimeList(timeList);
        kadianView.setAutoTimeList(autoTimeList);
    }

    // 点击自动识别开关
    private void onAutoPlantChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            // 启动分析音频文件
            analyzeBeats();
            soundInfo.setIsAutoPlanting(true);
        } else {
            soundInfo.setIsAutoPlanting(false);
            autoTimeList.clear();
            kadianView.setAutoTimeList(autoTimeList);
        }
    }

    /**
     *  点击到某个点，改变所有底部按钮状态
     * @param b       点击到了某个点
     * @param selected 选中点的时间
     */
    private void onTimeSelected(boolean b, float selected) {
        selectedTime = selected;
        if (b) {
            addPointButton.setCompoundDrawables(deleteIcon, null, null, null);
            addPointButton.setText(getResources().getText(R.string.vemultitrack_delete_point));
        } else {
            addPointButton.setText(getResources().getText(R.string.vemultitrack_add_point));
            addPointButton.setCompoundDrawables(addIcon, null, null, null);
        }
    }

    // 更新时间轴上更新播放头的位置
    private void onTimelineScrolled(int scrollX, boolean dragging, boolean updateUi) {

        if (dragging) {
            // 非播放行为且定位超过最大/最小值,限制进度
            if (editorHost.isPlaying()) {
                // A user drag pauses playback so the editor follows the finger.
                editorHost.getEditor().pause();
            }
            externalSeek = false;
            // Reaching either end of the track's range, inclusive, snaps back to the start and
            // returns before the seek and before the point view update.
            if (timelineScroll.getProgress() <= soundInfo.getStart() || timelineScroll.getProgress() >= soundInfo.getEnd()) {
                timelineScroll.appScrollTo(timelineScroll.getScrollX(soundInfo.getStart()), false);
                return;
            }
            editorHost.onSeekTo(timelineScroll.getProgress(), true);
        } else {
            // Scrolls caused by playback or by an external seek don't seek the editor again.
            if (!editorHost.isPlaying() && !externalSeek) {
                editorHost.onSeekTo(timelineScroll.getProgress(), true);
            }
        }
        if (!suppressScrollSync) {
            int pos = timelineScroll.getProgress();
            kadianView.setPosition(pos);
        } else {
            suppressScrollSync = false;
        }
    }

    private void onSureClick(View v) {
        onBackPressed2();
    }

    /**
     * Posted on pad layouts because the width is known only after layout; each view gets half of
     * it.
     */
    private void onTimelineWidthReady() {
        baseWidth = kadianLayout.getWidth();
        kadianView.setWidth(baseWidth / 2f);
        timelineView.setWidth(baseWidth / 2f);
        updateLayoutWidth(editorHost.getDuration());
    }

    private void applyTimeOffset() {
        // Offset between timeline time and source-audio time, the inverse of the conversion in
        // onAddPointClick. Start 2000 ms and trimStart 500 ms give 1.5 s.
        float diff = (soundInfo.getStart() - soundInfo.getTrimStart()) / 1000f;
        kadianView.setTimeDifference(diff);
        // Marks the coming scroll as external so its callback doesn't seek the editor back.
        externalSeek = true;
        // 计算播放头位置
        int pos = editorHost.getCurrentPosition();
        scrollToPosition(pos);
    }

    public static KadianFragment newInstance() {
        return new KadianFragment();
    }

    // 初始化自动识别和手动打点的仓库
    private void loadTimeData() {
        // setTimeData may not have run yet, while onCreateView calls this regardless.
        if (soundInfo == null) {
            return;
        }
        // Stored lists are loaded only when getBeatList is non-empty. Otherwise the view gets null
        // lists and the fields are left as they are.
        if (soundInfo.getBeatList().size() > 0) {
            // 手动打点有数据
            timeList.addAll(soundInfo.getTimeList());
            autoTimeList.addAll(soundInfo.getAutoTimeList());
            kadianView.setTimeList(timeList);
            kadianView.setAutoTimeList(autoTimeList);
        } else {
            // 手动打点没有数据
            kadianView.setTimeList(null);
            kadianView.setAutoTimeList(null);
        }
        kadianView.setZoom(TimelineConstants.ZOOM);
        timelineView.setZoom(TimelineConstants.ZOOM);
        kadianView.setTimeDataInfo(timeData);

        if (isPad) {
            kadianLayout.post(this::onTimelineWidthReady);
        } else {
            // 根据屏幕宽度考虑两边留白
            baseWidth = CoreUtils.getMetrics().widthPixels;
            updateLayoutWidth(editorHost.getDuration());
        }

        // Posted so the scroll view is laid out before the playhead is positioned.
        timelineScroll.post(this::applyTimeOffset);

        // setChecked fires onAutoPlantChanged only when the state changes. When it does,
        // analyzeBeats reuses the stored detected list.
        autoPlantCheck.setChecked(soundInfo.isAutoPlanting() && soundInfo.getAutoTimeList() != null && soundInfo.getAutoTimeList().size() > 0);

    }

    // 更新播放头位置
    private void scrollToPosition(int posMs) {
        suppressScrollSync = true;
        int pos = timelineScroll.getScrollX(posMs);
        timelineScroll.appScrollTo(pos, true);
    }

    private void updateLayoutWidth(int duration) {
        // 最左边留白，和播放头平齐
        int paddedWidth = baseWidth;

        // A larger zoom gives a shorter line: doubling zoom halves totalWidth before rounding up.
        int totalWidth = (int) Math.ceil(TimeUtils.ms2s(duration) / kadianView.getZoom() * TimelineConstants.SECOND_WIDTH);
        // baseWidth is added as blank space, and the same total is given to all three views so
        // they stay aligned.
        int lineWidth = paddedWidth + totalWidth;
        timelineScroll.setDuration(duration);
        timelineScroll.setLineWidth(totalWidth);

        // 修改时间轴宽度
        FrameLayout.LayoutParams wrap = (FrameLayout.LayoutParams) timelineLayout.getLayoutParams();
        wrap.width = lineWidth;
        timelineLayout.setLayoutParams(wrap);

        // 修改时间轴的宽度
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) timelineView.getLayoutParams();
        lp.width = lineWidth;
        timelineView.setLayoutParams(lp);

        // 修改卡点view宽度
        lp = (LinearLayout.LayoutParams) kadianView.getLayoutParams();
        lp.width = lineWidth;
        kadianView.setLayoutParams(lp);
    }

    /**
     * 外部调用跳转
     *
     * @param time
     */
    public void seekToTime(float time) {
        // Does nothing before the view exists.
        if (timelineScroll != null) {
            externalSeek = true;
            timelineScroll.appScrollTo(timelineScroll.getScrollX(TimeUtils.s2ms(time)), true);
        }
    }

    public void setTimeData(TimeDataInfo data) {
        timeData = data;
        // The data must hold a SoundInfo, or the cast throws.
        soundInfo = (SoundInfo) timeData.getData();
        if (timelineScroll != null) {
            // Before the view exists, onCreateView does the loading instead.
            loadTimeData();
        }
    }

    @Override
    public int onBackPressed2() {
        if (soundInfo != null) {
            if (!paramRecorded) {
                paramRecorded = true;
                editorHost.getParamHandler().saveStep(getString(R.string.edit_menu_kadian), soundInfo.getMode());
            }

            // These locals shadow the fields. They read the view's lists, which are passed to
            // setTimeList with 0.1f.
            ArrayList<Float> timeList = kadianView.getTimeList();
            ArrayList<Float> autoTimeList = kadianView.getAutoTimeList();
            soundInfo.setTimeList(timeList, autoTimeList, 0.1f);
        }
        // State is reset so that the next session starts from a new setTimeData call.
        soundInfo = null;
        timeData = null;
        paramRecorded = false;
        timeList.clear();
        autoTimeList.clear();
        loadingLayout.setVisibility(View.GONE);
        editorHost.setLocked(false);
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorView, or the cast throws.
        editorHost = (EditorView) context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_kadian, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_kadian, container, false);
        }
        findView(R.id.btnSure).setOnClickListener(v -> onSureClick(v));
        TextView tvTitle = findView(R.id.tvTitle);
        tvTitle.setText(R.string.edit_menu_planted_point);

        // Created before initViews and loadTimeData because loadTimeData may check the box, which
        // starts an analysis through this helper.
        beatsHelper = new BeatsHelper(this);
        initViews();
        loadTimeData();

        return rootView;
    }

    @Override
    public void onError(String msg) {
        loadingLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetCadenceTime(String path, List<Float> timeList) {
        // Results are ignored if loading is already hidden or if the path differs from the current
        // internal path, which drops results that arrive late or belong to another file.
        if (loadingLayout.getVisibility() != View.GONE) {
            if (soundInfo != null) {
                if (!path.equals(soundInfo.getInternalPath())) {
                    return;
                }
                if (!paramRecorded) {
                    paramRecorded = true;
                    editorHost.getParamHandler().saveStep(getString(R.string.edit_menu_kadian), soundInfo.getMode());
                }
                soundInfo.setAutoTimeList(timeList);
                autoTimeList.clear();
                // Re-read from soundInfo so the fragment shows whatever setAutoTimeList stored.
                autoTimeList.addAll(soundInfo.getAutoTimeList());
                kadianView.setAutoTimeList(autoTimeList);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Each new showing starts in add mode, with a fresh undo-step flag and reloaded data.
            addPointButton.setText(getResources().getText(R.string.vemultitrack_add_point));
            addPointButton.setCompoundDrawables(addIcon, null, null, null);
            paramRecorded = false;
            loadTimeData();
        }
    }

    @Override
    public void onMusicPath(String path) {
        if (!TextUtils.isEmpty(path) && soundInfo != null) {
            soundInfo.setInternalPath(path);
            analyzeBeats();
        }
    }

}
