/*
 * Feeds a news list whose first row can be a banner view supplied by the caller, followed by news,
 * product and video rows that share one row layout. The hasBanner flag shifts every content
 * position by one, and getCount, getItem and getView all apply that shift when mapping a row to
 * mContents. The list overloads of notifyDataSetChanged and notifyDataSetChangedMore replace or
 * extend mContents and redraw.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemNewsListModeBanner;
import com.galvebex.healthaide.fitness.model.ItemNewsListModeContent;
import com.galvebex.healthaide.fitness.model.NewsListJsonModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯列表详情
 */
public class AdapterNewsListMode extends BaseAdapter {
    //条目类型总数
    private final int TYPE_COUNT = 4;
    //新闻
    private final int TYPE_NEWS = 0;
    //商品
    private final int TYPE_PRODUCT = 1;
    //视频
    private final int TYPE_VIDEO = 2;
    //轮播条
    private final int TYPE_BANNER = 3;
    private Context mContext;
    private RequestQueue mQueue;
    private List<ItemNewsListModeContent> mContents;
    private List<NewsListJsonModel.CategoryPostList> mItems;
    private View mVPView;
    private View mSecondView;
    /**
     * Starts true and is only ever set to false by the refresh methods; no shown code sets it
     * back.
     */
    public boolean hasBanner = true;
    /**
     * Type of the row last passed to getView, overwritten on every call.
     */
    private int currentType;

    public AdapterNewsListMode(Context context, RequestQueue queue, View vpView) {
        mContext = context;
        mQueue = queue;
        mContents = new ArrayList<>();
        mVPView = vpView;
    }

    @Override
    public int getCount() {
        if (hasBanner) {
            // For example 5 contents with a banner give 6 rows: row 0 is the banner and row 3 maps
            // to mContents index 2.
            return mContents != null ? 1 + mContents.size() : 1;
        } else {
            return mContents == null ? 0 : mContents.size();
        }
    }

    @Override
    public ItemNewsListModeContent getItem(int position) {
        // The banner row has no content item, so callers get null there.
        if (position == 0 && hasBanner) {
            return null;
        } else if (!hasBanner) {
            return mContents.get(position);
        } else {
            return mContents.get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * 返回指定索引的类型
     *
     * @param position
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && hasBanner) {
            //返回轮播条
            return TYPE_BANNER;
        } else {
            ItemNewsListModeContent item = getItem(position);
            // The item's numeric type is used directly as the view type, so for content rows it
            // must be 0, 1 or 2 and always below getViewTypeCount, which is 4.
            int type = (int) item.type;
            return type;
        }
    }

