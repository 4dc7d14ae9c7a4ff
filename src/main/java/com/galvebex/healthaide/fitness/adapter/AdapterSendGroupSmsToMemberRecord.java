/*
 * Lists sent group-SMS records, each row showing the message text and a line with the send time
 * and the number of recipients. Callers replace the whole list with notifyDataSetChange or append
 * a further page with notifyMoreDataSetChange; both rebuild the rows.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.fitness.model.ItemSendGroupSmsToMemberRecord;

import java.util.ArrayList;
import java.util.List;

public class AdapterSendGroupSmsToMemberRecord extends BaseAdapter {

    private Context mContext;
    private List<ItemSendGroupSmsToMemberRecord> mItems;

    public AdapterSendGroupSmsToMemberRecord(Context context) {
        this.mContext = context;
        mItems = new ArrayList<>();

    }

    /**
     * Caches the two text views in the row's tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder{
        TextView tvSmsRecordContent;
        TextView tvSmsSendInfo;
    }


    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemSendGroupSmsToMemberRecord getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext,R.layout.item_send_group_sms_to_member_record,null);
            holder.tvSmsRecordContent = (TextView)convertView.findViewById(R.id.tv_sms_record_content);
            holder.tvSmsSendInfo = (TextView)convertView.findViewById(R.id.tv_sms_send_info);
            convertView.setTag(holder);
        }
        // Read back from the tag on both paths, so a freshly inflated row and a recycled one are
        // handled alike.
        holder = (ViewHolder)convertView.getTag();
        holder.tvSmsRecordContent.setText(getItem(position).smsRecordContent);
        // The send date is formatted with a year-month-day, hour-minute pattern; two spaces and a
        // recipient-count label follow it.
        String dateString = DateUtils.getStringByFormat(getItem(position).smsRecordSendDate,"yyyy年MM月dd日 HH:mm");
        dateString = dateString+"  发送给"+getItem(position).smsSendToPersonCount+"人";
        holder.tvSmsSendInfo.setText(dateString);
        return convertView;
    }

    /**
     * Clears before copying, so the rows show exactly the given records.
     */
    public void notifyDataSetChange(List<ItemSendGroupSmsToMemberRecord>itemList){
        mItems.clear();
        mItems.addAll(itemList);
        notifyDataSetChanged();
    }

    public void notifyMoreDataSetChange(List<ItemSendGroupSmsToMemberRecord>itemList){
        // A null or empty page leaves the list unchanged but still notifies.
        if (itemList!=null&&itemList.size()>0){
            mItems.addAll(itemList);
        }
        notifyDataSetChanged();
    }

}
