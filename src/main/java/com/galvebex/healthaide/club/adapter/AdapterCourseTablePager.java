/*
 * Supplies the seven day pages of the course table, one FragmentCourseTablePager per position 0 to
 * 6. Each fragment created is also recorded in mList.
 */
package com.galvebex.healthaide.club.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvebex.healthaide.club.fragment.FragmentCourseTablePager;

import java.util.ArrayList;
import java.util.List;

public class AdapterCourseTablePager extends FragmentPagerAdapter {
    public List<FragmentCourseTablePager> mList;

    public AdapterCourseTablePager(FragmentManager fm) {
        super(fm);
        mList = new ArrayList<>();
    }

    @Override
    public FragmentCourseTablePager getItem(int position) {
        // The position becomes the fragment's day index argument.
        FragmentCourseTablePager fragment = FragmentCourseTablePager.setFragmentArguments(position);
        mList.add(fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return 7;
    }
}
