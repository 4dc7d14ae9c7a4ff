/*
 * Binds ItemOrder entries to rows with store name, status text, one nested row per goods item, a
 * summary of piece count and order total, and action buttons chosen by order status.
 * notifyDataSetChanged(List) replaces the data with a copy and notifyDataSetChangedMore appends a
 * page. Button clicks come back to this adapter, which finds the order from the position in the
 * button's tag and passes it to the matching OnOrderItemButtonClickListener method; with no
 * listener set, clicks are ignored.
 */
package com.galvebex.healthaide.mall.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.mall.entity.ItemCart;
import com.galvebex.healthaide.mall.entity.ItemOrder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表：每个订单显示商店、状态、商品、合计，以及取消/删除/确认收货按钮
 */
public class AdapterMallOrderList extends BaseAdapter implements View.OnClickListener {

    private Activity mActivity;
    private List<ItemOrder> mItems;
    private OnOrderItemButtonClickListener mListener;

    public AdapterMallOrderList(Activity activity, OnOrderItemButtonClickListener listener) {
        mActivity = activity;
        mListener = listener;
        mItems = new ArrayList<>();
    }

    /**
     * Copies the incoming list, so appends made later by notifyDataSetChangedMore never reach the
     * caller's list.
     */
    public void notifyDataSetChanged(List<ItemOrder> items) {
        mItems = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    /**
     * Appends to the adapter's own list; positions of orders already shown do not change.
     */
    public void notifyDataSetChangedMore(List<ItemOrder> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemOrder getItem(int position) {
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
            convertView = View.inflate(mActivity, R.layout.item_mall_order_list, null);
            holder = new Holder();
            holder.tvStoreName = (TextView) convertView.findViewById(R.id.tv_mall_order_item_store_name);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_mall_order_item_status);
            holder.layGoods = (LinearLayout) convertView.findViewById(R.id.lay_mall_order_item_goods);
            holder.tvTotal = (TextView) convertView.findViewById(R.id.tv_mall_order_item_total);
            holder.layButtons = convertView.findViewById(R.id.lay_mall_order_item_buttons);
            holder.btnCancel = convertView.findViewById(R.id.tv_mall_order_item_cancel);
            holder.btnDelete = convertView.findViewById(R.id.tv_mall_order_item_delete);
            holder.btnFinish = convertView.findViewById(R.id.tv_mall_order_item_finish);
            holder.btnCancel.setOnClickListener(this);
            holder.btnDelete.setOnClickListener(this);
            holder.btnFinish.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ItemOrder item = getItem(position);
        holder.tvStoreName.setText(item.storeName);
        holder.tvStatus.setText(item.statusName);

        // 商品行：复用已有的行，多余的移除
        List<ItemCart> goods = item.goodsItems;
        // Sum of piece counts across the order's goods, shown in the summary line.
        int goodsCount = 0;
        // A recycled row may hold more nested rows than this order needs; surplus ones are removed
        // first. For example, 4 existing rows for an order with 2 goods removes rows 2 and 3.
        if (holder.layGoods.getChildCount() > goods.size()) {
            holder.layGoods.removeViews(goods.size(), holder.layGoods.getChildCount() - goods.size());
        }
        for (int i = 0; i < goods.size(); i++) {
            ItemCart cart = goods.get(i);
            // For example, goods counts of 2 and 3 give a summary of 5 pieces.
            goodsCount += cart.goodsCount;
            View layItem;
            // Missing nested rows are inflated and appended; existing ones are reused in place, so
            // no row is inflated twice for the same slot.
            if (i >= holder.layGoods.getChildCount()) {
                layItem = View.inflate(mActivity, R.layout.item_mall_checkout_cart, null);
                holder.layGoods.addView(layItem);
            } else {
                layItem = holder.layGoods.getChildAt(i);
            }
            // Nested rows keep no holder, so each of their views is looked up on every bind.
            ImageUtils.loadImage(mActivity, cart.goodsImage, (ImageView) layItem.findViewById(R.id.iv_mall_checkout_cart_item), R.drawable.default_img, true, null);
            ((TextView) layItem.findViewById(R.id.tv_mall_checkout_cart_item_name)).setText(cart.goodsName);
            ((TextView) layItem.findViewById(R.id.tv_mall_checkout_cart_item_attribute)).setText(cart.attributeName);
            ((TextView) layItem.findViewById(R.id.tv_mall_checkout_cart_item_count)).setText(String.format("x %s", cart.goodsCount));
            ((TextView) layItem.findViewById(R.id.tv_mall_checkout_cart_item_price)).setText(String.format("￥%s", new DecimalFormat("#.##").format(cart.goodsPrice * cart.goodsCount)));
            // The divider is hidden only under the last goods row.
            layItem.findViewById(R.id.lay_mall_checkout_cart_item_divider).setVisibility(i == goods.size() - 1 ? View.GONE : View.VISIBLE);
        }

        // The total comes from the order's totalAmount, not from summing the line prices shown
        // above.
        holder.tvTotal.setText(String.format("共%s件商品  合计：￥%s", goodsCount, new DecimalFormat("#.##").format(item.totalAmount)));

        // 待付款可取消，配送中可确认收货，已取消、已完成可删除
        holder.btnCancel.setVisibility(item.status == ItemOrder.STATUS_PAYING ? View.VISIBLE : View.GONE);
        // Each button's visibility is set on every bind so a recycled row does not keep buttons
        // from another status.
        holder.btnFinish.setVisibility(item.status == ItemOrder.STATUS_SHIPPING ? View.VISIBLE : View.GONE);
        holder.btnDelete.setVisibility(item.status == ItemOrder.STATUS_CANCELED || item.status == ItemOrder.STATUS_FINISHED ? View.VISIBLE : View.GONE);
        // The whole button bar is hidden only for the pre-shipping status; any other status that
        // matches none of the three buttons keeps the bar visible with all its buttons gone.
        holder.layButtons.setVisibility(item.status == ItemOrder.STATUS_PRE_SHIPPING ? View.GONE : View.VISIBLE);

        // The tags give onClick the position of the order each button belongs to.
        holder.btnCancel.setTag(position);
        holder.btnDelete.setTag(position);
        holder.btnFinish.setTag(position);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Without a listener the click is dropped before the tag is read.
        if (mListener == null) {
            return;
        }
        // All three buttons have their tags set in getView, so the cast always finds a position
        // here.
        ItemOrder item = getItem((int) v.getTag());
        switch (v.getId()) {
            case R.id.tv_mall_order_item_cancel:
                mListener.cancelItem(item);
                break;
            case R.id.tv_mall_order_item_delete:
                mListener.deleteItem(item);
                break;
            case R.id.tv_mall_order_item_finish:
                mListener.finishItem(item);
                break;
        }
    }

    public interface OnOrderItemButtonClickListener {
        /**
         * 取消订单
         */
        void cancelItem(ItemOrder item);

        /**
         * 删除订单
         */
        void deleteItem(ItemOrder item);

        /**
         * 确认收货
         */
        void finishItem(ItemOrder item);
    }

    private class Holder {
        public TextView tvStoreName;
        public TextView tvStatus;
        public LinearLayout layGoods;
        public TextView tvTotal;
        public View layButtons;
        public View btnCancel;
        public View btnDelete;
        public View btnFinish;
    }
}
