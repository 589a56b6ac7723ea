/*
 * Builds a tabbed pager of action pages for one role title, loading the page list from the server
 * only when it is first needed. refresh() starts getDongHuaCategoryList() only if no pages exist
 * yet and no request is in flight. A successful response goes to setTagList, which adds one tab
 * and one SettingDongHuaActionBaseView per category, links tab selection and page selection in
 * both directions, and refreshes a page whenever it is selected. The loading flag is shared
 * between refresh() and the request callbacks, and it is cleared when the request completes or
 * fails.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.dalmeren.material.MaterialCategory;
import com.dalmeren.material.MaterialCategoryListResult;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.ui.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class SettingDongHuaRoleFragment extends BaseView {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Sent to the server as the parameter of the category request.
     */
    private String roleTitle;
    private Context hostContext;

    /**
     * Stays null until the first successful response, so refresh() treats a null or empty list as
     * "not loaded yet".
     */
    private ArrayList<BaseView> views;

    private SettingViewPagerAdapter adapter;

    /**
     * Set before the request starts and cleared in onComplete or onError, so repeated refresh()
     * calls during a load start no second request.
     */
    private boolean loading;

    public SettingDongHuaRoleFragment(@NonNull Context context, String title) {
        super(context);
        roleTitle = title;
        hostContext = context;
    }

    @Override
    protected void init(Context context) {
        inflate(context, R.layout.fragment_setting_dong_hua_role, this);
        tabLayout = (TabLayout) findViewById(R.id.roleTabLayout);
        viewPager = (ViewPager) findViewById(R.id.roleViewpager);
    }

    /**
     * The tab text uses the short title when it is non-empty and the full title otherwise. For
     * example, a title "X" with an empty short title gives a tab reading "X".
     */
    private void setTagList(ArrayList<MaterialCategory> tagList) {
        views = new ArrayList<>();
        for (MaterialCategory tag : tagList) {
            String title = tag.getTitle();
            if (!TextUtils.isEmpty(tag.getSimple_title())) {
                title = tag.getSimple_title();
            }

            TabLayout.Tab tab = tabLayout.newTab().setText(title);
            tabLayout.addTab(tab);

            // The page always gets the full title, even when its tab shows the short title.
            BaseView view = new SettingDongHuaActionBaseView(getContext(), tag.getTitle());
            view.setSettingChangedListener(mSettingChangedListener);
            views.add(view);
        }

        adapter = new SettingViewPagerAdapter();
        adapter.setViews(views);
        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps every page attached, so swiping between pages does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(views.size());

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the tab fires onTabSelected, which calls setCurrentItem with the page
                // that is already current. Each selection also refreshes the page that is now
                // shown.
                tabLayout.getTabAt(position).select();
                ((SettingDongHuaActionBaseView) views.get(position)).refresh();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Page 0 is shown without any selection change, so it is refreshed here once, 200 ms after
        // the pages are built.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!views.isEmpty()) {
                    ((SettingDongHuaActionBaseView) views.get(0)).refresh();
                }
            }
        }, 200);
    }

    /**
     * Once pages exist this does nothing. Callers can therefore invoke it on every selection and
     * the fetch still happens only until a load succeeds.
     */
    public void refresh() {

        if (!loading && (views == null || views.isEmpty())) {
            loading = true;
            getDongHuaCategoryList();
        }
    }

    public void getDongHuaCategoryList() {
        // The decorated request delivers its result to this observer: onNext carries the result,
        // and onComplete or onError clears the in-flight flag.
        ObservableDecorator.decorateRx2(ResourceRequest.get().getDongHuaCategoryList(roleTitle)).subscribe(new ApiObserver<MaterialCategoryListResult>() {

            @Override
            public void onComplete() {
                loading = false;
            }

            @Override
            public void onError(Throwable throwable) {
                // After a failure, views is still null, so the next refresh() tries the request
                // again.
                loading = false;
                throwable.printStackTrace();
            }

            @Override
            public void onNext(Object obj) {
                MaterialCategoryListResult result = (MaterialCategoryListResult) obj;
                // A null or unsuccessful result leaves views unset, so a later refresh() requests
                // the list again.
                if (result != null && result.isSuccess()) {
                    ArrayList<MaterialCategory> data = result.getData();
                    setTagList(data);
                }
            }
        });
    }

    public String getMenuName() {
        return "dong_hua_role";
    }
}
