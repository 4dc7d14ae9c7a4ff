/*
 * Shows action categories in a RecyclerView whose base class takes a load-more listener. The
 * layout is chosen once, by the filter type given to the constructor. Muscle filters show
 * full-width rows with image, title and description, and other types show square-image grid cells.
 * Items are replaced or appended through the two notify methods. Tapping an item reads its
 * position tag and opens ActivityActionList for that category.
 */
package com.galvebex.healthaide.mine.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.mine.activity.ActivityActionList;
import com.galvebex.healthaide.mine.model.ItemActionFilter;
import com.galvebex.healthaide.widget.recyvlerview.AdapterFooterRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 动作分类列表适配器
 */
public class AdapterActionFilter extends AdapterFooterRecyclerView {

    public final int TYPE_LIST = 0;
    public final int TYPE_GRID = 1;

    private Activity mActivity;
    private List<ItemActionFilter> mItems;
    private View.OnClickListener mOnItemClickListener;
    /**
     * Fixed for the adapter's life: it decides the layout for every item and is passed on when an
     * item is opened.
     */
    private ItemActionFilter.FilterType mType;

    public AdapterActionFilter(Activity context, ItemActionFilter.FilterType type,
                               OnLoadMoreListener onLoadMoreListener) {
        super(context, onLoadMoreListener);
        mActivity = context;
        mOnItemClickListener = new OnItemClickListener();
        mItems = new ArrayList<>();
        mType = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other view type is left to the base class to build.
        switch (viewType) {
            case TYPE_LIST:
                View viewList = View.inflate(mActivity, R.layout.item_action_filter_list, null);
                return new HolderList(viewList);
            case TYPE_GRID:
                View viewGrid = View.inflate(mActivity, R.layout.item_action_filter_grid, null);
                return new HolderGrid(viewGrid);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_LIST) {
            ItemActionFilter item = mItems.get(position);
            HolderList holderList = (HolderList) holder;

            ImageUtils.loadImage(mActivity, item.image, holderList.iv,
                    R.drawable.default_pic, true, null);

            holderList.tvTitle.setText(item.name);
            holderList.tvContent.setText(item.desc);

            // The position is stored on the view so the single shared click listener can look the
            // item up.
            holderList.lay.setTag(position);
            holderList.lay.setOnClickListener(mOnItemClickListener);
        } else if (getItemViewType(position) == TYPE_GRID) {
            ItemActionFilter item = mItems.get(position);
            HolderGrid holderGrid = (HolderGrid) holder;

            ImageUtils.loadImage(mActivity, item.image, holderGrid.iv,
                    R.drawable.transparent, true, null);

            holderGrid.tv.setText(item.name);

            // Grid images are half the screen width minus 20dp, and square. On a 1080 px screen
            // where 20dp is 60 px, that gives 540 - 60 = 480 px each way.
            int imageWidth = ScreenUtils.getScreenWidth(mActivity) / 2 - ScreenUtils.dip2px(mActivity, 20);
            holderGrid.iv.getLayoutParams().width = imageWidth;
            holderGrid.iv.getLayoutParams().height
                    = (int) (holderGrid.iv.getLayoutParams().width * 1.0);

            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) holderGrid.lay.getLayoutParams();
            int px = ScreenUtils.dip2px(mActivity, 0.5f);

            // Odd positions get only a 0.5dp bottom margin, while even positions also get a right
            // margin. When cells fill two columns, this leaves hairline gaps between cells and
            // rows.
            if (position % 2 == 1) {
                layoutParams.setMargins(0, 0, 0, px);
            } else {
                layoutParams.setMargins(0, 0, px, px);
            }

            holderGrid.lay.setTag(position);
            holderGrid.lay.setOnClickListener(mOnItemClickListener);
        }
        // The base class binding runs for every position, after any item binding above.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getRealItemCount() {
        return mItems.size();
    }

    @Override
    public int getRealItemViewType(int position) {
        // Every item gets the same type: list for the Muscle filter, grid for any other filter.
        return mType == ItemActionFilter.FilterType.Muscle ? TYPE_LIST : TYPE_GRID;
    }

    /**
     * Replaces all items, as for a first load or a refresh.
     */
    public void notifyDataSetChanged(List<ItemActionFilter> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Appends another page to the existing items and redraws the whole list.
     */
    public void notifyDataSetChangedMore(List<ItemActionFilter> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    class OnItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tag set in onBindViewHolder holds the item's position in mItems.
            int position = (int) view.getTag();
            ItemActionFilter item = mItems.get(position);

            ActivityActionList.redirectToActivity(mActivity, mType, item.name,
                    item.headerImage, item.headerLink);
        }
    }

    /** 列表条目 */
    class HolderList extends RecyclerView.ViewHolder {
        public View lay;
        public ImageView iv;
        public TextView tvTitle, tvContent;

        public HolderList(View itemView) {
            super(itemView);
            lay = itemView.findViewById(R.id.lay_action_filter_list);
            iv = (ImageView) itemView.findViewById(R.id.iv_action_filter_list);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_action_filter_list_title);
            tvContent = (TextView) itemView.findViewById(R.id.tv_action_filter_list_content);

            // List rows are stretched to the full screen width.
            lay.getLayoutParams().width = ScreenUtils.getScreenWidth(mActivity);
        }
    }

    /** 宫格条目 */
    class HolderGrid extends RecyclerView.ViewHolder {
        public View lay;
        public ImageView iv;
        public TextView tv;

        public HolderGrid(View itemView) {
            super(itemView);
            lay = itemView.findViewById(R.id.lay_action_filter_grid);
            iv = (ImageView) itemView.findViewById(R.id.iv_action_filter_grid);
            tv = (TextView) itemView.findViewById(R.id.tv_action_filter_grid);
        }
    }
}
