/*
 * Shows a dialog for adding or editing a coach's time slot, with a start time, an end time and a
 * count changed by plus and minus controls. Callers set the mode through setState and, for
 * editing, the slot through setCoachSettimeEntity before the view is built, because init reads
 * both once. One TimePickerDialog serves both times, and sheTimePickerFlag decides which side the
 * picked value updates. On confirm, the start must come before the end. When editing, the new
 * start must also fall in the same period, as judged by DateUtils.judgeTimeSec, before the result
 * goes back through GetTimeInterface.
 */
package com.galvebex.healthaide.fitness.fragment;

import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.fitness.inter.GetTimeInterface;
import com.galvebex.healthaide.fitness.model.ItemCoachSetTime;

import java.util.Calendar;
import java.util.Date;

public class CoachEditTimeDialogFragment extends DialogFragment implements
		OnClickListener {
	
	public static final int EDIT = 0;
	public static final int ADD = 1;
	private Calendar calendar;
	private View view;
	private TextView textStartTime;
	private TextView textEndTime;
	private Button confirm;
	private Button cancel;
	private RelativeLayout rlStartTime;
	private RelativeLayout rlEndTime;
	private TimePickerDialog mTimePickerDialog;
	/**
	 * Read only in init and on confirm; changing it after the view exists does not change the
	 * title or the fields already shown.
	 */
	private int state = ADD;
	/**
	 * False sends the picked time to the start fields and true sends it to the end fields.
	 */
	private boolean sheTimePickerFlag = false;
	private TextView textTitle;
	private RelativeLayout tvAdd;
	private RelativeLayout tvSub;
	private TextView tvNum;
	/**
	 * In ADD mode all four stay 0 until the picker sets them; confirming without picking builds
	 * two equal 0:00 dates, which fails the strict before check.
	 */
	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;
	private ItemCoachSetTime entity;
	
	private GetTimeInterface getTimeinter;
	
	//设置是返回之前时间所在时间段
	private int beforeTimeWhich = 0;
	
	public int getState() {
		return state;
	}


	public void setState(int state) {
		this.state = state;
	}


	/**
	 * Expects "H:mm" text; "9:30" gives hour 9 and minute 30. The period of the original start is
	 * kept so confirm can reject edits that move the slot to another period.
	 */
	public void setCoachSettimeEntity(ItemCoachSetTime entity) {
		this.entity = entity;
		String from =entity.from;
		String to = entity.to;
		String[] fromStr = from.split(":");
		String[] toStr = to.split(":");
		
		startHour = Integer.parseInt(fromStr[0]);
		startMinute = Integer.parseInt(fromStr[1]);
		endHour = Integer.parseInt(toStr[0]);
		endMinute = Integer.parseInt(toStr[1]);
		beforeTimeWhich = DateUtils.judgeTimeSec(startHour, startMinute);
	}


	public void setGetTimeInterface (GetTimeInterface inter){
		this.getTimeinter = inter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Removes the dialog's title bar; a window feature must be requested before the dialog's
		// content is set.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = inflater.inflate(R.layout.coach_edit_time, null);
		findViewById();
		init();
		return view;
	}

	private void findViewById() {
		textStartTime = (TextView) view.findViewById(R.id.tv_confirm_starttime);
		textEndTime = (TextView) view.findViewById(R.id.tv_confirm_endtime);
		tvAdd = (RelativeLayout) view.findViewById(R.id.tv_add);
		tvSub = (RelativeLayout) view.findViewById(R.id.tv_sub);
		tvNum = (TextView) view.findViewById(R.id.tv_num);
		textTitle = (TextView) view.findViewById(R.id.tv_title);
		
		rlStartTime = (RelativeLayout) view.findViewById(R.id.rl_starttime);
		rlEndTime = (RelativeLayout) view.findViewById(R.id.rl_endtime);

		confirm = (Button) view.findViewById(R.id.coach_edit_confirm);
		cancel = (Button) view.findViewById(R.id.coach_edit_cancel);

	}

	private void init() {
		// Opens the picker at the current time of day, in 24-hour mode.
		calendar = Calendar.getInstance();
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// 初始化时间点击弹出框
		mTimePickerDialog = new TimePickerDialog(getActivity(),
				new OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						calendar.setTimeInMillis(System.currentTimeMillis());
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						if (sheTimePickerFlag) {
							// Pads only the minute, so 8:05 is shown as "8:05" and not "8:5".
							if(minute<10){
								textEndTime.setText(hourOfDay + ":0" + minute);
							}else{
								textEndTime.setText(hourOfDay + ":" + minute);
							}
							endHour = hourOfDay;
							endMinute = minute;
						} else {
							if(minute<10){
								textStartTime.setText(hourOfDay + ":0" + minute);
							}else{
								textStartTime.setText(hourOfDay + ":" + minute);
							}
							startHour = hourOfDay;
							startMinute = minute;
						}
					}
				}, hourOfDay, minute, true);

		if(state == ADD){
			textTitle.setText("添加时段");
		}else{
			textTitle.setText("编辑时段");
			// Shows the stored strings and limit exactly as they are.
			this.textStartTime.setText(entity.from);
			this.textEndTime.setText(entity.to);
			this.tvNum.setText(entity.limit+"");
		}
		
		// 绑定点击事件
		rlStartTime.setOnClickListener(this);
		rlEndTime.setOnClickListener(this);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		tvAdd.setOnClickListener(this);
		tvSub.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	 	case R.id.rl_starttime:
			// Dismisses first so the one shared picker is not shown twice. The flag is read only
			// when a time is set, so setting it after show still works.
			if (mTimePickerDialog != null && mTimePickerDialog.isShowing()) {
				mTimePickerDialog.dismiss();
			}
			mTimePickerDialog.show();
			sheTimePickerFlag = false;
			break;
		case R.id.rl_endtime:
			if (mTimePickerDialog != null && mTimePickerDialog.isShowing()) {
				mTimePickerDialog.dismiss();
			}
			mTimePickerDialog.show();
			sheTimePickerFlag = true;
			break;
		case R.id.coach_edit_confirm:
			Calendar calendar = Calendar.getInstance();
			// Both dates use the same year, month and day values, so only the hours and minutes
			// decide the order. 8:00 to 9:30 passes, while 10:00 to 10:00 fails.
			Date startDate = new Date(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH)),calendar.get(Calendar.DATE), startHour, startMinute);
			Date endDate = new Date(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH)),calendar.get(Calendar.DATE), endHour, endMinute);
			int which = DateUtils.judgeTimeSec(startHour, startMinute);
			if(startDate.before(endDate)){
				if(state == ADD){
					// ADD passes the raw fields, the count and the computed period.
					getTimeinter.setTime(startHour, startMinute, endHour, endMinute, Integer.parseInt(tvNum.getText().toString()),which);
					dismiss();
				}else{
					if(which == beforeTimeWhich){
						// Minutes are not padded here, so 9 and 5 are stored as "9:5".
						entity.from = startHour+":"+startMinute;
						entity.to = endHour+":"+endMinute;
						entity.limit = Integer.parseInt(tvNum.getText().toString());
						getTimeinter.setTime(entity,which);
						dismiss();
					}else{
						String whichTime = null;
						// Indexes 0, 1 and 2 each map to a period label for the toast.
						if(beforeTimeWhich == 0){
							whichTime = "上午";
						}else if(beforeTimeWhich == 1){
							whichTime = "中午";
						}else if(beforeTimeWhich == 2){
							whichTime = "晚上";
						}
						ToastUtils.show("此段时间不属于"+whichTime);
					}
				}
			}else{
				ToastUtils.show("时间顺序有错");
			}
			break;
		case R.id.coach_edit_cancel:
			dismiss();
			break;
		case R.id.tv_add:
			// No upper bound is applied to the count.
			int add = Integer.parseInt(tvNum.getText().toString())+1;
			tvNum.setText(add+"");
			break;	
		case R.id.tv_sub:
			int sub = Integer.parseInt(tvNum.getText().toString());
			// Keeps the count at 0 or above, so 0 stays 0 and 3 becomes 2.
			if(sub>0){
				sub--;
				tvNum.setText(sub+"");
			}
			break;	
		}
	}
 

}
