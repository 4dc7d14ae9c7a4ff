/*
 * Lists mall categories, each row showing the category name and its sub-categories as tappable
 * tags in a flow layout. Clicking the title or a tag opens the goods list activity for that
 * category, along with the sub-category index to start on: 0 for the title, or the tag's own
 * index. Rows and tags carry their positions as view tags, which the two shared click listeners
 * read back and resolve against mItems.
 */
package com.galvebex.healthaide.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.mall.activity.ActivityMallGoodsList;
import com.galvebex.healthaide.mall.entity.ItemCategory;
import com.galvebex.healthaide.mall.entity.ItemCategorySub;
import com.galvebex.healthaide.mall.view.TagMallCategorySubItem;
import com.galvebex.healthaide.widget.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城首页分类列表大类适配器
 *
 */
public class AdapterMallHomeCategory extends BaseAdapter {

    private List<ItemCategory> mItems;
    private Context mContext;
    private OnCategoryItemListener mCategoryItemListener;
    private OnCategorySubItemListener mCategorySubItemListener;

    public AdapterMallHomeCategory(Context ctx) {
        mContext = ctx;
        mItems = new ArrayList<>();
        // One instance of each listener is shared by every row and every tag, and each click is
        // told apart only by the clicked view's tag.
        mCategoryItemListener = new OnCategoryItemListener();
        mCategorySubItemListener = new OnCategorySubItemListener();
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
        final ItemCategory item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_mall_home_category, null);
            holder.lyItemTitle = (LinearLayout) convertView
                    .findViewById(R.id.ly_mall_home_category_item_title);
            holder.flowLayout = (FlowLayout) convertView
                    .findViewById(R.id.fy_mall_home_category_item_tag);
            holder.tvTitle = (TextView) convertView
                    .findViewById(R.id.tv_mall_home_category_item_title_name);
            // The holder is stored on the row view, so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTitle.setText(item.categoryName);
        // A recycled row still holds the previous category's tags, so they are cleared before the
        // new ones are added.
        holder.flowLayout.removeAllViews();
        //填充子品类
        List<ItemCategorySub> subs = item.categorySubs;
        for (int i = 0; i < subs.size(); i++) {
            TagMallCategorySubItem itemTag = new TagMallCategorySubItem(mContext);
            holder.flowLayout.addView(itemTag);
            itemTag.initTag(subs.get(i).categorySubName);
            //tag: 当前大分类位置 & 子分类位置
            itemTag.setTag(position + "&" + i);
            itemTag.setOnClickListener(mCategorySubItemListener);

        }

        // Stores the row position as an Integer for OnCategoryItemListener to cast back.
        holder.lyItemTitle.setTag(position);
        holder.lyItemTitle.setOnClickListener(mCategoryItemListener);

        return convertView;
    }

    /**
     * Replaces the contents with the given list's elements and redraws; the caller's list object
     * itself is not kept.
     */
    public void notifyDataSetChange(List<ItemCategory> list) {
        mItems.clear();
        mItems.addAll(list);
        this.notifyDataSetChanged();
    }

    class ViewHolder {
        LinearLayout lyItemTitle;
        /**
         * 显示商品品类大名字
         */
        TextView tvTitle;
        /**
         * 子品类的流式控件
         */
        FlowLayout flowLayout;
    }

    /**
     * 品类子标签点击监听
     *
     */
    private class OnCategorySubItemListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // For the tag "2&5" this resolves to mItems.get(2) and starts the goods list at
            // sub-category index 5.
            String tag = (String) v.getTag();
            String[] arr = tag.split("&");
            int position = Integer.parseInt(arr[0]);
            int index = Integer.parseInt(arr[1]);

            ItemCategory item = mItems.get(position);
            ActivityMallGoodsList.redirectToActivity(mContext, item, index);

        }
    }

    //大分类点击监听
    private class OnCategoryItemListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Title clicks always open the goods list at sub-category index 0.
            int position = ((int) v.getTag());
            ItemCategory item = mItems.get(position);
            ActivityMallGoodsList.redirectToActivity(mContext, item, 0);
        }
    }
}
