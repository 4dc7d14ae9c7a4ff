/*
 * Binds notification items into list rows, each showing title, content, the time text from
 * DateUtils.getTime and an icon, and caches the row views in a ViewHolder set as the tag. The
 * adapter works on the list passed to its constructor. notifyDataChange replaces that list's
 * contents and notifyMoreData appends a page; both then redraw.
 */
package com.galvebex.healthaide.mine.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.mine.model.ItemNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中"通知"列表适配器
 */

public class AdapterNotificationList extends BaseAdapter {

    private Activity mActivity;
    /**
     * The constructor replaces this empty list with the caller's list, not a copy, so the caller
     * and the adapter share and change one list.
     */
    private List<ItemNotification> mListData = new ArrayList<>();

    public AdapterNotificationList(Activity activity, List<ItemNotification> items) {
        mActivity = activity;
        mListData = items;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public ItemNotification getItem(int i) {
        return mListData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // Only a brand-new row is inflated and has its views looked up; a recycled row hands them
        // back through its tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            View root = View.inflate(mActivity, R.layout.item_notification_list, null);
            viewHolder.ivIcon = (ImageView) root.findViewById(R.id.iv_notification_icon);
            viewHolder.tvTitle = (TextView) root.findViewById(R.id.tv_notification_title);
            viewHolder.tvContent = (TextView) root.findViewById(R.id.tv_notification_content);
            viewHolder.tvTime = (TextView) root.findViewById(R.id.tv_notification_time);

            root.setTag(viewHolder);
            view = root;

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        ItemNotification item = getItem(i);
        viewHolder.tvTitle.setText(item.title);
        viewHolder.tvContent.setText(item.content);
        viewHolder.tvTime.setText(DateUtils.getTime(item.time));
        // A null or empty image URL sets the placeholder directly, which also clears any icon left
        // on a recycled row; otherwise the placeholder goes to ImageUtils with the URL.
        if (TextUtils.isEmpty(item.image)) {
            viewHolder.ivIcon.setImageResource(R.drawable.default_pic360);
        } else {
            ImageUtils.loadImage(mActivity, item.image, viewHolder.ivIcon, R.drawable.default_pic360, true, null);
        }

        return view;
    }

    /**
     * 更新列表
     */
    public void notifyDataChange(List<ItemNotification> data) {
        // 先复制，传入的列表可能就是 mListData
        List<ItemNotification> items = new ArrayList<>(data);
        // Clearing and refilling, rather than reassigning, keeps the caller's shared list in step
        // with what is shown.
        mListData.clear();
        mListData.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * 加载更多
     */
    public void notifyMoreData(List<ItemNotification> data) {
        // A null or empty page changes nothing and skips the redraw.
        if (data != null && data.size() > 0) {
            mListData.addAll(data);
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvContent;
        TextView tvTime;
    }
}
