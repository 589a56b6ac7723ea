/*
 * Edits the appear, disappear and loop animation settings in an ImgDrawUnit's animate config. Each
 * of three tabs is paired with a ViewPager page that lists animation types. One seek bar below
 * them serves all three tabs: on tabs 0 and 1 it sets the appear or disappear duration within the
 * unit's length, and on tab 2 it sets the loop interval between 100,000 and 5,000,000 µs. Tab and
 * page selections mirror each other, and each switch reloads the bar and labels through
 * refreshForTab, while user drags write back through applyProgress. Positions 0, 1 and 2 mean
 * appear, disappear and loop in every method here.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.editor.model.MenuAction;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.adapter.FragmentStateAdapter;
import com.dalmeren.material.SettingItemListFragment;
import com.dalmeren.subtitles.adapter.SettingItemRecyclerAdapter;
import com.dalmeren.ui.R;
import com.google.android.material.tabs.TabLayout;
import com.valnero.animation.widget.material.img.ImgDrawUnit;

import java.util.ArrayList;

/**
 * 设置图片动画
 */
public class SettingImgAnimationFragment extends BaseView {

    /**
     * The unit whose animate config every control here reads and writes. It is set in the
     * constructor before initData, which reads it.
     */
    private ImgDrawUnit imgDrawUnit;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentStateAdapter pagerAdapter;
    /**
     * Pages in tab order: appear, disappear, loop.
     */
    private ArrayList<BaseFragment> fragments;

    /**
     * These three controls are shared by all tabs and relabeled on every switch. They are found in
     * initData, not in init.
     */
    private TextView titleView;
    private SeekBar seekBar;
    private TextView valueView;

    /**
     * Upper end of the bar's range in µs. For the appear and disappear tabs it is the unit's full
     * duration (getDuration scaled by 1000); for any other position it is a fixed 5,000,000.
     */
    private long getDurationUs(int position) {
        if(position == 0){
            return imgDrawUnit.getDuration() * 1000L;
        }else if(position == 1){
            return imgDrawUnit.getDuration() * 1000L;
        }
        return 5000000L;
    }

    /**
     * Lower end of the range: zero for appear and disappear, and 100,000 for the loop tab, so the
     * bar can never set the loop interval below that.
     */
    private long getMinDurationUs(int position) {
        if(position == 0){
            return 0L;
        }else if(position == 1){
            return 0L;
        }
        return 100000L;
    }

    /**
     * Maps progress 0..100 linearly onto [min, max]. For example, on tab 2 progress 50 gives
     * 100,000 + 4,900,000 × 50 / 100 = 2,550,000. The float division and int cast drop any
     * fraction.
     */
    private int progressToDurationValue(int position, int progress){
        return (int) (getMinDurationUs(position) + (getDurationUs(position) - getMinDurationUs(position)) * progress / 100.0F);
    }

    /**
     * Writes the value for the given tab, then refreshes its label. The appear and disappear
     * durations are kept within the unit's duration together: raising one trims the other to
     * whatever time remains.
     */
    private void applyProgress(int position, int progress){
        if(position == 0){
            long longValue = progressToDurationValue(position, progress);
            // Example: with a duration of 3,000,000 µs, a disappear of 2,000,000 and a new appear
            // of 1,500,000, the sum of 3,500,000 exceeds the length, so disappear becomes
            // 1,500,000.
            if(imgDrawUnit.getImgAnimateConfig().getDisappearAnimateDurationUs() + longValue > imgDrawUnit.getDuration() * 1000L){
                long remainUs = imgDrawUnit.getDuration() * 1000L - longValue;
                imgDrawUnit.getImgAnimateConfig().setDisappearAnimateDurationUs(remainUs);
            }
            imgDrawUnit.getImgAnimateConfig().setAppearAnimateDurationUs(progressToDurationValue(position, progress));
        }else if(position == 1){
            long longValue = progressToDurationValue(position, progress);
            // The same rule mirrored: the appear duration is cut back to leave room for the new
            // disappear duration.
            if(imgDrawUnit.getImgAnimateConfig().getAppearAnimateDurationUs() + longValue > imgDrawUnit.getDuration() * 1000L){
                long remainUs = imgDrawUnit.getDuration() * 1000L - longValue;
                imgDrawUnit.getImgAnimateConfig().setAppearAnimateDurationUs(remainUs);
            }
            imgDrawUnit.getImgAnimateConfig().setDisappearAnimateDurationUs(progressToDurationValue(position, progress));
        }else if(position == 2){
            imgDrawUnit.getImgAnimateConfig().setCircleAnimationInterval(progressToDurationValue(position, progress));
        }
        setTextValue(position);
    }

