/*
 * Backs a list of club activity rows, each showing one cover image whose height is a third of the
 * screen width. getView only draws images already in the cache and records each position's URL and
 * image view in a sparse array. loadImages later walks a range of those records and fetches any
 * still-missing image through the request queue. After each refresh, notifyDataSetChanged calls
 * the listener's onLoadImages, so the host can request loads for the rows now on screen.
 */
package com.galvebex.healthaide.club.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.model.ItemClubActivities;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;

import java.util.List;

public class AdapterClubActivities extends BaseAdapter {
	private Context mContext;
	private RequestQueue mQueue;
	private List<ItemClubActivities> mItems;
	/**
	 * Keyed by adapter position and filled in getView, so only positions that have been bound can
	 * be loaded.
	 */
	private SparseArray<ItemLoadImage> mLoadImages;
	private LoadImagesListener mLoadImageListener;

	/**
	 * The listener must not be null, because every notifyDataSetChanged call invokes it without a
	 * check.
	 */
	public AdapterClubActivities(Context context, RequestQueue mQueue, List<ItemClubActivities> items, LoadImagesListener listener) {
		this.mContext = context;
		this.mQueue = mQueue;
		this.mItems = items;
		this.mLoadImageListener = listener;
		mLoadImages = new SparseArray<ItemLoadImage>();
	}

	@Override
	public int getCount() {

		return mItems.size();
	}

	@Override
	public ItemClubActivities getItem(int position) {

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
			convertView = View.inflate(mContext, R.layout.item_health_invitation, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.health_adapter_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, with integer math: a 1080-pixel-wide screen gives 1080 * 1 / 3 = 360.
		holder.iv.getLayoutParams().height = ScreenUtils.getScreenWidth(mContext) * 1 / 3;
		VolleyUtils.loadImageFromCache(getItem(position).cover, holder.iv, R.drawable.default_pic360);
		// SparseArray.append falls back to a plain put when the key is not above the largest key,
		// so rebinding a position replaces its earlier record.
		mLoadImages.append(position, new ItemLoadImage(getItem(position).cover, holder.iv));
		return convertView;
	}

	// Fetches images over the network for the given positions when they are not cached yet
	public void loadImages(int start, int end) {
		// Both ends are inclusive, and positions never bound have no record and are skipped.
		for (int i = start; i <= end; i++) {
			ItemLoadImage item = mLoadImages.get(i);
			if (item != null) {
				if (!VolleyUtils.loadImageFromCache(item.url, item.iv, R.drawable.default_pic360)) {
					VolleyUtils.loadImage(mQueue, item.url, item.iv, R.drawable.default_pic360, true,null);
				}
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		mLoadImageListener.onLoadImages();
	}

	public void notifyDataSetChange(List<ItemClubActivities> list) {
		// A null or empty list is ignored, so the rows cannot be emptied through this method.
		// Otherwise the list held until now, which may be the one given to the constructor, is
		// cleared before the new list is kept by reference.
		if (list != null && list.size() > 0) {
			mItems.clear();
			mItems = list;
			notifyDataSetChanged();
		}
	}

	class ItemLoadImage {
		String url;
		ImageView iv;

		public ItemLoadImage(String url, ImageView iv) {
			this.url = url;
			this.iv = iv;
		}
	}

	public interface LoadImagesListener {
		void onLoadImages();
	}

	class ViewHolder {
		ImageView iv;
	}
}
