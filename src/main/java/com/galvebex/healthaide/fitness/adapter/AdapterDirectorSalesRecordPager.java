/*
 * Supplies sales-record fragment pages to a ViewPager and relays page changes to the hosting
 * ActivityDirectorSalesRecord. The constructor attaches the adapter and listener to the pager
 * itself, so callers only construct it. The page count depends on the role type. setCurrentPage
 * moves the pager, which in turn triggers onPageSelected.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.galvebex.healthaide.fitness.activity.ActivityDirectorSalesRecord;
import com.galvebex.healthaide.fitness.fragment.FragmentDirectorSalesRecord;
import com.galvebex.healthaide.fitness.model.ItemSalesRecord;

public class AdapterDirectorSalesRecordPager extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    /**
     * Sized for the largest page count, the four director pages; getItem stores each created
     * fragment at its position.
     */
    private FragmentDirectorSalesRecord[] mFragments = new FragmentDirectorSalesRecord[4];
    private Activity mActivity;
    private ItemSalesRecord.RoleType mRoleType;
    private ViewPager viewPager;

    public AdapterDirectorSalesRecordPager(FragmentManager fm, ViewPager viewPager, Activity activity,
                                           ItemSalesRecord.RoleType roleType) {
        super(fm);
        mActivity = activity;
        mRoleType = roleType;
        this.viewPager = viewPager;
        // A limit of 3 on each side keeps all four director pages alive once created.
        this.viewPager.setOffscreenPageLimit(3);
        this.viewPager.setAdapter(this);
        this.viewPager.addOnPageChangeListener(this);
    }

    @Override
    public FragmentDirectorSalesRecord getItem(final int position) {
        // The pager calls this only when it has no fragment for the position, so the array holds
        // the most recently created instance per slot.
        FragmentDirectorSalesRecord fragment = FragmentDirectorSalesRecord.getFragment(position, mRoleType);
        mFragments[position] = fragment;

        return fragment;
    }

    @Override
    public int getCount() {
        int count = 0;
        // With no default branch, a role outside these four gives 0 pages.
        switch (mRoleType) {
            case DIRECTOR:
                count = 4;
                break;
            case MEMBERSHIP:
                count = 3;
                break;
            case COACH:
                count = 1;
                break;
            case RECEPTIONISTS:
                count = 1;
                break;
        }
        return count;
    }

    @Override
    public void onPageSelected(int position) {
        ((ActivityDirectorSalesRecord) mActivity).updateCurrentTagView(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setCurrentPage(int currentPage) {
        viewPager.setCurrentItem(currentPage);
    }
}
