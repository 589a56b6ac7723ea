/*
 * Wraps the progress-bar style picker in a one-tab TabLayout and ViewPager, using the shared
 * settings layout. Construction inflates the layout and wires the confirm button. setUp then
 * stores the listener, creates the picker page with that listener, attaches the adapter and names
 * the tab. Page edits and the confirm click both reach the same SettingChangedListener.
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

public class SettingProgressBarView extends FrameLayout {
    Context context;
    TabLayout tabLayout;
    ViewPager viewPager;

    List<BaseView> views = new ArrayList<>();

    TextView confirmText;

    SettingChangedListener settingChangedListener;

    public SettingProgressBarView(@NonNull Context context) {
        this(context, null);
    }

    public SettingProgressBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingProgressBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void initViews(Context context) {
        this.context = context;
        View.inflate(context, R.layout.subview_background_setting, this);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        confirmText = findViewById(R.id.confirmText);

        // Confirm sends -1 with a null value, separate from the picker's code 49; when no listener
        // is set, the click does nothing.
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingChangedListener != null) {
                    settingChangedListener.onSettingChanged(-1, null);
                }
            }
        });
    }

    public void setUp(SettingChangedListener settingChangedListener, Map<String, String> values) {
        if (values == null) {
            values = new HashMap<>();
        }
        this.settingChangedListener = settingChangedListener;

        // A new page is appended on every call, so calling setUp twice gives two progress-bar
        // tabs.
        SettingProgressBarFragment progressBarFragment = new SettingProgressBarFragment(context);
        progressBarFragment.setSettingChangedListener(settingChangedListener);
        progressBarFragment.setTitle("进度条");
        views.add(progressBarFragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(views);
        viewPager.setAdapter(adapter);
        // With one page the limit is 1, which keeps every page attached.
        viewPager.setOffscreenPageLimit(views.size());
        tabLayout.setupWithViewPager(viewPager);

        // Replaces the tab text with each page's getTitle after setupWithViewPager has created the
        // tabs.
        for (int i = 0; i < views.size(); i++) {
            tabLayout.getTabAt(i).setText(views.get(i).getTitle());
        }
    }
}
