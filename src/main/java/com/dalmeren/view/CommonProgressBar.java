/*
 * Builds an editor's timeline panel by inflating one layout that holds a time ruler, an audio
 * wave, a scene track, and subtitle, material and scene-extension tracks, then keeps their
 * duration and visibility in step. Every constructor calls bindListeners, so the child-view fields
 * are filled before any public method runs. Callers pick the lower track with showLineInfos,
 * showLineInfosWithListener, showDrawUnits, setDrawUnitScene or showSceneEditor, and each of these
 * hides the other tracks it names. onInterceptTouchEvent records in touchTarget which track's
 * handle a gesture started on, and onTouchEvent forwards the rest of that gesture to that track.
 * The key-frame buttons act on the material selected in the material track, at the inherited
 * position.
 */
package com.dalmeren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalmeren.component.PromptDialog;
import com.dalmeren.material.DrawUnitScene;
import com.dalmeren.ui.R;
import com.dalmeren.videoedit.LSOLayerTimeLineView;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.img.ImgDrawUnit;

import java.util.ArrayList;

import app.media.TimeFormatter;

public class CommonProgressBar extends ProgressBar {

    /**
     * Bar that holds the three scene toggles. setDrawUnitScene hides it when no scene is given.
     */
    private View showHideSceneBar;
    private View showHideRoleBtn;   //展开、折叠角色
    private View showHideSuCaiBtn;  //展开、折叠素材
    private View showHidePeiYinBtn; //展开、折叠配音

    /**
     * Holds the add and delete key-frame buttons. Only showDrawUnits can make it visible.
     */
    private View keyFrameBtnBar;

    private LSOLayerTimeLineView timeLineView;  //时间线
    private AudioWaveListView audioWaveView;   //音轨
    private DrawUnitSceneListView sceneListView;    //动画场景列表
    private LineInfoListView lineInfoListView;  //字幕、配音
    private DrawUnitListView drawUnitListView;  //素材
    private DrawUnitSceneExtendView sceneExtendView; //场景伸展素材/角色轨道布局

    public CommonProgressBar(Context context) {
        super(context);
        bindListeners();
    }

