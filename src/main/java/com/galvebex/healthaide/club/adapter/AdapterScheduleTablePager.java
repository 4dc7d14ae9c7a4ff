/*
 * Supplies seven FragmentScheduleTable pages, one per day index 0 to 6, and records each fragment
 * it creates in mFragments at its position.
 */
package com.galvebex.healthaide.club.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvebex.healthaide.club.fragment.FragmentScheduleTable;

public class AdapterScheduleTablePager extends FragmentPagerAdapter {


    /**
     * A slot is filled only when getItem runs; FragmentPagerAdapter calls getItem only when the
     * fragment manager lacks that page, so slots can stay null.
     */
    public FragmentScheduleTable[] mFragments = new FragmentScheduleTable[7];

    public AdapterScheduleTablePager(FragmentManager fm) {
        super(fm);
    }

    @Override
    public FragmentScheduleTable getItem(int position) {
        FragmentScheduleTable fragment = FragmentScheduleTable.getFragment(position);
        mFragments[position] = fragment;
        return fragment;
    }


    @Override
    public int getCount() {
        return 7;
    }
}
