/*
 * Shows payment-received records: member avatar and name, amount paid, payment time, payment
 * method and cashier note. Rows are bound through a view holder kept in each row's tag. notifyData
 * replaces the list and notifyMoreData appends a non-empty page.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.fitness.model.ItemReceptionistsToReceiveMoneyRecord;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AdapterReceptionistsToReceiveMoneyRecord extends BaseAdapter {

    private Context mContext;
    private List<ItemReceptionistsToReceiveMoneyRecord> mItems;

    public AdapterReceptionistsToReceiveMoneyRecord(Context context) {
        this.mContext = context;
        this.mItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemReceptionistsToReceiveMoneyRecord getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext,
                    R.layout.item_receprionists_to_receive_money_record, null);
            holder.rvUserAvatar = (RoundedImageView) convertView.findViewById(R.id.rv_user_avatar);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.tvPayMoney = (TextView) convertView.findViewById(R.id.tv_total_money);
            holder.tvPayTime = (TextView) convertView.findViewById(R.id.tv_pay_time);
            holder.tvPayMethod = (TextView) convertView.findViewById(R.id.tv_pay_method);
            holder.tvPayRemark = (TextView) convertView.findViewById(R.id.tv_pay_remark);

            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();

        ItemReceptionistsToReceiveMoneyRecord item = getItem(position);
        // Loads the member avatar through ImageUtils, with default_avatar as the placeholder.
        ImageUtils.loadImage(mContext, item.memberAvatar, holder.rvUserAvatar,
                R.drawable.default_avatar, true, null);
        holder.tvUserName.setText(item.memberName);
        // "#.##" keeps at most two decimals and drops trailing zeros. For example, 12.5 shows as
        // ￥12.5, 30.0 as ￥30, and 9.999 rounds to ￥10.
        holder.tvPayMoney.setText(String.format("￥%s",
                new DecimalFormat("#.##").format(item.receiveMoney)));
        holder.tvPayTime.setText("支付时间: " +
                DateUtils.getStringByFormat(item.memberPayTime, "yyyy-MM-dd HH:mm"));
        holder.tvPayMethod.setText("支付方式: " + item.payMethod);
        // The note is concatenated as it is, so a null note would show the text "null".
        holder.tvPayRemark.setText("收银备注: " + item.receiveMoneyRemark);
        return convertView;
    }

    /**
     * Clears first, so the rows equal the given list.
     */
    public void notifyData(List<ItemReceptionistsToReceiveMoneyRecord> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void notifyMoreData(List<ItemReceptionistsToReceiveMoneyRecord> items) {
        // Null or empty pages are skipped without a refresh.
        if (items != null && items.size() > 0) {
            mItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        RoundedImageView rvUserAvatar;
        TextView tvUserName;
        TextView tvPayTime;
        TextView tvPayMoney;
        TextView tvPayMethod;
        TextView tvPayRemark;
    }

}
