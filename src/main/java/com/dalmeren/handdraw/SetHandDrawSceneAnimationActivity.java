/*
 * Lets the user pick how a scene disappears and how long that takes, then returns both choices to
 * the caller. A single tab holds the type list fragment. A seek bar sets the duration as a
 * percentage of the scene length, which arrives in the "scene_duration" extra. The confirm button
 * collects the fragment's selection and the current duration, puts them in the result intent with
 * RESULT_OK, and finishes. Leaving through back returns no result intent.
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
import com.valnero.animation.widget.handdraw.SceneDisappearAnimationType;

import java.util.ArrayList;

@Keep
public class SetHandDrawSceneAnimationActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Kept as a field so the confirm handler can ask it for the selection.
     */
    private SetHandDrawSceneDisappearAnimationFragment mSetHandDrawSceneDisappearAnimationFragment;
    private SeekBar mDisappearDurationSeekBar;
    private TextView mDisappearDurationText;

    /**
     * Disappear duration in milliseconds. It starts from the intent, changes only when the user
     * drags, and is returned on confirm.
     */
    private long disappearDuration;
    private long DURATION_MIN = 0;
    /**
     * The starting value 2000 is replaced in initViews by the "scene_duration" extra, so the seek
     * bar spans 0 to the scene length.
     */
    private long DURATION_MAX = 2000;

    /**
     * Converts milliseconds to progress as a percentage of the range, using float division and
     * then truncating. For example, with a maximum of 2000, 500 ms gives 500*100/2000 = 25.
     */
    private int duration2Progress(long duration) {
        return (int)((float) (duration - DURATION_MIN) * 100 / (DURATION_MAX - DURATION_MIN));
    }
    /**
     * Converts progress back to milliseconds. For example, progress 25 with a maximum of 2000
     * gives 25*2000/100.0 = 500 ms, truncated to a long.
     */
    private long progress2Duration(int progress) {
        return (long) (progress * (DURATION_MAX - DURATION_MIN) / 100.0F + DURATION_MIN);
    }
    private String ms2s(long ms) {
        // Shows seconds with two decimals, so 1250 becomes "1.25". The decimal separator follows
        // the default locale.
        return String.format("%.2f", ((float)ms) / 1000);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_hand_draw_scene_animation);
    }

    @Override
    protected void initViews() {

        setTitleBar("设置场景动画", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tabLayout = findViewById(R.id.tabLayout1);
        viewPager = findViewById(R.id.viewPager1);

        ArrayList<BaseFragment> fragments = new ArrayList<>();
        mSetHandDrawSceneDisappearAnimationFragment = new SetHandDrawSceneDisappearAnimationFragment();
        mSetHandDrawSceneDisappearAnimationFragment.setTitle("消失动画");
        fragments.add(mSetHandDrawSceneDisappearAnimationFragment);

        final FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);

        // The pager listener updates the tab when the user swipes, and the tab listener moves the
        // pager when the user taps. Together they keep the two in sync.
        tabLayout.setTabsFromPagerAdapter(adapter);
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
        viewPager.setAdapter(adapter);

        mDisappearDurationSeekBar = findViewById(R.id.disappear_seekBar);
        mDisappearDurationText = findViewById(R.id.disappear_duration_text);


        Intent intent = getIntent();
        // This is read before the progress is computed below, because duration2Progress divides by
        // the range it sets.
        DURATION_MAX = intent.getLongExtra("scene_duration", 0);
        disappearDuration = intent.getLongExtra("scene_disappear_duration", 0);

        // The listener is attached afterwards, so setting the progress here does not overwrite
        // disappearDuration.
        mDisappearDurationSeekBar.setProgress(duration2Progress(disappearDuration));
        mDisappearDurationText.setText(ms2s(disappearDuration));

        mDisappearDurationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made by the user update the duration. Progress set from code leaves
                // the value from the intent as it was.
                if (fromUser) {
                    disappearDuration = progress2Duration(progress);
                    mDisappearDurationText.setText(ms2s(disappearDuration));
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        mConfirmButton = findViewById(R.id.confirm);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This falls back to DISAPPEAR_TYPE_NONE when nothing in the list is selected.
                SceneDisappearAnimationType sceneDisappearAnimationType = mSetHandDrawSceneDisappearAnimationFragment.getSelectedType();

                Intent intent = new Intent();
                // The result keys are the same keys this screen reads from its incoming intent, so
                // the caller can pass the returned values straight back next time.
                intent.putExtra("scene_disappear_animation_type", sceneDisappearAnimationType);
                intent.putExtra("scene_disappear_duration", disappearDuration);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Assigned in initViews.
     */
    private ProgressButton mConfirmButton;

}
