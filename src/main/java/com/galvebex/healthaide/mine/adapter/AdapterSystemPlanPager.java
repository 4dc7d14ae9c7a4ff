/*
 * Pages the system plan screen over four fragments, each made by
 * FragmentSystemPlanPager.getFragment for positions 0 to 3. FragmentPagerAdapter calls getItem
 * only when that page's fragment is not already held by the manager.
 */
package com.galvebex.healthaide.mine.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvebex.healthaide.mine.fragment.FragmentSystemPlanPager;

/**
 * 系统计划 Fragment 的分页适配器
 */

public class AdapterSystemPlanPager extends FragmentPagerAdapter {

    public AdapterSystemPlanPager(FragmentManager fm) {
        super(fm);
    }

    @Override
    public FragmentSystemPlanPager getItem(int position) {
        return FragmentSystemPlanPager.getFragment(position);
    }

    @Override
    public int getCount() {
        return 4;
    }
}