    public CommonProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindListeners();
    }

    public CommonProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        bindListeners();
    }

    @Override
    protected float getWidthPerSecond() {
        // Fixed at 100 for this bar and handed to the base class as the width per second.
        return 100;
    }

    private long getDurationUs() {
        return durationUs;
    }

    /**
     * Sends the same inherited durationUs to the total-time label and to all six tracks, so their
     * time scales agree. For example, 65,000,000 µs sets every track to 65 s and puts " / "
     * followed by the formatted time in the label.
     */
    private void refreshDuration() {
        long durUs = getDurationUs();
        totalTimeView.setText(" / " + TimeFormatter.format(durUs));
        timeLineView.setDurationUs(durUs);
        audioWaveView.setDurationUs(durUs);
        lineInfoListView.setDuration(durUs);
        drawUnitListView.setDuration(durUs);
        sceneListView.setDuration(durUs);
        sceneExtendView.setDuration(durUs);
    }

    private void setSelectedDrawUnitScene(String drawUnitSceneID) {
        sceneListView.setSelectedDrawUnitSceneId(drawUnitSceneID);
    }

    private void setKeyFrameBarVisible(boolean visible) {
        keyFrameBtnBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 初始化布局
     */
    @Override
    protected void bindListeners() {
        // The layout is inflated without a parent and then added with MATCH_PARENT width and
        // WRAP_CONTENT height, so its height follows the tracks that are visible.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.common_progress_bar, null, false);
        addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        currentTimeView =  view.findViewById(R.id.tv_time_current);
        totalTimeView =  view.findViewById(R.id.tv_time_total);
        editIcon = view.findViewById(R.id.preview_btn);

        keyFrameBtnBar = view.findViewById(R.id.key_frame_btn_bar);

        // The three toggles are looked up inside the bar. Each starts selected, which matches a
        // scene whose role, material and dubbing flags are all on.
        showHideSceneBar = view.findViewById(R.id.show_hide_scene_element_btn_bar);
        showHideRoleBtn = showHideSceneBar.findViewById(R.id.show_hide_juese);
        showHideRoleBtn.setSelected(true);
        showHideRoleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing when no scene is selected. Otherwise it flips the button,
                // copies the new state into the scene, and asks the extension track to recompute
                // its height for the changed set of rows. The toast then reads the state back from
                // the scene.
                DrawUnitScene drawUnitScene = getSelectedDrawUnitScene();
                if (drawUnitScene != null) {
                    v.setSelected(!v.isSelected());
                    drawUnitScene.setShowRole(v.isSelected());
                    sceneExtendView.updateLayoutHeight();

                    // 显示提示文本
                    String message = drawUnitScene.isShowRole() ? "动画角色已展开" : "动画角色已折叠";
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });

        showHideSuCaiBtn = showHideSceneBar.findViewById(R.id.show_hide_sucai);
        showHideSuCaiBtn.setSelected(true);
        showHideSuCaiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle pattern as the role button, applied to the scene's material flag.
                DrawUnitScene drawUnitScene = getSelectedDrawUnitScene();
                if (drawUnitScene != null) {
                    v.setSelected(!v.isSelected());
                    drawUnitScene.setShowSuCai(v.isSelected());
                    sceneExtendView.updateLayoutHeight();

                    // 显示提示文本
                    String message = drawUnitScene.isShowSuCai() ? "素材已展开" : "素材已折叠";
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });

        showHidePeiYinBtn = showHideSceneBar.findViewById(R.id.show_hide_peiyin);
        showHidePeiYinBtn.setSelected(true);
        showHidePeiYinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle pattern, applied to the scene's dubbing flag.
                DrawUnitScene drawUnitScene = getSelectedDrawUnitScene();
                if (drawUnitScene != null) {
                    v.setSelected(!v.isSelected());
                    drawUnitScene.setShowPeiYin(v.isSelected());
                    sceneExtendView.updateLayoutHeight();

                    // 显示提示文本
                    String message = drawUnitScene.isShowPeiYin() ? "配音已展开" : "配音已折叠";
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });

        //删除关键帧
        findViewById(R.id.delete_key_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A material must be selected in the material track. If none is, a toast asks for
                // one and no dialog opens.
                DrawUnit drawUnit = drawUnitListView.getSelectedDrawUnit();
                if (drawUnit == null) {
                    Toast.makeText(getContext(), "请在进度条上选中一个素材", Toast.LENGTH_LONG).show();
                    return;
                }

                // The dialog is dismissed on either answer, and only a confirmation removes
                // anything. A false result from removeSelectedKeyFrame shows a toast asking to
                // line the pointer up with the key frame. Only a successful removal triggers a
                // redraw.
                new PromptDialog(getContext(), "确定删除关键帧吗？", (dialog, isOk) -> {
                    // 处理点击事件
                    dialog.dismiss();
                    if (isOk) {
                        // result 处理结果
                        boolean result = drawUnit.removeSelectedKeyFrame();
                        if (!result) {
                            Toast.makeText(getContext(), "请移动进度条，让指针与要删除的关键帧对齐", Toast.LENGTH_LONG).show();
                        } else {
                            refreshViews();
                        }
                    }
                }).show();
            }
        });

        //添加关键帧
        findViewById(R.id.add_key_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inherited position is checked against the material's begin and end times,
                // with both ends included. With begin 1,000,000 and end 3,000,000, a position of
                // 3,000,000 adds a key frame, while 3,000,001 shows the "move the progress bar"
                // toast.
                DrawUnit drawUnit = drawUnitListView.getSelectedDrawUnit();
                if (drawUnit == null) {
                    Toast.makeText(getContext(), "请在进度条上选中一个素材", Toast.LENGTH_LONG).show();
                    return;
                }
                long begUs = drawUnit.getBeginTimeUs();
                long endUs = drawUnit.getEndTimeUs();
                if (position >= begUs && position <= endUs) {
                    // 添加当前时间为关键帧
                    drawUnit.addKeyFrame(position);
                    refreshViews();
                } else {
                    Toast.makeText(getContext(), "请将进度条动到正确的位置", Toast.LENGTH_LONG).show();
                }

            }
        });

        scrollView = view.findViewById(R.id.horizontal_scrollview);

        //初始化时间刻度尺
        timeLineView = view.findViewById(R.id.time_line_view);

        //初始化音轨
        audioWaveView = view.findViewById(R.id.audio_wave_view);

        //初始化分镜轨
        sceneListView = view.findViewById(R.id.scene_list_view);

        //初始化字幕轨
        lineInfoListView = view.findViewById(R.id.line_list_view);

        //初始化素材列表
        drawUnitListView = view.findViewById(R.id.draw_unit_list_view);

        //初始化角色轨道列表
        sceneExtendView = view.findViewById(R.id.scene_extend_view);

        // The base implementation runs last, after currentTimeView, totalTimeView, editIcon and
        // scrollView have been assigned here.
        super.bindListeners();
    }

    public DrawUnitScene getSelectedDrawUnitScene() {
        return sceneListView.getSelectedDrawUnitScene();
    }

    public void refreshViews() {
        // postInvalidate only schedules a redraw on the UI thread, so this can be called from a
        // worker thread. Only the material and scene-extension tracks are redrawn.
        drawUnitListView.postInvalidate();
        sceneExtendView.postInvalidate();
    }

    /**
     * 可编辑的字幕列表，有变化时，刷新字幕列表
     */
    public void invalidateLineInfoList() {
        if (lineInfoListView != null) {
            lineInfoListView.postInvalidate();
        }
    }

    public void refreshSceneExtend() {
        // Recomputes the height of the extension track, for use when its row set changes.
        // invalidateSceneExtend below only redraws.
        sceneExtendView.updateLayoutHeight();
    }

    public void invalidateSceneExtend() {
        sceneExtendView.postInvalidate();
    }

    /**
     * Track that owns the current gesture: -1 none, 0 subtitles, 1 materials, 2 scene list, 3
     * scene extension. It is reset only on ACTION_DOWN and stays fixed for the rest of the
     * gesture.
     */
    private int touchTarget = -1;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchTarget = -1;
        }
        // Each test turns the raw screen point into the track's own coordinates. For example, a
        // track at screen (40, 300) touched at raw (140, 320) sees (100, 20). The material track
        // is tested only when the subtitle track is hidden, and subtitle handles are checked
        // before scene controls.
        int[] location = new int[2];
        if (lineInfoListView.getVisibility() == View.VISIBLE) {
            lineInfoListView.getLocationOnScreen(location);
            float localX = ev.getRawX() - location[0];
            float localY = ev.getRawY() - location[1];
            if (lineInfoListView.hitsAnyHandle(localX, localY)) {
                touchTarget = 0;
                return true;
            }
        } else if (drawUnitListView.getVisibility() == View.VISIBLE) {
            drawUnitListView.getLocationOnScreen(location);
            float localX = ev.getRawX() - location[0];
            float localY = ev.getRawY() - location[1];
            if (drawUnitListView.isOnHandle(localX, localY)) {
                touchTarget = 1;
                return true;
            }
        }

        // Scene controls and extension handles are tested only while the scene list is visible, in
        // that order. Returning true takes the gesture away from the child views so that the
        // following events reach onTouchEvent.
        if (sceneListView.getVisibility() == View.VISIBLE) {
            sceneListView.getLocationOnScreen(location);
            float localX = ev.getRawX() - location[0];
            float localY = ev.getRawY() - location[1];
            if (sceneListView.isTouchOnControl(localX, localY)) {
                touchTarget = 2;
                return true;
            }

            sceneExtendView.getLocationOnScreen(location);
            localX = ev.getRawX() - location[0];
            localY = ev.getRawY() - location[1];
            if (sceneExtendView.isOnAnyHandle(localX, localY)) {
                touchTarget = 3;
                return true;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Forwards the gesture to the track chosen at interception. With no target, the base class
        // handles it.
        if (touchTarget == 0) {
            return lineInfoListView.handleTouch(event);
        } else if (touchTarget == 1) {
            return drawUnitListView.handleTouch(event);
        } else if (touchTarget == 2) {
            return sceneListView.handleTouch(event);
        } else if (touchTarget == 3) {
            return sceneExtendView.handleTouch(event);
        }
        return super.onTouchEvent(event);
    }

    public void resetScenes() {
        sceneListView.clearSelection();
        // Clears the extension track with a null scene and an empty selection id.
        sceneExtendView.setSceneAndSelection( null, "");
    }

    public void showSceneEditor(DrawUnitScene scene, String selectDrawUnitID) {
        // scene must be non-null, because its id is read first. The subtitle track is hidden so
        // the extension track takes its place.
        setSelectedDrawUnitScene(scene.getId());
        sceneExtendView.setSceneAndSelection(scene, selectDrawUnitID);
        sceneExtendView.setVisibility(VISIBLE);
        lineInfoListView.setVisibility(GONE);
    }

    public void showDrawUnits(ArrayList<DrawUnit> drawUnitList, String selectDrawUnitID, DrawUnitListView.DrawUnitChangeListener listener) {
        lineInfoListView.setVisibility(GONE);
        sceneExtendView.setVisibility(GONE);
        drawUnitListView.setVisibility(VISIBLE);
        drawUnitListView.setDrawUnits(drawUnitList, selectDrawUnitID, true, listener);

        //显示关键帧按钮
        if (drawUnitList != null && drawUnitList.size() > 0 && (drawUnitList.get(0) instanceof ImgDrawUnit)) {
            setKeyFrameBarVisible(true);
        } else {
            setKeyFrameBarVisible(false);
        }
    }

    public void setDrawUnitScene(DrawUnitScene drawUnitScene) {
        sceneExtendView.setVisibility(VISIBLE);
        lineInfoListView.setVisibility(GONE);
        drawUnitListView.setVisibility(GONE);
        sceneExtendView.setSceneAndSelection(drawUnitScene, "");

        // With a scene, the toggles copy its three flags, so the next click flips from the scene's
        // real state and not from an old button state.
        if (drawUnitScene == null) {
            showHideSceneBar.setVisibility(GONE);
        } else {
            showHideSceneBar.setVisibility(View.VISIBLE);
            showHideRoleBtn.setSelected(drawUnitScene.isShowRole());
            showHideSuCaiBtn.setSelected(drawUnitScene.isShowSuCai());
            showHidePeiYinBtn.setSelected(drawUnitScene.isShowPeiYin());
        }
    }

    public void setDuration(long duration) {
        this.durationUs = duration;//设置视频总时长
        refreshDuration();
    }

    public void setSceneDrawUnitChangeListener(DrawUnitSceneExtendView.DrawUnitChangeListener drawUnitChangeListener) {
        sceneExtendView.setChangeListener(drawUnitChangeListener);
    }

    public void showSceneList(ArrayList<DrawUnitScene> drawUnitSceneList, DrawUnitSceneListView.DrawUnitSceneListener listener) {
        sceneListView.setVisibility(VISIBLE);
        // Shows the scenes with no preselected scene, passing an empty id.
        sceneListView.setScenesWithListener(drawUnitSceneList, "", listener);
    }

    public void showLineInfos(ArrayList<LineInfo> lineInfos, String selectId, boolean canEdit, boolean isScroll) {
        lineInfoListView.setVisibility(VISIBLE);
        sceneExtendView.setVisibility(GONE);
        drawUnitListView.setVisibility(GONE);
        lineInfoListView.setLineInfos(lineInfos, selectId, canEdit, isScroll);
        // The key-frame buttons apply only to materials, so they are hidden whenever subtitles are
        // shown.
        setKeyFrameBarVisible(false);
    }

    public void showLineInfosWithListener(ArrayList<LineInfo> lineInfos, String selectId, boolean canEdit, boolean isScroll, LineInfoListView.OnLineInfoListener listener) {
        lineInfoListView.setVisibility(VISIBLE);
        drawUnitListView.setVisibility(GONE);
        sceneExtendView.setVisibility(GONE);
        lineInfoListView.setLineInfosWithListener(lineInfos, selectId, canEdit, isScroll, listener);
        setKeyFrameBarVisible(false);
    }
}
