/*
 * Shows mall home entries as a full-width list, using one of two layouts per row. A goods row
 * shows an image, title, description and price, and a category row binds only its title. Row and
 * image sizes follow the screen width on every bind. The adapter acts as its own click listener
 * and uses the row's position tag to pass the tapped entry to ItemMallHomeSub.handleClickItem.
 */
package com.galvebex.healthaide.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.mall.entity.ItemMallHomeSub;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 商城首页list item列表
 */
public class AdapterMallHomeMainList extends BaseAdapter implements View.OnClickListener {
    private static final int TYPE_CATEGORY = 1;
    private static final int TYPE_GOODS = 0;


    private List<ItemMallHomeSub> mItems;
    private Context mContext;

    public AdapterMallHomeMainList(Context ctx, List<ItemMallHomeSub> items) {
        mContext = ctx;
        // Copies the given list, so later changes to the caller's list leave the rows unchanged.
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

    /**
     * Matches the two layouts, so a recycled row is reused only for an entry of the same view
     * type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // An entry whose type field equals 1 gets view type 0, the goods layout; any other type
        // value gets view type 1, the category layout.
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
                convertView = View.inflate(mContext, R.layout.item_mall_home_main_list_goods,
                        null);
            } else {
                convertView = View.inflate(mContext,
                        R.layout.item_mall_home_main_list_category, null);
            }

            holder = new Holder();
            holder.layItem = convertView.findViewById(R.id.lay_mall_home_main_list_item);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_mall_home_main_list_item);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_mall_home_main_list_item_title);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_mall_home_main_list_item_content);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_mall_home_main_list_item_price);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ItemMallHomeSub item = getItem(position);
        holder.tvTitle.setText(item.name);

        // Only goods rows fill in the description and price, and the price keeps at most two
        // decimals; for example, 9.90 prints ￥9.9.
        if (getItemViewType(position) == TYPE_GOODS) {
            holder.tvContent.setText(item.description);
            holder.tvPrice.setText(String.format("￥%s",
                    new DecimalFormat("#.##").format(item.price)));
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.layItem.getLayoutParams();
        // On a screen 1080 pixels wide, the row is 1080 - 6 = 1074 wide and (int)(1074 * 0.38) =
        // 408 high.
        params.width = ScreenUtils.getScreenWidth(mContext) - 6;
        params.height = (int) (params.width * 0.38);
        holder.layItem.setLayoutParams(params);

        // Only goods rows load and size an image, whose square side is a third of the row width;
        // for example, (int)(1074 * 0.33) = 354.
        if (getItemViewType(position) == TYPE_GOODS) {
            ImageUtils.loadImage(mContext, item.image, holder.iv, R.drawable.default_img, true,
                null);
            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) holder.iv.getLayoutParams();
            imgParams.width = (int) ((ScreenUtils.getScreenWidth(mContext) - 6) * 0.33);
            imgParams.height = (int) ((ScreenUtils.getScreenWidth(mContext) - 6) * 0.33);
            holder.iv.setLayoutParams(imgParams);
        }


        // onClick reads this position tag back as an int to find the entry.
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
        public TextView tvContent;
        public TextView tvPrice;
    }
}
