/*
 * Supplies one fragment per tab of special-bar entries: entries with appear mode 0 get a list-mode
 * fragment built from the entry id, and all others get an image-mode fragment that also receives
 * the appear mode and text flag. The page count comes from the constructor rather than the list,
 * so it must not exceed the list size or the lookup in getItem fails.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvebex.healthaide.behave.model.ItemSpecialBarList;
import com.galvebex.healthaide.fitness.fragment.FragmentNewsImageModePager;
import com.galvebex.healthaide.fitness.fragment.FragmentNewsListModePager;

import java.util.List;

public class AdapterNewsImageModePager extends FragmentPagerAdapter {

    private int mCount;
    private List<ItemSpecialBarList> mListData;

    public AdapterNewsImageModePager(FragmentManager fm, int count,
            List<ItemSpecialBarList> listData) {
        super(fm);

        mCount = count;
        mListData = listData;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment f;

        ItemSpecialBarList listData = mListData.get(position);

        //0为列表模式
        if (listData.appearMode == 0) {
            f = FragmentNewsListModePager.setFragmentArguments(listData.id);
        } else {

            f = FragmentNewsImageModePager
                    .setFragmentArguments(listData.id, listData.appearMode, listData.isText);
        }

        return f;
    }

    @Override
    public int getCount() {
        return mCount;
    }
}
