/*
 * Shows content categories as full-width image cards with a title and a badge. The constructor
 * copies the initial data. notifyDataSetChanged(List) replaces the data and
 * notifyDataSetChangedMore appends to it; both refresh through the base adapter. getView caches
 * views in a Holder tag, binds title, image and badge, and sets each card's height from the screen
 * width.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.fitness.model.ItemCategory;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class AdapterListCategory extends BaseAdapter {

    private Activity mActivity;
    private RequestQueue mQueue;
    private List<ItemCategory> mItems;

    /**
     * Copies data into a new list, so later changes to the caller's list are not seen; data must
     * be non-null.
     */
    public AdapterListCategory(Activity activity, RequestQueue queue, List<ItemCategory> data) {
        super();
        mActivity = activity;
        mQueue = queue;
        mItems = new ArrayList<>(data);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemCategory getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_list_category, null);

            holder = new Holder();
            holder.layCategory = convertView.findViewById(R.id.lay_category_item);
            holder.ivCategory = (RoundedImageView) convertView.findViewById(R.id.iv_category_item);
            holder.layPlan = convertView.findViewById(R.id.lay_category_item_plan);
            holder.tvPlan = (TextView) convertView.findViewById(R.id.tv_category_item_plan);
            holder.layType = convertView.findViewById(R.id.lay_category_item_type);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_category_item_type);

            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_category_item_title);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ItemCategory item = getItem(position);
        holder.tvTitle.setText(item.title);
        // Soft text shadow with radius 1 px, offset 3.5 px down, in black at alpha 128 of 255,
        // about half opaque.
        holder.tvTitle.setShadowLayer(1f, 0f, 3.5f, Color.argb(128, 0, 0, 0));
        ImageUtils.loadImage(mActivity, item.imageUrl, holder.ivCategory,
                R.drawable.default_pic, true, null);
        // A non-zero planId shows the plan badge and hides the type badge, and zero does the
        // opposite; both visibilities are set every time because rows are recycled.
        if (item.planId != 0) {
            holder.layType.setVisibility(View.GONE);
            holder.layPlan.setVisibility(View.VISIBLE);
            holder.tvPlan.setText(item.categoryName);
        } else {
            holder.layType.setVisibility(View.VISIBLE);
            holder.layPlan.setVisibility(View.GONE);
            holder.tvType.setText(item.categoryName);
        }

        // Card height is 40% of the screen width, e.g. 1080 px gives 432 px; layCategory's parent
        // must be a RelativeLayout for this cast to hold.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.layCategory.getLayoutParams();
        lp.height = (int) ((double) ScreenUtils.getScreenWidth(mActivity) * 0.4);
        holder.layCategory.setLayoutParams(lp);

        return convertView;
    }

    /**
     * Overload that takes the new contents, replaces the items and calls the base refresh.
     */
    public void notifyDataSetChanged(List<ItemCategory> data) {
        mItems.clear();
        mItems.addAll(data);
        super.notifyDataSetChanged();
    }

    /**
     * Appends a further page without clearing; data must be non-null.
     */
    public void notifyDataSetChangedMore(List<ItemCategory> data) {
        mItems.addAll(data);
        super.notifyDataSetChanged();
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class Holder {
        View layCategory;
        RoundedImageView ivCategory;
        View layType;
        TextView tvType;
        View layPlan;
        TextView tvPlan;
        TextView tvTitle;
    }
}
