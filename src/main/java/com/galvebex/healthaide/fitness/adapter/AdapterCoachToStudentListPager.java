/*
 * Supplies three pages to a FragmentPagerAdapter, creating each fragment on its first request and
 * caching it in mFragments. Pages 0 and 1 both hold student-list fragments built from the same
 * coach id and potential flag, and page 2 holds the to-do list fragment. An entry in the public
 * array stays null until getItem has been asked for that position.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvebex.healthaide.fitness.fragment.FragmentCoachToStudentList;
import com.galvebex.healthaide.fitness.fragment.FragmentCoachToStudentListToDo;

/**
 * 教练-健身房会员列表适配器
 */
public class AdapterCoachToStudentListPager extends FragmentPagerAdapter {

    public Fragment[] mFragments;
    private int mCoachId;
    private boolean mIsPotential;

    public AdapterCoachToStudentListPager(FragmentManager fm, boolean isPotential, int coachId) {
        super(fm);
        // The array size matches the fixed count of 3 returned by getCount.
        mFragments = new Fragment[3];
        mIsPotential = isPotential;
        mCoachId = coachId;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0..2 throws an ArrayIndexOutOfBoundsException here.
        if (mFragments[position] == null) {
            if (position == 0) {
                mFragments[0] = FragmentCoachToStudentList.setFragmentArguments(mCoachId, mIsPotential);
            } else if (position == 1) {
                mFragments[1] = FragmentCoachToStudentList.setFragmentArguments(mCoachId, mIsPotential);
            } else if (position == 2) {
                mFragments[2] = FragmentCoachToStudentListToDo.setFragmentArguments(mCoachId, mIsPotential);
            }
        }
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return 3;
    }
}
