/*
 * Supplies the pages of an AutoViewPager carousel from a list of image addresses, copied at
 * construction so later changes to the caller's list are not seen. getRealCount reports the number
 * of images to LoopPagerAdapter, and getView builds a center-cropped ImageView for a position and
 * loads that image into it through ImageUtils.
 */
package com.galvebex.healthaide.mall.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.widget.autoviewpager.AutoViewPager;
import com.galvebex.healthaide.widget.autoviewpager.adapter.LoopPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情顶部轮播图
 */
public class AdapterMallGoodsDetailImages extends LoopPagerAdapter {

    private Activity mActivity;
    private List<String> mItems;

    public AdapterMallGoodsDetailImages(Activity activity, AutoViewPager view, List<String> items) {
        super(view);
        mActivity = activity;
        mItems = new ArrayList<>(items);
    }

    @Override
    public int getRealCount() {
        return mItems.size();
    }

    @Override
    public View getView(ViewGroup container, int position) {
        // A new ImageView is built on every call; no page view is recycled here.
        ImageView imageView = new ImageView(mActivity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageUtils.loadImage(mActivity, mItems.get(position), imageView, R.drawable.default_img, true, null);
        return imageView;
    }
}
