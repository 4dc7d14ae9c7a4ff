/*
 * Supplies a pager with exactly three pages, each a FragmentCoachEliminateCourseRecord built from
 * the page index and the coach id passed in. Each fragment that getItem creates is also stored in
 * the public mFragments array at its page index, so callers can reach created pages; slots for
 * pages not yet created stay null.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvebex.healthaide.fitness.fragment.FragmentCoachEliminateCourseRecord;

public class AdapterCoachEliminateCourseRecordPager extends FragmentPagerAdapter {

	private int mCoachId;
	public FragmentCoachEliminateCourseRecord[] mFragments;

	public AdapterCoachEliminateCourseRecordPager(FragmentManager fm, int coachId) {
		super(fm);
		mCoachId = coachId;
		mFragments = new FragmentCoachEliminateCourseRecord[3];
	}

	@Override
	public FragmentCoachEliminateCourseRecord getItem(int position) {
		FragmentCoachEliminateCourseRecord fragmentCoachEliminateCourseRecord = FragmentCoachEliminateCourseRecord.getFragment(position, mCoachId);
		mFragments[position] = fragmentCoachEliminateCourseRecord;
		return fragmentCoachEliminateCourseRecord;
	}

	@Override
	public int getCount() {
		return 3;
	}

}
