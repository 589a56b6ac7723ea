/*
 * Hosts the scale picker as the single page of a tab-switched ViewPager, together with a confirm
 * text. initView runs from the constructor, inflates the layout and wires the confirm action.
 * setUp must then be called to create the SettingScaleFragment, hand it the listener, and attach
 * the pager and tabs. setScaleIndex and setScaleRatio forward to that fragment, so they depend on
 * setUp having run first.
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

/*****
 包括 SettingScaleFragment，使用TabLayout切换
 */




public class SettingScaleView extends FrameLayout {
    TabLayout tabLayout;
    ViewPager viewPager;
    TextView confirmText;
    Context context;

    SettingChangedListener listener;

    List<BaseView> fragments = new ArrayList<>();
    SettingScaleFragment scaleFragment;

    public SettingScaleView(@NonNull Context context) {
        this(context, null);
    }

    public SettingScaleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingScaleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    public void initView(Context context) {
        this.context = context;
        View view = inflate(context, R.layout.subview_background_setting, this);

        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);

        confirmText = view.findViewById(R.id.confirmText);
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at click time, so a listener supplied to setUp after initView
                // still receives the confirm event, which is sent as code -1 with no value.
                SettingChangedListener listener = SettingScaleView.this.listener;
                if (listener != null) {
                    listener.onSettingChanged(-1, null);
                }
            }
        });

    }

    public void setUp(SettingChangedListener listener) {
        setUp(listener, false);
    }

    public void setUpWithVideoScale(SettingChangedListener listener) {
        setUp(listener, true);
    }

    /**
     * The same listener goes to the fragment, so grid picks and the confirm tap both reach one
     * receiver.
     */
    public void setUp(SettingChangedListener listener, boolean includesVideoScale) {
        this.listener = listener;

        scaleFragment = new SettingScaleFragment(context, includesVideoScale);
        scaleFragment.setSettingChangedListener(listener);
        scaleFragment.setTitle("比例");
        fragments.add(scaleFragment);

        SettingViewPagerAdapter pagerAdapter = new SettingViewPagerAdapter();
        pagerAdapter.setViews(fragments);
        viewPager.setAdapter(pagerAdapter);

        // Setting the limit to the page count keeps every page alive instead of rebuilding pages
        // when the user switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);

        // setupWithViewPager creates the tabs from the adapter, so the labels can only be set
        // afterwards, from each page's title.
        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }


    public void setScaleIndex(int scaleIndex) {
        scaleFragment.setScaleIndex(scaleIndex);
    }

    public void setScaleRatio(float scaleRatio) {
        scaleFragment.setScaleRatio(scaleRatio);
    }
}
