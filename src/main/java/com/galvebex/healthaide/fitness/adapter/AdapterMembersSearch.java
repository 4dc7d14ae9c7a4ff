/*
 * Shows a list of members, each row with an avatar, real name and the date of the latest course,
 * using view-holder recycling. The adapter works on the list given to its constructor, and
 * notifyChangeData and notifyMoreData change that same list in place before asking the list view
 * to redraw.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.fitness.model.ItemVipUser;

import java.util.List;

public class AdapterMembersSearch extends BaseAdapter {

    private RequestQueue mQueue;
    private Context mContext;

    private List<ItemVipUser> mItems;

    public AdapterMembersSearch(Context context, RequestQueue queue, List<ItemVipUser> items) {
        mContext = context;
        mQueue = queue;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemVipUser getItem(int position) {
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
            // The row is inflated with no parent, and the holder is stored as the view's tag so
            // that recycled rows skip the view lookups.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_members_search, null);
            holder = new ViewHolder();
            holder.ivMemberHead = (ImageView) convertView.findViewById(R.id.iv_member_head);
            holder.tvMemberLatestCourseTime = (TextView) convertView
                    .findViewById(R.id.tv_member_latest_course_time);
            holder.tvMemberRealName = (TextView) convertView.findViewById(R.id.tv_student_real_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ItemVipUser itemVipUser = getItem(position);
        ImageUtils
                .loadImage(mContext, itemVipUser.avatar, holder.ivMemberHead, R.drawable.default_student,
                        true, null);

        holder.tvMemberRealName.setText(itemVipUser.realName);
        // A zero time means no course yet, so the row shows "无" (none); any other value is
        // formatted as year, month and day with the given pattern.
        if (itemVipUser.latestCourseTime == 0) {
            holder.tvMemberLatestCourseTime.setText("无");
        } else {
            holder.tvMemberLatestCourseTime.setText(DateUtils
                    .getStringByFormat(itemVipUser.latestCourseTime, "yyyy年MM月dd日"));
        }
        return convertView;
    }

    /**
     * Clears the constructor's list and copies in datas, so the caller's list is emptied too;
     * datas must be non-null because addAll is called on it without a check.
     */
    public void notifyChangeData(List<ItemVipUser> datas) {
        mItems.clear();
        mItems.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Null or empty pages add nothing, but the list is still told to redraw.
     */
    public void notifyMoreData(List<ItemVipUser> moreData) {
        if (moreData != null && moreData.size() > 0) {
            mItems.addAll(moreData);
        }
        super.notifyDataSetChanged();
    }

    public class ViewHolder {
        private ImageView ivMemberHead;
        private TextView tvMemberRealName;
        private TextView tvMemberLatestCourseTime;
    }
}
