/*
 * Hosts a single open-animation settings page inside a TabLayout and ViewPager, and passes its
 * edits to a SettingChangedListener. The constructors inflate the shared settings layout and wire
 * the confirm button. setUp must come next: it builds the page, attaches the adapter and labels
 * the tabs. setAnimation works only after setUp, because it writes to the page that setUp creates.
 * The page and the confirm button are given the same listener, so both report through one
 * callback.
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

import animation.OpenAnimation;

import com.dalmeren.ui.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import callback.SettingChangedListener;

public class SettingOpenAnimationView extends FrameLayout {
    Context context;
    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Created in setUp and null until then, so setAnimation has no page to write to before setUp
     * runs.
     */
    SettingOpenAnimationFragment openAnimationFragment;

    List<BaseView> views = new ArrayList<>();

    TextView confirmText;

    SettingChangedListener settingChangedListener;

    public SettingOpenAnimationView(@NonNull Context context) {
        this(context, null);
    }

    public SettingOpenAnimationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingOpenAnimationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void initViews(Context context) {
        this.context = context;
        View.inflate(context, R.layout.subview_background_setting, this);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        confirmText = findViewById(R.id.confirmText);

        // The confirm click reports code -1 with a null value, which is separate from the codes
        // the page sends; when no listener is set, the click does nothing.
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingChangedListener != null) {
                    settingChangedListener.onSettingChanged(-1, null);
                }
            }
        });
    }

    public void setAnimation(OpenAnimation animation) {
        openAnimationFragment.setAnimation(animation);
    }

    /**
     * Each call appends a new page to views, so calling setUp twice shows two pages.
     */
    public void setUp(SettingChangedListener settingChangedListener) {
        this.settingChangedListener = settingChangedListener;
        openAnimationFragment = new SettingOpenAnimationFragment(context);
        openAnimationFragment.setSettingChangedListener(settingChangedListener);
        openAnimationFragment.setTitle("开屏动画");
        views.add(openAnimationFragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(views);
        viewPager.setAdapter(adapter);
        // The limit equals the page count, so every page stays attached while another is shown;
        // here that count is 1.
        viewPager.setOffscreenPageLimit(views.size());
        tabLayout.setupWithViewPager(viewPager);

        // Tab text is replaced with each page's getTitle, relying on setupWithViewPager having
        // made one tab per adapter page.
        for (int i = 0; i < views.size(); i++) {
            tabLayout.getTabAt(i).setText(views.get(i).getTitle());
        }
    }
}
