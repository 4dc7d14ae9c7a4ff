/*
 * Supplies the pages of a member screen: a user list, a to-do list, and an appointment page for
 * potential customers only. Each fragment is created on first request and cached in mFragments, so
 * every position gets one instance for the life of the adapter. The user list and to-do fragments
 * receive 1 for potential customers and 0 otherwise.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvebex.healthaide.fitness.fragment.FragmentAppointment;
import com.galvebex.healthaide.fitness.fragment.FragmentMemberUserList;
import com.galvebex.healthaide.fitness.fragment.FragmentToDo;

public class MemberPagerAdapter extends FragmentPagerAdapter {

    public Fragment[] mFragments;

    private int mCount;
    private boolean mIsPotential;

    public MemberPagerAdapter(FragmentManager fm, boolean isPotential) {
        super(fm);
        mIsPotential = isPotential;
        // Sets three pages for potential customers and two otherwise. getCount returns the array
        // length, so position 2 exists only in potential mode.
        mCount = isPotential ? 3 : 2;

        mFragments = new Fragment[mCount];
    }

    @Override
    public Fragment getItem(int position) {
        // A cached fragment is returned as is, so a page's fragment is never rebuilt by this
        // adapter.
        if (mFragments[position] == null) {
            if (position == 0) {
                mFragments[0] = FragmentMemberUserList.setFragmentArguments(mIsPotential ? 1 : 0);
            } else if (position == 1) {
                mFragments[1] = FragmentToDo.setFragmentArguments(mIsPotential ? 1 : 0);
            } else if (position == 2) {
                mFragments[2] = new FragmentAppointment();
            }
        }

        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }


}
