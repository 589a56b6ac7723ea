/*
 * Shows a settings panel where the user picks the direction of a moving-title animation from a
 * horizontal list and sets its switch duration with a seek bar. Tapping an item sends event 68
 * with the chosen id as text, and dragging the seek bar sends event 69 with the duration. The
 * owner pushes the current id and duration through setAnimationConfig. That method clamps the
 * duration to 1..10, and it and refreshAnimations rebuild the list only once viewCreated is set.
 * The duration bar is shown only while a real animation (id other than -1) is selected. Its label
 * is placed over the seek bar from a delayed updateDurationBar call.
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

public class SettingTitleDanmuFragment extends BaseFragment {
    RecyclerView recyclerView;
    TextView durationText;
    SeekBar seekBar;
    private View durationBar;

    private SettingAnimationAdapter animationAdapter;
    private ArrayList<AnimationItem> animationList = new ArrayList<>();
    /**
     * Set only at the end of onCreateView's setup, after the adapter exists, so that
     * setAnimationConfig and refreshAnimations can be called earlier without touching null views.
     */
    private boolean viewCreated = false;
    /**
     * Used only to post the delayed updateDurationBar. Every post first removes all pending
     * callbacks, so at most one such update is waiting at a time.
     */
    private Handler handler = new Handler();

    private int selectedAnimationId = -1;// -1 表示空
    private float duration = 1;//动态标题的动画切换时间

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params in the XML are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_setting_title_danmu, null);

        initViews(view);
        viewCreated = true;
        // Builds the list from the current selectedAnimationId and schedules the first duration
        // bar update.
        loadAnimationItems();
        animationAdapter.notifyDataSetChanged();

        return view;
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.gridView);

        durationBar = view.findViewById(R.id.adjust_duration_bar);
        durationText = (TextView) view.findViewById(R.id.animation_duration_view);
        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // updateDurationBar calls seekBar.setProgress itself. Without this check that
                // programmatic change would send event 69 again.
                if (fromUser) {
                    applyDuration(progress);
                    updateDurationBar();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        animationAdapter = new SettingAnimationAdapter(activity, animationList);

        animationAdapter.setItemClickListener(new ItemClickListener<AnimationItem>() {
            @Override
            public void onItemClick(int position, AnimationItem item) {
                //点击animation item
                if (item.getType() == 2) {
                    // Every item built by loadAnimationItems is type 2, so any tap changes the id.
                    // Tapping the none entry sets it back to -1, which hides the duration bar.
                    selectedAnimationId = item.getId();
                }
                // Keeps exactly one row marked, the tapped one, whatever was selected before.
                for (int i = 0; i < animationList.size(); i++) {
                    animationList.get(i).setSelected(i == position);
                }
                animationAdapter.notifyDataSetChanged();

                // animationId
                MenuAction action = new MenuAction();
                // The id is sent as a string, for example "3" for top-to-bottom and "-1" for none.
                action.setValue(selectedAnimationId + "");
                sendSettingChangedEvent(68, action);

                // animationDuration
                handler.removeCallbacksAndMessages(null);
                // Shows or hides the duration bar for the new selection once the list has redrawn.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateDurationBar();
                    }
                }, 200);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // These are raw pixels, not dp, so neighbouring items end up 14 px apart.
                outRect.set(7, 0, 7, 0);
            }
        });
        recyclerView.setAdapter(animationAdapter);
    }

    /**
     * Returns true only when selectedAnimationId matches an item in the list and is not -1. An id
     * from setAnimationConfig that matches no item returns false and keeps the bar hidden.
     */
    private boolean hasSelectedAnimation() {
        if (animationList == null || animationList.size() == 0)
            return false;

        for (int i = 0; i < animationList.size(); i++) {
            if (selectedAnimationId == animationList.get(i).getId()) {
                return selectedAnimationId != -1;
            }
        }
        return false;
    }

    private void loadAnimationItems() {
        // Rebuilds from scratch, and each item's selected flag comes from selectedAnimationId.
        // With the default -1 only the none entry is marked.
        animationList.clear();
        // Uses id -1 so that it lines up with the "none" value of selectedAnimationId.
        AnimationItem noneItem = new AnimationItem(2, -1, "空", R.drawable.text_no64_ico);
        noneItem.setSelected(-1 == selectedAnimationId);
        animationList.add(noneItem);

        AnimationItem item1 = new AnimationItem(2, 1, "从左到右", R.drawable.anim_arrow_right);
        item1.setSelected(1 == selectedAnimationId);
        animationList.add(item1);

        AnimationItem item2 = new AnimationItem(2, 2, "从右到左", R.drawable.anim_arrow_left);
        item2.setSelected(2 == selectedAnimationId);
        animationList.add(item2);

        AnimationItem item3 = new AnimationItem(2, 3, "从上到下", R.drawable.anim_arrow_down);
        item3.setSelected(3 == selectedAnimationId);
        animationList.add(item3);

        AnimationItem item4 = new AnimationItem(2, 4, "从下到上", R.drawable.anim_arrow_up);
        item4.setSelected(4 == selectedAnimationId);
        animationList.add(item4);

        // 显示 动作切换时间
        handler.removeCallbacksAndMessages(null);
        // Deferred so that updateDurationBar reads the seek bar's x position and width after
        // layout.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDurationBar();
            }
        }, 200);
    }


    /**
     * For example, progress 50 gives 1 + 50 * 9 / 100 = 5.5, which is sent as "5.5".
     */
    private void applyDuration(int progress) {
        duration = progressToDuration(progress);

        MenuAction action = new MenuAction();
        action.setValue(duration + "");
        sendSettingChangedEvent(69, action);
    }

    private void updateDurationBar() {
        if (!hasSelectedAnimation()) {
            durationBar.setVisibility(View.GONE);
            return;
        }

        durationBar.setVisibility(View.VISIBLE);
        durationText.setText(String.format("%.1f", duration) + "s");

        // 左边margin是15dp
        float startX = ScreenUtils.dp2px(getContext(), 15.0F);
        float realX = seekBar.getX() + startX;  // seekBar.getX() 获取的是 seekBar View本身的x坐标
        // The usable track width excludes the 15 dp inset on both sides.
        float seekBarWidth = seekBar.getWidth() - startX * 2;

        // Example: duration 5.5 gives 0.5, so the label sits halfway along the track, shifted left
        // by half of 60 dp.
        float gradientPercent = (duration - 1) / 9f;
        float leftGap = ScreenUtils.dp2px(getContext(), 60.0F) / 2;
        // Duration 1 puts the label at realX - leftGap, and duration 10 puts it at realX +
        // seekBarWidth - leftGap.
        float x = realX + gradientPercent * seekBarWidth - leftGap;

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) durationText
                .getLayoutParams();
        // The (int) cast truncates the fraction of a pixel.
        linearParams.leftMargin = (int) x;
        // Moves the thumb to match the stored duration, for example after setAnimationConfig. The
        // listener sees fromUser false, so no event is sent.
        seekBar.setProgress(durationToProgress(duration));

        durationText.setLayoutParams(linearParams);
    }

    /**
     * Does nothing until onCreateView has run.
     */
    public void refreshAnimations() {
        if (!viewCreated)
            return;

        loadAnimationItems();
        animationAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the raw values first and then clamps. For example, 0.5 becomes 1 and sends "1.0" with
     * event 69, and 12 becomes 10. In-range values send no event. The clamp event is sent even
     * before the view exists.
     */
    public void setAnimationConfig(int animationId, float duration) {
        this.selectedAnimationId = animationId;
        this.duration = duration;

        if (duration < 1) {
            this.duration = 1;
            MenuAction action = new MenuAction();
            action.setValue(this.duration + "");
            sendSettingChangedEvent(69, action);
        } else if (duration > 10) {
            this.duration = 10;
            MenuAction action = new MenuAction();
            action.setValue(this.duration + "");
            sendSettingChangedEvent(69, action);
        }

        if (!viewCreated) {
            return;
        }

        loadAnimationItems();
        animationAdapter.notifyDataSetChanged();
    }

    /**
     * Inverse of progressToDuration. Rounds to the nearest step, so a round trip keeps the
     * progress.
     */
    private int durationToProgress(float duration) {
        // For example, duration 5.5 gives 4.5 * 100 / 9 = 50, and duration 1 gives 0.
        return Math.round((duration - 1) * 100 / 9);
    }

    private float progressToDuration(int progress) {
        // Progress 0 gives 1.0 and progress 100 gives 10.0.
        return 1 + progress * 9f / 100f;
    }
}
