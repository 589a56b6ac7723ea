/*
 * A settings panel that pairs a tab bar with a view pager of BaseView pages and a confirm text.
 * initViews inflates the layout and wires confirm to report code -1 with no value. setUp then
 * stores the listener, builds the pages, hands the listener to each page and links the tabs to the
 * pager. Only one page, titled 溶图, is created here.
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
import com.dalmeren.subtitles.subviews.SettingDissovleFragment;
import com.dalmeren.subtitles.subviews.SettingViewPagerAdapter;
import com.dalmeren.ui.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import callback.SettingChangedListener;

/**
 *  溶图设置
 */
public class RongtuSettingView extends FrameLayout {

    List<BaseView> views = new ArrayList<>();
    TabLayout tabLayout;
    ViewPager viewPager;
    TextView confirmText;
    Context context;
    SettingChangedListener settingListener;

    public RongtuSettingView(@NonNull Context context) {
        this(context,null);
    }

    public RongtuSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RongtuSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        View.inflate(context, R.layout.subview_background_setting,this);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        confirmText = findViewById(R.id.confirmText);

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until setUp stores a listener, a tap on confirm does nothing.
                if (settingListener!=null){
                    settingListener.onSettingChanged(-1,null);
                }
            }
        });
    }

    public void setUp(SettingChangedListener settingListener){
        this.settingListener = settingListener;
        BaseView fg1 = new SettingDissovleFragment(context);
        fg1.setSettingChangedListener(settingListener);
        fg1.setTitle("溶图");
        views.add(fg1);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(views);
        viewPager.setAdapter(adapter);

        // Keeping as many offscreen pages as there are pages keeps every page alive while
        // switching tabs.
        viewPager.setOffscreenPageLimit(views.size());
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager builds the tabs from the adapter, so the titles are set afterwards,
        // one per page by index. The views list is never cleared, so each setUp call adds another
        // page.
        for (int i=0;i<views.size();i++){
            tabLayout.getTabAt(i).setText(views.get(i).getTitle());
        }
    }
}
