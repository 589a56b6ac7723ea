/*
 * Hosts the music settings in a tab strip over a ViewPager, with a confirm button that sends code
 * -1 and a null bundle to the listener. setUp or setUpForMoments must run before updateMusic does
 * anything. Each creates a SettingMusicFragment, gives it the same listener, adds it to the page
 * list and rebuilds the adapter and tabs. updateMusic then forwards the project's music to that
 * first page.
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

import com.dalmeren.music.entity.Music;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import callback.SettingChangedListener;

/**
 * 音乐设置面板
 */
public class SettingMusicView extends FrameLayout {

    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Pages in tab order. updateMusic casts index 0 to SettingMusicFragment.
     */
    List<BaseView> fragments = new ArrayList<>();
    Context context;
    TextView confirmText;

    public SettingMusicView(@NonNull Context context) {
        this(context, null);
    }

    public SettingMusicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingMusicView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        this.context = context;
        View.inflate(context, R.layout.subview_music_setting, this);
        tabLayout = (TabLayout) findViewById(R.id.musicTabLayout);
        viewPager = (ViewPager) findViewById(R.id.musicViewPager);
        confirmText = (TextView) findViewById(R.id.confirmText);
        // Confirm is signalled as code -1 with a null bundle, so a listener must not read the
        // bundle for that code.
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingChangedListener != null) {
                    settingChangedListener.onSettingChanged(-1, null);
                }
            }
        });
    }

    public void updateMusic(Music music, float musicVolume, int maxEndPosition) {
        // Does nothing before setUp has added a page. The float is handed to setVideoMusic as the
        // original-sound volume.
        if (!CommUtil.isEmpty(fragments)) {
            ((SettingMusicFragment) fragments.get(0)).setVideoMusic(music, musicVolume, maxEndPosition);
        }
    }


    SettingChangedListener settingChangedListener;

    /**
     * Each call appends another page and rebuilds the adapter over the whole list.
     */
    public void setUp(SettingChangedListener settingChangedListener) {
        this.settingChangedListener = settingChangedListener;
        BaseView baseView = new SettingMusicFragment(context);
        baseView.setSettingChangedListener(settingChangedListener);
        baseView.setTitle("音乐");
        fragments.add(baseView);

        SettingViewPagerAdapter viewPagerAdapter = new SettingViewPagerAdapter();
        viewPagerAdapter.setViews(fragments);
        viewPager.setAdapter(viewPagerAdapter);
        // An offscreen limit equal to the page count keeps every page built, so a tab out of view
        // keeps its state.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < fragments.size(); i++) {
            // Tab labels come from each page's title set above.
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }

    public void setUpForMoments(SettingChangedListener settingChangedListener) {
        this.settingChangedListener = settingChangedListener;
        SettingMusicFragment baseView = new SettingMusicFragment(context);
        // Hidden before the page is added, so the original-sound row never shows in this mode.
        baseView.hideOrgVolumeLayout();
        baseView.setSettingChangedListener(settingChangedListener);
        baseView.setTitle("音乐");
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

}
