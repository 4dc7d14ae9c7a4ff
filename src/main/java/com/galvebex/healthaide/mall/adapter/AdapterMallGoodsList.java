/*
 * Lists goods in a RecyclerView built on AdapterFooterRecyclerView, which receives the load-more
 * listener; this class supplies the goods count and one view type through getRealItemCount and
 * getRealItemViewType, and binds rows of that type. notifyData replaces the list for a refresh and
 * notifyDataSetChangedMore appends a page, both redrawing every row. Tapping an item opens the
 * goods detail screen with the store id given at construction and the tapped item's goodsId.
 */
package com.galvebex.healthaide.mall.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.mall.activity.ActivityMallGoodsDetail;
import com.galvebex.healthaide.mall.entity.ItemGoods;
import com.galvebex.healthaide.widget.recyvlerview.AdapterFooterRecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表适配器（两列网格 + 加载更多 Footer）
 */
public class AdapterMallGoodsList extends AdapterFooterRecyclerView {

    /**
     * Goods rows use type 0; any other view type is created by the base class.
     */
    private static final int TYPE_GOODS = 0;

    private Activity mActivity;
    private List<ItemGoods> mItems;
    private int mStoreId;
    private View.OnClickListener mOnItemClickListener;

    public AdapterMallGoodsList(Activity activity, OnLoadMoreListener listener, int storeId) {
        super(activity, listener);
        mActivity = activity;
        mStoreId = storeId;
        mItems = new ArrayList<>();
        // One listener serves every row; the row position travels in the clicked view's tag.
        mOnItemClickListener = new OnItemClickListener();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GOODS) {
            return new Holder(View.inflate(mActivity, R.layout.item_mall_goods_list, null));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_GOODS) {
            // mItems is indexed with the adapter position directly.
            ItemGoods item = mItems.get(position);
            Holder holderGoods = (Holder) holder;

            // 每个格子占半屏宽，图片为正方形
            int width = ScreenUtils.getScreenWidth(mActivity) / 2;
            // On a 1080-pixel-wide screen each image becomes 540 by 540.
            holderGoods.iv.getLayoutParams().width = width;
            holderGoods.iv.getLayoutParams().height = width;
            ImageUtils.loadImage(mActivity, item.goodsImgUrl, holderGoods.iv, R.drawable.default_img, true, null);

            holderGoods.tvName.setText(item.goodsName);
            holderGoods.tvIntroduce.setText(item.goodsIntroduce);
            holderGoods.tvPrice.setText(String.format("￥%s", new DecimalFormat("#.##").format(item.goodsPrice)));

            // The tag is set on every bind because holders are recycled across positions.
            holderGoods.lay.setTag(position);
            holderGoods.lay.setOnClickListener(mOnItemClickListener);
        }
        // The base class bind runs for every holder, goods rows included, after the goods fields
        // are filled.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getRealItemViewType(int position) {
        return TYPE_GOODS;
    }

    @Override
    public int getRealItemCount() {
        return mItems.size();
    }

    /**
     * 刷新：替换全部数据
     */
    public void notifyData(List<ItemGoods> items) {
        // Clears and refills the same list object instead of replacing the reference.
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * 加载更多：追加数据
     */
    public void notifyDataSetChangedMore(List<ItemGoods> items) {
        // Appends after the existing items, so earlier positions and their tags stay valid.
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    class OnItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reads the position stored in onBindViewHolder to pick the tapped goods.
            int position = (int) v.getTag();
            ActivityMallGoodsDetail.redirectToActivity(mActivity, mStoreId, mItems.get(position).goodsId);
        }
    }

    class Holder extends RecyclerView.ViewHolder {
        public View lay;
        public ImageView iv;
        public TextView tvName;
        public TextView tvIntroduce;
        public TextView tvPrice;

        public Holder(View itemView) {
            super(itemView);
            lay = itemView.findViewById(R.id.lay_mall_goods_list_item);
            iv = (ImageView) itemView.findViewById(R.id.iv_mall_goods_list_item);
            tvName = (TextView) itemView.findViewById(R.id.tv_mall_goods_list_item_name);
            tvIntroduce = (TextView) itemView.findViewById(R.id.tv_mall_goods_list_item_introduce);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_mall_goods_list_item_price);
        }
    }
}
