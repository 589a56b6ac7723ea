/*
 * Hosts SettingIndicatorFragment as the single page of a tab strip and pager, with a confirm
 * button that reports through a SettingChangedListener using code -1. IndicatorConfig is the
 * shared record that the fragment edits and the listener receives. Construction inflates the
 * layout, and bind must then create the fragment before setIndicatorConfig or a confirm tap, since
 * both use it.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.dalmeren.ui.R;
import com.google.android.material.tabs.TabLayout;

import callback.SettingChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingIndicatorView extends FrameLayout {

    /**
     * Holds an indicator's count, its shape code (-1 for none), the decoded shape bitmap and a
     * begin/end range. The range is stored as the fragment's range-bar values divided by 1000.
     */
    public static class IndicatorConfig {
        private Bitmap bitmap;
        private int count;
        private int shapeType = -1;
        private long beginTimeUs = 0L, endTimeUs = 0L;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getCount() {
            return count;
        }

        public long getBeginTimeUs() {
            return beginTimeUs;
        }

        public long getEndTimeUs() {
            return endTimeUs;
        }

        public int getShapeType() {
            return shapeType;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setBeginTimeUs(long beginTimeUs) {
            this.beginTimeUs = beginTimeUs;
        }

        public void setEndTimeUs(long endTimeUs) {
            this.endTimeUs = endTimeUs;
        }

        public void setShapeType(int shapeType) {
            this.shapeType = shapeType;
        }
    }

    
    TabLayout tabLayout;
    ViewPager viewPager;
    TextView confirmText;
    Context context;
    SettingChangedListener settingChangedListener;
    /**
     * Pages in tab order. bind adds the indicator page, so each call to bind appends another one.
     */
    List<BaseView> views = new ArrayList<>();
    private SettingIndicatorFragment indicatorFragment;
    /**
     * The config passed to setIndicatorConfig. Null means no existing indicator is being edited,
     * and the confirm button then builds a new one.
     */
    private IndicatorConfig config;

    public SettingIndicatorView(@NonNull Context context) {
        this(context, null);
    }

    public void init(Context context) {
        this.context = context;
        inflate(context, R.layout.subview_background_setting, this);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        confirmText = findViewById(R.id.confirmText);
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no existing config, the fragment builds one from its current controls and
                // that config is reported. With an existing config, the fragment has already been
                // updating that same object and sending events, so null is reported instead.
                if(settingChangedListener != null) {
                    if(config == null){
                        IndicatorConfig config = indicatorFragment.getIndicatorConfig();
                        settingChangedListener.onSettingChanged(-1, config);
                    }else {
                        settingChangedListener.onSettingChanged(-1, null);
                    }
                }
            }
        });
    }

    public void bind(SettingChangedListener settingChangedListener, Map<String, String> menuEnableMap) {
        if (menuEnableMap == null) {
            menuEnableMap = new HashMap<>();
        }

        this.settingChangedListener = settingChangedListener;

        // The fragment uses the context stored by init and sends its change events through the
        // same listener.
        indicatorFragment = new SettingIndicatorFragment(context);
        indicatorFragment.setSettingChangedListener(settingChangedListener);
        indicatorFragment.setTitle("指示灯");
        views.add(indicatorFragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(views);
        viewPager.setAdapter(adapter);
        // The offscreen limit equals the page count, so every page stays alive.
        viewPager.setOffscreenPageLimit(views.size());
        // Linking recreates the tabs from the adapter, so their titles are set afterwards from
        // each page's title.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < views.size(); i++) {
            tabLayout.getTabAt(i).setText(views.get(i).getTitle());
        }
    }

    public void setIndicatorConfig(IndicatorConfig config){
        // Requires bind to have run, since this forwards to the fragment. A null config resets the
        // fragment to its defaults.
        this.config = config;
        indicatorFragment.setIndicatorConfig(config);
    }

    public SettingIndicatorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingIndicatorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor path ends here, so the layout and confirm button exist before bind is
        // called.
        init(context);
    }
}
