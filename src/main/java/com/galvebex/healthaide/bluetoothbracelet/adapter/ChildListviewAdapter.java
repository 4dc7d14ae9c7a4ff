/*
 * List adapter that shows three rows of the same layout and carries no data: getItem returns null
 * and each item id is its position.
 */
package com.galvebex.healthaide.bluetoothbracelet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvebex.healthaide.R;

/**
 * 心率页每天的心率明细列表。和 FragmentHeartAdapter 一样还没有数据，固定显示几行布局
 */
public class ChildListviewAdapter extends BaseAdapter {

	/**
	 * Fixed row count that getCount returns for every call.
	 */
	private static final int ITEM_COUNT = 3;

	private LayoutInflater mInflater;

	private Context mContext;

	public ChildListviewAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return ITEM_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, since the rows hold no per-position content.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_heart_child_item, parent, false);
		}
		return convertView;
	}
}