    /**
     * Renders microseconds as seconds with two decimals plus a suffix, so 1,500,000 becomes
     * "1.50秒".
     */
    private String formatValue(long valueUs){
        return String.format("%.2f",valueUs / 1000000f) + "秒";
    }

    /**
     * Inverse of progressToDurationValue using long integer division, so it rounds down; an appear
     * of 1,000,000 within 4,000,000 gives 25. The range is the divisor, so tabs 0 and 1 need a
     * positive unit duration.
     */
    private int durationValueToProgress(int position, long durationUs){
        return (int) ((durationUs - getMinDurationUs(position)) * 100L / (getDurationUs(position) - getMinDurationUs(position)));
    }

    /**
     * Reads the value back from the config rather than from the bar. Any position other than 0 to
     * 2 leaves the label unchanged.
     */
    private void setTextValue(int position){
        if(position == 0){
            valueView.setText(formatValue(imgDrawUnit.getImgAnimateConfig().getAppearAnimateDurationUs()));
        }else if(position == 1){
            valueView.setText(formatValue(imgDrawUnit.getImgAnimateConfig().getDisappearAnimateDurationUs()));
        }else if(position == 2){
            valueView.setText(formatValue(imgDrawUnit.getImgAnimateConfig().getCircleAnimationInterval()));
        }
    }
    
    /**
     * Reloads the title, bar and label on a tab switch. setProgress here is programmatic, so the
     * bar listener's fromUser check keeps this value from going back through applyProgress.
     */
    private void refreshForTab(int position){
        if(position == 0){
            titleView.setText("动画时长");
            seekBar.setProgress(durationValueToProgress(position, imgDrawUnit.getImgAnimateConfig().getAppearAnimateDurationUs()));
        }else if(position == 1){
            titleView.setText("动画时长");
            seekBar.setProgress(durationValueToProgress(position, imgDrawUnit.getImgAnimateConfig().getDisappearAnimateDurationUs()));
        }else if(position == 2){
            titleView.setText("循环周期");
            seekBar.setProgress(durationValueToProgress(position, imgDrawUnit.getImgAnimateConfig().getCircleAnimationInterval()));
        }
        setTextValue(position);
    }

