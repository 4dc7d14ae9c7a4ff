/*
 * Runs a three-page ViewPager as an endless day browser: page 1 shows the selected day and pages 0
 * and 2 show the day before and the day after. When a swipe settles on a side page, the selected
 * day moves by one and the other pages are refilled. The pager is then jumped back to page 1
 * without animation, so the user can keep swiping either way. The constructor makes itself the
 * pager's adapter and page listener and selects page 1 after 500 ms; that first onPageSelected,
 * with no earlier position, fills all three pages around today.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.fitness.fragment.FragmentScheduleDay;

public class AdapterScheduleDays extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Fragments by page index; instantiateItem overwrites each slot with the instance the
     * FragmentManager actually attached, which may be a restored one rather than one getItem
     * created.
     */
    private FragmentScheduleDay[] mFragments;
    /**
     * item数量为3,中间的item为当前选中日,左侧的item显示前一天,右侧的item显示后一天.
     */
    private int mCurrentPosition = -1;
    /**
     * Start of the selected day in millis; pages 0 and 2 are always derived from it with addDays
     * of -1 and +1.
     */
    private long mCurrentDayStartTime;
    private ViewPager mViewPager;

    public AdapterScheduleDays(FragmentManager fm, ViewPager viewPager) {
        super(fm);
        mViewPager = viewPager;
        mFragments = new FragmentScheduleDay[3];
        mViewPager.setAdapter(this);
        mViewPager.addOnPageChangeListener(this);
        // A limit far above the three pages keeps every page created, so setTime on any page
        // reaches a live fragment.
        mViewPager.setOffscreenPageLimit(1000);
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(1, false);
            }
        }, 500);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public FragmentScheduleDay getItem(int position) {
        // -1 is mCurrentPosition before the first selection, so refreshCurrentPage gets null here
        // instead of an index error.
        if (position == -1) {
            return null;
        }
        if (mFragments[position] == null) {
            mFragments[position] = FragmentScheduleDay.getFragment(position);
        }
        return mFragments[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FragmentScheduleDay fragment = (FragmentScheduleDay) super.instantiateItem(container, position);
        mFragments[position] = fragment;
        return fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only a return to page 1 refills the side page just left. Pages are calendar days apart.
        if (position == 1) {
            int oldPosition = mCurrentPosition;
            if (oldPosition == -1) {
                // First selection: anchor on the start of today and fill yesterday, today and
                // tomorrow.
                mCurrentDayStartTime = DateUtils.getTodayStartTimeMillis();
                getItem(0).setTime(DateUtils.addDays(mCurrentDayStartTime, -1));
                getItem(1).setTime(mCurrentDayStartTime);
                getItem(2).setTime(DateUtils.addDays(mCurrentDayStartTime, 1));
            } else if (oldPosition == 0) {
                getItem(0).setTime(DateUtils.addDays(mCurrentDayStartTime, -1));
            } else if (oldPosition == 2) {
                getItem(2).setTime(DateUtils.addDays(mCurrentDayStartTime, 1));
            }
            mCurrentPosition = position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                // Example: the selected day is D and the user swipes to page 0, which shows D-1.
                // Idle reports 0, so the selected day becomes D-1, page 1 gets D-1 and page 2 gets
                // D. Page 0 keeps D-1 until the jump back to page 1 fires onPageSelected, which
                // refills it with D-2.
                mCurrentPosition = mViewPager.getCurrentItem();
                switch (mCurrentPosition) {
                    case 0:
                        mCurrentDayStartTime = DateUtils.addDays(mCurrentDayStartTime, -1);
                        getItem(1).setTime(mCurrentDayStartTime);
                        getItem(2).setTime(DateUtils.addDays(mCurrentDayStartTime, 1));
                        break;
                    case 2:
                        mCurrentDayStartTime = DateUtils.addDays(mCurrentDayStartTime, 1);
                        getItem(0).setTime(DateUtils.addDays(mCurrentDayStartTime, -1));
                        getItem(1).setTime(mCurrentDayStartTime);
                        break;
                    default:
                        // Settling on page 1 means no swipe happened, so nothing shifts and no
                        // jump back is posted.
                        return;
                }
                // The delay lets the settle finish before the jump; onPageSelected(1) then sees
                // mCurrentPosition still at 0 or 2 and refills the page just left.
                mViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViewPager.setCurrentItem(1, false);
                    }
                }, 150);
                break;
        }
    }

    public long getCurrentDayStartTime() {
        return mCurrentDayStartTime;
    }

    public void backToToday() {
        long todayStartTime = DateUtils.getTodayStartTimeMillis();
        goToTime(todayStartTime);
    }

    public void goToTime(long time) {
        // An unchanged start time skips reloading; otherwise all three pages are refilled around
        // the new day while the pager stays where it is.
        if (this.mCurrentDayStartTime == time) {
            return;
        }
        mCurrentDayStartTime = time;
        getItem(0).setTime(DateUtils.addDays(mCurrentDayStartTime, -1));
        getItem(1).setTime(mCurrentDayStartTime);
        getItem(2).setTime(DateUtils.addDays(mCurrentDayStartTime, 1));
    }

    public void refreshCurrentPage() {
        // Reloads only the page at mCurrentPosition with the selected day; before the first
        // selection getItem(-1) returns null and nothing happens.
        FragmentScheduleDay fragment = getItem(mCurrentPosition);
        if (fragment != null) {
            fragment.setTime(mCurrentDayStartTime);
        }
    }

    public void scrollTo(ScrollView scrollView, int y) {
        // Applies one scroll offset to every stored day page, so pages keep the same vertical
        // position when swiped between.
        for (FragmentScheduleDay day : mFragments) {
            day.scrollTo(scrollView, y);
        }
    }

    public void refreshTimeRange() {
        for (FragmentScheduleDay fragment : mFragments) {
            fragment.refreshTimeRange();
        }
    }
}
