package com.galvebex.healthaide.widget.autoscrollviewpager;

import android.support.v4.view.ViewPager;

/**
 * Extends OnPageChangeListener, so an indicator must receive the pager's page events itself and
 * pass them on to any listener set below.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * Bind the indicator to a ViewPager.
	 */
	void setViewPager(ViewPager view);

	/**
	 * Bind the indicator to a ViewPager.
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * <p>Set the current page of both the ViewPager and indicator.</p>
	 */
	void setCurrentItem(int item);

	/**
	 * Set a page change listener which will receive forwarded events.
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Notify the indicator that the fragment list has changed.
	 */
	void notifyDataSetChanged();

}
