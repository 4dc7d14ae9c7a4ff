/*
 * Backs the physical-test detail image grid: cells for server image URLs come first, then cells
 * for locally picked media, then one add cell while there are fewer than 9 images in total.
 * Tapping the add cell opens the picker. Tapping an image records its position in
 * mDeletingPosition and opens the delete screen with the activity's request code. deleteImage()
 * later removes that recorded position, so both lists must stay unchanged between the tap and that
 * call. notifyDataSetChanged(List) loads URLs and drops local media, while addImagePaths swaps in
 * a new local selection.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.SelectPicUtils;
import com.galvebex.healthaide.fitness.activity.ActivityPhysicalTestDetail;
import com.galvebex.healthaide.fitness.activity.ActivityPhysicalTestDetailDeleteImage;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * 体质测试明细-图片
 */
public class AdapterPhysicalTestImages extends BaseAdapter implements View.OnClickListener {

    /**
     * The view types follow list order: URLs fill positions [0, urls), local media fill [urls,
     * urls + paths), and any later position is the add cell.
     */
    private final int TYPE_URL = 0;
    private final int TYPE_PATH = 1;
    private final int TYPE_ADD = 2;

    private ActivityPhysicalTestDetail mActivity;
    private ArrayList<String> mUrls = null;
    private ArrayList<LocalMedia> mPaths = null;
    /**
     * Set in onClick and read by deleteImage once the delete screen returns; it indexes the
     * combined URL-then-path range.
     */
    private int mDeletingPosition;

    public AdapterPhysicalTestImages(ActivityPhysicalTestDetail activity) {
        this.mActivity = activity;
        mUrls = new ArrayList<>();
        mPaths = new ArrayList<>();
    }

    /**
     * The add cell counts only while the total is below 9. For example, 3 URLs and 2 paths give 6
     * cells with an add cell, while 4 URLs and 5 paths give exactly 9 with no add cell.
     */
    @Override
    public int getCount() {
        // 9 最多显示的图片个数
        return mUrls.size() + mPaths.size() < 9 ? mUrls.size() + mPaths.size() + 1 : 9;
    }

    @Override
    public String getItem(int position) {
        if (getItemViewType(position) == TYPE_URL) {
            return mUrls.get(position);
        } else if (getItemViewType(position) == TYPE_PATH) {
            // Local media are indexed after the URLs, so the URL count is subtracted; the
            // compressed file is preferred when one exists.
            LocalMedia localMedia = mPaths.get(position - mUrls.size());
            if (localMedia.isCompressed()) {
                return localMedia.getCompressPath();
            }
            return localMedia.getPath();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 URLs and 3 paths, positions 0–1 are URL, 2–4 are PATH and 5 is ADD.
        if (position < mUrls.size()) {
            return TYPE_URL;
        } else if (position < mUrls.size() + mPaths.size()) {
            return TYPE_PATH;
        } else {
            return TYPE_ADD;
        }
    }

    public List<String> getUrls() {
        return mUrls;
    }

    public List<String> getPaths() {
        return SelectPicUtils.getPathsByLocalMedias(mPaths);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.item_physical_test_detail_image, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_physical_test_detail_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so the current position is stored on the ImageView each time for
        // onClick to read back.
        holder.iv.setTag(R.id.id_view_position_tag, position);
        holder.iv.setOnClickListener(this);

        if (getItemViewType(position) == TYPE_URL) {
            ImageUtils.loadImage(mActivity, getItem(position), holder.iv, R.drawable.default_img, true, null);
        } else if (getItemViewType(position) == TYPE_PATH) {
            // Local items are shown straight from their file path parsed as a Uri, not through the
            // image loader.
            holder.iv.setImageURI(Uri.parse(getItem(position)));
        } else {
            holder.iv.setImageResource(R.drawable.ic_add_pic);
        }
        return convertView;
    }

    private class ViewHolder {
        public ImageView iv;
    }

    @Override
    public void onClick(View view) {
        int position = (int) view.getTag(R.id.id_view_position_tag);
        if (getItemViewType(position) == TYPE_ADD) {
            // Remote URLs already use slots, so at most 9 minus their count can be chosen; the
            // current local selection is passed in.
            SelectPicUtils.selectPics(mActivity, true, 9 - mUrls.size(), mPaths, true);
        } else {
            mDeletingPosition = position;
            if (position < mUrls.size()) {
                ActivityPhysicalTestDetailDeleteImage.redirectToActivityUrl(mActivity,
                        mUrls.get(mDeletingPosition), mActivity.getDeleteImageRequestCode());
            } else {
                // The delete screen gets the media's original path, even if the grid shows the
                // compressed one.
                ActivityPhysicalTestDetailDeleteImage.redirectToActivityPath(mActivity,
                        mPaths.get(mDeletingPosition - mUrls.size()).getPath(),
                        mActivity.getDeleteImageRequestCode());
            }
        }
    }

    public void deleteImage() {
        // Uses the same URL/path boundary as getItemViewType to pick which list loses the item.
        if (mDeletingPosition < mUrls.size()) {
            mUrls.remove(mDeletingPosition);
        } else {
            mPaths.remove(mDeletingPosition - mUrls.size());
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the URLs and also clears local media, so any picked but unsaved images are dropped.
     */
    public void notifyDataSetChanged(List<String> urls) {
        mUrls.clear();
        mPaths.clear();
        mUrls.addAll(urls);
        notifyDataSetChanged();
    }

    public void addImagePaths(List<LocalMedia> pathLst) {
        // Replaces the whole local selection rather than appending to it.
        mPaths.clear();
        mPaths.addAll(pathLst);
        notifyDataSetChanged();
    }

}
