/*
 * Builds one goods-list fragment for each sub-category of a single category, so the pager shows
 * one page per sub-category, keyed by the category's store id and the sub-category id.
 */
package com.galvebex.healthaide.mall.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvebex.healthaide.mall.entity.ItemCategory;
import com.galvebex.healthaide.mall.entity.ItemCategorySub;
import com.galvebex.healthaide.mall.fragment.FragmentMallGoodsList;

import java.util.List;

/**
 * 商品品类子品类列表fragment-pager适配器
 *
 */
public class AdapterMallGoodsListFragmentPager extends FragmentPagerAdapter {

    private List<ItemCategorySub> mItems;
    private ItemCategory mItem;

    public AdapterMallGoodsListFragmentPager(FragmentManager fm, ItemCategory item) {
        super(fm);
        mItem = item;
        // Keeps the category's own list rather than a copy, so the page count follows that list.
        mItems = item.categorySubs;
    }

    @Override
    public FragmentMallGoodsList getItem(int position) {
        return FragmentMallGoodsList.getFragment(mItem.storeId,
                mItems.get(position).categorySubId);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

}
