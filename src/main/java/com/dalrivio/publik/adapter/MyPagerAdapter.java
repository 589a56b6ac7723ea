/*
 * Maps each page index to a fragment and a title taken from two parallel collections.
 */
package com.dalrivio.publik.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyPagerAdapter extends FragmentPagerAdapter {
    private String[] Titles;
    private ArrayList<Fragment> fragments;

    /**
     * The count comes from Titles, so fragments needs at least that many entries or getItem fails.
     */
    @Override
    public int getCount() {
        return this.Titles.length;
    }

    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }

    protected MyPagerAdapter() {
        super(null);
    }
}
