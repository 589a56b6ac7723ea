/*
 * Offers two playback modes for a list of clips, in order or at the same time, as two ViewPager
 * pages with tabs. Both pages get the same AV list and listener. Confirming builds an AvPlaylist
 * from the list, sets playInOrder from the page being shown, and sends it to the listener as event
 * -1.
 */
package com.dalmeren.dissolvekge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.subviews.BaseView;
import com.dalmeren.subtitles.subviews.SettingViewPagerAdapter;
import com.dalmeren.ui.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.playlist.AvPlaylist;
import callback.SettingChangedListener;

public class DissolveOrderSettingView extends FrameLayout {
    TabLayout tabLayout;
    ViewPager viewPager;
    private Context context;
    List<BaseView> views = new ArrayList<>();
    private SettingChangedListener settingListener;
    TextView confirmText;
    private List<AV> avs;

    public DissolveOrderSettingView(@NonNull Context context) {
        this(context, null);
    }

    public DissolveOrderSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DissolveOrderSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    private void initViews(Context context) {
        this.context = context;
        inflate(context, R.layout.subview_background_setting, this);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        confirmText = findViewById(R.id.confirmText);
        confirmText.setOnClickListener(this::onConfirmClick);
    }

    private void onConfirmClick(@NonNull View v) {
        // settingListener and avs are set together in setUp, so a non-null listener means avs has
        // been given; a tap before setUp does nothing.
        if (settingListener != null) {
            List<AV> clipList = new ArrayList<>();
            clipList.clear();
            // The playlist gets its own list holding the same AV objects, so later changes to
            // which items are in avs do not alter it.
            clipList.addAll(avs);
            AvPlaylist avPlaylist = new AvPlaylist();
            avPlaylist.avs = clipList;
            // Page 0 is the in-order page added first in setUp, so playInOrder is true only while
            // that tab is showing.
            avPlaylist.playInOrder = viewPager.getCurrentItem() == 0 ? true : false;
            settingListener.onSettingChanged(-1, avPlaylist);
        }
    }

    /**
     * Each call appends two pages. Their order fixes what getCurrentItem means in onConfirmClick,
     * so the in-order page must stay first.
     */
    public void setUp(List<AV> avs,SettingChangedListener listener) {
        this.settingListener = listener;
        this.avs = avs;
        PlayInOrderFragment fragment = new PlayInOrderFragment(context);
        fragment.setTitle("顺序播放");
        fragment.setData(avs);
        fragment.setSettingChangedListener(listener);
        views.add(fragment);
        PlayeInSameTimeFragment fragment2 = new PlayeInSameTimeFragment(context);
        fragment2.setTitle("同时播放");
        fragment2.setData(avs);
        fragment2.setSettingChangedListener(listener);
        views.add(fragment2);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(views);
        viewPager.setAdapter(adapter);
        // All pages stay built offscreen, and tab titles are set after setupWithViewPager has
        // rebuilt the tabs from the adapter.
        viewPager.setOffscreenPageLimit(views.size());
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < views.size(); i++) {
            tabLayout.getTabAt(i).setText(views.get(i).getTitle());
        }
    }


}
