/*
 * Supplies a fixed two-page pager, with each page being the FragmentActionFilterPager that
 * getFragment returns for position 0 or 1.
 */
package com.galvebex.healthaide.mine.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvebex.healthaide.mine.fragment.FragmentActionFilterPager;

/**
 * 动作分类列表适配器
 */
public class AdapterActionFilterPager extends FragmentPagerAdapter {

    public AdapterActionFilterPager(FragmentManager fm) {
        super(fm);
    }

    @Override
    public FragmentActionFilterPager getItem(int position) {
        return FragmentActionFilterPager.getFragment(position);
    }

    @Override
    public int getCount() {
        // The page count is fixed, so getItem is only asked for positions 0 and 1.
        return 2;
    }
}
