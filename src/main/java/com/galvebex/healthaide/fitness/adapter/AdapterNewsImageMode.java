/*
 * Binds news entries to list rows in a display mode fixed at construction: mode 6 shows a 16:9
 * video cover with a title, while modes 1 to 3 show an image whose box height is a share of the
 * screen width, optionally with a title. In image modes, getView only tries the image cache and
 * records each row's URL and image view by position. loadImages later walks a range of positions
 * and fetches any uncached image through the request queue. Every data refresh calls the listener
 * after the redraw.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.model.ItemLoadImage;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemNewsListModeContent;

import java.util.ArrayList;
import java.util.List;

public class AdapterNewsImageMode extends BaseAdapter {

    private Context mContext;
    private RequestQueue mQueue;
    private ItemLoadImage.OnLoadImagesListener mLoadImageListener;
    private List<ItemNewsListModeContent> mItems;
    private SparseArray<ItemLoadImage> mLoadImages;
    private int mImageType, mIsText;
    /**
     * Placeholders are indexed by image mode minus one, so modes 1, 2 and 3 pick the first, second
     * and third entry.
     */
    private int[] mDefaultNewsDrawable = {
            R.drawable.default_news, R.drawable.default_news_half, R.drawable.default_news_all
    };

    public AdapterNewsImageMode(Context context, RequestQueue queue, int imageType, int isText,
            ItemLoadImage.OnLoadImagesListener onLoadImageListener) {
        mContext = context;
        mQueue = queue;

        mLoadImageListener = onLoadImageListener;
        mLoadImages = new SparseArray<>();
        mItems = new ArrayList<>();

        mImageType = imageType;
        mIsText = isText;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public ItemNewsListModeContent getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            View view = null;
            //6为视频模式
            if (mImageType == 6) {
                // The layout and holder fields are chosen by mode, and both modes 1 and 5 fall
                // outside 6, so a recycled view always has the holder fields its mode needs.
                view = View.inflate(mContext, R.layout.item_list_news_image_video_mode, null);
                //布局内容
                holder.ivListImageVideo = (ImageView) view
                        .findViewById(R.id.iv_item_list_news_video);
                holder.tvListImageVideo = (TextView) view.findViewById(R.id.tv_item_list_new_video);
                holder.viewDivider = view.findViewById(R.id.view_list_news_video_divider);
            } else {
                view = View.inflate(mContext, R.layout.item_list_news_image_mode, null);
                holder.layNews = view.findViewById(R.id.lay_news_item);
                holder.ivNews = (ImageView) view.findViewById(R.id.iv_news_item);
                holder.tvNews = (TextView) view.findViewById(R.id.tv_big_Image_item_title);
            }
            view.setTag(holder);
            convertView = view;
        } else {
            holder = (Holder) convertView.getTag();
        }
        ItemNewsListModeContent items = getItem(position);
        if (mImageType == 6) {
            //指定视频的宽高
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.ivListImageVideo
                    .getLayoutParams();
            //宽为屏幕宽度减去两侧边距，高为对应的宽的9/16
            layoutParams.width = ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext, 20 * 2);
            // Width is the screen width less 20 dp on each side, and height is 9/16 of that; a
            // 1080 px screen where 40 dp is 120 px gives 960 px wide and 960 × 9 / 16 = 540 px
            // high.
            layoutParams.height = layoutParams.width * 9 / 16;
            holder.ivListImageVideo.setLayoutParams(layoutParams);
            //加载显示后台返回的图片
            ImageUtils.loadImage(mContext, ImageUtils.formatImageUrl(items.cover, 500),
                    holder.ivListImageVideo, R.drawable.default_pic, true, null);
            //显示对应的标题
            holder.tvListImageVideo.setText(items.title);
            //判断是否显示分隔线
            if (position == mItems.size() - 1) {
                // Only the last row shows the divider; both branches are needed because a recycled
                // view may carry the other state.
                holder.viewDivider.setVisibility(View.VISIBLE);
            } else {
                holder.viewDivider.setVisibility(View.GONE);
            }
        } else {
            // The title is reset to INVISIBLE first, which keeps its space, so a recycled row
            // never keeps an old title; it is shown only when mIsText is 1.
            holder.tvNews.setVisibility(View.INVISIBLE);
            if (mIsText == 1) {
                holder.tvNews.setVisibility(View.VISIBLE);
                holder.tvNews.setText(items.title);
            }
            ViewGroup.LayoutParams params = holder.layNews.getLayoutParams();
            // Box height as a share of screen width is 0.4 for mode 1, 0.4 × 1.3 = 0.52 for mode 2
            // and 0.8 for mode 3; on a 1080 px screen that is 432, 561 and 864 px. Any other mode
            // keeps the layout's height.
            int mode = mImageType;
            //1:小图 2:大图 3:横图
            switch (mode) {
                case 1:
                    params.height = (int) (1.0 * ScreenUtils.getScreenWidth(mContext) * 0.4);
                    break;
                case 2:
                    params.height = (int) (1.0 * ScreenUtils.getScreenWidth(mContext) * 0.4 * 1.3);
                    break;
                case 3:
                    params.height = (int) (1.0 * ScreenUtils.getScreenWidth(mContext) * 0.8);
                    break;
            }
            holder.layNews.setLayoutParams(params);

            //图片直接加载，不做宽高限制
            mode = mImageType;
            // Only the cache is tried here, with the mode's placeholder; mode 5 loads nothing at
            // this point and relies on loadImages.
            if (mode == 1) {
                VolleyUtils.loadImageFromCache(ImageUtils.formatImageUrl(items.cover, 500),
                        holder.ivNews, R.drawable.default_news);
            } else if (mode == 2) {
                VolleyUtils.loadImageFromCache(ImageUtils.formatImageUrl(items.cover, 500),
                        holder.ivNews, R.drawable.default_news_half);
            } else if (mode == 3) {
                VolleyUtils.loadImageFromCache(ImageUtils.formatImageUrl(items.cover, 500),
                        holder.ivNews, R.drawable.default_news_all);
            }

            // The entry is recorded whatever the cache result was, and append on an existing
            // position replaces the earlier entry, so each position keeps its latest URL and view.
            mLoadImages.append(position,
                    new ItemLoadImage(ImageUtils.formatImageUrl(items.cover, 500), holder.ivNews));
        }
        return convertView;
    }

    /**
     * Walks positions start to end inclusive, skipping those with no recorded entry; each image
     * comes from the cache or, failing that, is requested through the queue with the mode's
     * placeholder.
     */
    public void loadImages(int start, int end) {
        for (int i = start; i <= end; i++) {
            ItemLoadImage load = mLoadImages.get(i);
            if (load != null) {
                // Mode 5 is mapped to 1 by overwriting the field itself, so it uses the first
                // placeholder here and every later getView treats the adapter as mode 1.
                if (mImageType == 5) {
                    mImageType = 1;
                }
                if (!VolleyUtils
                        .loadImageFromCache(load.url, load.iv, mDefaultNewsDrawable[mImageType - 1])) {
                    VolleyUtils.loadImage(mQueue, load.url, load.iv, mDefaultNewsDrawable[mImageType - 1],
                            true, null);
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mLoadImageListener.onLoadImage();
    }

    public void notifyDataSetChanged(List<ItemNewsListModeContent> contents) {
        // Null or empty content leaves the current rows as they are and skips the refresh.
        if (contents != null && contents.size() != 0) {
            mItems.clear();
            mItems.addAll(contents);
            notifyDataSetChanged();
        }
    }

    public void notifyDataSetChangedMore(List<ItemNewsListModeContent> contents) {
        if (contents != null && contents.size() != 0) {
            mItems.addAll(contents);
            notifyDataSetChanged();
        }
    }

    class Holder {
        //大图，小图模式下的控件定义
        View layNews;
        ImageView ivNews;
        TextView tvNews;
        //大视频下的控件定义
        ImageView ivListImageVideo;
        TextView tvListImageVideo;
        View viewDivider;
    }
}
