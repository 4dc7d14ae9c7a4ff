/*
 * Lists a coach's bookable time periods with their start time, end time and booking limit, and
 * handles edit and delete for each row. An edit tap hands the item to the EditTimeInterface
 * callback. A delete tap posts a remove-period request, and only a confirmed success removes the
 * item, redraws the list and has CoachSetTimeActivity resize the given ListView to its shorter
 * content. The owner supplies data through notifyDataSetChanged(List), which replaces all items.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.CoachSetTimeActivity;
import com.galvebex.healthaide.fitness.inter.EditTimeInterface;
import com.galvebex.healthaide.fitness.model.ItemCoachSetTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：设置时段的 适配器
 */
public class CoachSetTimeAdapter extends BaseAdapter {

	// 数据
	private List<ItemCoachSetTime> mItems;
	private Activity mActivity;
	private RequestQueue mQueue;
	// 编辑时间 接口回调
	private EditTimeInterface editTime;
	/**
	 * The ListView whose height is recalculated after a deletion, since the list is sized to its
	 * children.
	 */
	private ListView listView;

	public CoachSetTimeAdapter(Activity activity, RequestQueue queue,ListView listView, EditTimeInterface editTime) {
		mActivity = activity;
		mQueue = queue;
		this.editTime = editTime;
		mItems = new ArrayList<>();
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public ItemCoachSetTime getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up only for a newly inflated row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.coach_settime_item, null);
			viewHolder.startTime = (TextView) convertView.findViewById(R.id.coach_settime_starttime);
			viewHolder.endTime = (TextView) convertView.findViewById(R.id.coach_settime_endtime);
			viewHolder.howManyPerson = (TextView) convertView.findViewById(R.id.tv_how_many_people);
			viewHolder.imgEdit = (ImageView) convertView.findViewById(R.id.img_edit);
			viewHolder.imgDel = (ImageView) convertView.findViewById(R.id.img_del);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ItemCoachSetTime item =  getItem(position);
		// A null time shows as empty text; any other time goes through dealIrregularityTime to pad
		// a one-digit minute.
		viewHolder.startTime.setText(item.from != null ? dealIrregularityTime(item.from) : "");
		viewHolder.endTime.setText(item.to != null ? dealIrregularityTime(item.to) : "");
		viewHolder.howManyPerson.setText(String.format("%d", item.limit));
		// 编辑时间
		viewHolder.imgEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//设置时段 回调执行
				editTime.editTime(item);
			}
		});
		// 删除
		viewHolder.imgDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the item captured when this row was bound, not whatever is at the
				// position when the tap happens.
				delTimeData(item);
			}
		});
		return convertView;
	}
	
	static class ViewHolder {
		TextView startTime; //开始时间
		TextView endTime;	//结束时间
		TextView howManyPerson; //多少人可以约课
		ImageView imgEdit;  //编辑时间
		ImageView imgDel;
	}
	
	/**
	 * 编辑时间 数据更新 
	 * @param items
	 */
	public void notifyDataSetChanged(List<ItemCoachSetTime> items) {
		mItems.clear();
		mItems.addAll(items);
		// Calls BaseAdapter's no-argument method; this one-argument overload has the same name but
		// first replaces the data.
		this.notifyDataSetChanged();
	}

	/**
	 * 删除时段
	 * @param item
	 */
	private void delTimeData(final ItemCoachSetTime item) {
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		params.put("periodId", item.id+"");
		VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coaches/remove-period", params, new VolleyUtils.OnResponseListener() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject polJson = new JSONObject(response);
					if(polJson.has("cn")){
						int status = polJson.getInt("cn");
						// An item is removed only when cn is 0 and the message equals the exact
						// success text. Any other reply leaves the list unchanged and shows no
						// toast, while a JSON parse error shows the failure toast.
						if (status == 0 && polJson.getString("message").equals("删除时段成功")) {
							// Removes the item instance the clicked row was bound to, then redraws
							// and resizes the ListView.
							mItems.remove(item);
							CoachSetTimeAdapter.this.notifyDataSetChanged();
							CoachSetTimeActivity.setListViewHeightBasedOnChildren(listView);
							ToastUtils.show("删除时段成功");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.show("删除时段失败");
				}
			}
			@Override
			public void onError(VolleyError error) {
				ToastUtils.show("删除时段失败");
			}
		});
	}
	
	/**
	 * Pads a one-digit minute to two digits: "9:5" splits into "9" and "5" and becomes "9:05",
	 * while "9:30" is returned unchanged. The hour is never padded, and a string without ':' makes
	 * arr[1] throw ArrayIndexOutOfBoundsException.
	 */
	private String dealIrregularityTime(String time) {
		String arr[] = time.split(":");
		if (arr[1].length()!=2) {
			int hour = Integer.parseInt(arr[0]);
			int minute = Integer.parseInt(arr[1]);
			time = hour+":0"+minute;
		} 
		return time;
	}
	
	
}
