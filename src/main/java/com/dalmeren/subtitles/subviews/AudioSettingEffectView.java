/*
 * Builds the effect settings panel using the same tab-over-pager pattern as the background panel,
 * but with a single emoji page. The constructor inflates the layout and hooks the confirm button,
 * which reports code -1 with no payload. setUp must then be called to store the listener, create
 * the page and attach the adapter.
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
 * 编辑字幕页面的设置
 **/
public class AudioSettingEffectView extends FrameLayout {
    Context context;
    TabLayout tabLayout;
    ViewPager viewPager;

    TextView confirmText;

    /**
     * Shared by the confirm button and the page; while it is null, confirm clicks do nothing.
     */
    SettingChangedListener settingChangedListener;


    List<BaseView> views = new ArrayList<>();

    public AudioSettingEffectView(@NonNull Context context) {
        this(context, null);
    }

    public AudioSettingEffectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioSettingEffectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context){
        this.context = context;
        View.inflate(context, R.layout.subview_effect_setting,this);
        tabLayout = findViewById(R.id.effectTabLayout);
        viewPager = findViewById(R.id.effectViewPager);
        confirmText = findViewById(R.id.confirmText);

        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(settingChangedListener!=null){
                    settingChangedListener.onSettingChanged(-1,null);
                }
            }
        });

    }



    public void setUp(SettingChangedListener listener){
        // Stored before the page is built so the page created next receives the same listener.
        settingChangedListener = listener;
        BaseView fragment = new SettingEmojiFragment(context);
        fragment.setSettingChangedListener(settingChangedListener);
        fragment.setTitle("音符跳动");
        views.add(fragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(views);

        viewPager.setAdapter(adapter);
        // Keeps all pages in memory so none is recreated when switching tabs.
        viewPager.setOffscreenPageLimit(views.size());
        tabLayout.setupWithViewPager(viewPager);

        for(int i=0;i<views.size();i++){
            // Replaces the tab text created by setupWithViewPager with the title set on the page
            // above.
            tabLayout.getTabAt(i).setText(views.get(i).getTitle());
        }

    }

}
