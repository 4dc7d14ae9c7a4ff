/*
 * Backs the order-list ViewPager with a fixed set of tabs, each a FragmentMallOrderList built from
 * its tab index and the store id given at construction.
 */
package com.galvebex.healthaide.mall.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvebex.healthaide.mall.fragment.FragmentMallOrderList;

/**
 * 订单列表 fragment-pager 适配器：全部、待付款、待发货、配送中、已完成
 */
public class AdapterMallOrderListPager extends FragmentPagerAdapter {

    /**
     * Must match the number of tabs, because getItem is asked for positions 0 to 4 and passes each
     * one on unchanged.
     */
    private static final int PAGE_COUNT = 5;

    private int mStoreId;

    public AdapterMallOrderListPager(FragmentManager fm, int storeId) {
        super(fm);
        mStoreId = storeId;
    }

    @Override
    public FragmentMallOrderList getItem(int position) {
        return FragmentMallOrderList.getFragment(position, mStoreId);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
