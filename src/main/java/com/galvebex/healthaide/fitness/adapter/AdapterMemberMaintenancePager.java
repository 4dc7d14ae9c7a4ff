/*
 * Supplies a fixed set of three member-maintenance pages. Pages 0 and 1 are FragmentMemberList
 * with the page type and index 0 or 1, and page 2 is FragmentMemberToDo with the record and to-do
 * types. Each getItem call builds a new fragment and records it in mFragments at its position.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvebex.healthaide.fitness.fragment.FragmentMemberList;
import com.galvebex.healthaide.fitness.fragment.FragmentMemberToDo;

/**
 * 会员维护pager锁使用的适配器
 */

public class AdapterMemberMaintenancePager extends FragmentPagerAdapter {

    private int mPageType;
    private int mToDoType;
    private int mRecordType;

    public AdapterMemberMaintenancePager(FragmentManager fm, int pageType,int recordType, int toDoType) {
        super(fm);

        mPageType = pageType;
        mToDoType = toDoType;
        mRecordType = recordType;
    }

    /**
     * Holds the fragment most recently built by getItem for each page. FragmentPagerAdapter calls
     * getItem only when the manager has no fragment for the page, so a slot is filled only when a
     * page's fragment is built here.
     */
    public Fragment[] mFragments = new Fragment[3];

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;
        if (position == 0) {
            fragment = FragmentMemberList.setFragmentArguments(mPageType, 0);
        } else if (position == 1) {
            fragment = FragmentMemberList.setFragmentArguments(mPageType, 1);
        } else if (position == 2) {
            fragment = FragmentMemberToDo.setFragmentArguments(mRecordType, mToDoType);
        }
        /**
         * 保存已创建的Fragment
         */
        mFragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
