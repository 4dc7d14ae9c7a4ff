/*
 * Shows a plan being edited as a ListView of four row kinds: week headers, day rows, an add-day
 * row and an add-week row. The item's type field picks both the layout and the holder. Week and
 * day rows carry delete buttons tagged with their position. Each delete opens a confirm dialog,
 * and only on confirm is the IMakePlanDeleteRow callback called with the week index, plus the day
 * index for a day row. The adapter never removes rows itself; new rows arrive through
 * notifyDataSetChanged(List).
 */
package com.galvebex.healthaide.mine.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.mine.model.ItemMakePlanRow;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class AdapterMakePlan extends BaseAdapter {

	private Activity mActivity;

	private List<ItemMakePlanRow> mItems;

	private View.OnClickListener mOnDeleteWeekBtnClick;
	private View.OnClickListener mOnDeleteDayBtnClick;

	private IMakePlanDeleteRow mOnDelete;

	public AdapterMakePlan(Activity activity, List<ItemMakePlanRow> items, IMakePlanDeleteRow onDelete) {

		mActivity = activity;

		mItems = new ArrayList<>(items);

		mOnDeleteWeekBtnClick = new OnDeleteWeekBtnClickListener();
		mOnDeleteDayBtnClick = new OnDeleteDayBtnClickListener();

		mOnDelete = onDelete;
	}

	/**
	 * The row type is returned as the view type unchanged. ListView recycling therefore needs
	 * every TYPE_ value to fall between 0 and getViewTypeCount() − 1.
	 */
	@Override
	public int getItemViewType(int position) {

		return getItem(position).type;
	}

	@Override
	public int getViewTypeCount() {

		// One view type per row kind: week, day, add-day and add-week.
		return 4;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public ItemMakePlanRow getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an id is not stable once rows are deleted or the list
		// is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderWeek hw = null;
		HolderDay hd = null;
		HolderAddWeek haw = null;
		HolderAddDay had = null;

		// ListView only returns a convertView of the same view type, so the cast in the else
		// branch matches the holder stored here.
		if (convertView == null) {

			int type = getItemViewType(position);
			if (type == ItemMakePlanRow.TYPE_WEEK) {

				hw = new HolderWeek();
				convertView = View.inflate(mActivity, R.layout.item_make_plan_row_week, null);

				hw.ivWeek = (RoundedImageView) convertView.findViewById(R.id.iv_make_plan_row_week);
				hw.tvTitle = (TextView) convertView.findViewById(R.id.tv_make_plan_row_week_title);
				hw.tvDescription = (TextView) convertView.findViewById(R.id.tv_make_plan_row_week_description);
				hw.layDelete = convertView.findViewById(R.id.lay_make_plan_row_week_delete);
				convertView.setTag(hw);

			} else if (type == ItemMakePlanRow.TYPE_DAY) {

				hd = new HolderDay();
				convertView = View.inflate(mActivity, R.layout.item_make_plan_row_day, null);

				hd.tvDayNumber = (TextView) convertView.findViewById(R.id.tv_make_plan_row_day_number);
				hd.ivLock = convertView.findViewById(R.id.iv_make_plan_row_day_lock);
				hd.tvTitle = (TextView) convertView.findViewById(R.id.tv_make_plan_row_day_title);
				hd.layDelete = convertView.findViewById(R.id.lay_make_plan_row_day_delete);
				convertView.setTag(hd);

			} else if (type == ItemMakePlanRow.TYPE_ADD_DAY) {

				// The add rows have no bound data; their empty holders are only set as tags.
				had = new HolderAddDay();
				convertView = View.inflate(mActivity, R.layout.item_make_plan_row_add_day, null);
				convertView.setTag(had);

			} else if (type == ItemMakePlanRow.TYPE_ADD_WEEK) {

				haw = new HolderAddWeek();
				convertView = View.inflate(mActivity, R.layout.item_make_plan_row_add_week, null);
				convertView.setTag(haw);
			}

		} else {

			int type = getItemViewType(position);
			if (type == ItemMakePlanRow.TYPE_WEEK) {

				hw = (HolderWeek) convertView.getTag();

			} else if (type == ItemMakePlanRow.TYPE_DAY) {

				hd = (HolderDay) convertView.getTag();

			} else if (type == ItemMakePlanRow.TYPE_ADD_DAY) {

				had = (HolderAddDay) convertView.getTag();

			} else if (type == ItemMakePlanRow.TYPE_ADD_WEEK) {

				haw = (HolderAddWeek) convertView.getTag();
			}
		}

		ItemMakePlanRow item = getItem(position);
		int type = getItemViewType(position);
		// Only week and day rows get data and delete listeners; the add rows are fixed layouts.
		if (type == ItemMakePlanRow.TYPE_WEEK) {

			hw.tvTitle.setText(item.weekTitle);
			hw.tvDescription.setText(item.weekDescription);

			hw.layDelete.setTag(position);
			hw.layDelete.setOnClickListener(mOnDeleteWeekBtnClick);

		} else if (type == ItemMakePlanRow.TYPE_DAY) {

			// dayIndex is zero-based but shown one-based, so index 0 is displayed as "Day 1".
			hd.tvDayNumber.setText("Day " + (item.dayIndex + 1));
			hd.tvTitle.setText(item.dayTitle);

			if (item.isLocked) {

				hd.ivLock.setVisibility(View.VISIBLE);

			} else {

				// INVISIBLE, unlike GONE, keeps the lock icon's space in the layout.
				hd.ivLock.setVisibility(View.INVISIBLE);
			}

			hd.layDelete.setTag(position);
			hd.layDelete.setOnClickListener(mOnDeleteDayBtnClick);
		}

		return convertView;
	}

	/**
	 * Replaces the contents of the adapter's own copy and redraws the list.
	 */
	public void notifyDataSetChanged(List<ItemMakePlanRow> items) {

		mItems.clear();
		mItems.addAll(items);

		super.notifyDataSetChanged();
	}

	static class HolderWeek {

		RoundedImageView ivWeek;
		TextView tvTitle;
		TextView tvDescription;
		View layDelete;
	}

	static class HolderDay {

		TextView tvDayNumber;
		View ivLock;
		TextView tvTitle;
		View layDelete;
	}

	static class HolderAddDay {

	}

	static class HolderAddWeek {

	}

	class OnEditBtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			ToastUtils.show("edit" + (int) v.getTag());
		}

	}

	class OnDeleteWeekBtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// The position is fixed when the dialog opens, and the item is looked up again only
			// when the user confirms.
			final int position = (int) v.getTag();

			DialogUtils.createConfirmDialogWithTitle(mActivity, "删除周循环", "确定删除该周循环吗？\n删除后不可恢复",
					new DialogUtils.OnDialogButtonClickListener() {

						@Override
						public void onConfirm() {

							// Only passes the week index to the callback; the list itself changes
							// later, when the caller supplies new rows.
							mOnDelete.deleteWeek(getItem(position).weekIndex);
						}

						@Override
						public void onCancel() {
						}
					}).show();
		}
	}

	class OnDeleteDayBtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			final int position = (int) v.getTag();

			DialogUtils.createConfirmDialogWithTitle(mActivity, "删除单日计划", "确定删除该单日计划吗？\n删除后不可恢复",
					new DialogUtils.OnDialogButtonClickListener() {

						@Override
						public void onConfirm() {

							// Passes both the week index and the day index of the item at the
							// tapped position.
							mOnDelete.deleteDay(getItem(position).weekIndex, getItem(position).dayIndex);
						}

						@Override
						public void onCancel() {
						}
					}).show();
		}

	}

	/**
	 * Supplied through the constructor and called only from the confirm buttons of the two delete
	 * dialogs.
	 */
	public interface IMakePlanDeleteRow {

		void deleteDay(int weekIndex, int dayIndex);

		void deleteWeek(int weekIndex);
	}
}
