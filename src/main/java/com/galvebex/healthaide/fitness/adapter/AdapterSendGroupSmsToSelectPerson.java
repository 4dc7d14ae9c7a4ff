/*
 * Supplies three member-list pages for choosing SMS recipients, each page built from the fixed
 * page type with its own index.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvebex.healthaide.fitness.fragment.FragmentMemberList;

public class AdapterSendGroupSmsToSelectPerson extends FragmentPagerAdapter {

    private int mPageType ;

    public AdapterSendGroupSmsToSelectPerson(FragmentManager fm, int type) {
        super(fm);
        mPageType = type;
    }


    public Fragment[] mFragments = new Fragment[3];

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment and records it by index in the public mFragments, so
        // that slot holds the most recently built page for that position.
        Fragment fragment = FragmentMemberList.setFragmentArguments(mPageType,position,1);
        mFragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

}
