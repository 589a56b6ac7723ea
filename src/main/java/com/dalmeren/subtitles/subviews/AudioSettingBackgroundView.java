/*
 * Builds the background settings panel. A tab strip sits over a pager whose pages are BaseView
 * subclasses, and every page gets the same SettingChangedListener so any page can report a change
 * to the host. initView runs from each constructor and wires only the layout and the confirm
 * button. Pages are added later by setUp or setUpFragments, which must run before the panel shows
 * any tabs. The confirm button reports code -1 with a null payload through that same listener.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalmeren.ui.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import callback.SettingChangedListener;

/**
 * 编辑字幕页面的设置
 **/
public class AudioSettingBackgroundView extends FrameLayout {
    TabLayout tabLayout;
    ViewPager viewPager;
    TextView confirmText;

    /**
     * Null until setUp or setUpFragments runs, so confirm clicks made before then are dropped by
     * the null check.
     */
    SettingChangedListener settingChangedListener;

    Context context;
    /**
     * Holds the pages in tab order; both the adapter and the tab titles are built from this list.
     */
    List<BaseView> views = new ArrayList<>();

    public AudioSettingBackgroundView(@NonNull Context context) {
        this(context, null);
    }

    public AudioSettingBackgroundView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioSettingBackgroundView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context){
        this.context = context;
        View.inflate(context, R.layout.subview_background_setting,this);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        confirmText = findViewById(R.id.confirmText);

        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(settingChangedListener!=null){
                    // Code -1 with no payload is the confirm signal, sent through the same
                    // callback the pages use for their own settings.
                    settingChangedListener.onSettingChanged(-1,null);
                }
            }
        });
    }


    public void setUp(SettingChangedListener listener){
        // Always builds with the optional page that setUpFragments gates on hasDissolve.
        setUpFragments(listener,true);
    }


    /**
     * Builds four pages, or five when hasDissolve is true, in the order they appear as tabs; the
     * listener is stored first so each page built next receives it.
     */
    public void setUpFragments(SettingChangedListener listener,boolean hasDissolve){
        settingChangedListener = listener;
        BaseView fragment = new SettingColorFragment(context);
        fragment.setSettingChangedListener(settingChangedListener);
        fragment.setTitle("纯背景");
        views.add(fragment);
        fragment = new SettingVideoFragment(context);
        fragment.setSettingChangedListener(settingChangedListener);
        fragment.setTitle("视频");
        views.add(fragment);
        // Precondition: the view's context must be a FragmentActivity, otherwise this cast throws
        // ClassCastException.
        fragment = new SettingImageFragment((FragmentActivity)context);
        fragment.setSettingChangedListener(settingChangedListener);
        fragment.setTitle("图背景");
        views.add(fragment);
        fragment = new SettingGifFragment(context);
        fragment.setSettingChangedListener(settingChangedListener);
        fragment.setTitle("动背景");
        views.add(fragment);

        if(hasDissolve) {
            fragment = new SettingDissovleFragment(context);
            fragment.setSettingChangedListener(settingChangedListener);
            fragment.setTitle("溶图");
            views.add(fragment);
        }

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(views);

        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps every page alive while swiping, so no page is torn
        // down and rebuilt.
        viewPager.setOffscreenPageLimit(views.size());
        tabLayout.setupWithViewPager(viewPager);

        for(int i=0;i<views.size();i++){
            // setupWithViewPager creates one tab per adapter page; this loop then overwrites each
            // tab's text with the title of the page at the same index.
            tabLayout.getTabAt(i).setText(views.get(i).getTitle());
        }

    }


}
