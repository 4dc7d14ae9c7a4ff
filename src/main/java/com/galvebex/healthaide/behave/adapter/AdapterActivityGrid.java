/*
 * Shows a RecyclerView grid of activity images framed by a caller-supplied header view and footer
 * view, and opens a chat screen for an activity when its image is tapped. Binding puts a cached
 * image or placeholder in place at once and records each bound url under its adapter position.
 * loadVisibleImages later fetches the recorded urls over the network for the positions the
 * GridLayoutManager reports as visible. Both list-replacing methods refresh the view and then call
 * the load-images listener.
 */
package com.galvebex.healthaide.behave.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.behave.model.EntityActivitysGridInfo;
import com.galvebex.healthaide.chat.EaseConstants;
import com.galvebex.healthaide.chat.ui.ActivityChat;
import com.galvebex.healthaide.common.model.ItemLoadImage;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;

import java.util.List;

public class AdapterActivityGrid extends RecyclerView.Adapter<AdapterActivityGrid.GridViewHolder> {

    /**
     * The list is shared with the caller, not copied. Adapter position p shows mItem.get(p - 1)
     * because position 0 is the header.
     */
    public List<EntityActivitysGridInfo> mItem;
    private GridLayoutManager mGridLayoutManager;
    private Context mContext;
    private RequestQueue mQueue;
    private Activity mActivity;
    private View header, footer;
    private static final int ITEM_VIEW_TYPE_HEADER = 0;

    private static final int ITEM_VIEW_TYPE_ITEM = 1;

    private static final int ITEM_VIEW_TYPE_FOOTER = 2;
    /**
     * Keyed by adapter position, so key 1 is the first item; entries are added at bind time and
     * read by loadVisibleImages.
     */
    private SparseArray<ItemLoadImage> mLoadImages;
    private ItemLoadImage.OnLoadImagesListener mOnLoadImages;

    public AdapterActivityGrid(GridLayoutManager gridLayoutManager, Context context, RequestQueue queue, List<EntityActivitysGridInfo> item,
                               View header, View footer, ItemLoadImage.OnLoadImagesListener onLoadImages) {
        mGridLayoutManager = gridLayoutManager;
        mContext = context;
        mQueue = queue;
        // The context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) context;
        mItem = item;
        this.header = header;
        this.footer = footer;
        mOnLoadImages = onLoadImages;
        mLoadImages = new SparseArray<>();
    }

    public boolean isHeader(int position) {
        return position == 0;
    }

    public boolean isFooter(int position) {
        return position == getItemCount() - 1;
    }

    @Override
    public int getItemCount() {
        // Two extra slots hold the header and footer, so three items give positions 0 to 4: header
        // 0, items 1 to 3, footer 4; an empty list still gives the header at 0 and the footer at
        // 1.
        return mItem.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return ITEM_VIEW_TYPE_HEADER;
        }
        if (isFooter(position)) {
            return ITEM_VIEW_TYPE_FOOTER;
        }
        return ITEM_VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        if (isHeader(position)) return;
        if (isFooter(position)) return;
        EntityActivitysGridInfo entityActivitysGridInfo = mItem.get(position - 1);
        String url = entityActivitysGridInfo.images;
        VolleyUtils.loadImageFromCache(url, holder.imageView, R.drawable.default_pic);
        // An empty url drops any entry left at this position from an earlier bind, so
        // loadVisibleImages does not fetch a previous item's url into this view.
        if (!TextUtils.isEmpty(url)) {
            mLoadImages.append(position, new ItemLoadImage(url, holder.imageView));
        } else {
            mLoadImages.remove(position);
        }

        // Copied into a final local so the anonymous listener captures this item's id instead of
        // reading the list at click time.
        final int trendsId = entityActivitysGridInfo.id;
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityChat.redirectToActivityHasTop(mActivity, mQueue, EaseConstants.TYPE_ACTIVITY, 0, trendsId, false);

            }
        });
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer holders wrap the views given to the constructor and have no imageView;
        // onBindViewHolder returns before touching it for those positions.
        if (viewType == ITEM_VIEW_TYPE_HEADER) return new GridViewHolder(header, ITEM_VIEW_TYPE_HEADER);
        if (viewType == ITEM_VIEW_TYPE_FOOTER) return new GridViewHolder(footer, ITEM_VIEW_TYPE_FOOTER);
        View view = LayoutInflater.from(mContext).inflate(R.layout.behave_detail_grid_item, parent, false);
        return new GridViewHolder(view, ITEM_VIEW_TYPE_ITEM);
    }

    public class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public GridViewHolder(View itemView, int type) {
            super(itemView);
            if (type == ITEM_VIEW_TYPE_ITEM) {
                imageView = (ImageView) itemView.findViewById(R.id.behave_detail_grid_imageView);
                // Makes each cell a square one third of the screen width, e.g. 360 px on a 1080 px
                // screen.
                imageView.getLayoutParams().height = ScreenUtils.getScreenWidth(mContext) / 3;
                imageView.getLayoutParams().width = ScreenUtils.getScreenWidth(mContext) / 3;
            }
        }
    }

    public void loadVisibleImages() {
        // The range starts one position below the first visible one. SparseArray.get returns null
        // for missing keys, so keys with no entry, such as the header, the footer or -1, are
        // skipped.
        int first = mGridLayoutManager.findFirstVisibleItemPosition() - 1;
        int last = mGridLayoutManager.findLastVisibleItemPosition();

        for (int i = first; i <= last; i++) {
            ItemLoadImage itemLoadImage = mLoadImages.get(i);
            if (itemLoadImage != null) {
                VolleyUtils.loadImage(mQueue, itemLoadImage.url, itemLoadImage.iv, 0);
            }
        }
    }

    public void notifyDataSetChanged(List<EntityActivitysGridInfo> list) {
        mItem.clear();
        mItem.addAll(list);
        notifyDataSetChanged();
        mOnLoadImages.onLoadImage();
    }

    /**
     * 加载更多
     */
    public void notifyDataSetChangedLoadMore(List<EntityActivitysGridInfo> list) {
        // A null or empty page changes nothing and skips both the refresh and the listener.
        if (list == null || list.size() <= 0) return;
        mItem.addAll(list);
        notifyDataSetChanged();
        mOnLoadImages.onLoadImage();
    }

}
