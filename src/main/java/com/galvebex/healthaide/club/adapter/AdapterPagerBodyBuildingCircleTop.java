/*
 * Shows banner items as swipeable full-bleed images: each page is an ImageView whose picture
 * Volley loads from the item's image, and a tap opens the item's link in ActivityWeb. Pages that
 * destroyItem removes go into a RecycleBin pool, and instantiateItem asks that pool for a view
 * before building one. getItemViewType returns 0 here, so every page is pooled. With looping on,
 * getCount reports Integer.MAX_VALUE and getItem maps any position back onto the copied list by
 * modulo.
 */
package com.galvebex.healthaide.club.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.model.ItemCircleBanner;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.widget.autoscrollviewpager.RecycleBin;

import java.util.ArrayList;
import java.util.List;

/**
 * 健身圈 BodyBuildingCircle 中 Top 部分 TopPager
 *
 */
public class AdapterPagerBodyBuildingCircleTop extends PagerAdapter {

    /**
     * Type value that keeps a page out of the pool; getItemViewType in this class never returns
     * it.
     */
    private static final int IGNORE_ITEM_VIEW_TYPE = -1;


    private boolean isInfiniteLoop;//是否使用无限循环



    /**
     * Pool of detached page views, keyed by position and view type; its type count is set once
     * during construction.
     */
    private final RecycleBin recycleBin;


    private Context mContext;


    private RequestQueue mQueue;


    private ArrayList<ItemCircleBanner> mItems;

    /**
     * Items are copied into a new ArrayList, so later changes to the caller's list do not reach
     * the pager; a null list throws here.
     */
    public AdapterPagerBodyBuildingCircleTop(Context context,RequestQueue queue, List<ItemCircleBanner> items) {
        this(new RecycleBin());
        this.mContext = context;
        mQueue = queue;
        mItems = new ArrayList<ItemCircleBanner>(items);
        isInfiniteLoop = false;
    }

    AdapterPagerBodyBuildingCircleTop(RecycleBin recycleBin) {
        this.recycleBin = recycleBin;
        // getViewTypeCount runs inside this chained constructor, before the public constructor
        // assigns context, queue and items.
        recycleBin.setViewTypeCount(getViewTypeCount());
    }


    /**
     * getCount reads the flag on every call, so toggling setInfiniteLoop takes effect at the
     * pager's next query.
     */
    public int getCount() {
        if (isInfiniteLoop) {//如果是无限循环
            return Integer.MAX_VALUE;//返回Int的最大值
        } else {
            return mItems == null ? 0 : mItems.size();
        }
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return The data at the specified position.
     */
    public ItemCircleBanner getItem(int position) {
        if (mItems == null || mItems.size() == 0) {
            return null;
        } else {
            // Example: with 3 items, position 7 gives 7 % 3 = 1, the second banner.
            return mItems.get((position % mItems.size()));
        }
    }


    public View getView(int position, View convertView, ViewGroup container) {
        ImageView imageView;
        View view;
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The view is its own tag, so the reuse branch reads the ImageView back through
            // getTag.
            imageView.setTag(imageView);
            view = imageView;
        } else {
            imageView = (ImageView) convertView.getTag();
            view = convertView;
        }
        ItemCircleBanner item = getItem(position);
        VolleyUtils.loadImage(mQueue,item.image,imageView,R.drawable.default_img);
        return view;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, final int position) {
        int viewType = getItemViewType(position);
        View view = null;
        if (viewType != IGNORE_ITEM_VIEW_TYPE) {
            // The pool may have nothing to give, in which case getView receives null and builds a
            // new ImageView.
            view = recycleBin.getScrapView(position, viewType);
        }
        view = getView(position, view, container);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up when the tap happens, using the captured position and the
                // same modulo mapping; a null item or blank link makes the tap do nothing.
                ItemCircleBanner item = getItem(position);
                if (item == null || TextUtils.isEmpty(item.link)) return;
                ActivityWeb.redirectToActivity(mContext, item.link, item.name);
            }
        });
        container.addView(view);
        return view;

    }

    public AdapterPagerBodyBuildingCircleTop setInfiniteLoop(boolean mInfiniteLoop) {
        this.isInfiniteLoop = mInfiniteLoop;
        return this;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        int viewType = getItemViewType(position);
        if (viewType != IGNORE_ITEM_VIEW_TYPE) {
            // The removed page goes back into the pool so a later instantiateItem can reuse it.
            recycleBin.addScrapView(view, position, viewType);
        }
    }


    @Override
    public void notifyDataSetChanged() {
        // Active views are moved to scrap before the pager re-queries its pages.
        recycleBin.scrapActiveViews();
        super.notifyDataSetChanged();
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public final boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the view itself as the page key, so an identity check is enough.
        return view == o;
    }
}
