/*
 * Hosts a tab strip and a pager of setting pages, with a confirm button that reports code -1 to
 * the current listener. Callers fill the pager in one of three ways. addFragment appends one page,
 * either the local page for "本地素材" or an action page. addFixedTimeFragment appends a seek page.
 * setUpRoleXiLie fetches the series list and appends a local page followed by one
 * SettingDongHuaRoleFragment per series. Every append rebuilds the adapter from the shared
 * fragments list and retitles all tabs from each page's own title. Every entry point overwrites
 * the listener field, so the most recent call decides where the confirm button reports.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.dalmeren.material.DongHuaRoleXiLie;
import com.dalmeren.material.DongHuaRoleXiLieListResult;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.ui.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import callback.SettingChangedListener;

public class SettingDongHuaRoleView extends FrameLayout {

    /**
     * The listener passed to the latest add or setup call. The confirm button and any pages built
     * later use it.
     */
    SettingChangedListener listener;
    TabLayout tabLayout;
    ViewPager viewPager;
    TextView confirmButton;
    Context context;

    /**
     * Pages build up across calls: each add or setup call appends to what earlier calls added.
     */
    List<BaseView> fragments = new ArrayList<BaseView>();

    public SettingDongHuaRoleView(@NonNull Context context) {
        this(context, null);
    }

    public SettingDongHuaRoleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingDongHuaRoleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.subview_background_setting, this);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        confirmButton = (TextView) findViewById(R.id.confirmText);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Confirm carries no payload: code -1 with a null value.
                    listener.onSettingChanged(-1, null);
                }
            }
        });
    }

    /**
     * A title equal to "本地素材" produces the local page. Any other title produces an action page
     * loaded for that title.
     */
    public void addFragment(String title, SettingChangedListener listener) {
        this.listener = listener;
        if (TextUtils.equals(title, "本地素材")) {
            BaseView fragment = new SettingLocalDongHuaRoleFragment(context);
            fragment.setSettingChangedListener(listener);
            fragment.setTitle("本地素材");
            fragments.add(fragment);
        } else {
            SettingDongHuaActionBaseView fragment = new SettingDongHuaActionBaseView(context, title);
            fragment.setSettingChangedListener(listener);
            fragment.setTitle(title);
            fragments.add(fragment);

            // The action page loads its content 200 ms after it is created.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment.refresh();
                }
            }, 200);
        }

        // A fresh adapter over the whole list makes the pager pick up the page just appended. The
        // offscreen limit keeps all pages alive.
        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(fragments.size());

        // setupWithViewPager recreates the tabs from the adapter, and the loop then sets each
        // tab's text from its page's getTitle().
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }

    public void addFixedTimeFragment(long milliseconds, SettingChangedListener listener) {
        this.listener = listener;
        // A value of 0 counts as unset and becomes 1000. Any other value, such as 2500, is passed
        // through unchanged.
        if (milliseconds == 0) {
            milliseconds = 1000;
        }
        BaseView fragment = new SettingCommonSeekFragment(context, "时间", milliseconds, 500, 7000, 164);
        fragment.setSettingChangedListener(listener);
        fragment.setTitle("定格时间（毫秒）");
        fragments.add(fragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(fragments.size());

        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }

    /**
     * 获得动画系列信息
     */
    public void getDongHuaXiLieList() {
        // The series list arrives in onNext. Failures are only printed, so the pager keeps
        // whatever pages it already had.
        ObservableDecorator.decorateRx2(ResourceRequest.get().getDongHuaXiLieList()).subscribe(new ApiObserver<DongHuaRoleXiLieListResult>() {

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onNext(Object obj) {
                DongHuaRoleXiLieListResult result = (DongHuaRoleXiLieListResult) obj;
                if (result != null && result.isSuccess()) {
                    ArrayList<DongHuaRoleXiLie> data = result.getData();
                    // The local page is appended before any series page, so it sits directly in
                    // front of them.
                    BaseView fragment1 = new SettingLocalDongHuaRoleFragment(context);
                    fragment1.setSettingChangedListener(listener);
                    fragment1.setTitle("本地素材");
                    fragments.add(fragment1);

                    // Series are appended in reverse order. Data [A, B, C] gives the tabs local,
                    // C, B, A.
                    for (int i = data.size() - 1; i >= 0; i--) {
                        DongHuaRoleXiLie роль = data.get(i);
                        String title = роль.getTitle();
                        BaseView fragment = new SettingDongHuaRoleFragment(context, title);
                        fragment.setSettingChangedListener(listener);
                        fragment.setTitle(title);
                        fragments.add(fragment);
                    }

                    SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
                    adapter.setViews(fragments);
                    viewPager.setAdapter(adapter);
                    viewPager.setOffscreenPageLimit(fragments.size());

                    tabLayout.setupWithViewPager(viewPager);
                    for (int i = 0; i < fragments.size(); i++) {
                        tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
                    }

                    // The first series page, if any, is refreshed explicitly after 200 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The first series page sits right after the local page. With the
                            // local page at index 0, first is 1. If the local page is missing,
                            // indexOf returns -1 and first becomes 0, which the check rejects.
                            int first = fragments.indexOf(fragment1) + 1;
                            if (first > 0 && first < fragments.size()
                                    && fragments.get(first) instanceof SettingDongHuaRoleFragment) {
                                ((SettingDongHuaRoleFragment) fragments.get(first)).refresh();
                            }
                        }
                    }, 200);

                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Only role pages refresh when selected. The role page's own guard
                            // limits this to one fetch at a time, and it stops fetching after a
                            // successful load.
                            BaseView fragment = fragments.get(position);
                            if (fragment instanceof SettingDongHuaRoleFragment) {
                                ((SettingDongHuaRoleFragment)fragment).refresh();
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });

                    // Jumps past the local page to the first series page. The listener added above
                    // then refreshes that page as well, and the page's guard keeps the two
                    // refreshes from loading twice while a load is in flight or done.
                    viewPager.setCurrentItem(1, true);
                }
            }
        });
    }

    /**
     * The listener is stored before the fetch so that the pages built in onNext receive it.
     */
    public void setUpRoleXiLie(SettingChangedListener listener) {
        this.listener = listener;
        getDongHuaXiLieList();
    }
}
