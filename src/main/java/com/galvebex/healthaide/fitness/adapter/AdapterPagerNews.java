/*
 * Supplies banner pages for a view pager, each showing an image and title and opening either a
 * news detail screen or a plan web page when tapped. Pages are built by getView and recycled
 * through a RecycleBin: destroyItem puts a removed view in the scrap, and instantiateItem asks for
 * one back before binding. In infinite-loop mode the page count is Integer.MAX_VALUE and
 * getPosition folds each pager position onto the item list with a modulo. Every refresh scraps the
 * active views before the pager redraws.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityNewsDetail;
import com.galvebex.healthaide.fitness.model.ItemNewsListModeBanner;
import com.galvebex.healthaide.fitness.model.NewsListJsonModel;
import com.galvebex.healthaide.widget.autoscrollviewpager.RecycleBin;

import java.util.ArrayList;
import java.util.List;

public class AdapterPagerNews extends PagerAdapter {

    private final String TAG = "NewsPagerAdapter";

    private final static int IGNORE_ITEM_VIEW_TYPE = -1;

    private final RecycleBin recycleBin;

    private boolean isInfiniteLoop;
    private Context mContext;
    private RequestQueue mQueue;
    private List<ItemNewsListModeBanner> mItems;

    /**
     * Tells the bin how many view types exist before any page is built; getViewTypeCount returns 1
     * here.
     */
    AdapterPagerNews(RecycleBin recycleBin) {
        this.recycleBin = recycleBin;
        this.recycleBin.setViewTypeCount(getViewTypeCount());
    }

    public AdapterPagerNews(Context context, RequestQueue queue) {
        this(new RecycleBin());
        mContext = context;
        mQueue = queue;
        isInfiniteLoop = false;
        mItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        if (isInfiniteLoop) {
            return Integer.MAX_VALUE;
        } else {
            return mItems == null ? 0 : mItems.size();
        }
    }

    /**
     * @param position
     * @return The position of the View that is displaying in the ViewPager.
     */
    public int getPosition(int position) {
        // For example position 7 with 3 items maps to item 1; with infinite loop on, mItems must
        // be non-empty or the modulo divides by zero.
        return isInfiniteLoop ? position % mItems.size() : position;
    }

    private static class Holder {
        View layItem;
        ImageView ivNews;
        TextView tvTitle;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mContext, R.layout.item_pager_news, null);
            holder.ivNews = (ImageView) convertView.findViewById(R.id.iv_news_pager_image);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_news_pager_title);
            holder.layItem = convertView.findViewById(R.id.lay_news_pager);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        //设置内容
        ItemNewsListModeBanner items = mItems.get(getPosition(position));
        holder.tvTitle.setText(items.title);
        holder.tvTitle.setShadowLayer(1f, 0f, 3.5f,
                Color.argb(0x80, 0x00, 0x00, 0x00));


        // The title is shown only for entries with planId 0, the same ones that open a news detail
        // screen when tapped.
        if (items.planId == 0) {
            holder.tvTitle.setVisibility(View.VISIBLE);
        } else {
            holder.tvTitle.setVisibility(View.INVISIBLE);
        }
        //设置item的高度为屏幕宽度的1/2
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.layItem
                .getLayoutParams();
        // The page box is half the screen width high, e.g. 540 px on a 1080 px wide screen.
        params.height = ScreenUtils.getScreenWidth(mContext)/2;
        holder.layItem.setLayoutParams(params);


        VolleyUtils.loadImage(mQueue, items.image, holder.ivNews, R.drawable.default_pic360);

        return convertView;
    }

    public boolean isInfiniteLoop() {
        return this.isInfiniteLoop;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // getItemViewType returns 0 here, so each page first asks the bin for a scrap view, and
        // getView builds a new one when none comes back.
        int viewType = getItemViewType(position);
        View view = null;
        if (viewType != IGNORE_ITEM_VIEW_TYPE) {
            view = recycleBin.getScrapView(position, viewType);
        }

        view = getView(position, view, container);
        //设置item的点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up again at tap time through getPosition, so it comes from
                // whatever list mItems holds when the page is tapped.
                ItemNewsListModeBanner item = mItems.get(getPosition(position));
                if (item != null) {
                    // planId 0 opens the news detail screen with the entry's link, image, title
                    // and id; any other planId opens the plan page for that plan.
                    if (item.planId == 0) {
                        //跳转资讯详情页
                        ActivityNewsDetail.redirectToActivityNews(mContext, item.url, item.image,
                                item.title, item.id);
                    } else {
                        //跳转方案页
                        ActivityWeb.redirectToActivityPlan(mContext, item.url, item.title,
                                item.planId, 0, false);
                    }
                }
            }
        });
        /**
         * Add this view to the ViewPager
         */
        container.addView(view);

        return view;
    }

    public AdapterPagerNews setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {

        final View view = (View) object;
        container.removeView(view);

        // The view goes back to the bin under its position and type so a later instantiateItem can
        // reuse it.
        final int viewType = getItemViewType(position);
        if (viewType != IGNORE_ITEM_VIEW_TYPE) {
            recycleBin.addScrapView(view, position, viewType);
        }
    }

    public void notifyDataSetChanged(List<ItemNewsListModeBanner> contents) {
        // Null or empty lists are ignored; otherwise the caller's list itself is kept, not copied,
        // so later changes to it appear after the next refresh.
        if (contents == null || contents.size() == 0) {
            return;
        } else {
            recycleBin.scrapActiveViews();
            mItems = contents;
            super.notifyDataSetChanged();
        }
    }

    public void notifyDataSetChangedMore(NewsListJsonModel data) {
        // Only checks that the data carries a recommend list, then scraps views and redraws;
        // mItems stays as it is.
        if (data == null || data.data == null || data.data.recommendList == null) {
            return;
        } else {
            recycleBin.scrapActiveViews();
            super.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        recycleBin.scrapActiveViews();
        super.notifyDataSetChanged();
    }

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }
}
