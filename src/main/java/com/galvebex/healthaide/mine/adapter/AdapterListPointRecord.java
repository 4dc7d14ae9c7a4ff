/*
 * Lists records that each show a description, a signed amount and a formatted time, reusing
 * inflated rows through a view holder. notifyDataSetChanged(List) replaces the data and
 * notifyDataSetChangedLoadMore appends a further page; both copy the elements into the adapter's
 * own list. Row ids are the positions themselves.
 */
package com.galvebex.healthaide.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.mine.model.ItemPointRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分记录列表适配器
 */
public class AdapterListPointRecord extends BaseAdapter {

	private Context mContext;
	private List<ItemPointRecord> mItems;

	public AdapterListPointRecord(Context context) {
		mContext = context;
		mItems = new ArrayList<ItemPointRecord>();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public ItemPointRecord getItem(int position) {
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
			convertView = View
					.inflate(mContext, R.layout.item_list_point_record, null);
			holder = new ViewHolder();

			holder.tvDescription = (TextView) convertView
					.findViewById(R.id.tv_point_record_item_des);
			holder.tvAmount = (TextView) convertView
					.findViewById(R.id.tv_point_record_item_amount);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_point_record_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ItemPointRecord item = getItem(position);

		holder.tvDescription.setText(item.description);
		// time is multiplied by 1000L, so it is taken as seconds and passed on as milliseconds.
		// The long literal keeps the product in long even for an int field. The pattern gives
		// year.month.day, three spaces, then 24-hour hours:minutes.
		holder.tvTime.setText(DateUtils.formatDate(item.time * 1000L,
				"yyyy.MM.dd   HH:mm"));
		// Zero and positive amounts get an explicit plus sign, so 5 shows "+5" and 0 shows "+0";
		// negative amounts carry their own sign, so -3 shows "-3".
		if (item.amount >= 0) {
			holder.tvAmount.setText(String.format("+%s",
					String.valueOf(item.amount)));
		} else {
			holder.tvAmount.setText(String.valueOf(item.amount));
		}

		return convertView;
	}

	/**
	 * Replaces all records with a copy of the given ones and redraws.
	 */
	public void notifyDataSetChanged(List<ItemPointRecord> items) {
		mItems.clear();
		mItems.addAll(items);
		super.notifyDataSetChanged();
	}

	/**
	 * Appends a further page after the records already shown.
	 */
	public void notifyDataSetChangedLoadMore(List<ItemPointRecord> items) {
		mItems.addAll(items);
		super.notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView tvDescription;
		TextView tvAmount;
		TextView tvTime;
	}
}
