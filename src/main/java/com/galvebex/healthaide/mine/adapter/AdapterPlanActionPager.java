/*
 * Pages the action plan screen over three fragments, each made by
 * FragmentPlanActionPager.getFragment for positions 0 to 2. FragmentPagerAdapter calls getItem
 * only when that page's fragment is not already held by the manager.
 */
package com.galvebex.healthaide.mine.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvebex.healthaide.mine.fragment.FragmentPlanActionPager;

/**
 * 动作计划布局的 ViewPager 适配器
 */

public class AdapterPlanActionPager extends FragmentPagerAdapter {

    public AdapterPlanActionPager(FragmentManager fm) {
        super(fm);
    }

    @Override
    public FragmentPlanActionPager getItem(int position) {
        return FragmentPlanActionPager.getFragment(position);
    }

    @Override
    public int getCount() {
        return 3;
    }
}
