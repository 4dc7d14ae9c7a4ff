/*
 * Shows recommended fitness articles in two row layouts, small thumbnail or wide image, picked per
 * item by its recommendType. Binding only paints images already in the cache. It also records each
 * position's URL, target view and default in mLoadImages; loadImages later fetches a range of
 * positions through the given request queue. Every notifyDataSetChanged also calls the load-images
 * listener, so each refresh prompts the owner to request loads. Tapping a row's category area
 * opens the news screen for that item, first building a one-entry special-bar list when the item
 * is a plain category.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.behave.model.ItemSpecialBarList;
import com.galvebex.healthaide.common.model.ItemLoadImage;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityNewsImageMode;
import com.galvebex.healthaide.fitness.model.ItemFitnessRecommend;

import java.util.ArrayList;
import java.util.List;

public class AdapterFitnessRecommend extends BaseAdapter {
    public static final int TYPE_SMALL_IMAGE_MODE = 0;
    public static final int TYPE_BIG_IMAGE_MODE = 1;
    private Context mContext;
    private RequestQueue mQueue;
    /**
     * Keyed by list position; SparseArray.append falls back to put for an existing key, so
     * rebinding a position replaces its entry with the view now showing it.
     */
    private SparseArray<ItemLoadImage> mLoadImages;
    /**
     * Called after every data refresh; it must be non-null because notifyDataSetChanged calls it
     * unconditionally.
     */
    private ItemLoadImage.OnLoadImagesListener mLoadImageListener;
    private OnCateGoryItemListener mCategoryListener;

    public AdapterFitnessRecommend(Context context, RequestQueue queue, ItemLoadImage.OnLoadImagesListener loadImageListener) {
        super();

        mContext = context;

        mQueue = queue;

        mLoadImages = new SparseArray<>();

        mLoadImageListener = loadImageListener;

        mCategoryListener = new OnCateGoryItemListener();
    }

    /**
     * Public and changed directly by the notify methods; changes made from outside show only after
     * notifyDataSetChanged.
     */
    public List<ItemFitnessRecommend> mItems = new ArrayList<>();

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public int getViewTypeCount() {
        // 小图和大图两种布局
        return 2;
    }

    /**
     * The list framework needs this in the range 0 to getViewTypeCount() - 1, so recommendType
     * must be 0 or 1; recycling then hands back only a convertView of the same type.
     */
    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).recommendType;
    }

    @Override
    public ItemFitnessRecommend getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Both sets of views are looked up whatever the layout; only the set matching the item
            // type is used when binding.
            if (getItemViewType(position) == TYPE_SMALL_IMAGE_MODE) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fitness_recommend_small_image, null);
            } else if (getItemViewType(position) == TYPE_BIG_IMAGE_MODE) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fitness_recommend_big_image, null);
            }
            holder.ivRecommendSmall = (ImageView) convertView.findViewById(R.id.iv_recommend_small);
            holder.tvRecommendSmallContent = (TextView) convertView.findViewById(R.id.tv_recommend_small_content);
            holder.tvRecommendSmallCategory = (TextView) convertView.findViewById(R.id.tv_recommend_small_category);

            holder.ivRecommendBig = (ImageView) convertView.findViewById(R.id.iv_recommend_big);
            holder.tvRecommendBigCategory = (TextView) convertView.findViewById(R.id.tv_recommend_big_category);

            holder.smallImageCategory = convertView.findViewById(R.id.ly_recommend_small_category);
            holder.bigImageCategory = convertView.findViewById(R.id.ly_recommend_big_category);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ItemFitnessRecommend item;
        String cover;
        item = mItems.get(position);

        cover = item.cover;
        String title;
        String categoryName = item.recommendCategoryName;
        if (item.recommendType == TYPE_SMALL_IMAGE_MODE) {
            // 小图显示
            holder.smallImageCategory.setTag(position);
            // The position is stored in the tag so the one shared listener can find the item; it
            // is set again on every bind because rows are recycled.
            holder.smallImageCategory.setOnClickListener(mCategoryListener);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.ivRecommendSmall.getLayoutParams();
            // Fixed 4:3 thumbnail, e.g. 65 dp at density 2 is 130 px high and 130 * 4 / 3 = 173 px
            // wide after integer division.
            params.height = ScreenUtils.dip2px(mContext, 65);
            params.width = params.height * 4 / 3;
            holder.ivRecommendSmall.setLayoutParams(params);
            // Paints only a cached bitmap now; the network load happens later in loadImages, using
            // the entry recorded next.
            VolleyUtils.loadImageFromCache(cover, holder.ivRecommendSmall, R.drawable.default_img);
            mLoadImages.append(position, new ItemLoadImage(cover, holder.ivRecommendSmall, R.drawable.default_img));
            title = item.title;
            holder.tvRecommendSmallContent.setText(title);
            holder.tvRecommendSmallCategory.setText(categoryName);
        } else if (item.recommendType == TYPE_BIG_IMAGE_MODE) {
            //大图控件显示
            holder.bigImageCategory.setTag(position);
            // Same position tag and shared listener as the small layout, on the big layout's
            // category area.
            holder.bigImageCategory.setOnClickListener(mCategoryListener);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.ivRecommendBig.getLayoutParams();
            // Width is the screen minus 40 dp and height is 0.4 of that, e.g. 1080 px at density 3
            // gives 1080 - 120 = 960 px wide and 384 px high.
            params.width = ScreenUtils.getScreenWidth(mContext) - 4 * ScreenUtils.dip2px(mContext, 10);
            params.height = (int) (params.width * 0.4f);
            holder.ivRecommendBig.setLayoutParams(params);
            VolleyUtils.loadImageFromCache(cover, holder.ivRecommendBig, R.drawable.default_pic);
            mLoadImages.append(position, new ItemLoadImage(cover, holder.ivRecommendBig, R.drawable.default_pic));

            holder.tvRecommendBigCategory.setText(categoryName);
        }
        return convertView;
    }

    /**
     * Null or empty input keeps the current items, yet the list is still refreshed and the image
     * listener still called.
     */
    public void notifyData(List<ItemFitnessRecommend> items) {
        if (null != items) {
            if (items.size() > 0) {
                mItems.clear();
                mItems.addAll(items);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Both bounds are inclusive, e.g. 2 and 5 covers four positions; positions never bound have no
     * entry and are skipped, and a failed load is only logged so the rest still run.
     */
    public void loadImages(int startPosition, int endPosition) {
        for (int i = startPosition; i <= endPosition; i++) {
            ItemLoadImage loadImage = mLoadImages.get(i);
            if (null != loadImage) {
                try {
                    VolleyUtils.loadImage(mQueue, loadImage.url, loadImage.iv, loadImage.defaultRes, true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mLoadImageListener.onLoadImage();
    }

    /**
     * Appends a page; null or empty input adds nothing but still refreshes.
     */
    public void notifyLoadMoreData(List<ItemFitnessRecommend> items) {
        if (null != items) {
            if (items.size() > 0) {
                mItems.addAll(items);
            }
        }
        notifyDataSetChanged();
    }

    private class OnCateGoryItemListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag holds the position set during the last bind of this row.
            int position = (Integer) v.getTag();
            ItemFitnessRecommend recommend = mItems.get(position);
            // For a plain category, the item's own id, title and display flags become the single
            // entry of its specialBarList, replacing any previous entries, before the screen
            // opens; values other than 0 and 1 do nothing.
            if (recommend.hasSpecialBar == 0) { //为0表示分类, 为1表示专栏
                ItemSpecialBarList specialBar = new ItemSpecialBarList();
                specialBar.id = recommend.categoryId;
                specialBar.title = recommend.title;
                specialBar.appearMode = recommend.appearMode;
                specialBar.isText = recommend.isText;
                recommend.specialBarList.clear();
                recommend.specialBarList.add(specialBar);

                ActivityNewsImageMode.redirectToActivity(mContext, recommend, recommend.recommendCategoryName);
            } else if (recommend.hasSpecialBar == 1) {
                ActivityNewsImageMode.redirectToActivity(mContext, recommend, recommend.recommendCategoryName);
            }
        }
    }

    public class ViewHolder {
        public ImageView ivRecommendSmall;
        public ImageView ivRecommendBig;
        public TextView tvRecommendSmallContent;
        public TextView tvRecommendSmallCategory;
        public View smallImageCategory;
        public View bigImageCategory;
        public TextView tvRecommendBigCategory;
    }
}
