/*
 * Shows a GIF setting as a single page in a ViewPager with one tab, backed by SettingGifFragment,
 * which reports picks straight to the listener passed to setUp. Tapping the confirm text sends
 * onSettingChanged(-1, null) to the same listener, and does nothing before setUp has run.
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

import com.dalmeren.subtitles.subviews.BaseView;
import com.dalmeren.subtitles.subviews.SettingGifFragment;
import com.dalmeren.subtitles.subviews.SettingViewPagerAdapter;
import com.dalmeren.ui.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import callback.SettingChangedListener;

public class GifSettingView extends FrameLayout {
    TabLayout tabLayout;
    ViewPager viewPager;
    Context context;
    List<BaseView> views = new ArrayList<>();
    SettingChangedListener settingListener;
    TextView confirmText;


    public GifSettingView(@NonNull Context context) {
        this(context, null);
    }

    public GifSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        inflate(context, R.layout.subview_background_setting, this);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        confirmText = findViewById(R.id.confirmText);
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingListener != null) {
                    settingListener.onSettingChanged(-1, null);
                }
            }
        });
    }

    /**
     * Each call stores the listener and appends one more page. The page's title 动图 becomes its
     * tab's text.
     */
    public void setUp(SettingChangedListener listener) {
        this.settingListener = listener;
        BaseView fragment = new SettingGifFragment(context);
        fragment.setSettingChangedListener(listener);
        fragment.setTitle("动图");
        views.add(fragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(views);
        viewPager.setAdapter(adapter);
        // The offscreen limit equals the page count, so the page is never torn down.
        viewPager.setOffscreenPageLimit(views.size());
        tabLayout.setupWithViewPager(viewPager);
        // Titles are set after setupWithViewPager has created one tab per page; getTabAt(i) is
        // used without a null check on that basis.
        for (int i = 0; i < views.size(); i++) {
            tabLayout.getTabAt(i).setText(views.get(i).getTitle());
        }
    }
}
