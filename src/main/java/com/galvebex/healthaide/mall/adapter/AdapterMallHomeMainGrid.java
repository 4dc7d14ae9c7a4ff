/*
 * Shows mall home entries as a two-column grid of fixed-ratio cells, using one of two layouts per
 * entry. A goods cell shows an image, title and price, and a category cell shows an image and
 * title. Cell size is computed from the screen width on every bind. The adapter acts as its own
 * click listener and uses each cell's position tag to hand the tapped entry to
 * ItemMallHomeSub.handleClickItem.
 */
package com.galvebex.healthaide.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.mall.entity.ItemMallHomeSub;
import com.hyphenate.util.DensityUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 商城首页Grid item列表
 *
 */
public class AdapterMallHomeMainGrid extends BaseAdapter implements View.OnClickListener {

    private static final int TYPE_CATEGORY = 1;
    private static final int TYPE_GOODS = 0;

    private List<ItemMallHomeSub> mItems;
    private Context mContext;

    public AdapterMallHomeMainGrid(Context ctx, List<ItemMallHomeSub> items) {
        mContext = ctx;
        // Copies the given list, so later changes to the caller's list do not affect the grid.
        mItems = new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemMallHomeSub getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // An entry whose type field equals 1 gets view type 0, the goods layout with a price; any
        // other type value gets view type 1, the category layout.
        ItemMallHomeSub item = getItem(position);
        if (item.type == TYPE_CATEGORY) {
            return TYPE_GOODS;
        } else {
            return TYPE_CATEGORY;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        if (convertView == null) {
            if (getItemViewType(position) == TYPE_GOODS) {
                convertView = View.inflate(mContext,
                        R.layout.item_mall_home_main_grid_goods, null);
            } else {
                convertView = View.inflate(mContext,
                        R.layout.item_mall_home_main_grid_category, null);
            }

            holder = new Holder();
            holder.layItem = convertView.findViewById(R.id.lay_mall_home_main_grid_item);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_mall_home_main_grid_item);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_mall_home_main_grid_item_title);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_mall_home_main_grid_item_price);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ItemMallHomeSub item = getItem(position);

        ImageUtils.loadImage(mContext, item.image, holder.iv, R.drawable.default_img, true,
                null);
        holder.tvTitle.setText(item.name);
        // The price shows at most two decimals; for example, 12.5 prints ￥12.5 and 12.0 prints
        // ￥12.
        if (getItemViewType(position) == TYPE_GOODS) {
            holder.tvPrice.setText(String.format("￥%s",
                    new DecimalFormat("#.##").format(item.price)));
        }


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.layItem.getLayoutParams();
        // On a screen 1080 pixels wide, the cell is (1080 - 9) / 2 = 535 wide and (int)(535 *
        // 1.22) = 652 high.
        params.width = (ScreenUtils.getScreenWidth(mContext) - 9) / 2;
        params.height = (int) (params.width * 1.22);

        int margin = DensityUtil.dip2px(mContext, 3);
        // Even positions form the left column and take margins on both sides, while odd positions
        // take only a right margin, which gives three equal gaps across each row.
        if (position % 2 == 0) {
            params.setMargins(margin, 0, margin, 0);
        } else {
            params.setMargins(0, 0, margin, 0);
        }
        holder.layItem.setLayoutParams(params);

        LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) holder.iv.getLayoutParams();
        // Goods images take 82% of the cell width and category images 56%; for a cell 535 wide,
        // that gives squares of 438 and 299 pixels.
        if (getItemViewType(position) == TYPE_GOODS) {
            imgParams.width = (int) (params.width * 0.82);
            imgParams.height = (int) (params.width * 0.82);
        } else {
            imgParams.width = (int) (params.width * 0.56);
            imgParams.height = (int) (params.width * 0.56);
        }
        holder.iv.setLayoutParams(imgParams);

        holder.layItem.setTag(position);
        holder.layItem.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        int index = ((int) v.getTag());
        ItemMallHomeSub item = getItem(index);
        ItemMallHomeSub.handleClickItem(mContext, item);
    }

    private class Holder {
        public View layItem;
        public ImageView iv;
        public TextView tvTitle;
        public TextView tvPrice;
    }
}
