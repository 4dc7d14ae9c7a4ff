/*
 * Shows a list of rating categories, each with a title, a star bar and a tip line, and records the
 * chosen star on the bound CommentSetting item. Tapping a star stores the choice with setStar and
 * shows the tip text that item defines for that level. Callers fill the list with
 * notifyDataSetChanged(List), which replaces items and ignores null, or with
 * notifyDataSetChangedMore, which appends. They read the chosen ratings back through getList.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.fitness.model.TagsDataBean;
import com.galvebex.healthaide.widget.StarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 评分
 */

public class DelayCommentListAdapter extends BaseAdapter {
    private Activity mActivity;
    private List<TagsDataBean.CommentSetting> mItems;

    /**
     * Returns the adapter's own backing list rather than a copy, so callers see each star choice
     * as it is made, and any change they make alters what the adapter shows.
     */
    public List<TagsDataBean.CommentSetting> getList() {
        return mItems;
    }

    public DelayCommentListAdapter(Activity activity) {
        mActivity = activity;
        mItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public TagsDataBean.CommentSetting getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        final Holder viewHolder;

        // Views are looked up only for a newly inflated row; a recycled row reuses the Holder
        // stored in its tag.
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_delay_comment, null);
            viewHolder = new Holder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.sv_delay_title);
            viewHolder.starView = (StarView) convertView.findViewById(R.id.sv_delay_star);
            viewHolder.svTipsView = (TextView) convertView.findViewById(R.id.sv_delay_tips);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }

        final TagsDataBean.CommentSetting item = getItem(pos);
        viewHolder.titleView.setText(item.getDesc());
        Log.e("Adapter", "svTipsView:Text" + item.star5);
        // The listener is replaced on every bind, so a recycled StarView writes to the item
        // currently at this position, not the one it last showed.
        viewHolder.starView.setmStarItemClickListener(new StarView.OnStarItemClickListener() {
            @Override
            public void onItemClick(View cellView, int positionStar) {
                // positionStar is 0-based; setStar stores it as a star count of 1 to 5. Values 0
                // to 4 show the star1 to star5 tips, and any other value leaves the tip unchanged.
                item.setStar(positionStar);
                Log.e("Adapter", "pos:" + positionStar);
                switch (positionStar) {
                    case 0:
                        viewHolder.svTipsView.setText(item.star1);
                        break;
                    case 1:
                        viewHolder.svTipsView.setText(item.star2);
                        break;
                    case 2:
                        viewHolder.svTipsView.setText(item.star3);
                        break;
                    case 3:
                        viewHolder.svTipsView.setText(item.star4);
                        break;
                    case 4:
                        viewHolder.svTipsView.setText(item.star5);
                        break;
                }
            }
        });

        return convertView;
    }

    static class Holder {
        public TextView titleView;
        public StarView starView;
        public TextView svTipsView;
    }

    /**
     * A null list is ignored and the current items stay; otherwise every item is replaced.
     */
    public void notifyDataSetChanged(List<TagsDataBean.CommentSetting> items) {
        if (items == null){
            return;
        }
        this.mItems.clear();
        this.mItems.addAll(items);
        super.notifyDataSetChanged();
    }

    /**
     * Appends without a null check, so a null list would make addAll throw NullPointerException.
     */
    public void notifyDataSetChangedMore(List<TagsDataBean.CommentSetting> items) {
        this.mItems.addAll(items);
        super.notifyDataSetChanged();
    }
}