    /**
     * Builds the three type pages, wires the tabs and pager together, then finds the shared
     * controls and shows tab 0. It uses tabLayout and viewPager, so init must already have set
     * them.
     */
    private void initData(){
        fragments = new ArrayList<>();

        ArrayList<MenuAction> list = new ArrayList<>();
        // Each action's value string is the type code stored in the config, with -1 as the
        // no-animation entry. The config's current type is passed in the same string form.
        list.add(new MenuAction(0, 0, "icon_book_page_animation_none", String.valueOf(-1)));
        list.add(new MenuAction(1, 0, "icon_book_page_animation_move_left", String.valueOf(0)));
        list.add(new MenuAction(2, 0, "icon_book_page_animation_move_right", String.valueOf(1)));
        list.add(new MenuAction(3, 0, "icon_book_page_animation_move_down", String.valueOf(2)));
        list.add(new MenuAction(4, 0, "icon_book_page_animation_move_up", String.valueOf(3)));
        list.add(new MenuAction(5, 0, "icon_animation_fangda", String.valueOf(4)));
        list.add(new MenuAction(6, 0, "icon_animation_suoxiao", String.valueOf(5)));
        list.add(new MenuAction(7, 0, "icon_animation_tantiao", String.valueOf(6)));
        list.add(new MenuAction(8, 0, "icon_book_page_animation_ease", String.valueOf(7)));
        list.add(new MenuAction(9, 0, "icon_book_page_animation_wave", String.valueOf(8)));
        SettingItemListFragment fragment2 = new SettingItemListFragment(list, String.valueOf(imgDrawUnit.getImgAnimateConfig().getAppearAnimateType()), new SettingItemRecyclerAdapter.OnItemSelectListener() {
            @Override
            public void onSelect(MenuAction action) {
                // Parses the chosen value back to an int code and stores it straight into the
                // config. Types and durations are separate fields, so the bar is untouched.
                imgDrawUnit.getImgAnimateConfig().setAppearAnimateType(Integer.parseInt(action.getValue()));
            }
        });
        fragments.add(fragment2);

        list = new ArrayList<>();
        // Compared with the appear list, this list pairs the move icons with different codes (left
        // 1, right 0, down 3, up 2) and ends with ease 6 and wave 7, so codes do not carry over
        // between the two lists.
        list.add(new MenuAction(0, 0, "icon_book_page_animation_none", String.valueOf(-1)));
        list.add(new MenuAction(1, 0, "icon_book_page_animation_move_left", String.valueOf(1)));
        list.add(new MenuAction(2, 0, "icon_book_page_animation_move_right", String.valueOf(0)));
        list.add(new MenuAction(3, 0, "icon_book_page_animation_move_down", String.valueOf(3)));
        list.add(new MenuAction(4, 0, "icon_book_page_animation_move_up", String.valueOf(2)));
        list.add(new MenuAction(5, 0, "icon_animation_fangda", String.valueOf(4)));
        list.add(new MenuAction(6, 0, "icon_animation_suoxiao", String.valueOf(5)));
        list.add(new MenuAction(7, 0, "icon_book_page_animation_ease", String.valueOf(6)));
        list.add(new MenuAction(8, 0, "icon_book_page_animation_wave", String.valueOf(7)));
        SettingItemListFragment fragment3 = new SettingItemListFragment(list, String.valueOf(imgDrawUnit.getImgAnimateConfig().getDisappearAnimateType()), new SettingItemRecyclerAdapter.OnItemSelectListener() {
            @Override
            public void onSelect(MenuAction action) {
                imgDrawUnit.getImgAnimateConfig().setDisappearAnimateType(Integer.parseInt(action.getValue()));
            }
        });
        fragments.add(fragment3);

        list = new ArrayList<>();
        // Loop types use their own code set: 0 to 4, plus -1 for none.
        list.add(new MenuAction(0, 0, "icon_book_page_animation_none", String.valueOf(-1)));
        list.add(new MenuAction(1, 0, "anim_bzd_4", String.valueOf(0)));
        list.add(new MenuAction(2, 0, "anim_bzd_2", String.valueOf(1)));
        list.add(new MenuAction(3, 0, "anim_bzd_3", String.valueOf(2)));
        list.add(new MenuAction(4, 0, "anim_bzd_1", String.valueOf(3)));
        list.add(new MenuAction(5, 0, "anim_rotate", String.valueOf(4)));
        SettingItemListFragment fragment1 = new SettingItemListFragment(list, String.valueOf(imgDrawUnit.getImgAnimateConfig().getCircleAnimateType()), new SettingItemRecyclerAdapter.OnItemSelectListener() {
            @Override
            public void onSelect(MenuAction action) {
                imgDrawUnit.getImgAnimateConfig().setCircleAnimateType(Integer.parseInt(action.getValue()));
            }
        });
        // Pages are added in tab order, and positions 0, 1 and 2 elsewhere depend on that order.
        fragments.add(fragment1);

        // The context must be a FragmentActivity, since its support fragment manager hosts the
        // pages. An offscreen limit of 3 keeps all three pages alive.
        pagerAdapter = new FragmentStateAdapter(((FragmentActivity) getContext()).getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(3);
        // The tabs are added by hand rather than linked to the pager, so the two listeners below
        // keep tabs and pages in step. The tab listener is attached after these tabs exist, so the
        // automatic selection of the first tab does not reach refreshForTab before the shared
        // controls are found.
        tabLayout.addTab(tabLayout.newTab().setText("出现动画"));
        tabLayout.addTab(tabLayout.newTab().setText("消失动画"));
        tabLayout.addTab(tabLayout.newTab().setText("循环动画"));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                refreshForTab(tab.getPosition());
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
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the tab lets a swipe update getSelectedTabPosition, which the bar
                // listener uses to pick its target.
                tabLayout.getTabAt(position).select();
                refreshForTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The shared controls are found only now; refreshForTab(0) at the end is the first call
        // that uses them.
        titleView = findViewById(R.id.title_view);
        seekBar = findViewById(R.id.seek_bar);
        valueView = findViewById(R.id.value_view);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are applied, and the selected tab decides which config value the
                // bar edits.
                if(fromUser){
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
        refreshForTab(0);
    }

    public String getMenuName() {
        return "image_aimation";
    }

    /**
     * The unit is stored before initData because building the pages reads its current types and
     * durations.
     */
    public SettingImgAnimationFragment( ImgDrawUnit imgDrawUnit, @NonNull Context context) {
        super(context);
        this.imgDrawUnit = imgDrawUnit;
        initData();
    }

    @Override
    protected void init(Context context) {
        // Inflates the layout into this view and finds the tab strip and pager that initData later
        // wires up.
        inflate(context, R.layout.fragment_setting_img_animation, this);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewpager);
    }
}
