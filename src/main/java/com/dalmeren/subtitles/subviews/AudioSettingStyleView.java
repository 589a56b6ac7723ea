/*
 * Builds the caption style panel: one grid page for each non-empty key of the cached text
 * animation style map, followed by fixed colour, multi-colour and line-margin pages. setUp creates
 * the handler, page list and adapter, asks a ResourceCacheLoader to load text animation styles,
 * and then builds pages at once from whatever the cache holds. When the handler receives message
 * 5008, the whole page set is rebuilt and reattached, so pages refresh once loading reports back.
 * The confirm button sends code -1 with a null payload through the same listener the pages use.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.data.CacheData;
import com.dalmeren.ui.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import callback.SettingChangedListener;

/**
 * 编辑字幕页面的设置
 **/
public class AudioSettingStyleView extends FrameLayout {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView confirmText;

    private SettingChangedListener settingChangedListener;

    private Context context;
    /**
     * Created in setUp; loadFragments and applyViews both rely on it, so neither may run before
     * setUp.
     */
    private ArrayList<BaseView> views;
    private SettingViewPagerAdapter adapter;
    private Handler handler;
    /**
     * These margins are handed to the margin page each time the pages are built. Set them with
     * setLineMargin before setUp, or before a rebuild, for them to take effect.
     */
    private float horizontalMargin = 0;
    private float verticalMargin = 0;

    public AudioSettingStyleView(@NonNull Context context) {
        this(context, null);
    }

    public AudioSettingStyleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioSettingStyleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
        View.inflate(context, R.layout.subview_color_setting,this);
        tabLayout = findViewById(R.id.colorTabLayout);
        viewPager = findViewById(R.id.colorViewPager);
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




    private void loadFragments(){
        // Clearing first makes each rebuild replace the old pages instead of adding to them.
        views.clear();

        AudioSettingStyleFragment fragment;
        for(String key:CacheData.textAnimStyleListMap.keySet()){
            if(!TextUtils.isEmpty(key)){
                fragment = new AudioSettingStyleFragment(context);
                fragment.setData(CacheData.textAnimStyleListMap.get(key));
                fragment.setSettingChangedListener(settingChangedListener);
                fragment.setTitle(key);
                // The page for this key moves to the first tab; pages for other keys follow in the
                // map's iteration order.
                if("旋转".equals(key)) {
                    views.add(0,fragment);
                }else{
                    views.add(fragment);
                }
            }
        }

        // The fixed pages always come after every style group page, in this order.
        BaseView colorFragment = new SettingColorStyleFragment(context);
        colorFragment.setSettingChangedListener(settingChangedListener);
        colorFragment.setTitle("颜色");
        views.add(colorFragment);

        BaseView multiColorFragment = new SettingMultiColorStyleFragment(context);
        multiColorFragment.setSettingChangedListener(settingChangedListener);
        multiColorFragment.setTitle("彩色");
        views.add(multiColorFragment);

        // The margin page is added last and gets the margins stored at build time, so values set
        // after a build show only after the next rebuild.
        SettingCaptionLineMarginFragment marginFragment = new SettingCaptionLineMarginFragment(context);
        marginFragment.setSettingChangedListener(settingChangedListener);
        marginFragment.setTitle("间距");
        marginFragment.setMargins(horizontalMargin,verticalMargin);
        views.add(marginFragment);
    }

    private void applyViews(){
        adapter.setViews(views);
        // Setting the adapter again after a rebuild resets the pager to the rebuilt list.
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(views.size());
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < views.size(); i++) {
            tabLayout.getTabAt(i).setText(views.get(i).getTitle());
        }

    }

    /**
     * Only stores the values; no page is updated until loadFragments runs again.
     */
    public void setLineMargin(float horizontalMargin, float verticalMargin){
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
    }

    public void setUp(SettingChangedListener listener){
        settingChangedListener = listener;
        // Created on the thread that calls setUp, so handleMessage, and the rebuild it triggers,
        // run on that thread's looper.
        handler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // 动画样式加载完成后重建页面
                if(msg.what== 5008){
                    loadFragments();
                    applyViews();
                }
            }
        };
        views = new ArrayList<>();
        adapter = new SettingViewPagerAdapter();

        ResourceCacheLoader loader = new ResourceCacheLoader(handler);
        loader.loadTextAnimStyles();
        // Builds right away from the current cache contents; the 5008 message later triggers a
        // full rebuild.
        loadFragments();
        applyViews();
    }


}
