/*
 * Serves views built by the caller as ViewPager pages and makes the pager rebuild every page
 * whenever the list is replaced.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 约健身海报上的图片页和格言页：每页一个已建好的 View。
 */
public class AdapterTogetherPager extends PagerAdapter {

    private List<View> mViews = new ArrayList<View>();

    /**
     * The caller rebuilds all its views before each call, so every page is laid out again.
     */
    public void notifyDataSetChanged(List<View> views) {
        // Copying the list means later changes to the caller's list do not reach the pages until
        // the next call.
        mViews = new ArrayList<View>(views);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and re-create every page after
        // notifyDataSetChanged, so the replaced views actually appear.
        return POSITION_NONE;
    }
}
