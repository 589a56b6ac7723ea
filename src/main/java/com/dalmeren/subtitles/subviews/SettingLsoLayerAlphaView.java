/*
 * Hosts a single opacity page inside a tab layout and view pager, with a confirm button that
 * reports -1 to the listener. The layer alpha must be stored with setLayerAlpha before setUp,
 * because setUp is what builds the page and passes that value and the listener into it. setUp then
 * attaches an adapter over the page list and labels each tab with its page's title.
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

public class SettingLsoLayerAlphaView extends FrameLayout {
    /**
     * Pages shown in the pager; setUp appends to this list, and both the adapter and the tab
     * titles are read from it.
     */
    List<BaseView> views = new ArrayList<>();
    Context context;
    TabLayout tabLayout;
    ViewPager viewPager;
    TextView confirmText;
    private float layerAlpha;
    SettingChangedListener listener;

    public SettingLsoLayerAlphaView(@NonNull Context context) {
        this(context,null);
    }

    public SettingLsoLayerAlphaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SettingLsoLayerAlphaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        this.context = context;
        // Inflating with this as the root attaches the layout's children here, so the findViewById
        // calls below search those children.
        View.inflate(context,R.layout.subview_music_setting,this);
        tabLayout = findViewById(R.id.musicTabLayout);
        viewPager = findViewById(R.id.musicViewPager);

        confirmText = findViewById(R.id.confirmText);
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is only assigned in setUp, so a click before setUp does nothing;
                // afterwards it sends position -1 with a null payload.
                if(null != listener){
                    listener.onSettingChanged(-1,null);
                }
            }
        });
    }

    /**
     * Returning true consumes every touch that reaches this view, so touches on empty areas of the
     * panel do not pass to views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Only stored here; the page receives the value in setUp, so calling this after setUp does not
     * reach the page.
     */
    public void setLayerAlpha(float layerAlpha) {
        this.layerAlpha = layerAlpha;
    }

    public void setUp(SettingChangedListener listener){
        this.listener = listener;

        SettingLsoLayerAlphaFragment settingLsoLayerAlphaFragment = new SettingLsoLayerAlphaFragment(context);
        settingLsoLayerAlphaFragment.setLayerAlpha(layerAlpha);
        settingLsoLayerAlphaFragment.setSettingChangedListener(listener);
        settingLsoLayerAlphaFragment.setTitle("透明度");
        views.add(settingLsoLayerAlphaFragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(views);
        viewPager.setAdapter(adapter);

        // With the limit equal to the page count, every page stays alive while the user swipes
        // between tabs.
        viewPager.setOffscreenPageLimit(views.size());
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates one tab per adapter page; this loop then labels tab i with
        // the title of views[i], so the list order must match the adapter's page order.
        for (int i = 0; i < views.size(); i++) {
            tabLayout.getTabAt(i).setText(views.get(i).getTitle());
        }
    }

}
