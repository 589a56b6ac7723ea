/*
 * Panel of tabbed sound-effect setting pages with a confirm button. Each of the three set-up
 * methods stores the listener and builds a new list of pages that all share it. Each then installs
 * the list through a fresh pager adapter and titles the tabs from the pages; the three differ only
 * in which pages they add. The confirm button reports -1 with a null value to whichever listener
 * was set last.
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

public class VoiceEffectSettingView extends FrameLayout {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView confirmText;
    private SettingChangedListener listener;
    private Context context;

    public VoiceEffectSettingView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Runs from the three-argument constructor, which the other constructors chain to, so the
     * pager, the tabs and the button exist before any set-up method is called.
     */
    public void init(Context context) {
        this.context = context;
        View.inflate(context, R.layout.subview_effect_setting, this);
        tabLayout = findViewById(R.id.effectTabLayout);
        viewPager = findViewById(R.id.effectViewPager);
        confirmText = findViewById(R.id.confirmText);
        confirmText.setOnClickListener(v -> {
            if(listener != null) {
                listener.onSettingChanged(-1, null);
            }
        });
    }

    /**
     * Builds three pages: a SettingChatMessageComeAudioFragment, then a SettingAudioEffectFragment
     * with 0 and another with 1.
     */
    public void setUp(SettingChangedListener listener) {
        this.listener = listener;
        // Each call makes a new list, so calling another set-up method replaces the pages instead
        // of appending to them.
        List<BaseView> views = new ArrayList<>();
        SettingChatMessageComeAudioFragment fragment0 = new SettingChatMessageComeAudioFragment(getContext());
        fragment0.setTitle("提示");
        fragment0.setSettingChangedListener(listener);
        views.add(fragment0);

        // The second constructor argument, 0 here and 1 below, is what tells apart the two effect
        // pages built from the same class.
        BaseView fragment1 = new SettingAudioEffectFragment(getContext(), 0);
        fragment1.setTitle("综艺");
        fragment1.setSettingChangedListener(listener);
        views.add(fragment1);

        BaseView fragment2 = new SettingAudioEffectFragment(getContext(), 1);
        fragment2.setTitle("风雨雷火");
        fragment2.setSettingChangedListener(listener);
        views.add(fragment2);

        SettingViewPagerAdapter pagerAdapter = new SettingViewPagerAdapter();
        pagerAdapter.setViews(views);
        viewPager.setAdapter(pagerAdapter);
        // An offscreen limit equal to the page count keeps every page loaded while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(views.size());
        tabLayout.setupWithViewPager(viewPager);
        // Tab titles come from the pages and have to be set after setupWithViewPager has created
        // the tabs, one per page.
        for (int i = 0; i < views.size(); i++) {
            tabLayout.getTabAt(i).setText(views.get(i).getTitle());
        }
    }

    /**
     * Builds only the two SettingAudioEffectFragment pages, with 0 and 1, and gives the first one
     * a different title than setUp does.
     */
    public void setUpForAudioEffect(SettingChangedListener listener) {
        this.listener = listener;
        List<BaseView> views = new ArrayList<>();

        BaseView fragment1 = new SettingAudioEffectFragment(getContext(), 0);
        fragment1.setTitle("音效");
        fragment1.setSettingChangedListener(listener);
        views.add(fragment1);

        BaseView fragment2 = new SettingAudioEffectFragment(getContext(), 1);
        fragment2.setTitle("风雨雷火");
        fragment2.setSettingChangedListener(listener);
        views.add(fragment2);

        SettingViewPagerAdapter pagerAdapter = new SettingViewPagerAdapter();
        pagerAdapter.setViews(views);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(views.size());
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < views.size(); i++) {
            tabLayout.getTabAt(i).setText(views.get(i).getTitle());
        }
    }

    /**
     * Builds the same three pages as setUp, then adds a SettingChatAudioMessageFragment as a
     * fourth tab.
     */
    public void setUpForDongHuaVideo(SettingChangedListener listener) {
        this.listener = listener;
        List<BaseView> views = new ArrayList<>();
        SettingChatMessageComeAudioFragment fragment0 = new SettingChatMessageComeAudioFragment(getContext());
        fragment0.setTitle("提示");
        fragment0.setSettingChangedListener(listener);
        views.add(fragment0);

        BaseView fragment1 = new SettingAudioEffectFragment(getContext(), 0);
        fragment1.setTitle("综艺");
        fragment1.setSettingChangedListener(listener);
        views.add(fragment1);

        BaseView fragment2 = new SettingAudioEffectFragment(getContext(), 1);
        fragment2.setTitle("风雨雷火");
        fragment2.setSettingChangedListener(listener);
        views.add(fragment2);

        BaseView fragment3 = new SettingChatAudioMessageFragment(getContext());
        fragment3.setTitle("语音");
        fragment3.setSettingChangedListener(listener);
        views.add(fragment3);

        SettingViewPagerAdapter pagerAdapter = new SettingViewPagerAdapter();
        pagerAdapter.setViews(views);
        viewPager.setAdapter(pagerAdapter);
        // With four pages, this keeps all four loaded at once.
        viewPager.setOffscreenPageLimit(views.size());
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < views.size(); i++) {
            tabLayout.getTabAt(i).setText(views.get(i).getTitle());
        }
    }


    public VoiceEffectSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceEffectSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
