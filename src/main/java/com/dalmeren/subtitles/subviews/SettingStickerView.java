/*
 * Hosts a tabbed ViewPager of setting pages, currently one SettingStickerFragment, plus a confirm
 * text. Every constructor reaches setupViews, which inflates the layout and wires the confirm
 * text. Pages and tabs are only built when setUp is later called with a listener. That listener is
 * also passed to the page, so its events reach the same receiver.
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

/**
 * 贴纸编辑
 */

public class SettingStickerView extends FrameLayout {

    Context context;
    TextView confirmText;
    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * setUp appends to this list, so each call adds another page.
     */
    List<BaseView> views = new ArrayList<>();
    SettingChangedListener listener;

    public SettingStickerView(@NonNull Context context) {
        this(context, null);
    }

    public SettingStickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingStickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupViews(context);
    }

    private void setupViews(Context context) {
        this.context = context;
        inflate(context, R.layout.subview_background_setting, this);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        confirmText = findViewById(R.id.confirmText);
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Confirm reports code -1 with no payload; taps before setUp are ignored
                    // because the listener is still null.
                    listener.onSettingChanged(-1, null);
                }
            }
        });
    }

    public void setUp(SettingChangedListener listener) {
        this.listener = listener;
        BaseView view = new SettingStickerFragment(context);
        view.setSettingChangedListener(listener);
        view.setTitle("贴图");
        views.add(view);

        // The adapter must be set before setupWithViewPager, which builds the tabs from it; the
        // tab texts are then replaced with each page's title.
        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(views);
        viewPager.setAdapter(adapter);

        // Keeping as many offscreen pages as there are pages means no page is destroyed and
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(views.size());

        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < views.size(); i++) {
            tabLayout.getTabAt(i).setText(views.get(i).getTitle());
        }
    }


}
