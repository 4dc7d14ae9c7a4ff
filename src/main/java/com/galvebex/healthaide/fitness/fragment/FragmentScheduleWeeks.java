/*
 * Hosts a pager of week schedule pages, sharing the day fragment's layout, and passes the hosting
 * ActivitySchedule's commands to AdapterScheduleWeeks: back to today, jump to a time, refresh,
 * synchronized scrolling and time-range refresh. changedPageWeek passes a page's start time back
 * up to the activity. It also records whether the pager is between pages and stores the visible
 * time range as half-hour indexes within a single day.
 */
package com.galvebex.healthaide.fitness.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.fitness.activity.ActivitySchedule;
import com.galvebex.healthaide.fitness.adapter.AdapterScheduleWeeks;
import com.galvebex.healthaide.widget.schedulescrollview.ObservableScrollView;
import com.galvebex.healthaide.widget.schedulescrollview.ScrollableViewPager;

public class FragmentScheduleWeeks extends Fragment implements ViewPager.OnPageChangeListener {

    private View mView;
    private ActivitySchedule mActivity;
    /**
     * Child fragment manager, so the week pages the adapter creates are nested fragments owned by
     * this fragment.
     */
    private FragmentManager mFragmentManager;

    private ScrollableViewPager vpWeeks;
    private AdapterScheduleWeeks mAdapter;

    private boolean mIsViewPagerScrolling;    //ViewPager是否正在滚动
    private int mStartHalfHour;
    /**
     * Half-hour indexes within one day, 0 to 48, set by setScheduleHalfHourTime.
     */
    private int mEndHalfHour;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_main_schedule_days, null);
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the visible week page on every resume, not only on first creation.
        refreshCurrentPage();
    }

    private void initVariable() {
        // The cast requires the host to be an ActivitySchedule; any other host fails with
        // ClassCastException.
        mActivity = ((ActivitySchedule) getActivity());
        mFragmentManager = getChildFragmentManager();
    }

    private void initView() {
        // Uses the same view id as the day fragment, since both inflate the same layout.
        vpWeeks = (ScrollableViewPager) mView.findViewById(R.id.vp_main_schedule_days);
        mAdapter = new AdapterScheduleWeeks(mFragmentManager, vpWeeks);
    }

    private void initListener() {
        vpWeeks.addOnPageChangeListener(this);
    }

    private void bindData() {

    }

    public void changedPageWeek(long currentStartTime) {
        mActivity.changedPageWeek(currentStartTime);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // True whenever the pager sits between two pages; a settled pager reports an offset of 0.
        mIsViewPagerScrolling = positionOffset != 0;
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void backToToday() {
        mAdapter.backToToday();
    }

    /**
     * 根据给定的日期跳转到正确界面
     *
     * @param time
     */
    public void goToTime(long time) {
        mAdapter.goToTime(time);
    }

    /**
     * @return 返回当前页面的开始时间
     */
    public long getCurrentWeekStartTime() {
        return mAdapter.getCurrentWeekStartTime();
    }

    /**
     * 设置该viewpager是否可滚动
     *
     * @param scrollable
     */
    public void setViewPagerScrollable(boolean scrollable) {
        vpWeeks.setScrollable(scrollable);
    }

    /**
     * viewpager是否正在滚动
     *
     * @return
     */
    public boolean getIsViewPagerScrolling() {
        return mIsViewPagerScrolling;
    }

    /**
     * 刷新当前周视图的数据
     */
    public void refreshCurrentPage() {
        mAdapter.refreshCurrentPage();
    }

    /**
     * 日程界面滑动时，滑动可滚动的其他日界面及其周界面
     *
     * @param multiple
     */
    public void scrollTo(ObservableScrollView oldScrollView, int multiple) {
        mAdapter.scrollTo(oldScrollView, multiple);
    }

    public void setScheduleHalfHourTime(long currentCalendar, long scheduleDayStartTime, long scheduleDayEndTime) {
        // Unlike the day version, the result is reduced modulo 48, so a time on a later day maps
        // to its time of day; Wednesday 08:00 after a Monday-midnight currentCalendar gives 96 +
        // 16 = 112, and 112 % 48 = 16.
        mStartHalfHour = (int) (scheduleDayStartTime - currentCalendar) / 1800000 % 48;      //开始时间
        mEndHalfHour = (int) (scheduleDayEndTime - currentCalendar) / 1800000 % 48;          //结束时间
        // A midnight end reduces to 0, so it is turned into 48, the end of the day.
        if (mEndHalfHour == 0)       //结束时间为零点时视为当天结束
            mEndHalfHour = 48;
    }

    /**
     * Returns a new two-element array {start, end} on each call.
     */
    public int[] getScheduleHalfHourTime() {
        return new int[]{mStartHalfHour, mEndHalfHour};
    }

    /**
     * 刷新开始时间和结束时间
     */
    public void refreshTimeRange() {
        mAdapter.refreshTimeRange();
    }

    public void setViewPageItem(int item) {
        vpWeeks.setCurrentItem(item, true);
    }
}
