/*
 * Runs a three-page ViewPager as an endless week browser: page 1 shows the selected week and pages
 * 0 and 2 show the week before and the week after, each a seven-day step from
 * mCurrentWeekStartTime. The constructor wires itself as adapter and page listener and moves to
 * page 1 after 500 ms. The first onPageSelected with no earlier position anchors on the current
 * week and fills all three pages. After a swipe settles on a side page, the week shifts, the pages
 * are refilled, and a delayed jump back to page 1 lets onPageSelected refill the page just left.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.fitness.fragment.FragmentScheduleWeek;

public class AdapterScheduleWeeks extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Fragments by page index; instantiateItem replaces each slot with the instance actually
     * attached, which after a restore may differ from the one getItem built.
     */
    private FragmentScheduleWeek[] mFragments;
    /**
     * item数量为3,中间的item为当前选中周,左侧的item滑动后显示的前一周,右侧的item显示滑动后显示的后一周.
     */
    private int mCurrentPosition = -1;
    /**
     * Start of the selected week in millis as given by DateUtils; the side pages are always this
     * value shifted by -7 and +7 days.
     */
    private long mCurrentWeekStartTime;

    private ViewPager mViewPager;

    public AdapterScheduleWeeks(FragmentManager fm, ViewPager viewPager) {
        super(fm);
        mViewPager = viewPager;
        mFragments = new FragmentScheduleWeek[3];
        mViewPager.setAdapter(this);
        mViewPager.addOnPageChangeListener(this);
        // Kept far above the three pages so every week page stays created and can receive setTime
        // while off screen.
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
    public FragmentScheduleWeek getItem(int position) {
        // mCurrentPosition starts at -1, and refreshCurrentPage relies on this null to do nothing
        // before the first selection.
        if (position == -1) {
            return null;
        }
        if (mFragments[position] == null) {
            mFragments[position] = FragmentScheduleWeek.getFragment(position);
        }
        return mFragments[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FragmentScheduleWeek fragment = (FragmentScheduleWeek) super.instantiateItem(container, position);
        mFragments[position] = fragment;
        return fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Pages are calendar weeks apart. Returning to page 1 refills only the side page just left.
        if (position == 1) {
            int oldPosition = mCurrentPosition;
            if (oldPosition == -1) {
                // First selection: anchor on the current week and fill the previous, current and
                // next weeks.
                mCurrentWeekStartTime = DateUtils.getCurrentWeekStartTime();
                getItem(0).setTime(DateUtils.addDays(mCurrentWeekStartTime, -7));
                getItem(1).setTime(mCurrentWeekStartTime);
                getItem(2).setTime(DateUtils.addDays(mCurrentWeekStartTime, 7));
            } else if (oldPosition == 0) {
                getItem(0).setTime(DateUtils.addDays(mCurrentWeekStartTime, -7));
            } else if (oldPosition == 2) {
                getItem(2).setTime(DateUtils.addDays(mCurrentWeekStartTime, 7));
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
                // Settling on page 0 moves the week back by one week and refills pages 1 and 2.
                // Page 2 mirrors this going forward. Page 1 needs no shift.
                mCurrentPosition = mViewPager.getCurrentItem();
                // Example: the selected week starts at W and the user swipes to page 2, which
                // shows W+7. The week becomes W+7, page 0 gets W and page 1 gets W+7. Page 2 still
                // shows W+7 until the jump back to page 1 refills it with W+14.
                switch (mCurrentPosition) {
                    case 0:
                        mCurrentWeekStartTime = DateUtils.addDays(mCurrentWeekStartTime, -7);
                        getItem(1).setTime(mCurrentWeekStartTime);
                        getItem(2).setTime(DateUtils.addDays(mCurrentWeekStartTime, 7));
                        break;
                    case 2:
                        mCurrentWeekStartTime = DateUtils.addDays(mCurrentWeekStartTime, 7);
                        getItem(0).setTime(DateUtils.addDays(mCurrentWeekStartTime, -7));
                        getItem(1).setTime(mCurrentWeekStartTime);
                        break;
                    default:
                        return;
                }
                // The 150 ms delay lets the settle end before the unanimated jump to page 1; the
                // jump fires onPageSelected(1) while mCurrentPosition still holds 0 or 2.
                mViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViewPager.setCurrentItem(1, false);
                    }
                }, 150);
                break;
        }
    }

    public long getCurrentWeekStartTime() {
        return mCurrentWeekStartTime;
    }

    public void backToToday() {
        long thisWeekStartTime = DateUtils.getCurrentWeekStartTime();
        goToTime(thisWeekStartTime);
    }

    public void goToTime(long time) {
        // Returns early for the same week so pages aren't reloaded; otherwise the three pages are
        // refilled around the given week start without moving the pager.
        if (mCurrentWeekStartTime == time) {
            return;
        }
        mCurrentWeekStartTime = time;
        getItem(0).setTime(DateUtils.addDays(mCurrentWeekStartTime, -7));
        getItem(1).setTime(mCurrentWeekStartTime);
        getItem(2).setTime(DateUtils.addDays(mCurrentWeekStartTime, 7));
    }

    public void refreshCurrentPage() {
        // Reloads only the page at mCurrentPosition, with the selected week; before the first
        // selection this is null and skipped.
        FragmentScheduleWeek currentFragment = getItem(mCurrentPosition);
        if (currentFragment != null) {
            currentFragment.setTime(mCurrentWeekStartTime);
        }
    }

    public void scrollTo(ScrollView scrollView, int y) {
        // Applies the same scroll offset to each stored week page so they line up when swiped
        // between.
        for (FragmentScheduleWeek fragment : mFragments) {
            fragment.scrollTo(scrollView, y);
        }
    }

    public void refreshTimeRange() {
        for (FragmentScheduleWeek fragment : mFragments) {
            fragment.refreshTimeRange();
        }
    }
}
