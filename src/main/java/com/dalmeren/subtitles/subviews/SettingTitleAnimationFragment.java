/*
 * Lets the user pick a title's appear, disappear or circle animation and its duration, across tabs
 * 0, 1 and 2 that share one RecyclerView, one item list and one seek bar. selectTab rebuilds the
 * shared animationItems list for the current tab from the per-tab ids. Each rebuild, item click or
 * view creation cancels the handler's pending work and posts updateDurationView 200 ms later.
 * updateDurationView shows the duration bar only when the tab's id matches a listed animation
 * other than -1, and places the label and seek bar from that tab's stored duration. Picks and seek
 * drags update the per-tab fields and report them through sendSettingChangedEvent, and
 * restoreState loads all six values from outside.
 */
package com.dalmeren.subtitles.subviews;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ScreenUtils;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.subtitles.adapter.SettingAnimationAdapter;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

import app.editor.model.AnimationItem;
import app.editor.model.MenuAction;

public class SettingTitleAnimationFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private SettingAnimationAdapter adapter;
    /**
     * Passed to the adapter once and afterwards only cleared and refilled in place by the load
     * methods, never reassigned.
     */
    private ArrayList<AnimationItem> animationItems = new ArrayList<>();
    /**
     * Set once onCreateView has built the views; refresh and restoreState rebuild the tab only
     * when it is true, because selectTab touches the buttons and the adapter.
     */
    private boolean viewCreated = false;
    private View appearButton, disappearButton, circleButton, adjustDurationBar;
    /**
     * Runs the delayed updateDurationView calls; every caller first removes all its callbacks, so
     * only the latest request runs.
     */
    private Handler handler = new Handler();
    /**
     * Chosen animation id per tab; -1 matches the empty first entry of each list and means nothing
     * is chosen.
     */
    private int appearAnimationId = -1;
    private int disappearAnimationId = -1;
    private int circleAnimationId = -1;
    /**
     * 0 is appear, 1 disappear and 2 circle, as mapped in onClick; it starts at 0.
     */
    private int currentTab;
    private TextView durationView;
    private SeekBar seekBar;
    /**
     * Durations in seconds per tab. Tabs 0 and 1 map them to the seek bar over 0 to 5 s, and tab 2
     * over 1 to 5 s, through progressToDuration and durationToProgress.
     */
    private float appearDuration = 1;
    private float disappearDuration = 1;
    private float circleDuration = 1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_setting_title_animation, null);
        initViews(content);

        // Needs initViews to have run first, because it sets the button states and notifies the
        // adapter.
        selectTab(currentTab);

        viewCreated = true;
        // Cancels the update that selectTab just posted, so a single one runs. The 200 ms delay
        // lets layout happen first, since updateDurationView reads the seek bar's x and width,
        // which are 0 before layout.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDurationView();
            }
        } , 200);
        return content;
    }

    private void initViews(View parent) {
        recyclerView = parent.findViewById(R.id.gridView);
        adjustDurationBar = parent.findViewById(R.id.adjust_duration_bar);
        appearButton = parent.findViewById(R.id.appear_animation);
        disappearButton = parent.findViewById(R.id.disappear_animation);
        circleButton = parent.findViewById(R.id.circle_animation);
        durationView = parent.findViewById(R.id.animation_duration_view);
        seekBar = parent.findViewById(R.id.seekBar);

        appearButton.setOnClickListener(this);
        disappearButton.setOnClickListener(this);
        circleButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are applied. The setProgress call in updateDurationView arrives
                // here with fromUser false, so it neither writes the duration back nor resends an
                // event.
                if(fromUser){
                    applyDuration(progress);
                    updateDurationView();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        adapter = new SettingAnimationAdapter(activity, animationItems);
        adapter.setItemClickListener(new ItemClickListener<AnimationItem>() {
            @Override
            public void onItemClick(int position, AnimationItem item) {

                // The item's type (0, 1 or 2, set by the load method) decides which per-tab id is
                // stored and which event code, 38, 39 or 40, carries it as a decimal string. For
                // example, picking id 7 on the appear tab sends "7" with code 38.
                if(item.getType() == 0){
                    appearAnimationId = item.getId();
                    MenuAction actionData = new MenuAction();
                    actionData.setValue(""+appearAnimationId);
                    sendSettingChangedEvent(38, actionData);
                }else if(item.getType() == 1){
                    disappearAnimationId = item.getId();
                    MenuAction actionData = new MenuAction();
                    actionData.setValue(""+disappearAnimationId);
                    sendSettingChangedEvent(39, actionData);
                }else if(item.getType() == 2) {
                    circleAnimationId = item.getId();
                    MenuAction actionData = new MenuAction();
                    actionData.setValue(""+circleAnimationId);
                    sendSettingChangedEvent(40, actionData);
                }

                // Selection is set by list position, not id, because list order differs from id
                // order; on the appear tab, id 5 comes before id 4.
                for (int i = 0; i < animationItems.size(); i++) {
                    animationItems.get(i).setSelected(i == position);
                }
                adapter.notifyDataSetChanged();

                // The pick can change the bar's visibility (choosing the -1 entry hides it), so
                // the duration view is refreshed after the same short delay.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateDurationView();
                    }
                } , 200);
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds 7 raw pixels, not dp, on each side of every item.
                outRect.set(7, 0, 7, 0);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns true only when the list is non-empty and the current tab's id equals the id of a
     * listed item other than -1. On the appear tab, id 5 is listed and gives true. Id -1 matches
     * the empty entry and gives false. An unlisted id such as 15 falls through to false.
     */
    private boolean hasSelectedAnimation() {
        if(animationItems == null || animationItems.size() == 0){
            return false;
        }
        if(currentTab == 0){
            for (int i = 0; i < animationItems.size(); i++) {
                if (appearAnimationId == animationItems.get(i).getId()) {
                    return appearAnimationId != -1;
                }
            }
        } else if(currentTab == 1){
            for (int i = 0; i < animationItems.size(); i++) {
                if (disappearAnimationId == animationItems.get(i).getId()) {
                    return disappearAnimationId != -1;
                }
            }
        } else if(currentTab == 2){
            for (int i = 0; i < animationItems.size(); i++) {
                if (circleAnimationId == animationItems.get(i).getId()) {
                    return circleAnimationId != -1;
                }
            }
        }
        return false;
    }

    /**
     * Hides the duration bar when nothing is chosen. Otherwise it shows the tab's stored duration
     * with one decimal, moves the label along the bar and sets the thumb to match.
     */
    private void updateDurationView() {
        if (!hasSelectedAnimation()) {
            adjustDurationBar.setVisibility(View.GONE);
        } else {
            adjustDurationBar.setVisibility(View.VISIBLE);
            float duration = 0;
            if (currentTab == 0) {
                duration = appearDuration;
            } else if (currentTab == 1) {
                duration = disappearDuration;
            } else if(currentTab == 2){
                duration = circleDuration;
            }

            // String.format without a locale uses the default locale, so the decimal separator
            // follows it, e.g. "2.5s".
            durationView.setText(String.format("%.1f", duration) + "s");
            float padding = ScreenUtils.dp2px(getContext(), 15);
            // The track runs from 15dp inside each end of the bar, duration/5 ((duration-1)/4 on
            // the circle tab) picks a point along it, and half of 60dp is taken off. Example at 2
            // px per dp with a 300px bar and 2.5 s: x + 30 + 240 * 0.5 - 60 = x + 90.
            float left = seekBar.getX() + padding + (seekBar.getWidth() - padding * 2) * (currentTab == 2 ? (duration - 1) / 4.0f : duration / 5.0f) - ScreenUtils.dp2px(getContext(), 60) / 2;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) durationView.getLayoutParams();
            params.leftMargin = (int) left;
            // The listener sees this call with fromUser false, so no duration is written back and
            // no event is sent.
            seekBar.setProgress(durationToProgress(duration, currentTab));
            durationView.setLayoutParams(params);
        }
    }

    /**
     * currentTab is assigned first because the load methods and the delayed updateDurationView
     * read it.
     */
    private void selectTab(int tab) {
        currentTab = tab;
        appearButton.setSelected(tab == 0);
        disappearButton.setSelected(currentTab == 1);
        circleButton.setSelected(currentTab == 2);
        switch (currentTab) {
            case 0:
                loadAppearAnimations();
                break;
            case 1:
                loadDisappearAnimations();
                break;
            case 2:
                loadCircleAnimations();
                break;
        }
        // The load methods refill the list in place, so the adapter is told that the whole data
        // set changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the appear tab's entries with type 0, each marked selected when its id equals
     * appearAnimationId. Ids run from -1 to 17 without 15, and the list does not follow id order
     * (5 comes before 4), so callers must match by id, not by position.
     */
    private void loadAppearAnimations() {
        animationItems.clear();
        AnimationItem item = new AnimationItem(0, -1, "空", R.drawable.text_no64_ico);
        item.setSelected(-1 == appearAnimationId);
        animationItems.add(item);
        item = new AnimationItem(0, 0, "放大", R.drawable.anim_arrow_fd);
        item.setSelected(appearAnimationId == 0);
        animationItems.add(item);

        item = new AnimationItem(0, 1, "缩小", R.drawable.anim_arrow_sx);
        item.setSelected(1 == appearAnimationId);
        animationItems.add(item);
        item = new AnimationItem(0, 2, "左入", R.drawable.anim_arrow_right);
        item.setSelected(2 == appearAnimationId);
        animationItems.add(item);
        item = new AnimationItem(0, 3, "右入", R.drawable.anim_arrow_left);
        item.setSelected(3 == appearAnimationId);
        animationItems.add(item);
        item = new AnimationItem(0, 5, "下入", R.drawable.anim_arrow_up);
        item.setSelected(5 == appearAnimationId);
        animationItems.add(item);

        item = new AnimationItem(0, 4, "上入", R.drawable.anim_arrow_down);
        item.setSelected(4 == appearAnimationId);
        animationItems.add(item);
        item = new AnimationItem(0, 6, "旋转进入", R.drawable.anim_rotate);
        item.setSelected(6 == appearAnimationId);
        animationItems.add(item);
        item = new AnimationItem(0, 7, "淡入", R.drawable.anim_bzd_5);
        item.setSelected(7 == appearAnimationId);
        animationItems.add(item);
        item = new AnimationItem(0, 8, "逐一打字", R.drawable.text_ruchanggif9);
        item.setSelected(8 == appearAnimationId);
        animationItems.add(item);
        item = new AnimationItem(0, 9, "逐字滚动", R.drawable.zhuzigundong);
        item.setSelected(9 == appearAnimationId);
        animationItems.add(item);

        item = new AnimationItem(0, 10, "逐字掉落", R.drawable.zhuzidiaoluo);
        item.setSelected(10 == appearAnimationId);
        animationItems.add(item);

        item = new AnimationItem(0, 11, "逐字缩小", R.drawable.zhuzisuoxiao);
        item.setSelected(11 == appearAnimationId);
        animationItems.add(item);

        item = new AnimationItem(0, 12, "逐字转动", R.drawable.zhuzizhuandong);
        item.setSelected(12 == appearAnimationId);
        animationItems.add(item);

        item = new AnimationItem(0, 13, "中心发射", R.drawable.zhongxinfashe);
        item.setSelected(13 == appearAnimationId);
        animationItems.add(item);

        item = new AnimationItem(0, 14, "逐字跳动", R.drawable.zhuzitiaodong);
        item.setSelected(14 == appearAnimationId);
        animationItems.add(item);

        item = new AnimationItem(0, 16, "逐字甩动", R.drawable.text_title_whipping);
        item.setSelected(16 == appearAnimationId);
        animationItems.add(item);

        item = new AnimationItem(0, 17, "逐字聚拢", R.drawable.text_title_gather);
        item.setSelected(17 == appearAnimationId);
        animationItems.add(item);

        // Each load schedules the duration refresh, because the new tab may have a different
        // selection state.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDurationView();
            }
        } , 200);
    }

    /**
     * Circle tab entries with type 2: the empty -1 entry plus ids 5 to 9, each selected when it
     * equals circleAnimationId.
     */
    private void loadCircleAnimations() {
        animationItems.clear();
        AnimationItem item = new AnimationItem(2, -1, "空", R.drawable.text_no64_ico);
        item.setSelected(-1 == circleAnimationId);
        animationItems.add(item);
        item = new AnimationItem(2, 5, "弹跳", R.drawable.anim_bzd_4);
        item.setSelected(5 == circleAnimationId);
        animationItems.add(item);

        item = new AnimationItem(2, 6, "心跳", R.drawable.anim_bzd_2);
        item.setSelected(6 == circleAnimationId);
        animationItems.add(item);

        item = new AnimationItem(2, 7, "闪烁", R.drawable.anim_bzd_3);
        item.setSelected(7 == circleAnimationId);
        animationItems.add(item);
        item = new AnimationItem(2, 8, "摇摆", R.drawable.anim_bzd_1);
        item.setSelected(8 == circleAnimationId);
        animationItems.add(item);
        item = new AnimationItem(2, 9, "转动", R.drawable.anim_rotate);
        item.setSelected(9 == circleAnimationId);
        animationItems.add(item);

        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDurationView();
            }
        } , 200);
    }

    /**
     * Disappear tab entries with type 1, listed as ids -1, 0, 1, 4, 3, 2, 5 and then 6 to 13 in
     * order, each selected when it equals disappearAnimationId.
     */
    private void loadDisappearAnimations() {
        animationItems.clear();
        AnimationItem item = new AnimationItem(1, -1, "空", R.drawable.text_no64_ico);
        item.setSelected(-1 == disappearAnimationId);
        animationItems.add(item);

        item = new AnimationItem(1, 0, "放大", R.drawable.anim_arrow_fd);
        item.setSelected(disappearAnimationId == 0);
        animationItems.add(item);
        item = new AnimationItem(1, 1, "缩小", R.drawable.anim_arrow_sx);
        item.setSelected(1 == disappearAnimationId);
        animationItems.add(item);
        item = new AnimationItem(1, 4, "右出", R.drawable.anim_arrow_right);
        item.setSelected(4 == disappearAnimationId);
        animationItems.add(item);
        item = new AnimationItem(1, 3, "上出", R.drawable.anim_arrow_up);
        item.setSelected(3 == disappearAnimationId);
        animationItems.add(item);
        item = new AnimationItem(1, 2, "左出", R.drawable.anim_arrow_left);
        item.setSelected(2 == disappearAnimationId);
        animationItems.add(item);

        item = new AnimationItem(1, 5, "下出", R.drawable.anim_arrow_down);
        item.setSelected(5 == disappearAnimationId);
        animationItems.add(item);

        item = new AnimationItem(1, 6, "旋转进入", R.drawable.anim_rotate);
        item.setSelected(6 == disappearAnimationId);
        animationItems.add(item);

        item = new AnimationItem(1, 7, "淡出", R.drawable.anim_bzd_5);
        item.setSelected(7 == disappearAnimationId);
        animationItems.add(item);

        item = new AnimationItem(1, 8, "逐字滚动", R.drawable.zhuzigundong);
        item.setSelected(8 == disappearAnimationId);
        animationItems.add(item);

        item = new AnimationItem(1, 9, "逐字掉落", R.drawable.zhuzidiaoluo);
        item.setSelected(9 == disappearAnimationId);
        animationItems.add(item);

        item = new AnimationItem(1, 10, "逐字缩小", R.drawable.zhuzisuoxiao);
        item.setSelected(10 == disappearAnimationId);
        animationItems.add(item);

        item = new AnimationItem(1, 11, "逐字转动", R.drawable.zhuzizhuandong);
        item.setSelected(11 == disappearAnimationId);
        animationItems.add(item);

        item = new AnimationItem(1, 12, "中心发射", R.drawable.zhongxinfashe);
        item.setSelected(12 == disappearAnimationId);
        animationItems.add(item);

        item = new AnimationItem(1, 13, "逐字跳动", R.drawable.zhuzitiaodong);
        item.setSelected(13 == disappearAnimationId);
        animationItems.add(item);

        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDurationView();
            }
        } , 200);
    }

    /**
     * Rebuilds the current tab from the stored fields. Before onCreateView it does nothing, and
     * the fields are applied once the view is created.
     */
    public void refresh() {
        if (viewCreated) {
            selectTab(currentTab);
        }
    }

    /**
     * Stores ids and durations given from outside. Only circleDuration is clamped, to the 1 to 5 s
     * range. The corrected value is sent back with code 67 only when clamping changes it: 0.5
     * becomes 1.0 and "1.0" is sent. Appear and disappear durations are stored as given.
     */
    public void restoreState(int appearId, int disappearId, int circleId, float appearDuration, float disappearDuration, float circleDuration) {
        this.appearAnimationId = appearId;
        this.disappearAnimationId = disappearId;
        this.circleAnimationId = circleId;
        this.appearDuration = appearDuration;
        this.disappearDuration = disappearDuration;
        this.circleDuration = circleDuration;

        // The comparison reads the parameter, which shadows the field of the same name.
        if(circleDuration < 1f){
            this.circleDuration = 1f;
            MenuAction actionData = new MenuAction();
            actionData.setValue(""+this.circleDuration);
            sendSettingChangedEvent(67, actionData);
        }else if(circleDuration > 5f){
            this.circleDuration = 5f;
            MenuAction actionData = new MenuAction();
            actionData.setValue(""+this.circleDuration);
            sendSettingChangedEvent(67, actionData);
        }

        // The rebuild runs after clamping, so the seek bar shows the clamped circle duration.
        if (viewCreated) {
            selectTab(currentTab);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.appear_animation) {
            selectTab(0);
        } else if (v.getId() == R.id.disappear_animation) {
            selectTab(1);
        } else if (v.getId() == R.id.circle_animation) {
            selectTab(2);
        }
    }

    /**
     * Tabs 0 and 1 give 0.05 s per step (progress 50 gives 2.5 s, 100 gives 5 s); tab 2 gives 0.04
     * s per step plus 1 (50 gives 3.0 s). The int product is divided by a float, so the result
     * keeps its fraction.
     */
    private float progressToDuration(int progress, int tabIndex){
        if(tabIndex == 0 || tabIndex == 1){
            return progress * 5 / 100f;
        }else {
            return progress * 4 / 100f + 1;
        }
    }

    /**
     * Inverse of progressToDuration, rounded to the nearest int. For example, 3.0 s gives 60 on tab 0 or 1
     * and 50 on tab 2.
     */
    private int durationToProgress(float duration, int tabIndex){
        if(tabIndex == 0 || tabIndex == 1){
            return Math.round(100 * duration / 5);
        }else {
            return Math.round((100 * (duration - 1)) / 4);
        }
    }

    /**
     * Stores the duration for the current tab and reports it as a decimal string with code 65, 66
     * or 67. For example, progress 30 on tab 1 gives 1.5 s and sends "1.5" with code 66.
     */
    private void applyDuration(int progress) {
        float duration = progressToDuration(progress, currentTab);
        if (currentTab == 0) {
            appearDuration = duration;
            MenuAction actionData = new MenuAction();
            actionData.setValue(""+appearDuration);
            sendSettingChangedEvent(65, actionData);
        } else if (currentTab == 1) {
            disappearDuration = duration;
            MenuAction actionData = new MenuAction();
            actionData.setValue(""+disappearDuration);
            sendSettingChangedEvent(66, actionData);
        } else if(currentTab == 2){
            circleDuration = duration;
            MenuAction actionData = new MenuAction();
            actionData.setValue(""+circleDuration);
            sendSettingChangedEvent(67, actionData);
        }
    }

}
