package com.galvebex.healthaide.behave.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 发现页（活动 / 学问）的分页。The list is kept, not copied: its caller fills it after creating
 * the adapter.
 */
public class AdapterDiscoverViewPager extends FragmentPagerAdapter {

    private List<Fragment> mFragments;

    public AdapterDiscoverViewPager(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
