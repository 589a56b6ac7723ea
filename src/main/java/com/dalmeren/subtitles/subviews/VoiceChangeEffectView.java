/*
 * Panel of tabbed setting pages with a confirm button, inflated from the effect-setting layout.
 * setUp installs the listener and builds a single voice-change page behind a fresh pager adapter,
 * taking the tab titles from the pages. The confirm button reports -1 with a null value to the
 * same listener.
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

public class VoiceChangeEffectView extends FrameLayout {
    TabLayout tabLayout;
    ViewPager viewPager;
    TextView confirmText;
    SettingChangedListener listener;
    Context context;
    /**
     * Holds the pages shown by the pager; setUp refills it on each call.
     */
    List<BaseView> views = new ArrayList<>();

    public VoiceChangeEffectView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Called from the three-argument constructor, which the other two reach by chaining, so the
     * child views and the context field exist before setUp.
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

    public void setUp(SettingChangedListener listener) {
        this.listener = listener;

        // The views field is cleared first, so each call to setUp rebuilds the same list of pages.
        views.clear();
        VoiceChangeFragment fragment1 = new VoiceChangeFragment(context);
        fragment1.setSettingChangedListener(listener);
        fragment1.setTitle("变声");
        views.add(fragment1);
        SettingViewPagerAdapter pagerAdapter = new SettingViewPagerAdapter();
        pagerAdapter.setViews(views);
        viewPager.setAdapter(pagerAdapter);
        // An offscreen limit equal to the page count keeps every page alive while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(views.size());
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < views.size(); i++) {
            // Titles are set after setupWithViewPager, which creates one tab per adapter page.
            tabLayout.getTabAt(i).setText(views.get(i).getTitle());
        }
    }

    public VoiceChangeEffectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceChangeEffectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
