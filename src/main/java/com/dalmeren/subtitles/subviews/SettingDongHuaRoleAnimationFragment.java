/*
 * Edits the appear, disappear and looping animation settings held in a DongHuaRoleDrawUnit's image
 * animation config. Three tabs, kept in step with a ViewPager, each hold a list of animation
 * types, and the value string of the chosen item is parsed and written straight into the config.
 * One seek bar below the tabs edits the duration for the selected tab in microseconds, on a linear
 * 0..100 scale between per-tab bounds. The constructor must assign drawUnit before calling
 * initData, because initData reads the config while init only inflates the layout and finds the
 * tabs and pager.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.adapter.FragmentStateAdapter;
import com.dalmeren.material.SettingItemListFragment;
import com.dalmeren.subtitles.adapter.SettingItemRecyclerAdapter;
import com.dalmeren.ui.R;
import com.google.android.material.tabs.TabLayout;
import com.valnero.animation.widget.material.img.DongHuaRoleDrawUnit;

import java.util.ArrayList;

import app.editor.model.MenuAction;

public class SettingDongHuaRoleAnimationFragment extends BaseView {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ArrayList<BaseFragment> fragments;
    private FragmentStateAdapter pagerAdapter;

    private TextView titleView;
    private SeekBar seekBar;
    private TextView valueView;
    /**
     * Owned by the caller; every control writes into its config directly, and this view sends no
     * event.
     */
    private DongHuaRoleDrawUnit drawUnit;

    public SettingDongHuaRoleAnimationFragment(DongHuaRoleDrawUnit drawUnit, @NonNull Context context) {
        super(context);
        this.drawUnit = drawUnit;

        initData();
    }

    private long getAnimateDurationUs(int type) {
        // Upper bound of the seek range: appear and disappear use the unit's duration times 1000,
        // while circle and any other type use a fixed 5,000,000, shown as 5.00秒.
        long durationUs = 5000000;
        if (type == 0) {//appear
            durationUs = drawUnit.getDuration() * 1000L;
        } else if (type == 1) {//disappear
            durationUs = drawUnit.getDuration() * 1000L;
        } else if (type == 2) {//circle
            durationUs = 5000000;
        }
        return durationUs;
    }

    private void applyProgress(int type, int progress) {
        if (type == 0) {//appear
            // Keeps appear plus disappear within the unit's duration. A duration of 3000 gives
            // 3,000,000; with disappear at 2,000,000 and a new appear of 1,500,000, disappear is
            // cut to 1,500,000.
            long appearDurationUs = progressToValue(type, progress);
            if (drawUnit.getImgAnimateConfig().getDisappearAnimateDurationUs() + appearDurationUs > drawUnit.getDuration() * 1000L) {
                // 消失动画重置
                long notOverflowDisappearDurationUs = drawUnit.getDuration() * 1000L - appearDurationUs;
                drawUnit.getImgAnimateConfig().setDisappearAnimateDurationUs(notOverflowDisappearDurationUs);
            }
            // Set after the partner is trimmed; the partner's seek position does not move here and
            // shows the trimmed value only when its tab is selected.
            drawUnit.getImgAnimateConfig().setAppearAnimateDurationUs(appearDurationUs);
        } else if (type == 1) {//disappear
            long disappearDurationUs = progressToValue(type, progress);
            // Mirror of the appear case, trimming the appear duration instead.
            if (drawUnit.getImgAnimateConfig().getAppearAnimateDurationUs() + disappearDurationUs > drawUnit.getDuration() * 1000L) {
                // 出现动画重置
                long notOverflowAppearDurationUs = drawUnit.getDuration() * 1000L - disappearDurationUs;
                drawUnit.getImgAnimateConfig().setAppearAnimateDurationUs(notOverflowAppearDurationUs);
            }
            // Recomputes the same value as disappearDurationUs.
            drawUnit.getImgAnimateConfig().setDisappearAnimateDurationUs(progressToValue(type, progress));
        } else if (type == 2) {//circle
            // The loop interval is not checked against the other two durations.
            drawUnit.getImgAnimateConfig().setCircleAnimationInterval(progressToValue(type, progress));
        }
        // The readout is rebuilt from the config, so it shows what was stored after any trimming.
        setTextValue(type);
    }

    private void updateSeekBar(int position) {
        // Reads from the config and sets progress in code, so onProgressChanged sees fromUser
        // false and writes nothing back. Repeated calls from both the tab and page listeners give
        // the same result.
        if (position == 0) {
            titleView.setText("动画时长");
            seekBar.setProgress(valueToProgress(position, drawUnit.getImgAnimateConfig().getAppearAnimateDurationUs()));
        } else if (position == 1) {
            titleView.setText("动画时长");
            seekBar.setProgress(valueToProgress(position, drawUnit.getImgAnimateConfig().getDisappearAnimateDurationUs()));
        } else if (position == 2) {
            titleView.setText("循环周期");
            seekBar.setProgress(valueToProgress(position, drawUnit.getImgAnimateConfig().getCircleAnimationInterval()));
        }
        setTextValue(position);
    }

    private void initData() {
        fragments = new ArrayList<>();

        ArrayList<MenuAction> appearList = new ArrayList<>();
        // The last argument of each MenuAction is the type number written to the config on
        // selection, with -1 for the none entry.
        appearList.add(new MenuAction(0, 0, "icon_book_page_animation_none", String.valueOf(-1)));
        appearList.add(new MenuAction(1, 0, "icon_book_page_animation_move_left", String.valueOf(0)));
        appearList.add(new MenuAction(2, 0, "icon_book_page_animation_move_right", String.valueOf(1)));
        appearList.add(new MenuAction(3, 0, "icon_book_page_animation_move_down", String.valueOf(2)));
        appearList.add(new MenuAction(4, 0, "icon_book_page_animation_move_up", String.valueOf(3)));
        appearList.add(new MenuAction(5, 0, "icon_animation_fangda", String.valueOf(4)));
        appearList.add(new MenuAction(6, 0, "icon_animation_suoxiao", String.valueOf(5)));
        appearList.add(new MenuAction(7, 0, "icon_animation_tantiao", String.valueOf(6)));
        appearList.add(new MenuAction(8, 0, "icon_book_page_animation_ease", String.valueOf(7)));
        appearList.add(new MenuAction(9, 0, "icon_book_page_animation_wave", String.valueOf(8)));
        // The current type is passed as a string, in the same form as the item values.
        SettingItemListFragment listFragment1 = new SettingItemListFragment(appearList,
                String.valueOf(drawUnit.getImgAnimateConfig().getAppearAnimateType()),
                new SettingItemRecyclerAdapter.OnItemSelectListener() {
                    @Override
                    public void onSelect(MenuAction action) {
                        drawUnit.getImgAnimateConfig().setAppearAnimateType(Integer.parseInt(action.getValue()));
                    }
                });
        fragments.add(listFragment1);

        // The same icons map to different numbers than in the appear list: left and right give 1
        // and 0, down and up give 3 and 2. There is no tantiao entry, so ease and wave move to 6
        // and 7.
        ArrayList<MenuAction> disappearList = new ArrayList<>();
        disappearList.add(new MenuAction(0, 0, "icon_book_page_animation_none", String.valueOf(-1)));
        disappearList.add(new MenuAction(1, 0, "icon_book_page_animation_move_left", String.valueOf(1)));
        disappearList.add(new MenuAction(2, 0, "icon_book_page_animation_move_right", String.valueOf(0)));
        disappearList.add(new MenuAction(3, 0, "icon_book_page_animation_move_down", String.valueOf(3)));
        disappearList.add(new MenuAction(4, 0, "icon_book_page_animation_move_up", String.valueOf(2)));
        disappearList.add(new MenuAction(5, 0, "icon_animation_fangda", String.valueOf(4)));
        disappearList.add(new MenuAction(6, 0, "icon_animation_suoxiao", String.valueOf(5)));
        disappearList.add(new MenuAction(7, 0, "icon_book_page_animation_ease", String.valueOf(6)));
        disappearList.add(new MenuAction(8, 0, "icon_book_page_animation_wave", String.valueOf(7)));
        SettingItemListFragment listFragment2 = new SettingItemListFragment(disappearList,
                String.valueOf(drawUnit.getImgAnimateConfig().getDisappearAnimateType()),
                new SettingItemRecyclerAdapter.OnItemSelectListener() {
                    @Override
                    public void onSelect(MenuAction action) {
                        drawUnit.getImgAnimateConfig().setDisappearAnimateType(Integer.parseInt(action.getValue()));
                    }
                });
        fragments.add(listFragment2);

        ArrayList<MenuAction> circleList = new ArrayList<>();
        circleList.add(new MenuAction(0, 0, "icon_book_page_animation_none", String.valueOf(-1)));
        circleList.add(new MenuAction(1, 0, "anim_bzd_4", String.valueOf(0)));
        circleList.add(new MenuAction(2, 0, "anim_bzd_2", String.valueOf(1)));
        circleList.add(new MenuAction(3, 0, "anim_bzd_3", String.valueOf(2)));
        circleList.add(new MenuAction(4, 0, "anim_bzd_1", String.valueOf(3)));
        circleList.add(new MenuAction(5, 0, "anim_rotate", String.valueOf(4)));
        SettingItemListFragment listFragment3 = new SettingItemListFragment(circleList,
                String.valueOf(drawUnit.getImgAnimateConfig().getCircleAnimateType()),
                new SettingItemRecyclerAdapter.OnItemSelectListener() {
                    @Override
                    public void onSelect(MenuAction action) {
                        drawUnit.getImgAnimateConfig().setCircleAnimateType(Integer.parseInt(action.getValue()));
                    }
                });
        fragments.add(listFragment3);

        // The context must be a FragmentActivity; any other context fails this cast.
        pagerAdapter = new FragmentStateAdapter(((FragmentActivity) getContext()).getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps all three pages alive, so none of them is torn down when the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(3);

        // Tabs are added before the listener, so the automatic selection of the first tab does not
        // call updateSeekBar before the seek views are found further down.
        tabLayout.addTab(tabLayout.newTab().setText("出现动画"));
        tabLayout.addTab(tabLayout.newTab().setText("消失动画"));
        tabLayout.addTab(tabLayout.newTab().setText("循环动画"));
        // Tabs and pager are linked only through these two listeners, not through
        // setupWithViewPager; each one moves the other and refreshes the seek bar.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                updateSeekBar(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Page indexes match tab positions because both hold three entries in the same
                // order.
                tabLayout.getTabAt(i).select();

                updateSeekBar(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // 动画时长seek
        titleView = findViewById(R.id.title_view);
        seekBar = findViewById(R.id.seek_bar);
        valueView = findViewById(R.id.value_view);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The selected tab, not the visible page, decides which duration a drag edits.
                    int position = tabLayout.getSelectedTabPosition();
                    applyProgress(position, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Shows the appear duration at start, matching the first tab, which addTab selected.
        updateSeekBar(0);
    }

    private int valueToProgress(int type, long valueUs) {
        // Uses integer long arithmetic: for the loop interval, 2,000,000 gives (1,900,000 * 100) /
        // 4,900,000 = 38 after truncation.
        return (int) ((valueUs - getMinValueUs(type)) * 100 / (getAnimateDurationUs(type) - getMinValueUs(type)));
    }

    private long getMinValueUs(int type) {
        // The lower bound is 0 for appear and disappear and 100,000 (0.10秒) for the loop interval
        // and any other type.
        if (type == 0)//appear
            return 0L;
        else if (type == 1)//disappear
            return 0L;
        //circle
        return 100000L;
    }

    private int progressToValue(int type, int progress) {
        // Float scaling truncated to an int: loop progress 38 gives 100,000 + 4,900,000 * 0.38 =
        // 1,962,000, so a round trip from 2,000,000 lands slightly lower.
        return (int) (getMinValueUs(type) + (getAnimateDurationUs(type) - getMinValueUs(type)) * progress / 100.0f);
    }

    private String formatSeconds(long valueUs) {
        // Treats the value as microseconds: 1,500,000 shows as 1.50秒, using the decimal separator
        // of the default locale.
        return String.format("%.2f", valueUs / 1000000.0f) + "秒";
    }

    private void setTextValue(int type) {
        if (type == 0) {
            String valueText = formatSeconds(drawUnit.getImgAnimateConfig().getAppearAnimateDurationUs());
            valueView.setText(valueText);
        } else if (type == 1) {
            String valueText = formatSeconds(drawUnit.getImgAnimateConfig().getDisappearAnimateDurationUs());
            valueView.setText(valueText);
        } else if (type == 2) {
            String valueText = formatSeconds(drawUnit.getImgAnimateConfig().getCircleAnimationInterval());
            valueView.setText(valueText);
        }
    }

    @Override
    protected void init(Context context) {
        // Limited to layout work because drawUnit is not yet set when this runs.
        View.inflate(context, R.layout.fragment_setting_img_animation, this);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewpager);
    }

    public String getMenuName() {
        return "image_aimation";
    }

}
