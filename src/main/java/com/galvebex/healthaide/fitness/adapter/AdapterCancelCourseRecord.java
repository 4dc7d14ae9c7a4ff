/*
 * Shows a list of cancelled-course records, one row per item with avatar, user name, card name,
 * formatted time and cancel count. The adapter owns its list: notifyData replaces the contents and
 * notifyMoreData appends a page. Each call refreshes the ListView, which then calls getView for
 * every visible row.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.fitness.model.ItemCancelCourseRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 取消课程记录适配器
 */
public class AdapterCancelCourseRecord extends BaseAdapter {

    private Context mContext;
    /**
     * Created empty in the constructor and owned by this adapter. Callers change it only through
     * notifyData and notifyMoreData.
     */
    private List<ItemCancelCourseRecord> mItems;

    public AdapterCancelCourseRecord(Context mContext) {
        this.mContext = mContext;
        this.mItems = new ArrayList<ItemCancelCourseRecord>();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemCancelCourseRecord getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids change when rows are inserted ahead of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The row layout is inflated once per recycled view, and its child views are cached in a
        // ViewHolder stored as the tag. Later binds only read the tag.
        if(convertView==null){
            holder = new ViewHolder();
            convertView = View.inflate(mContext,R.layout.item_cancel_cource_record,null);
            holder.ivUserHead = (ImageView) convertView.findViewById(R.id.rv_user_head);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.tvCardName = (TextView) convertView.findViewById(R.id.tv_card_name);
            holder.tvUserTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvCancelCourseTimes = (TextView) convertView.findViewById(R.id.tv_cancel_course_times);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Limits the card name to half the screen width, for example 540px on a 1080px-wide
        // screen. It is set on every bind, recycled views included.
        holder.tvCardName.setMaxWidth(ScreenUtils.getScreenWidth(mContext)/2);

        ItemCancelCourseRecord item = getItem(position);
        ImageUtils.loadImage(mContext,item.userHeadUrl,holder.ivUserHead,R.drawable.default_avatar,
                true,null);
        holder.tvUserName.setText(item.userName);
        // Formats item.time through DateUtils using the year-month-day hour:minute pattern shown.
        holder.tvUserTime.setText(DateUtils.getStringByFormat(item.time,"yyyy年MM月dd日  HH:mm"));
        // A null or empty card name writes an empty string so a recycled row does not keep the
        // previous row's card name.
        if(TextUtils.isEmpty(item.cardName)){
            holder.tvCardName.setText("");
        }else{
            holder.tvCardName.setText(item.cardName);
        }
        holder.tvCancelCourseTimes.setText("消课"+item.cancelCourseTimes+"次");

        return convertView;
    }

    /**
     * 通知数据刷新
     * @param listData
     */
    public void notifyData(List<ItemCancelCourseRecord> listData){
        // Replaces the whole list. listData must not be null, because ArrayList.addAll throws
        // NullPointerException on null.
        mItems.clear();
        mItems.addAll(listData);
        notifyDataSetChanged();
    }

    /**
     * 载入更多
     * @param listData
     */
    public void notifyMoreData(List<ItemCancelCourseRecord> listData){
        // A null or empty page is ignored and triggers no refresh, so an empty last page leaves
        // the list as it is.
        if(listData!=null && listData.size()>0){
            mItems.addAll(listData);
            notifyDataSetChanged();
        }
    }

    class ViewHolder{
        ImageView ivUserHead;
        TextView tvUserName;
        TextView tvCardName;
        TextView tvUserTime;
        TextView tvCancelCourseTimes;
    }


}
