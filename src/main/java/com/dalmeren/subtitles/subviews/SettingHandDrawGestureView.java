/*
 * Builds a four-tab picker for hand-draw gestures and strokes. The tabs are the gesture fragment
 * followed by plant, pen and bird fragments, all sharing one listener. setUp hands every tab the
 * same starting stroke type and strength. The tabs send their own change events, while confirm
 * only sends -1 with no payload.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.dalmeren.ui.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import callback.SettingChangedListener;

public class SettingHandDrawGestureView extends FrameLayout {
    TabLayout tabLayout;
    ViewPager viewPager;
    TextView confirmText;

    Context context;
    /**
     * Null until setUp; confirm does nothing before then.
     */
    SettingChangedListener listener;

    List<BaseView> fragments = new ArrayList<>();

    public SettingHandDrawGestureView(@NonNull Context context) {
        this(context, null);
    }

    public SettingHandDrawGestureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingHandDrawGestureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    public void setupViews(Context context) {
        this.context = context;
        inflate(context, R.layout.subview_background_setting, this);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        confirmText = (TextView) findViewById(R.id.confirmText);
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // No selection is attached here; the gesture tab has already sent its choice
                    // as events 51 and 52.
                    listener.onSettingChanged(-1, null);
                }
            }
        });
    }

    /**
     * Each call appends four more fragments, so it is meant to be called once, after construction.
     * strokeType is passed to every tab as the starting gesture id.
     */
    public void setUp(int strokeType, float strength, boolean isScribeTemplate, SettingChangedListener listener) {
        this.listener = listener;
        SettingHandDrawGestureFragment handDrawGestureFragment = new SettingHandDrawGestureFragment(context);
        handDrawGestureFragment.setSettingChangedListener(listener);
        handDrawGestureFragment.setTitle("手形手势");
        fragments.add(handDrawGestureFragment);
        // restoreState runs before showAllGestures, and the rebuild that follows re-marks the
        // restored id, so the selection holds in either mode. With isScribeTemplate set, the
        // preset with id -2 is also listed.
        handDrawGestureFragment.restoreState(strokeType, strength);
        if (isScribeTemplate) {
            handDrawGestureFragment.showAllGestures();
        }

        SettingPlantHandDrawGestureFragment plantHandDrawGestureFragment = new SettingPlantHandDrawGestureFragment(context);
        plantHandDrawGestureFragment.setSettingChangedListener(listener);
        plantHandDrawGestureFragment.setTitle("植物画笔");
        fragments.add(plantHandDrawGestureFragment);
        plantHandDrawGestureFragment.setGesture(strokeType, strength);

        SettingPenHandDrawGestureFragment penHandDrawGestureFragment = new SettingPenHandDrawGestureFragment(context);
        penHandDrawGestureFragment.setSettingChangedListener(listener);
        penHandDrawGestureFragment.setTitle("普通画笔");
        fragments.add(penHandDrawGestureFragment);
        penHandDrawGestureFragment.setGesture(strokeType, strength);

        SettingBirdHandDrawGestureFragment birdHandDrawGestureFragment = new SettingBirdHandDrawGestureFragment(context);
        birdHandDrawGestureFragment.setGesture(strokeType, strength);
        birdHandDrawGestureFragment.setSettingChangedListener(listener);
        birdHandDrawGestureFragment.setTitle("鸟类画笔");
        fragments.add(birdHandDrawGestureFragment);

        SettingViewPagerAdapter settingViewPagetAdapter = new SettingViewPagerAdapter();
        settingViewPagetAdapter.setViews(fragments);
        viewPager.setAdapter(settingViewPagetAdapter);
        // Keeps all four pages alive, so each tab's slider and selection state persist while
        // switching tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        // Tab titles come from the value each fragment was given through setTitle.
        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }

}
