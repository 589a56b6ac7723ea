/*
 * Volume settings panel with the same tab-and-pager layout and confirm button as the music panel;
 * confirm sends code -1 and a null bundle. addVolumeTab adds a single-slider page, and
 * addDoubleVolumeTab adds a Setting2VolumeFragment built from three titled levels. Each call
 * appends its page, shares the listener with it and rebuilds the adapter and tab labels over all
 * pages, so calling both yields two tabs. The panel also swallows touches that reach it.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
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

/**
 * 音量设置面板
 */
public class SettingMusicVolumeView extends FrameLayout {

    ViewPager viewPager;
    TabLayout tabLayout;
    List<BaseView> fragments = new ArrayList<>();
    Context context;
    TextView confirmText;

    public SettingMusicVolumeView(@NonNull Context context) {
        this(context, null);
    }

    public SettingMusicVolumeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingMusicVolumeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        this.context = context;
        // Reuses the music panel's layout, so both panels depend on the same view ids.
        View.inflate(context, R.layout.subview_music_setting, this);
        tabLayout = (TabLayout) findViewById(R.id.musicTabLayout);
        viewPager = (ViewPager) findViewById(R.id.musicViewPager);
        confirmText = (TextView) findViewById(R.id.confirmText);
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingChangedListener != null) {
                    settingChangedListener.onSettingChanged(-1, null);
                }
            }
        });
    }

    SettingChangedListener settingChangedListener;

    /**
     * The level is applied before the page gets its listener, and setMusicVolume sends no event in
     * any case.
     */
    public void addVolumeTab(float volume, SettingChangedListener settingChangedListener) {
        this.settingChangedListener = settingChangedListener;
        SettingMusicVolumeFragment baseView = new SettingMusicVolumeFragment(context);
        baseView.setMusicVolume(volume);
        baseView.setSettingChangedListener(settingChangedListener);
        baseView.setTitle("音量");
        fragments.add(baseView);

        SettingViewPagerAdapter viewPagerAdapter = new SettingViewPagerAdapter();
        viewPagerAdapter.setViews(fragments);
        viewPager.setAdapter(viewPagerAdapter);
        // All pages stay built, so switching tabs keeps each slider's state.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }

    public void addDoubleVolumeTab(String music1Title, float music1Volume, String tts1Title, float tts1Volume,
                                   String music2Title, float music2Volume, SettingChangedListener settingChangedListener) {
        this.settingChangedListener = settingChangedListener;
        // The levels are passed to the constructor rather than set afterwards.
        BaseView baseView = new Setting2VolumeFragment(context, music1Title, music1Volume, tts1Title, tts1Volume,
                music2Title, music2Volume);
        baseView.setSettingChangedListener(settingChangedListener);
        baseView.setTitle("音量");
        fragments.add(baseView);

        SettingViewPagerAdapter viewPagerAdapter = new SettingViewPagerAdapter();
        viewPagerAdapter.setViews(fragments);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }

    /**
     * Returning true consumes every touch that reaches the panel itself, so taps on empty areas do
     * not fall through to views beneath it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
