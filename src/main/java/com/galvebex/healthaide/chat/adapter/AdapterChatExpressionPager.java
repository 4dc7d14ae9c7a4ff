/*
 * Pager adapter over a fixed list of ready-made page views. Each page's key object is the view
 * itself, which is added to the container when instantiated and removed when destroyed.
 */
package com.galvebex.healthaide.chat.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 表情面板的分页
 */
public class AdapterChatExpressionPager extends PagerAdapter {

    private List<View> mViews;

    public AdapterChatExpressionPager(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the page view as its key.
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
        // Removes the view by its position in the list, which is the same view as the passed
        // object.
        container.removeView(mViews.get(position));
    }
}
