/*
 * Shows refund records as list rows, each with serial number, status, amount, reason, time, the
 * merchant and platform handling results, and a strip of voucher thumbnails.
 * notifyDataSetChanged(List) swaps in a copy of the given list and redraws. getView then binds
 * each record through a view holder kept in the row's tag. bindProgress builds the two handling
 * lines and hides a line that has no status.
 */
package com.galvebex.healthaide.mall.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.mall.entity.ItemOrderRefund;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 退款进度列表（最新的一条在最前）
 */
public class AdapterMallOrderRefundList extends BaseAdapter {

    /**
     * Used for both the application time and the two handling times.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    private Activity mActivity;
    private List<ItemOrderRefund> mItems;

    public AdapterMallOrderRefundList(Activity activity) {
        mActivity = activity;
        mItems = new ArrayList<>();
    }

    /**
     * The list is copied, so later changes to the caller's list don't show until this is called
     * again.
     */
    public void notifyDataSetChanged(List<ItemOrderRefund> items) {
        mItems = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemOrderRefund getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row is inflated only when the list offers no recycled view; its child views are
        // looked up once and cached in a Holder set as the tag, which the else branch reads back.
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_mall_order_refund_list, null);
            holder = new Holder();
            holder.tvSn = (TextView) convertView.findViewById(R.id.tv_mall_order_refund_item_sn);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_mall_order_refund_item_status);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_mall_order_refund_item_amount);
            holder.tvReason = (TextView) convertView.findViewById(R.id.tv_mall_order_refund_item_reason);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_mall_order_refund_item_time);
            holder.tvMerchant = (TextView) convertView.findViewById(R.id.tv_mall_order_refund_item_merchant);
            holder.tvPlatform = (TextView) convertView.findViewById(R.id.tv_mall_order_refund_item_platform);
            holder.layImages = (LinearLayout) convertView.findViewById(R.id.lay_mall_order_refund_item_images);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ItemOrderRefund item = getItem(position);
        holder.tvSn.setText(item.refundSn);
        holder.tvStatus.setText(item.statusName);
        // "#.##" keeps at most two decimals and drops trailing zeros: 12.5 shows "￥12.5", 10.0
        // shows "￥10", and 3.456 shows "￥3.46".
        holder.tvAmount.setText(String.format("￥%s", new DecimalFormat("#.##").format(item.amount)));
        holder.tvReason.setText(item.reason);
        holder.tvTime.setText(DateUtils.formatDate(item.insertTime, DATE_FORMAT));

        // 商家处理结果
        bindProgress(holder.tvMerchant, item.merchantStatusName, item.merchantStatusTime,
                TextUtils.isEmpty(item.refuseReason) ? item.passReason : item.refuseReason);
        // 平台处理结果
        bindProgress(holder.tvPlatform, item.platformStatusName, item.platformStatusTime,
                TextUtils.isEmpty(item.platformRefuseReason) ? item.platformPassReason : item.platformRefuseReason);

        // 凭证图片
        holder.layImages.removeAllViews();
        // A recycled row still holds the previous record's thumbnails, so they are removed first;
        // a record without images hides the strip.
        holder.layImages.setVisibility(item.images.size() == 0 ? View.GONE : View.VISIBLE);
        int size = ScreenUtils.dip2px(mActivity, 60);
        int margin = ScreenUtils.dip2px(mActivity, 5);
        // Each URL gets a new 60 dp square, center-cropped ImageView with a 5 dp right margin,
        // appended in list order.
        for (String url : item.images) {
            ImageView iv = new ImageView(mActivity);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(0, 0, margin, 0);
            holder.layImages.addView(iv, params);
            ImageUtils.loadImage(mActivity, url, iv, R.drawable.default_img, true, null);
        }

        return convertView;
    }

    /**
     * 没有处理状态时隐藏该行
     */
    private void bindProgress(TextView tv, String statusName, long time, String reason) {
        // reason arrives already chosen by getView: the refuse reason when it is non-empty,
        // otherwise the pass reason. A status with time 0 and no reason shows alone; with both it
        // reads "status  formatted time", with the reason on a second line.
        if (TextUtils.isEmpty(statusName)) {
            tv.setVisibility(View.GONE);
            return;
        }
        // Must be made visible again, since a recycled row may have been hidden for an earlier
        // record.
        tv.setVisibility(View.VISIBLE);
        String text = statusName;
        if (time != 0) {
            text += "  " + DateUtils.formatDate(time, DATE_FORMAT);
        }
        if (!TextUtils.isEmpty(reason)) {
            text += "\n" + reason;
        }
        tv.setText(text);
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class Holder {
        public TextView tvSn;
        public TextView tvStatus;
        public TextView tvAmount;
        public TextView tvReason;
        public TextView tvTime;
        public TextView tvMerchant;
        public TextView tvPlatform;
        public LinearLayout layImages;
    }
}
