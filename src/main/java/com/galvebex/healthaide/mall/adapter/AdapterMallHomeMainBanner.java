/*
 * Feeds a looping, auto-scrolling pager with one centre-cropped image per home banner entry,
 * loaded through ImageUtils with a default placeholder. Each image carries its list index as a
 * tag, and the shared click listener passes the matching entry to ItemMallHomeSub.handleClickItem.
 */
package com.galvebex.healthaide.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.mall.entity.ItemMallHomeSub;
import com.galvebex.healthaide.widget.autoviewpager.AutoViewPager;
import com.galvebex.healthaide.widget.autoviewpager.adapter.LoopPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城首页轮播图
 *
 */
public class AdapterMallHomeMainBanner extends LoopPagerAdapter {

    private List<ItemMallHomeSub> mItems;

    private Context mContext;

    private OnItemClickListener mOnItemClickListener;

    public AdapterMallHomeMainBanner(Context context, AutoViewPager view,
                                     List<ItemMallHomeSub> items) {
        super(view);
        mContext = context;
        // Copies the given list, so later changes to the caller's list do not alter the banner.
        mItems = new ArrayList<>(items);
        mOnItemClickListener = new OnItemClickListener();
    }

    @Override
    public int getRealCount() {
        return mItems.size();
    }

    public ItemMallHomeSub getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Indexes mItems directly, so the position it receives must lie between 0 and getRealCount()
     * minus 1.
     */
    @Override
    public View getView(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ItemMallHomeSub item = getItem(position);

        ImageUtils.loadImage(mContext, item.image, imageView, R.drawable.default_img, true,
                null);

        // OnItemClickListener reads this tag back as an int to find which entry was clicked.
        imageView.setTag(position);
        imageView.setOnClickListener(mOnItemClickListener);
        return imageView;
    }

    class OnItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int index = ((int) v.getTag());
            ItemMallHomeSub item = mItems.get(index);
            ItemMallHomeSub.handleClickItem(mContext, item);

        }
    }
}
