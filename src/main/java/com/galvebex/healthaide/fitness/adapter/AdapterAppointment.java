/*
 * Shows a list of appointment to-do items. Each row holds the member's avatar, name, last phone
 * digits, appointment date and a coloured status label. Taps on the call icon or the status label
 * reach this adapter's onClick. It reads the row position from the tapped view's tag and hands it
 * to the OnItemCallListener given at construction. notifyDataChange replaces the list, while
 * notifyMoreDataChange appends a further page; both refresh the list view.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemMemberToDo;

import java.util.ArrayList;
import java.util.List;

/**
 * 待办Adapter
 */

public class AdapterAppointment extends BaseAdapter implements View.OnClickListener {

	/**
	 * Rows in display order; the position passed to the listener indexes into this list.
	 */
	private List<ItemMemberToDo> mItems;

	/**
	 * Volley queue used for avatar loading, taken once from the shared VolleySingleton.
	 */
	private RequestQueue mQueue;

	private OnItemCallListener mOnItemCallListener;

	private Context context;

	public AdapterAppointment(Context context, OnItemCallListener onItemCallListener) {
		this.context = context;
		this.mOnItemCallListener = onItemCallListener;
		mItems = new ArrayList<>();
		mQueue = VolleySingleton.getInstance(context).getRequestQueue();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public ItemMemberToDo getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled row is reused as is and each view is looked up again with findViewById. So every
	 * shown value and click tag must be set on each call, or the row would keep its previous
	 * item's state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_appointment, null);
		}
		ItemMemberToDo item = getItem(position);

		ImageView rvUserHead = (ImageView) convertView.findViewById(R.id.rv_user_head);
		VolleyUtils.loadImage(mQueue, item.user.avatar, rvUserHead, R.drawable.default_avatar);

		TextView tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
		tvUserName.setText(item.user.realName);

		TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
		// Only the last four characters of the phone are shown, so "5551234" becomes "1234"; a
		// value of four or fewer characters is shown whole.
		String phoneSuffix = item.user.memberPhone.length() > 4 ?
				item.user.memberPhone.substring(item.user.memberPhone.length() - 4)
				: item.user.memberPhone;
		String content = "*" + phoneSuffix + "  预约时间:" + DateUtils.getStringByFormat(item.appointmentTime, "yyyy年MM月dd日");

		tvContent.setText(content);

		ImageView ivTelphone = (ImageView) convertView.findViewById(R.id.iv_member_ship_maintenance_call);
		ivTelphone.setOnClickListener(this);
		// The position tag is rewritten on every bind because recycled rows move between
		// positions; onClick reads it back as an Integer.
		ivTelphone.setTag(position);

		TextView tvAppointmentStatus = (TextView) convertView.findViewById(R.id.tv_appointment_status);
		tvAppointmentStatus.setOnClickListener(this);
		tvAppointmentStatus.setTag(position);
		// mutate() gives this row's background its own drawable state, so setting the colour does
		// not recolour other rows sharing the same background resource.
		GradientDrawable tvAppointmentStatusBg = (GradientDrawable) tvAppointmentStatus.getBackground().mutate();
		// Status 0 is labelled not set, 1 not arrived, 2 arrived, and any other value card issued.
		if (item.appointmentStatus == 0) {
			tvAppointmentStatus.setText("未设置");
			tvAppointmentStatusBg.setColor(Color.parseColor("#E4E4E4"));
		} else if (item.appointmentStatus == 1) {
			tvAppointmentStatus.setText("未到店");
			tvAppointmentStatusBg.setColor(Color.parseColor("#FF3333"));
		} else if (item.appointmentStatus == 2) {
			tvAppointmentStatus.setText("已到店");
			tvAppointmentStatusBg.setColor(Color.parseColor("#FF9933"));
		} else {
			tvAppointmentStatus.setText("已办卡");
			tvAppointmentStatusBg.setColor(Color.parseColor("#259E26"));
		}

		View todoTag = convertView.findViewById(R.id.v_todo_tag);
		// The to-do marker shows only when daysFromToday returns 0 and the status is still 0;
		// INVISIBLE keeps the marker's space in the layout.
		int dayOffset=DateUtils.daysFromToday(item.appointmentTime);
		if( dayOffset==0 &&  item.appointmentStatus == 0){
			todoTag.setVisibility(View.VISIBLE);
		}else{
			todoTag.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id: the call icon goes straight to onCallListener, and the status
		// label goes through setAppointmentStatus to changAppointmentStatusListener.
		switch (v.getId()) {
			case R.id.iv_member_ship_maintenance_call:
				mOnItemCallListener.onCallListener((Integer) v.getTag());
				break;
			case R.id.tv_appointment_status:
				setAppointmentStatus((Integer) v.getTag());
				break;
		}
	}


	private void setAppointmentStatus(int position) {
		mOnItemCallListener.changAppointmentStatusListener(position);
	}

	public void notifyMoreDataChange(List<ItemMemberToDo> appointMemberList) {
		// A null or empty page is ignored, but the list is still told to refresh.
		if (appointMemberList != null && appointMemberList.size() > 0) {
			mItems.addAll(appointMemberList);
		}
		this.notifyDataSetChanged();
	}

	public void notifyDataChange(List<ItemMemberToDo> appointMentList) {
		// Replaces all rows with the given list.
		mItems.clear();
		mItems.addAll(appointMentList);
		this.notifyDataSetChanged();
	}


	/**
	 * Both methods receive the adapter position of the tapped row, which can be passed to getItem
	 * to reach that item.
	 */
	public interface OnItemCallListener {
		void onCallListener(int position);

		void changAppointmentStatusListener(int position);
	}
}
