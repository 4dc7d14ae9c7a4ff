/*
 * Backs a list of actions where each row shows a name, a gray difficulty icon and an image, plus
 * an add button that hands the row's item to the OnAddButtonClickListener. getView fills the image
 * only from the cache and records the row's url and ImageView by position. The host later calls
 * loadImages with a position range to fetch the missing images from the network. Every data change
 * goes through the overridden notifyDataSetChanged, which redraws and then calls the
 * OnLoadImagesListener so the host can start that loading.
 */
package com.galvebex.healthaide.mine.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.model.ItemLoadImage;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.mine.model.ItemAction;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class AdapterListPlanAction extends BaseAdapter implements View.OnClickListener {

    /**
     * Receives the item of the row whose add button was tapped.
     */
    public interface OnAddButtonClickListener {
        void onClick(ItemAction item);
    }

    private Activity mActivity;
    private RequestQueue mQueue;

    private OnAddButtonClickListener mOnAddButtonClickListener;
    private ItemLoadImage.OnLoadImagesListener mOnLoadImagesListener;

    private List<ItemAction> mItems;
    /**
     * Url and ImageView last bound at each position, read by loadImages.
     */
    private SparseArray<ItemLoadImage> mLoadImages;

    public AdapterListPlanAction(Activity activity, RequestQueue queue, OnAddButtonClickListener listener,
                                 ItemLoadImage.OnLoadImagesListener onLoadImagesListener) {
        mActivity = activity;
        mQueue = queue;
        mOnAddButtonClickListener = listener;
        mOnLoadImagesListener = onLoadImagesListener;
        mItems = new ArrayList<ItemAction>();
        mLoadImages = new SparseArray<ItemLoadImage>();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemAction getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mItems.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_list_plan_action, null);
            holder = new Holder();
            holder.ivAction = (RoundedImageView) convertView.findViewById(R.id.iv_action_list_item);
            holder.tvAction = (TextView) convertView.findViewById(R.id.tv_action_list_item_title);
            holder.ivDifficulty = (ImageView) convertView.findViewById(R.id.iv_action_list_item_difficulty);
            holder.layAddAction = convertView.findViewById(R.id.lay_action_list_item_add);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ItemAction item = getItem(position);

        holder.tvAction.setText(item.name);
        holder.ivDifficulty.setImageResource(item.getDifficultyGrayRes());
        VolleyUtils.loadImageFromCache(item.icon, holder.ivAction, R.drawable.default_action);
        // append replaces the entry for a position that is already present, so each position keeps
        // its latest binding.
        mLoadImages.append(position, new ItemLoadImage(item.icon, holder.ivAction));

        // One listener, this adapter, serves all rows; the tag tells onClick which position was
        // tapped.
        holder.layAddAction.setTag(Integer.valueOf(position));
        holder.layAddAction.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View view) {
        ItemAction item = getItem((Integer) view.getTag());
        mOnAddButtonClickListener.onClick(item);
    }

    /**
     * Both ends are inclusive, so loadImages(3, 6) checks four positions. Positions never bound
     * have no entry and are skipped; for the rest the cache is tried first and the network only
     * when the cache misses.
     */
    public void loadImages(int start, int end) {
        for (int i = start; i <= end; i++) {
            ItemLoadImage item = mLoadImages.get(i);
            if (item != null) {
                if (!VolleyUtils.loadImageFromCache(item.url, item.iv, R.drawable.default_action)) {
                    VolleyUtils.loadImage(mQueue, item.url, item.iv, R.drawable.default_action, true, null);
                }
            }
        }
    }

    public void notifyDataSetChanged(List<ItemAction> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Appends a further page without clearing the rows already shown.
     */
    public void notifyDataSetChangedMore(List<ItemAction> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mOnLoadImagesListener.onLoadImage();
    }

    static class Holder {
        RoundedImageView ivAction;
        TextView tvAction;
        ImageView ivDifficulty;
        View layAddAction;
    }

}
