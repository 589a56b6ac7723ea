/*
 * Hosts a tabbed pager of five color and font setting views under a confirm button. The
 * constructors inflate the layout and wire the confirm button; setupTabs then builds the pages,
 * gives each one the same listener, attaches them to the pager and labels the tabs. Page changes
 * reach the host as setting events through that listener, and the confirm button sends code -1
 * with a null value.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.SettingChangedListener;

public class SettingColorView extends FrameLayout {
    ViewPager viewPager;
    TabLayout tabLayout;
    TextView confirmTextView;
    Context context;
    /**
     * Pages in tab order; setupTabs appends to it, so the list order sets both page order and tab
     * titles.
     */
    List<BaseView> fragments = new ArrayList<>();
    /**
     * Shared with every page; the confirm button reads it at click time, so a tap before setupTabs
     * sends nothing.
     */
    SettingChangedListener listener;

    public SettingColorView(@NonNull Context context) {
        this(context, null);
    }

    public SettingColorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingColorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.subview_color_setting, this);
        tabLayout = (TabLayout) findViewById(R.id.colorTabLayout);
        viewPager = (ViewPager) findViewById(R.id.colorViewPager);
        confirmTextView = findViewById(R.id.confirmText);
        confirmTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingChangedListener listener = SettingColorView.this.listener;
                if (listener != null) {
                    // Code -1 with a null value is the confirm signal, set apart from the positive
                    // codes the pages send.
                    listener.onSettingChanged(-1, null);
                }
            }
        });
    }

    public void setupTabs(SettingChangedListener listener, Map<String, String> colorParams) {
        // A null map becomes an empty one, so each colorParams.get below returns null instead of
        // throwing.
        if(colorParams == null){
            colorParams = new HashMap<>();
        }

        this.listener = listener;
        // Event code 1 makes plain color picks report on the same code that
        // SettingColorStyleFragment uses.
        BaseView colorFragment = new SettingColorFragment(context, 1);
        colorFragment.setSettingChangedListener(listener);
        colorFragment.setTitle("颜色");
        fragments.add(colorFragment);

        BaseView multiColorFragment = new SettingMultiColorStyleFragment(context, colorParams.get("multi_color"));
        multiColorFragment.setSettingChangedListener(listener);
        multiColorFragment.setTitle("彩色");
        fragments.add(multiColorFragment);

        BaseView gradientFragment = new SettingGradientFragment(context, colorParams.get("gradient"));
        gradientFragment.setSettingChangedListener(listener);
        gradientFragment.setTitle("渐变");
        fragments.add(gradientFragment);

        BaseView fontMenuFragment = new SettingFontFragment(context);
        fontMenuFragment.setSettingChangedListener(listener);
        fontMenuFragment.setTitle("字体");
        fragments.add(fontMenuFragment);

        BaseView maskFragment = new SettingMaskFragment(context, colorParams.get("mask"));
        maskFragment.setSettingChangedListener(listener);
        maskFragment.setTitle("蒙版");
        fragments.add(maskFragment);

        SettingViewPagerAdapter viewPagerAdapter = new SettingViewPagerAdapter();
        viewPagerAdapter.setViews(fragments);
        viewPager.setAdapter(viewPagerAdapter);
        // The limit equals the page count, five, so the pager keeps every page alive and none is
        // rebuilt on swipe.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        // Titles are set only after setupWithViewPager, which builds the tabs from the pager; each
        // tab index matches its page's index in fragments.
        for (int index = 0; index < fragments.size(); index++) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            tab.setText(fragments.get(index).getTitle());
        }
    }
}
