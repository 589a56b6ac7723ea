/*
 * Pager adapter that pages through a given list of BaseView instances, using each view itself as
 * the page key.
 */
package com.dalmeren.subtitles.subviews;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SettingViewPagerAdapter extends PagerAdapter {

    private List<BaseView> views;

    public SettingViewPagerAdapter() {
        views = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Pages are matched by identity, because instantiateItem returns the same view it adds to
        // the container.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(views.get(position));
    }

    @Keep
    public void setViews(List<BaseView> views) {
        this.views = views;
    }
}
