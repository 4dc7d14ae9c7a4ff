/*
 * Shows the students of a group course as rows with an avatar and a name. The whole list is
 * replaced through notifyDataSetChange, and single rows are dropped through removeItem. getView
 * inflates one layout, caches its two views in a ViewHolder tag and rebinds name and avatar on
 * every call.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.fitness.model.ItemGroupCourseStudentInfo;

import java.util.ArrayList;
import java.util.List;

public class AdapterGroupCourseStudentList extends BaseAdapter{
    private Context mContext;
    private List<ItemGroupCourseStudentInfo> mItems;

    public AdapterGroupCourseStudentList(Context mContext) {
        this.mContext = mContext;
        mItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemGroupCourseStudentInfo getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemGroupCourseStudentInfo item = getItem(position);
        if(null == convertView){
            convertView = View.inflate(mContext, R.layout.item_group_course_student, null);
            ViewHolder holder = new ViewHolder();
            holder.ivStudentAvatar = (ImageView) convertView.findViewById(R.id.iv_student_avatar);
            holder.tvStudentName = (TextView) convertView.findViewById(R.id.iv_student_name);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.tvStudentName.setText(item.studentName);
        // Reloaded on every bind so a recycled row shows this student's avatar, with the default
        // image passed as fallback.
        ImageUtils.loadImage(mContext, item.studentAvatar, holder.ivStudentAvatar, R.drawable.default_img, true, null);

        return convertView;
    }

    /**
     * Replaces all rows; items must be non-null, since ArrayList.addAll throws on null.
     */
    public void notifyDataSetChange(List<ItemGroupCourseStudentInfo> items){
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * position must be within 0 to getCount() - 1 or List.remove throws; the rows after it shift
     * up by one.
     */
    public void removeItem(int position){
        mItems.remove(position);
        notifyDataSetChanged();
    }

    class ViewHolder{
        ImageView ivStudentAvatar;
        TextView tvStudentName;
    }
}
