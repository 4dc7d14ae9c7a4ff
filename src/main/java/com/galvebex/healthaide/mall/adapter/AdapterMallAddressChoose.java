/*
 * Feeds a list of area names: the caller passes a list to notifyDataSetChanged(List), which copies
 * it and redraws, and getView writes each ItemAddressArea's name into a row whose TextView is
 * cached in a Holder kept in the row's tag.
 */
package com.galvebex.healthaide.mall.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.mall.entity.ItemAddressArea;

import java.util.ArrayList;
import java.util.List;

/**
 * 省、市、区县选择列表
 */
public class AdapterMallAddressChoose extends BaseAdapter {

    private Activity mActivity;
    private List<ItemAddressArea> mItems;

    public AdapterMallAddressChoose(Activity activity) {
        mActivity = activity;
        mItems = new ArrayList<>();
    }

    /**
     * Copies the incoming list, so later changes to the caller's list are not seen until the next
     * call; a null list makes the ArrayList constructor throw.
     */
    public void notifyDataSetChanged(List<ItemAddressArea> items) {
        mItems = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemAddressArea getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the data is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Only a new row inflates the layout and looks up its TextView; a recycled row reuses the
        // Holder stored in its tag, which avoids findViewById on every scroll.
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_mall_address_choose, null);
            holder = new Holder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_mall_address_choose_item);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tvName.setText(getItem(position).name);
        return convertView;
    }

    private class Holder {
        public TextView tvName;
    }
}
