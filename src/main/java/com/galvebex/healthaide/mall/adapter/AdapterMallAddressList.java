/*
 * Binds ItemAddress entries to rows showing name, phone, full address, a default marker and a
 * chosen check, plus an edit icon that opens the edit screen for that row's address. The adapter
 * is the edit icon's click listener and finds the row through the position stored in the icon's
 * tag. mHolders maps each bound position to its Holder, so a caller can fetch a row's Holder
 * through getHolder and change it directly, such as the edit icon's alpha.
 */
package com.galvebex.healthaide.mall.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.mall.activity.ActivityMallAddressDetail;
import com.galvebex.healthaide.mall.entity.ItemAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城收货地址列表
 */
public class AdapterMallAddressList extends BaseAdapter implements View.OnClickListener {

    private Activity mActivity;
    private List<ItemAddress> mItems;
    /**
     * 已选中的地址id，-1 表示没有
     */
    private int mChosenId;
    /**
     * 按位置记录当前显示的 Holder，供侧滑时修改编辑按钮透明度
     */
    private SparseArray<Holder> mHolders;

    /**
     * chosenId is compared with each item's id in getView; a value that matches no item leaves
     * every check mark hidden.
     */
    public AdapterMallAddressList(Activity activity, int chosenId) {
        mActivity = activity;
        mChosenId = chosenId;
        mItems = new ArrayList<>();
        mHolders = new SparseArray<>();
    }

    /**
     * Copies the list so the caller's list can change without affecting what is shown.
     */
    public void notifyDataSetChanged(List<ItemAddress> items) {
        mItems = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    /**
     * SparseArray returns null for a position with no Holder mapped, so callers must check the
     * result before using it.
     */
    public Holder getHolder(int position) {
        return mHolders.get(position);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemAddress getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_mall_address_list, null);
            holder = new Holder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_mall_address_item_name);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_mall_address_item_phone);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_mall_address_item_address);
            holder.tvDefault = (TextView) convertView.findViewById(R.id.tv_mall_address_item_default);
            holder.ivChosen = (ImageView) convertView.findViewById(R.id.iv_mall_address_item_chosen);
            holder.ivEdit = (ImageView) convertView.findViewById(R.id.iv_mall_address_item_edit);
            holder.ivEdit.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // 复用的 Holder 先从旧位置移除
        int oldIndex = mHolders.indexOfValue(holder);
        if (oldIndex >= 0) {
            mHolders.removeAt(oldIndex);
        }
        mHolders.put(position, holder);

        ItemAddress item = getItem(position);
        holder.tvName.setText(item.name);
        holder.tvPhone.setText(item.phone);
        holder.tvAddress.setText(item.getFullAddress());
        holder.tvDefault.setVisibility(item.isDefault ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the check mark's space, so chosen and unchosen rows
        // keep the same layout.
        holder.ivChosen.setVisibility(item.id == mChosenId ? View.VISIBLE : View.INVISIBLE);
        // Alpha goes back to 1 because a recycled row may carry an alpha changed through
        // getHolder.
        holder.ivEdit.setAlpha(1f);
        // onClick reads this position back to find the address to edit.
        holder.ivEdit.setTag(position);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // 编辑地址
        int position = (int) v.getTag();
        ActivityMallAddressDetail.redirectToActivityEdit(mActivity, getItem(position));
    }

    public class Holder {
        public TextView tvName;
        public TextView tvPhone;
        public TextView tvAddress;
        public TextView tvDefault;
        public ImageView ivChosen;
        public ImageView ivEdit;
    }
}
