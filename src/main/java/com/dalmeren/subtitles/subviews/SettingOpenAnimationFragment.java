/*
 * Offers a horizontal list of opening animations and a duration slider for the selected one.
 * Choosing an item makes it the only selection and sends code 43 with a MenuAction holding the
 * item index, the list position and the menu name "open". Index 0 means no animation and hides the
 * duration bar. The slider maps progress 0 to 100 onto 0 to 3.0 seconds. A user drag moves the
 * label at once and sends code 44 200 ms after the last move, while programmatic changes,
 * including setAnimation, redraw the bar after 200 ms.
 */
package com.dalmeren.subtitles.subviews;

import animation.OpenAnimation;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ScreenUtils;

import com.dalmeren.subtitles.adapter.OpenAnimationAdapter;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

import app.editor.model.IconTextItem;
import app.editor.model.MenuAction;

public class SettingOpenAnimationFragment extends BaseView {

    private ArrayList<IconTextItem> animationItems;
    private OpenAnimationAdapter adapter;
    private RecyclerView animationList;
    TextView durationView;
    SeekBar durationSeekBar;

    /**
     * Style index of the current animation. 0 is the "无" entry and counts as no animation in
     * hasAnimation.
     */
    private int animationIndex;
    /**
     * Seconds, from 0 to 3.0, shown with one decimal.
     */
    private float duration;
    private View durationBar;

    public SettingOpenAnimationFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        View mainView = View.inflate(context, R.layout.fragment_setting_open_animation, this);
        loadAnimationItems();
        initViews(mainView);
    }

    private void loadAnimationItems() {
        // Cleared before refilling, so a repeat call does not duplicate the entries.
        if (animationItems == null) {
            animationItems = new ArrayList<>();
        }
        animationItems.clear();
        // Each item's index equals its list position, which is why onItemClick can send both
        // values.
        IconTextItem item = new IconTextItem(0, "无", R.drawable.text_no64_ico);
        animationItems.add(item);
        item = new IconTextItem(1, "上下开屏", R.drawable.kaichangdonghua_1);
        animationItems.add(item);
        item = new IconTextItem(2, "左右开屏", R.drawable.kaichangdonghua_2);
        animationItems.add(item);
        item = new IconTextItem(3, "模糊到清晰", R.drawable.kaichangdonghua_3);
        animationItems.add(item);
        item = new IconTextItem(4, "从左到右", R.drawable.kaichangdonghua_4);
        animationItems.add(item);
        item = new IconTextItem(5, "从右到左", R.drawable.kaichangdonghua_5);
        animationItems.add(item);
        item = new IconTextItem(6, "从上到下", R.drawable.kaichangdonghua_6);
        animationItems.add(item);
        item = new IconTextItem(7, "从下到上", R.drawable.kaichangdonghua_7);
        animationItems.add(item);
        item = new IconTextItem(8, "从中间到四周", R.drawable.kaichangdonghua_8);
        animationItems.add(item);
        item = new IconTextItem(9, "圆形展开", R.drawable.kaichangdonghua_9);
        animationItems.add(item);
    }

    private void initViews(View mainView) {
        animationList = (RecyclerView) mainView.findViewById(R.id.gridView);
        adapter = new OpenAnimationAdapter(getContext(), animationItems);
        adapter.setItemClickListener(new ItemClickListener<IconTextItem>() {
            @Override
            public void onItemClick(int index, IconTextItem obj) {
                // Single selection: every item except the clicked position is cleared.
                for (int i = 0; i < animationItems.size(); i++) {
                    animationItems.get(i).setSelected(i == index);
                }
                MenuAction menuAction = new MenuAction();
                menuAction.setValue(obj.getIndex() + "");
                menuAction.menuName = getMenuName();
                menuAction.menuIndex = String.valueOf(index);
                // Sent before animationIndex is updated. The listener gets the choice through the
                // MenuAction value, such as "3".
                sendSettingChangedEvent(43, menuAction);
                adapter.notifyDataSetChanged();
                animationIndex = obj.getIndex();

                // Shows or hides the duration bar for the new choice and moves the slider to the
                // current duration.
                updateDurationView(true);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        animationList.setLayoutManager(linearLayoutManager);
        animationList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Raw pixels, 7 on each side, not converted from dp.
                outRect.set(7, 0, 7, 0);
            }
        });
        animationList.setAdapter(adapter);

        durationBar = mainView.findViewById(R.id.adjust_duration_bar);
        durationView = (TextView) mainView.findViewById(R.id.animation_duration_view);
        durationSeekBar = (SeekBar) mainView.findViewById(R.id.seekBar);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for programmatic setProgress calls. Progress 50 gives 1.5.
                duration = 3.0f * progress / 100;
                onDurationChanged(fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * 更新时长显示
     */
    private void updateDurationView(boolean updateSeekBar) {
        // With no animation, the bar is hidden and nothing else is touched, including the slider.
        if (!hasAnimation()) {
            durationBar.setVisibility(GONE);
            return;
        }
        durationBar.setVisibility(VISIBLE);
        durationView.setText(String.format("%.1f", duration) + "s");

        float margin = ScreenUtils.dp2px(getContext(), 15.0f);

        float left = durationSeekBar.getX() + margin;
        float w = (durationSeekBar.getWidth() - margin * 2);

        // Example with 2 px per dp, the slider at x 0 and a width of 400: left is 30 and w is 340,
        // so duration 1.5 gives 30 + 170 - 60 = 140 as the label's left margin.
        float x = left + (duration * w / 3.0f) - ScreenUtils.dp2px(getContext(), 60.0f) / 2;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) durationView.getLayoutParams();
        layoutParams.leftMargin = (int) x;
        if (updateSeekBar) {
            // Setting progress calls onProgressChanged, which recomputes duration from the integer
            // progress, so 1.55 becomes progress 51 and then 1.53. An unchanged progress fires no
            // callback, which ends this cycle.
            durationSeekBar.setProgress((int) (duration * 100 / 3.0f));
        }
        durationView.setLayoutParams(layoutParams);
    }

    private Handler handler = new Handler();

    private void onDurationChanged(boolean fromUser) {
        if (!fromUser) {
            // Removes every pending runnable on this handler, including a pending code-44 send,
            // before scheduling the redraw.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateDurationView(true);
                }
            }, 200);
        } else {
            // The slider is left alone here because the user is already moving it.
            updateDurationView(false);
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MenuAction menuAction = new MenuAction();
                    // Reads duration when it runs, so the last value of a drag is the one sent,
                    // such as "1.5".
                    menuAction.setValue(duration + "");
                    menuAction.menuName = getMenuName();
                    menuAction.menuIndex = String.valueOf(-1);
                    sendSettingChangedEvent(44, menuAction);
                }
            }, 200);
        }
    }

    /**
     * 是否设置了动画
     */
    private boolean hasAnimation() {
        return animationIndex != 0;
    }

    public int getAnimationIndex() {
        return animationIndex;
    }

    public void refresh() {
        for (int i = 0; i < animationItems.size(); i++) {
            // Matches by style index rather than by position.
            animationItems.get(i).setSelected(animationItems.get(i).getIndex() == animationIndex);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置动画
     */
    public void setAnimation(OpenAnimation animation) {
        // Expects a non-null animation. The fields are set first so the delayed redraw and refresh
        // both use the new values.
        animationIndex = animation.getOpenAnimationStyle();
        duration = animation.getOpenAnimationDuration();
        onDurationChanged(false);
        refresh();
    }

    public String getMenuName() {
        return "open";
    }
}
