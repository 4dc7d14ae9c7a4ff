/*
 * Supplies a fixed set of five question pages, each fragment built from its page index. Every
 * fragment that getItem creates is also appended to mList, in creation order rather than page
 * order.
 */
package com.galvebex.healthaide.behave.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvebex.healthaide.behave.fragment.FragmentQuestionPager;

import java.util.ArrayList;
import java.util.List;

public class AdapterQuestionPager extends FragmentPagerAdapter {

    public List<FragmentQuestionPager> mList;

    public AdapterQuestionPager(FragmentManager fm) {
        super(fm);
        mList = new ArrayList<>();
    }

    @Override
    public FragmentQuestionPager getItem(int position) {
        FragmentQuestionPager fragment = FragmentQuestionPager.setFragmentArguments(position);
        mList.add(fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return 5;
    }
}
