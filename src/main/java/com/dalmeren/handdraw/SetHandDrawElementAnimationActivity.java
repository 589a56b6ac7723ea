/*
 * Lets the user pick an appear and a disappear animation type on two tab pages and set both
 * durations with seek bars, then returns the choices to the caller through setResult. The maximum
 * and the starting durations come from the launching intent, and seek-bar progress 0 to 100 maps
 * linearly onto DURATION_MIN to DURATION_MAX. When a drag pushes the sum of the two durations past
 * the maximum, the other duration is cut so the sum equals it. Confirm reads the selected type
 * from each page fragment and puts the types and durations into the result intent before
 * finishing.
 */
package com.dalmeren.handdraw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.adapter.FragmentAdapter;
import com.dalmeren.ui.R;
import com.dalmeren.view.ProgressButton;
import com.google.android.material.tabs.TabLayout;
import com.valnero.animation.widget.handdraw.ElementAppearAnimationType;
import com.valnero.animation.widget.handdraw.ElementDisappearAnimationType;

import java.util.ArrayList;

@Keep
public class SetHandDrawElementAnimationActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;


    private SeekBar mAppearDurationSeekBar;
    private SeekBar mDisappearDurationSeekBar;
    private TextView mAppearDurationText;
    private TextView mDisappearDurationText;
    private ProgressButton mConfirmButton;

    // 最小可设置时长（毫秒）
    private long DURATION_MIN = 0;
    // 最大可设置时长（毫秒）
    private long DURATION_MAX = 2000;

    /**
     * Current durations in milliseconds; confirm returns these values rather than the seek-bar
     * positions.
     */
    private long appearDuration;
    private long disappearDuration;

    /**
     * Kept as fields so that confirm can ask each page for its selected type.
     */
    private SetHandDrawElementAppearAnimationFragment mSetHandDrawElementAppearAnimationFragment;
    private SetHandDrawElementDisappearAnimationFragment mSetHandDrawElementDisappearAnimationFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here, and the views are wired up in initViews.
        setContentView(R.layout.activity_set_hand_draw_animation);
    }

    private int duration2Progress(long duration) {
        // Maps a duration onto 0 to 100: with a maximum of 2000, a duration of 500 gives 25. If
        // the maximum equals the minimum, the float division gives NaN or infinity, and the cast
        // turns these into 0 or Integer.MAX_VALUE.
        return (int) ((duration - DURATION_MIN) * 100f / (DURATION_MAX - DURATION_MIN));
    }

    private long progress2Duration(int progress) {
        // The inverse of duration2Progress, truncated to whole milliseconds: progress 25 with a
        // maximum of 2000 gives 500.
        return (long) (progress * (DURATION_MAX - DURATION_MIN) / 100f + DURATION_MIN);
    }

    private String ms2s(long ms) {
        // Converts milliseconds to seconds with two decimals, e.g. 1250 becomes "1.25";
        // String.format uses the default locale, so the decimal separator may differ.
        return String.format("%.2f", ms / 1000f);
    }

    @Override
    protected void initViews() {
        setTitleBar("设置动画", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tabLayout = findViewById(R.id.tabLayout1);
        viewPager = findViewById(R.id.viewPager1);

        ArrayList<BaseFragment> fragments = new ArrayList<>();

        mSetHandDrawElementAppearAnimationFragment = new SetHandDrawElementAppearAnimationFragment();
        // The order in which pages are added sets the tab order: appear first, then disappear.
        mSetHandDrawElementAppearAnimationFragment.setTitle("出现动画");
        fragments.add(mSetHandDrawElementAppearAnimationFragment);

        mSetHandDrawElementDisappearAnimationFragment = new SetHandDrawElementDisappearAnimationFragment();
        mSetHandDrawElementDisappearAnimationFragment.setTitle("消失动画");
        fragments.add(mSetHandDrawElementDisappearAnimationFragment);


        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);

        tabLayout.setTabsFromPagerAdapter(fragmentAdapter);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPager.setAdapter(fragmentAdapter);

        mAppearDurationSeekBar = (SeekBar) findViewById(R.id.appear_seekBar);
        mDisappearDurationSeekBar = (SeekBar) findViewById(R.id.disappear_seekBar);
        mAppearDurationText = (TextView) findViewById(R.id.appear_duration_text);
        mDisappearDurationText = (TextView) findViewById(R.id.disappear_duration_text);

        Intent intent = getIntent();

        // Replaces the default of 2000, and a missing extra leaves a maximum of 0. This must run
        // before the progress conversions below, which depend on it.
        DURATION_MAX = intent.getLongExtra("element_animation_max_duration", 0);
        appearDuration = intent.getLongExtra("element_appear_animation_duration", 0);
        mAppearDurationSeekBar.setProgress(duration2Progress(appearDuration));
        mAppearDurationText.setText(ms2s(appearDuration));
        disappearDuration = intent.getLongExtra("element_disappear_animation_duration", 0);
        mDisappearDurationSeekBar.setProgress(duration2Progress(disappearDuration));
        mDisappearDurationText.setText(ms2s(disappearDuration));

        mAppearDurationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Setting the other bar's progress in code fires its listener with fromUser false,
                // so this check stops the two listeners from adjusting each other in a loop.
                if (fromUser) {
                    // 出现时长与消失时长之和不能超过最大时长，超出时缩短消失时长
                    appearDuration = progress2Duration(progress);
                    mAppearDurationText.setText(ms2s(appearDuration));
                    // Example with a maximum of 2000 and disappear at 800: dragging appear to 75
                    // gives 1500, and the sum of 2300 is too large, so disappear becomes 500 and
                    // its bar moves to 25.
                    if (appearDuration + disappearDuration > DURATION_MAX) {
                        disappearDuration = DURATION_MAX - appearDuration;
                        mDisappearDurationText.setText(ms2s(disappearDuration));
                        mDisappearDurationSeekBar.setProgress(duration2Progress(disappearDuration));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mDisappearDurationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // 出现时长与消失时长之和不能超过最大时长，超出时缩短出现时长
                    disappearDuration = progress2Duration(progress);
                    mDisappearDurationText.setText(ms2s(disappearDuration));
                    if (appearDuration + disappearDuration > DURATION_MAX) {
                        // Mirrors the appear bar: with appear at 1500 and a maximum of 2000,
                        // dragging disappear to 40 gives 800, so appear is cut to 1200 and its bar
                        // moves to 60.
                        appearDuration = DURATION_MAX - disappearDuration;
                        mAppearDurationText.setText(ms2s(appearDuration));
                        mAppearDurationSeekBar.setProgress(duration2Progress(appearDuration));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mConfirmButton = (ProgressButton) findViewById(R.id.confirm);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ElementAppearAnimationType elementAppearAnimationType = mSetHandDrawElementAppearAnimationFragment.getSelectedType();
                ElementDisappearAnimationType elementDisappearAnimationType = mSetHandDrawElementDisappearAnimationFragment.getSelectedType();

                Intent intent = new Intent();
                // The durations go back as long milliseconds under the same keys they were read
                // from.
                intent.putExtra("element_appear_animation_type",elementAppearAnimationType);
                intent.putExtra("element_disappear_animation_type",elementDisappearAnimationType);
                intent.putExtra("element_appear_animation_duration", appearDuration);
                intent.putExtra("element_disappear_animation_duration", disappearDuration);
                // Returns the choices to the launching activity with RESULT_OK and closes this
                // screen.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }
}
