/*
 * Feeds a list with two kinds of rows in one index space: filter rows come first, then action
 * rows. getItemViewType compares a position with the number of filters, and getItem subtracts that
 * number to reach the action list. getView inflates one of two layouts and caches its child views
 * in a holder stored as the row's tag, so recycled rows skip the lookups. Callers load data
 * through the notifyDataSetChanged overloads: the two-argument ones copy or append the filter and
 * action lists, and the one-argument ones pass an empty filter list.
 */
package com.galvebex.healthaide.mine.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.mine.model.ItemAction;
import com.galvebex.healthaide.mine.model.ItemActionFilter;
import com.galvebex.healthaide.widget.flowlayout.FlowLayout;
import com.galvebex.healthaide.widget.flowlayout.TagLayout;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 动作列表适配器
 *
 */
public class AdapterListAction extends BaseAdapter {

    /**
     * ListView uses these values to index its recycled view pools, so they must stay within
     * 0..getViewTypeCount()-1.
     */
    public final int TYPE_FILTER = 0;
    public final int TYPE_ACTION = 1;
    private Activity mActivity;
    // 过滤项
    private List<ItemActionFilter> mFilterItems;
    // 动作项
    private List<ItemAction> mItems;

    /**
     * 构造函数
     *
     * @param activity
     */
    public AdapterListAction(Activity activity) {
        // Both lists start empty, so getCount is 0 until one of the notify methods fills them.
        mActivity = activity;
        mFilterItems = new ArrayList<>();
        mItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // Filters fill positions 0..F-1 and actions fill F..F+A-1; for example, 2 filters and 3
        // actions give 5 rows.
        return mFilterItems.size() + mItems.size();
    }

    /**
     * Counts action rows only and leaves out the filter rows in front of them.
     */
    public int getActionCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        if (getItemViewType(position) == TYPE_FILTER) {
            return mFilterItems.get(position);
        } else if (getItemViewType(position) == TYPE_ACTION) {
            // Action positions are offset by the filter count; with 2 filters, position 4 maps to
            // mItems.get(2).
            return mItems.get(position - mFilterItems.size());
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it shifts whenever filters are added or the data is
        // replaced.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the filter count is treated as an action row.
        if (position < mFilterItems.size()) {
            return TYPE_FILTER;
        }

        return TYPE_ACTION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderAction holderAction = null;
        HolderFilter holderFilter = null;
        // ListView only hands back a recycled view of the same type, so the tag cast below matches
        // the layout inflated for that type.
        if (getItemViewType(position) == TYPE_FILTER) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_action_search_filter, null);
                holderFilter = new HolderFilter();
                holderFilter.ivFilter = (RoundedImageView) convertView.findViewById(R.id.iv_action_search_filter);
                holderFilter.tvTitle = (TextView) convertView.findViewById(R.id.tv_action_search_filter_title);
                holderFilter.tvType = (TextView) convertView.findViewById(R.id.tv_action_search_filter_type);
                holderFilter.divide = convertView.findViewById(R.id.lay_action_search_filter_divide);
                holderFilter.divideLast = convertView.findViewById(R.id.lay_action_search_filter_divide_last);
                convertView.setTag(holderFilter);
            } else {
                holderFilter = (HolderFilter) convertView.getTag();
            }

            ItemActionFilter item = (ItemActionFilter) getItem(position);
            holderFilter.tvTitle.setText(item.name);
            // Any filter type other than Muscle gets the equipment label.
            holderFilter.tvType.setText(item.filterType == ItemActionFilter.FilterType.Muscle ? "肌肉" : "器械");
            ImageUtils.loadImage(mActivity, item.image, holderFilter.ivFilter, R.drawable.default_pic, true, null);
            // The last filter row swaps the regular divider for divideLast. Both branches set both
            // views because a recycled row keeps whatever visibility its earlier row left.
            if (position == mFilterItems.size() - 1) {
                holderFilter.divide.setVisibility(View.GONE);
                holderFilter.divideLast.setVisibility(View.VISIBLE);
            } else {
                holderFilter.divide.setVisibility(View.VISIBLE);
                holderFilter.divideLast.setVisibility(View.GONE);
            }
        } else if (getItemViewType(position) == TYPE_ACTION) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_list_action, null);
                holderAction = new HolderAction();
                holderAction.ivAction = (RoundedImageView) convertView.findViewById(R.id.iv_action_list_item);
                holderAction.tvAction = (TextView) convertView.findViewById(R.id.tv_action_list_item_title);
                holderAction.layTags = (FlowLayout) convertView.findViewById(R.id.lay_action_list_item_tags);
                convertView.setTag(holderAction);
            } else {
                holderAction = (HolderAction) convertView.getTag();
            }

            ItemAction item = (ItemAction) getItem(position);
            holderAction.tvAction.setText(item.name);
            // 显示标签
            holderAction.layTags.removeAllViews();
            for (int i = 0; i < item.tags.size(); i++) {
                TagLayout tagLayout = new TagLayout(mActivity);
                holderAction.layTags.addView(tagLayout);
                tagLayout.initTag(TagLayout.Type.ActionListItem, item.tags.get(i));
            }

            ImageUtils.loadImage(mActivity, item.icon, holderAction.ivAction, R.drawable.default_action, true, null);
        }

        return convertView;
    }

    /**
     * 外部通知数据更新（更新过滤项和动作项）
     *
     * @param items
     */
    public void notifyDataSetChanged(List<ItemAction> items) {
        // An empty filter list goes to the replace overload, so any filters shown before are
        // cleared.
        List<ItemActionFilter> filterItems = new ArrayList<>();
        notifyDataSetChanged(filterItems, items);
    }

    /**
     * 外部通知数据更新（追加）
     *
     * @param items
     */
    public void notifyDataSetChangedMore(List<ItemAction> items) {
        // Appending an empty filter list leaves the current filters alone and adds only actions.
        List<ItemActionFilter> filterItems = new ArrayList<>();
        notifyDataSetChangedMore(filterItems, items);
    }

    /**
     * 外部通知数据更新（更新过滤项和动作项）
     *
     * @param filterItems
     * @param items
     */
    public void notifyDataSetChanged(List<ItemActionFilter> filterItems, List<ItemAction> items) {
        // The elements are copied into the adapter's own lists, so adding to or removing from the
        // caller's lists later does not change what is shown.
        mFilterItems.clear();
        mFilterItems.addAll(filterItems);
        mItems.clear();
        mItems.addAll(items);
        super.notifyDataSetChanged();
    }

    /**
     * 外部通知数据更新（追加过滤项和动作项）
     *
     * @param filterItems
     * @param items
     */
    public void notifyDataSetChangedMore(List<ItemActionFilter> filterItems, List<ItemAction> items) {
        // New filters go after the current ones but still before every action, so each action's
        // position moves by the number of filters added.
        mFilterItems.addAll(filterItems);
        mItems.addAll(items);
        super.notifyDataSetChanged();
    }

    /******************************
     * ViewHolder
     ******************************/
    static class HolderAction {
        RoundedImageView ivAction;
        TextView tvAction;
        FlowLayout layTags;
    }

    /**
     * Holds the views of a filter row, found once when the row is inflated and reused on each
     * later bind.
     */
    static class HolderFilter {
        RoundedImageView ivFilter;
        TextView tvTitle;
        TextView tvType;
        View divide;
        View divideLast;
    }
}
