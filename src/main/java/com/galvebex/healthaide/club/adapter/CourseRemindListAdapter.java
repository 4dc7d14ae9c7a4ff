/*
 * Adapter for a list of remind-time choices that shows each map's "rowTitle" text. It ticks the
 * row whose one-based number equals the string stored under "remindtime" in preferences. The
 * preference is read on every bind, so after it changes, notifyDataSetChanged moves the tick to
 * the new row.
 */
package com.galvebex.healthaide.club.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 课程提醒的提前量列表：每行 "rowTitle"，已选的一行（SP "remindtime" = 行号 + 1）显示勾。
 */
public class CourseRemindListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();

    public CourseRemindListAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(ArrayList<HashMap<String, Object>> data) {
        // Keeps the caller's list object itself, so later changes to it show up on the next
        // redraw.
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_course_remind_list, null);
        }
        TextView tvTitle = (TextView) convertView.findViewById(R.id.row_title);
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.row_icon);
        tvTitle.setText((String) getItem(position).get("rowTitle"));
        // Example: a stored "2" ticks the row at position 1; a value that matches no row shows no
        // tick. INVISIBLE keeps the icon's space so the titles stay aligned.
        ivIcon.setVisibility(String.valueOf(position + 1).equals(SPUtils.getInstance().getString("remindtime"))
                ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
