/*
 * Shows class-consumption records: the coach who ran the session, the consumption time, the member
 * and the private-training card used. Pages are loaded through notifyData, which replaces the
 * rows, and notifyMoreData, which appends them.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.fitness.model.ItemReceptionistsToEliminateCourseRecord;

import java.util.ArrayList;
import java.util.List;

public class AdapterReceptionistsToEliminateCourseRecord extends BaseAdapter {

    private Context mContext;
    private List<ItemReceptionistsToEliminateCourseRecord> mItems;

    public AdapterReceptionistsToEliminateCourseRecord(Context context) {
        this.mContext = context;
        this.mItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemReceptionistsToEliminateCourseRecord getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row builds its holder and stores it as the tag; the holder is then read back from
        // the tag for new and recycled rows alike.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext,
                    R.layout.item_receprionists_to_eliminate_course_record, null);
            holder.tvCoachName = (TextView) convertView.findViewById(R.id.tv_coach_name);
            holder.tvSpendTime = (TextView) convertView.findViewById(R.id.tv_spend_time);
            holder.tvMemberName = (TextView) convertView.findViewById(R.id.tv_member_name);
            holder.tvCardName = (TextView) convertView.findViewById(R.id.tv_card_type);

            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();

        ItemReceptionistsToEliminateCourseRecord item = getItem(position);
        // The coach name is joined directly to the success text, with no separator.
        holder.tvCoachName.setText(item.coachName + "消课成功");
        holder.tvSpendTime.setText("消费时间: " +
                DateUtils.getStringByFormat(item.spendTime, "yyyy-MM-dd HH:mm"));
        holder.tvMemberName.setText("会员: " + item.memberName);
        holder.tvCardName.setText("消费私教卡: " + item.cardName);
        return convertView;
    }

    /**
     * Clears first, so the rows match the given page exactly.
     */
    public void notifyData(List<ItemReceptionistsToEliminateCourseRecord> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void notifyMoreData(List<ItemReceptionistsToEliminateCourseRecord> items) {
        // A null or empty page is ignored, so a final empty page neither changes the rows nor
        // triggers a refresh.
        if (items != null && items.size() > 0) {
            mItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        TextView tvCoachName;
        TextView tvSpendTime;
        TextView tvMemberName;
        TextView tvCardName;
    }
}
