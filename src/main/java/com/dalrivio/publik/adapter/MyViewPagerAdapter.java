/*
 * Pages are prebuilt Views: instantiateItem adds one to the container and returns it as the key,
 * and destroyItem removes it again.
 */
package com.dalrivio.publik.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter {
    private List<View> views;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object); // 删除页卡
    }

    /**
     * A null list is treated as having no pages.
     */
    @Override
    public int getCount() {
        // 返回页卡的数量
        return views != null ? views.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returning the view itself as the key lets isViewFromObject compare by identity.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
}