    public View getSecondView() {
        return mSecondView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        //记录当前条目类型
        this.currentType = getItemViewType(position);
        //加载轮播条类型的条目
        if (currentType == TYPE_BANNER) {
            // The banner row always returns the caller's view mVPView and ignores convertView.
            return mVPView;
        } else {
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(mContext, R.layout.item_list_news, null);
                //实例化内容条目布局
                holder.ivNews = (ImageView) convertView.findViewById(R.id.iv_news_item);
                holder.tvNewsTitle = (TextView) convertView.findViewById(R.id.tv_news_item_title);
                holder.tvNewsCategory = (TextView) convertView
                        .findViewById(R.id.tv_news_item_category);
                //实例化商品条目布局
                holder.layProduct = convertView.findViewById(R.id.lay_news_item_product);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_news_item_price);
                holder.tvOriginalPrice = (TextView) convertView
                        .findViewById(R.id.tv_news_item_original_price);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            //获取当前条目的数据
            ItemNewsListModeContent items = null;
            if (hasBanner) {
                items = mContents.get(position - 1);
            } else {
                items = mContents.get(position);
            }

            if (items == null) {
                return convertView;
            }

            //获取第二个条目的View
            if (position == 1) {
                // Row 1 is the first content row with a banner and the second without; the last
                // view bound there is kept for getSecondView.
                mSecondView = convertView;
            }

            //加载图片
            VolleyUtils.loadImage(mQueue, items.cover, holder.ivNews, R.drawable.default_pic360);
            //视频和内容条目
            switch (currentType) {
                // News and video rows show the category and hide the product block, and product
                // rows do the reverse; every case sets both because one row layout serves all
                // types.
                case TYPE_NEWS:
                case TYPE_VIDEO:
                    holder.tvNewsTitle.setText(items.title);
                    holder.tvNewsCategory.setText(items.catgroup);
                    holder.tvNewsCategory.setVisibility(View.VISIBLE);
                    holder.layProduct.setVisibility(View.GONE);
                    break;
                case TYPE_PRODUCT:
                    //设置文字内容
                    holder.tvNewsTitle.setText(items.title);
                    // The price is shown as given after a yuan sign, e.g. "29.9" displays as
                    // "￥29.9".
                    holder.tvPrice.setText("￥" + items.price);
                    //设置划线价
                    if (hasNoOriginalPrice(items.originalPrice)) {
                        holder.tvOriginalPrice.setVisibility(View.INVISIBLE);
                    } else {
                        holder.tvOriginalPrice.setVisibility(View.VISIBLE);
                        // setFlags replaces the paint's flags with anti-aliasing and
                        // strikethrough, so the original price is drawn crossed out.
                        holder.tvOriginalPrice.getPaint()
                                .setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.tvOriginalPrice.setText("￥" + items.originalPrice);
                    }
                    holder.tvNewsCategory.setVisibility(View.GONE);
                    holder.layProduct.setVisibility(View.VISIBLE);
                    break;
            }
            return convertView;
        }

    }

    public void notifyDataSetChanged(NewsListJsonModel data) {
        // Missing data is ignored; otherwise the banner flag is cleared when there are no
        // recommendations and the category posts are copied into mItems before redrawing.
        if (data == null || data.data == null || data.data.categoryPostList == null) {
            return;
        } else {
            if (data.data.recommendList == null || data.data.recommendList.size() == 0) {
                hasBanner = false;
            }
            mItems = new ArrayList<>(data.data.categoryPostList);
            super.notifyDataSetChanged();
        }
    }

    public void notifyDataSetChanged(List<ItemNewsListModeContent> contents,
            List<ItemNewsListModeBanner> banner) {
        // Empty contents leave everything unchanged, including hasBanner; otherwise a missing or
        // empty banner list drops the banner row for good, and the contents replace the current
        // list.
        if (contents != null && contents.size() != 0) {
            if (banner == null || banner.size() == 0) {
                hasBanner = false;
            }
            mContents.clear();
            mContents.addAll(contents);
            super.notifyDataSetChanged();
        }
    }

    public void notifyDataSetChangedMore(NewsListJsonModel data) {
        if (data == null || data.data == null || data.data.categoryPostList == null) {
            return;
        } else {
            mItems.addAll(data.data.categoryPostList);
            super.notifyDataSetChanged();
        }
    }

    /**
     * Appends a page of contents; null or empty pages are ignored and skip the redraw.
     */
    public void notifyDataSetChangedMore(List<ItemNewsListModeContent> contents) {
        if (contents != null && contents.size() != 0) {
            mContents.addAll(contents);
            super.notifyDataSetChanged();
        }
    }

    /**
     * Returns true when the price is null, not a number, or zero or less: "0" and "abc" give true,
     * "29.9" gives false.
     */
    static boolean hasNoOriginalPrice(String price) {
        if (price == null) {
            return true;
        }
        try {
            return Double.parseDouble(price) <= 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Fields for all row types live in one holder since every content row uses the same layout.
     */
    static class Holder {
        //新闻,视频条目布局
        ImageView ivNews;
        TextView tvNewsTitle;
        TextView tvNewsCategory;
        //商品条目布局
        View layProduct;
        TextView tvPrice;
        TextView tvOriginalPrice;
    }
}
