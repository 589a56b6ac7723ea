/*
 * Hosts word and line timing pages in a tabbed pager and, after confirmation, sends the recorded
 * times from the selected page. setupKadianFragments builds the pages and tracks which one is
 * selected. It always adds a word page, and adds a line page only when there are two or more
 * lines. Playback time is passed to whichever pages exist. Confirming sends event 149 with word
 * times or 176 with line times, followed by event -1 with null.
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

import com.dalmeren.component.PromptDialog;
import com.dalmeren.ui.R;
import com.google.android.material.tabs.TabLayout;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;
import java.util.List;

import callback.SettingChangedListener;

public class SettingWordKadianView extends FrameLayout {

    ViewPager viewPager;
    TabLayout tabLayout;

    TextView confirmTextView;
    SettingChangedListener settingChangedListener;
    Context context;
    List<BaseView> fragments = new ArrayList<>();
    private SettingWordKadianFragment wordFragment;
    private SettingLineKadianFragment lineFragment;
    /**
     * Updated by the page listener; 0 is the word page and 1 is the line page.
     */
    private int currentPageIndex = 0;

    public SettingWordKadianView(@NonNull Context context) {
        this(context, null);
    }

    public SettingWordKadianView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingWordKadianView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.subview_word_kadian_setting, this);
        tabLayout = (TabLayout)findViewById(R.id.tabLayout);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        confirmTextView = (TextView)findViewById(R.id.confirmText);
        confirmTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog callback sends only on a positive answer, and only when a listener is
                // set.
                new PromptDialog(context, "是否已经完成卡点？", (commitDialogInterface, result) -> {
                    commitDialogInterface.dismiss();
                    if (result) {
                        if (settingChangedListener != null) {
                            if (currentPageIndex == 0) {
                                settingChangedListener.onSettingChanged(149,
                                        wordFragment.getAllLineWordsClickTime());
                            } else if (currentPageIndex == 1) {
                                settingChangedListener.onSettingChanged(176,
                                        lineFragment.getAllLineClickTime());
                            }
                            // Sent after the data event whichever page is selected.
                            settingChangedListener.onSettingChanged(-1,
                                    null);
                        }
                    }
                }).setTitle("").setNegativeButton("否").setPositiveButton("是").show();//添加标题和按钮后show
            }
        });
    }

    public void setTimeSeconds(float timeInSeconds) {
        if (wordFragment != null) {
            wordFragment.setTimeSeconds(timeInSeconds);
        }
        if (lineFragment != null) {
            lineFragment.seekTo(timeInSeconds);
        }
    }

    /**
     * Must run before confirm is pressed, since the dialog reads wordFragment. Each call appends
     * to fragments without clearing it.
     */
    public void setupKadianFragments(ArrayList<LineInfo> lineInfos,
            SettingChangedListener settingChangedListener) {
        this.settingChangedListener = settingChangedListener;
        wordFragment = new SettingWordKadianFragment(context);
        wordFragment.setSettingChangedListener(settingChangedListener);
        wordFragment.setTitle("逐字卡点");
        wordFragment.setLineInfos(lineInfos);
        fragments.add(wordFragment);

        // A single line, or null line data, leaves lineFragment null, so only one page and one tab
        // exist.
        if (lineInfos != null && lineInfos.size() > 1) {
            lineFragment = new SettingLineKadianFragment(context);
            lineFragment.setSettingChangedListener(settingChangedListener);
            lineFragment.setTitle("逐行卡点");
            lineFragment.setLineInfos(lineInfos);
            fragments.add(lineFragment);
        }

        SettingViewPagerAdapter pagerAdapter = new SettingViewPagerAdapter();
        pagerAdapter.setViews(fragments);
        viewPager.setAdapter(pagerAdapter);
        // Keeping every page alive preserves recorded times when switching tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);

        // The pager adapter supplies no page titles, so the tabs created by setupWithViewPager are
        // labelled here from each view's title.
        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
