/*
 * Lists items that each show a title and a description, reusing inflated rows through a view
 * holder. notifyDataSetChanged(List) replaces the rows and notifyDataSetChangedLoadMore appends a
 * further page. Both copy the elements into the adapter's own list before redrawing.
 */
package com.galvebex.healthaide.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.mine.model.ItemPointGetPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取积分列表适配器
 */
public class AdapterListPointGetPoint extends BaseAdapter {

	private Context mContext;
	private List<ItemPointGetPoint> mItems;

	public AdapterListPointGetPoint(Context context) {
		mContext = context;
		mItems = new ArrayList<ItemPointGetPoint>();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public ItemPointGetPoint getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change when rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its two text views are found once; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.item_list_point_get_point, null);
			holder = new ViewHolder();

			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_point_get_point_item_title);
			holder.tvDescription = (TextView) convertView
					.findViewById(R.id.tv_point_get_point_item_des);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ItemPointGetPoint item = getItem(position);

		holder.tvTitle.setText(item.title);
		holder.tvDescription.setText(item.des);

		return convertView;
	}

	/**
	 * The elements are copied, so the caller's list can change afterwards without affecting the
	 * rows until the next call.
	 */
	public void notifyDataSetChanged(List<ItemPointGetPoint> items) {
		mItems.clear();
		mItems.addAll(items);
		super.notifyDataSetChanged();
	}
	
	public void notifyDataSetChangedLoadMore(List<ItemPointGetPoint> items) {
		mItems.addAll(items);
		super.notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView tvTitle;
		TextView tvDescription;
	}
}
