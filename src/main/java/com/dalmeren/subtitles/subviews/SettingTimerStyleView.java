/*
 * Tabbed style panel for a timer, using the same layout and shell as SettingTextView: a TabLayout
 * over a ViewPager plus a confirm button. setUpForTimer creates colour, gradient and font pages,
 * hands each the listener, links them to the pager and labels the tabs. The colour and gradient
 * pages start from values stored under the keys color and gradient. Call it once after
 * construction, because it appends to the page list.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.SettingChangedListener;

public class SettingTimerStyleView extends FrameLayout {
    ViewPager viewPager;
    TabLayout tabLayout;
    TextView confirmText;

    Context context;
    SettingChangedListener listener;

    /**
     * Pages in tab order; setUpForTimer appends to this list and nothing clears it.
     */
    List<BaseView> fragments = new ArrayList<BaseView>();

    public SettingTimerStyleView(@NonNull Context context) {
        this(context, null);
    }

    public SettingTimerStyleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingTimerStyleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.subview_color_setting, this);
        tabLayout = findViewById(R.id.colorTabLayout);
        viewPager = findViewById(R.id.colorViewPager);
        confirmText = findViewById(R.id.confirmText);
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Code -1 with a null value reports the confirm tap; nothing happens if no
                    // listener has been set yet.
                    listener.onSettingChanged(-1, null);
                }
            }
        });
    }

    public void setUpForTimer(SettingChangedListener listener, Map<String,String> oldMap) {
        Map<String, String> params = oldMap;
        // A null map is replaced with an empty one, so the lookups below return null instead of
        // throwing. The font page reads no stored value.
        if (params == null) {
            params = new HashMap<>();
        }
        this.listener = listener;

        BaseView firstFragment = new SettingColorFragment(context,params.get("color"));
        firstFragment.setSettingChangedListener(listener);
        firstFragment.setTitle("颜色");
        fragments.add(firstFragment);


        BaseView gradientFragment = new SettingGradientFragment(context, params.get("gradient"));
        gradientFragment.setSettingChangedListener(listener);
        gradientFragment.setTitle("渐变");
        fragments.add(gradientFragment);

        BaseView textFragment = new SettingFontFragment(context);
        textFragment.setSettingChangedListener(listener);
        textFragment.setTitle("字体");
        fragments.add(textFragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(fragments);
        viewPager.setAdapter(adapter);
        // With three pages the limit is 3, so every page stays attached while the user swipes.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        // Labels are set after setupWithViewPager because that call rebuilds the tabs from the
        // adapter; tab i takes page i's title.
        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }
}
