/*
 * Lists card sales records for one card kind, fixed when the adapter is built. getView reads each
 * record's due time and charge time, turning 0 into a "not set" text. It then fills the shared row
 * layout in a way that depends on the card kind: the name shown, the course line and whether the
 * bank-confirmation prompt appears. notifyDataSetChange replaces the records and
 * notifyMoreDataSetChange appends a page.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.fitness.fragment.FragmentDirectorSalesRecord;
import com.galvebex.healthaide.fitness.model.ItemSalesRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售的卡项
 */
public class AdapterSalesRecord extends BaseAdapter {

    private Context mContext;
    private List<ItemSalesRecord> mItems;
    /**
     * One of the FragmentDirectorSalesRecord TYPE_* constants; it selects the branch in getView.
     * Any other value leaves the row's texts as they were inflated or last bound.
     */
    private int mCardType;

    public AdapterSalesRecord(Context context, int cardType) {
        this.mContext = context;
        this.mCardType = cardType;
        this.mItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemSalesRecord getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        ItemSalesRecord item = getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_sales_record, null);
            holder.tvPersonName = (TextView) convertView.findViewById(R.id.tv_person_name);
            holder.tvSeparator = (TextView) convertView.findViewById(R.id.tv_separator);
            holder.tvCardTypeName = (TextView) convertView.findViewById(R.id.tv_card_type_name);
            holder.tvPrompt = (TextView) convertView.findViewById(R.id.tv_prompt);
            holder.tvCourseInfo = (TextView) convertView.findViewById(R.id.tv_course_info);
            holder.tvChargeInfo = (TextView) convertView.findViewById(R.id.tv_charge_info);
            holder.bottomLine = convertView.findViewById(R.id.view_line);

            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();

        // Hides the divider only on the last row.
        holder.bottomLine.setVisibility(position == mItems.size() - 1 ? View.GONE : View.VISIBLE);
        String expireTime;
        // A dueTime of 0 means no expiry is set; otherwise the day is formatted and the expiry
        // suffix added.
        if (item.dueTime == 0) {
            expireTime = "未设置到期时间";
        } else {
            expireTime = DateUtils.getStringByFormat(item.dueTime, "yyyy.MM.dd") + "到期";
        }

        String chargeTime;
        if (item.chargeTime == 0) {
            // The leading spaces separate this text from the student name that comes before it in
            // tvChargeInfo.
            chargeTime = "  未设置充值时间";
        } else {
            chargeTime = "  充值于"
                    + DateUtils.getStringByFormat(item.chargeTime, "yyyy.MM.dd  HH:mm");
        }

        // The four branches differ in whose name heads the row and what the course line contains.
        switch (mCardType) {
            case FragmentDirectorSalesRecord.TYPE_PERSONAL_TRAIN_CARD: //私教课卡种
                holder.tvPersonName
                        .setText(TextUtils.isEmpty(item.coachName) ? "" : item.coachName);
                // The separator only makes sense next to a name, so it is hidden when the coach
                // name is empty.
                holder.tvSeparator.setVisibility(TextUtils.isEmpty(item.coachName) ? View.GONE : View.VISIBLE);
                holder.tvCardTypeName.setText(item.cardName);
                // The prompt is shown until the record is marked isBankSure.
                holder.tvPrompt.setVisibility(item.isBankSure ? View.GONE : View.VISIBLE);
                // For example, money 200, 10 counts and dueTime 0 give "￥200  10节课  未设置到期时间".
                holder.tvCourseInfo.setText("￥" + item.onceRecordCardMoney
                        + "  " + item.onceRecordCardCounts + "节课" + "  " + expireTime);
                holder.tvChargeInfo.setText("学员:" + item.userName + chargeTime);
                break;
            case FragmentDirectorSalesRecord.TYPE_TIMES_CARD: //团课课卡种
                holder.tvPersonName.setText(TextUtils.isEmpty(item.memberShipName) ? "" : item.memberShipName);
                holder.tvSeparator.setVisibility(TextUtils.isEmpty(item.memberShipName) ? View.GONE : View.VISIBLE);
                holder.tvPrompt.setVisibility(item.isBankSure ? View.GONE : View.VISIBLE);
                holder.tvCardTypeName.setText(item.cardName);
                // Same as the private-training line, but counted in sessions (次).
                holder.tvCourseInfo.setText("￥" + item.onceRecordCardMoney
                        + "  " + item.onceRecordCardCounts + "次" + "  " + expireTime);
                holder.tvChargeInfo.setText("学员:" + item.userName + chargeTime);
                break;
            case FragmentDirectorSalesRecord.TYPE_TIME_CARD: //会员卡种
                holder.tvPersonName.setText(
                        TextUtils.isEmpty(item.memberShipName) ? "" : item.memberShipName);
                holder.tvSeparator.setVisibility(
                        TextUtils.isEmpty(item.memberShipName) ? View.GONE : View.VISIBLE);
                holder.tvPrompt.setVisibility(item.isBankSure ? View.GONE : View.VISIBLE);
                holder.tvCardTypeName.setText(item.cardName);
                // Time cards show charged days and leave out the expiry text.
                holder.tvCourseInfo.setText("￥" + item.onceRecordCardMoney
                        + "  " + item.timeCardChargeDays + "天");
                holder.tvChargeInfo.setText("学员:" + item.userName + chargeTime);
                break;
            case FragmentDirectorSalesRecord.TYPE_SAVING_CARD: //赠送金卡种
                holder.tvPersonName
                        .setText(TextUtils.isEmpty(item.receptionistName) ? "" : item.receptionistName);
                holder.tvSeparator.setVisibility(TextUtils.isEmpty(item.receptionistName) ? View.GONE : View.VISIBLE);
                holder.tvPrompt.setVisibility(item.isBankSure ? View.GONE : View.VISIBLE);
                holder.tvCardTypeName.setText(item.cardName);
                // Saving cards show only the amount and the expiry, with no count.
                holder.tvCourseInfo.setText("￥" + item.onceRecordCardMoney
                        + "  " + expireTime);
                holder.tvChargeInfo.setText("学员:" + item.userName + chargeTime);
                break;
        }
        return convertView;
    }

    /**
     * Clears first, so the rows match the given list.
     */
    public void notifyDataSetChange(List<ItemSalesRecord> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void notifyMoreDataSetChange(List<ItemSalesRecord> items) {
        // Appends without a null or empty check.
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tvPersonName;
        TextView tvSeparator;
        TextView tvCardTypeName;
        TextView tvPrompt;
        TextView tvCourseInfo;
        TextView tvChargeInfo;
        View bottomLine;
    }
}
