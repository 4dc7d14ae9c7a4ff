/*
 * Lists the praises the user has received. Each row shows the sender's name, avatar and time, plus
 * either a picture or a text. getView inflates item_received_praise once per recycled view and
 * caches its children in a ViewHolder. notifyDataChanged replaces the whole list, while
 * notifyMoreDataChanged appends a further page.
 */
package com.galvebex.healthaide.mine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.mine.model.ItemReceivedPraise;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * "我的"中"收到的赞"列表适配器
 */

public class AdapterReceivedPraise extends BaseAdapter {

    private Context mContext;
    private RequestQueue mQueue;
    /**
     * The empty list is replaced in the constructor by the caller's list, which is kept as is, not
     * copied.
     */
    private List<ItemReceivedPraise> mListData = new ArrayList<>();

    public AdapterReceivedPraise(Context context,
                                 RequestQueue queue,
                                 List<ItemReceivedPraise> items) {
        mContext = context;
        mQueue = queue;
        // Because the caller's list is kept, the clear and addAll calls below change that same
        // list in place.
        mListData = items;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public ItemReceivedPraise getItem(int i) {
        return mListData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they change whenever rows move.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // A null view means the list has no recycled row, so the layout is inflated and its
        // children are cached in the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            View root = View.inflate(mContext, R.layout.item_received_praise, null);
            viewHolder.ivHead = (RoundedImageView) root.findViewById(R.id.rv_head);
            viewHolder.ivContent = (RoundedImageView) root.findViewById(R.id.rv_praise_image);
            viewHolder.tvName = (TextView) root.findViewById(R.id.tv_clicker_name);
            viewHolder.tvTime = (TextView) root.findViewById(R.id.tv_praise_time);
            viewHolder.tvContent = (TextView) root.findViewById(R.id.tv_praise_text);

            root.setTag(viewHolder);
            view = root;

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        ItemReceivedPraise item = getItem(i);
        viewHolder.tvName.setText(item.name);
        // The stored time is multiplied by 1000L, which makes the product a long; for example
        // 1500000000 becomes 1500000000000 with no int overflow.
        viewHolder.tvTime.setText(DateUtils.getTime(item.time * 1000L));
        VolleyUtils.loadImage(mQueue, item.head, viewHolder.ivHead, R.drawable.default_pic360);
        // A non-empty image wins over the text. Both views get their visibility set on every bind,
        // since a recycled row may still be showing the other one.
        if (!TextUtils.isEmpty(item.image)) {
            viewHolder.tvContent.setVisibility(View.GONE);
            viewHolder.ivContent.setVisibility(View.VISIBLE);
            VolleyUtils.loadImage(mQueue, item.image, viewHolder.ivContent, R.drawable.default_pic360);
        } else {
            viewHolder.tvContent.setVisibility(View.VISIBLE);
            viewHolder.ivContent.setVisibility(View.GONE);
            viewHolder.tvContent.setText(item.text);
        }

        return view;
    }

    /**
     * 更新列表
     */
    public void notifyDataChanged(List<ItemReceivedPraise> data) {
        // data must not be null, because addAll would throw after the list had already been
        // cleared.
        mListData.clear();
        mListData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * 加载更多
     */
    public void notifyMoreDataChanged(List<ItemReceivedPraise> data) {
        // A null or empty page leaves the list unchanged and triggers no redraw.
        if (data != null && data.size() > 0) {
            mListData.addAll(data);
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder {
        RoundedImageView ivHead;
        RoundedImageView ivContent;
        TextView tvName;
        TextView tvTime;
        TextView tvContent;
    }
}
