/*
 * Shows a fixed list of image views as ViewPager pages, using each ImageView itself as the key of
 * its page.
 */
package com.galvebex.healthaide.entance;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Pages of the guide: one full-page image each.
 */
public class AdapterGuide extends PagerAdapter {

    private List<ImageView> mImages;

    public AdapterGuide(List<ImageView> images) {
        this.mImages = images;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The caller's view is added directly, so it must have no parent yet; destroyItem removes
        // it again so it can be added back when the page returns.
        ImageView image = mImages.get(position);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
