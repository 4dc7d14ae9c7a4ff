package com.galvebex.healthaide.widget.autoviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.galvebex.healthaide.widget.autoviewpager.AutoViewPager;

/**
 * 循环轮播的适配器：子类给出真实页数和每页的 View，页面位置按真实页数取余。
 * With one page or none there is no loop.
 */
public abstract class LoopPagerAdapter extends PagerAdapter {

    private static final int LOOP_ROUNDS = 1000;

    private AutoViewPager mViewPager;

    public LoopPagerAdapter(AutoViewPager viewPager) {
        mViewPager = viewPager;
    }

    /**
     * @return 真实页数
     */
    public abstract int getRealCount();

    /**
     * @param position 真实位置(0 ~ getRealCount() - 1)
     */
    public abstract View getView(ViewGroup container, int position);

    /**
     * Many rounds, yet few enough that the pager's scroll offset in pixels fits in an int.
     */
    @Override
    public int getCount() {
        return getRealCount() <= 1 ? getRealCount() : getRealCount() * LOOP_ROUNDS;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mViewPager.dataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position % getRealCount());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
