/*
 * Shows a dialog that either books a coach's time slot or cancels a booking, using one of two
 * layouts chosen by dialogState. The caller must call setData before the dialog is shown, because
 * onCreateView and the click handler read the slot, coach and state it stores. On confirm, the
 * phone number comes from shared preferences or from the input field, and sendOrderCoachData posts
 * to the club booking endpoint. The server's reply message decides whether the slot is saved to or
 * deleted from the local database and whether a chat message goes to the coach. Every dismissal
 * also notifies the OrderCoachFragmentInterface callback.
 */
package com.galvebex.healthaide.fitness.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.utils.EaseSendMsgUtils;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.StringUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCoachOrderUtils;
import com.galvebex.healthaide.fitness.inter.OrderCoachFragmentInterface;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.model.TimeTable;
import com.galvebex.healthaide.fitness.service.ServiceRemindsMessage;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 预约和取消预约教练
 */
public class OrderCoachFragment extends DialogFragment implements View.OnClickListener {

	private RequestQueue mQueue;
	/**
	 * Selects the layout and confirm behaviour and holds one of DONTINPUTNUM, INPUTNUM or
	 * CANCELORDER. It starts as INPUTNUM until setData overwrites it.
	 */
	private int dialogState = 1;

	public final static int DONTINPUTNUM = 0;
	public final static int INPUTNUM = 1;
	public final static int CANCELORDER = -1;

	private TextView tvTitle;
	private TextView tvConfirm;
	private TextView tvAlert;
	private Button confirm;
	private Button cancel;
	private EditText etGetPho;
	private TimeTable table;

	private Activity mActivity;
	private Dialog dialogWait;
	private String coachId;
	private String day;
	private String coachName;
	/**
	 * It must be set through setData before the dialog closes, since dismiss() calls it with no
	 * null check.
	 */
	private OrderCoachFragmentInterface disMissWindow;

	/**
	 * Phone number sent with the booking, taken either from preferences in setData or from the
	 * input field in onClick.
	 */
	private String phone;
	private TextView tvInputNumberReminder;
	private TextView tvInputNumberReminderBg;
	/**
	 * Coach's chat user id as a numeric string, which is parsed as a double and truncated to an
	 * int before messaging.
	 */
	private String coachUserId;

	public OrderCoachFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
	}

	/**
	 * Stores the slot and coach details and fixes dialogState. A cancel flag stays CANCELORDER and
	 * skips the phone lookup. Otherwise a non-empty stored "user_phone" gives DONTINPUTNUM and is
	 * reused, while a missing or empty one gives INPUTNUM, so the user must type a number.
	 */
	public void setData(TimeTable table, String coachId,String userId, String day, int closeFlage, String coachName,
			OrderCoachFragmentInterface disMissWindow) {
		this.disMissWindow = disMissWindow;
		this.dialogState = closeFlage;
		this.table = table;
		this.coachId = coachId;
		this.day = day;
		this.coachName = coachName;
		this.coachUserId = userId;

		String pho = SPUtils.getInstance().getString("user_phone");

		if (closeFlage == CANCELORDER)
			return;

		if (pho != null && pho.length() > 0) {
			this.dialogState = DONTINPUTNUM;
			this.phone = pho;
		} else {
			this.dialogState = INPUTNUM;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requesting a window feature only works before the dialog's content is set, so this runs
		// first in onCreateView.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		View v = null;
		// The cancel state reuses the no-input layout and only relabels it. Any state value
		// outside the three constants leaves the view null.
		if (dialogState == DONTINPUTNUM) {
			v = inflater.inflate(R.layout.order_coach_nophonum, null);

			findViewByIdNoEt(v);
			initNoEt();
		} else if (dialogState == INPUTNUM) {
			v = inflater.inflate(R.layout.ordering_coach, null);

			findViewByIdEt(v);
			initEt();
		} else if (dialogState == CANCELORDER) {
			v = inflater.inflate(R.layout.order_coach_nophonum, null);

			findViewByIdNoEt(v);
			initCancelState();
		}
		return v;
	}

	private void findViewByIdEt(View v) {
		confirm = (Button) v.findViewById(R.id.bt_order);
		cancel = (Button) v.findViewById(R.id.bt_cancel);
		etGetPho = (EditText) v.findViewById(R.id.ordering_coach_getpho);
		tvConfirm = (TextView) v.findViewById(R.id.tv_confirm_order_time);
		tvInputNumberReminder = (TextView) v
				.findViewById(R.id.tv_coach_can_see);
		tvInputNumberReminderBg = (TextView) v
				.findViewById(R.id.tv_number_error);

		// The reminder text shows first, and onClick swaps it for the error view when the entered
		// number fails validation.
		tvInputNumberReminder.setVisibility(View.VISIBLE);
		tvInputNumberReminderBg.setVisibility(View.GONE);
	}

	private void findViewByIdNoEt(View v) {
		tvTitle = (TextView) v.findViewById(R.id.dialog_titile);
		tvAlert = (TextView) v.findViewById(R.id.tv_confirm_order_time_nopho);
		confirm = (Button) v.findViewById(R.id.bt_order);
		cancel = (Button) v.findViewById(R.id.bt_cancel);
	}

	private void initEt() {
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		tvConfirm.setText(String.format("确定预约 %s-%s时段?", table.getFrom(),
				table.getTo()));
	}

	private void initNoEt() {
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		tvAlert.setText(String.format("确定预约 %s-%s时段?", table.getFrom(),
				table.getTo()));
	}

	private void initCancelState() {
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		tvTitle.setText("取消预约");
		tvAlert.setText("确定取消预约?");
		confirm.setText("确定");
	}

	/**
	 * db save
	 */
	public void save2Db() {
		DBCoachOrderUtils.saveOrderTime(coachId, table.getFrom(), coachName,
				day);
	}

	/**
	 * Removes the row that save2Db wrote, keyed by the same coach id, slot start, coach name and
	 * day.
	 */
	public void delfromDb() {
		DBCoachOrderUtils.deleteOrderTime(coachId, table.getFrom(), coachName,
				day);
	}

	@Override
	public void onClick(View v) {
		if (v == confirm) {
			// 点击确定
			if (dialogState == INPUTNUM) {
				// Only the input layout validates a number. An invalid one swaps the hint views
				// and returns with the dialog still open. A valid one is saved to preferences and
				// posted to the profile endpoint with a null listener, so that reply is not
				// handled.
				phone = etGetPho.getText().toString();
				if (!StringUtils.isMobileNo(phone)) {
					tvInputNumberReminder.setVisibility(View.GONE);
					tvInputNumberReminderBg.setVisibility(View.VISIBLE);
					return;
				} else {
					SPUtils.getInstance().putString("user_phone",
							etGetPho.getText().toString());

					// send to server
					HashMap<String, String> otherParams = VolleyUtils
							.getBaseHttpParams();
					otherParams.put("fields", "phone");
					otherParams.put("phone", etGetPho.getText().toString());
					VolleyUtils.post(mQueue, Constant.ROOT_URL + "users/save-profile",
							otherParams, null);
				}
			}

			// Both booking and cancelling reach here. The dialog closes at once while the request
			// carries on, and the wait dialog belongs to the activity.
			sendOrderCoachData();
			this.dismiss();
		} else if (v == cancel) {
			// 点击取消
			this.dismiss();
		}
	}

	/**
	 * 正则表达式判断用户输入是否符合要求
	 * 
	 * @param pho
	 *            String 手机号码
	 * @return 是否为1开头的11位数字
	 */
	public boolean checkPho(String pho) {
		Pattern p = Pattern.compile("^1\\d{10}$");
		Matcher m = p.matcher(pho);
		return m.find();
	}

	/**
	 * 网络请求
	 */
	private void sendOrderCoachData() {
		// The wait dialog is created once and reused on later confirms.
		if (dialogWait == null)
			dialogWait = DialogUtils.createWaitProgressDialog(mActivity, null);
		dialogWait.show();

		HashMap<String, String> otherParams = VolleyUtils.getBaseHttpParams();

		otherParams.put("coachId", coachId);
		otherParams.put("periodId", table.getPeriodId());
		otherParams.put("phone", phone);
		otherParams.put("day", day);
		// The cancel state sends this same request, and the branches below tell the outcomes apart
		// only by the reply's message text.
		VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coaches/book", otherParams,
				new VolleyUtils.OnResponseListener() {
					@Override
					public void onSuccess(String response) {
						dialogWait.dismiss();
						try {
							ItemResponseBase responseBase = ItemResponseBase
									.parserBaseResponse(response);

							// A successful booking saves the slot locally and messages the coach.
							// The already-booked-today reply only shows a toast. Any unmatched
							// message changes nothing locally.
							if (responseBase.message.equals("预定成功")) {
								save2Db();
								dismiss();

								// A coachUserId of "1024.0" becomes 1024 and then "1024". The
								// stored preference phone is preferred, and the phone field is the
								// fallback.
								EaseSendMsgUtils.sendMessage("" + (int)Double.parseDouble(coachUserId),
										"我预约了您：" + day + " "+table.getFrom()+"-"+table.getTo() +"时段的私教课程" + "\n电话：" + SPUtils
												.getInstance()
												.getString("user_phone",
														phone));
							} else if (responseBase.message
									.equals("你今天已经预约过了，一天只能预约一次教练哦")) {
								ToastUtils.show("你今天已经预约过了，一天只能预约一次教练哦");
								dismiss();
							} else if (responseBase.message.equals("取消预定成功")) {
								ToastUtils.show("取消预定成功");
								delfromDb();
								dismiss();

								EaseSendMsgUtils.sendMessage("" + (int)Double.parseDouble(coachUserId),
										"我取消了您：" + day + " "+table.getFrom()+"-"+table.getTo() +"时段的私教课程" + "\n电话：" + SPUtils
												.getInstance()
												.getString("user_phone",
														phone));
							}

							// The reminder service starts after every parsed reply, matched or
							// not.
							Intent intentService = new Intent(mActivity,
									ServiceRemindsMessage.class);
							intentService.putExtra("newOrderTime",
									"newOrderTime");
							mActivity.startService(intentService);
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.show("数据加载失败");
						}
					}

					@Override
					public void onError(VolleyError error) {
						dialogWait.dismiss();
						ToastUtils.show("数据加载失败");
					}
				});
	}

	/**
	 * Every close path, including the cancel button and the success callbacks, runs through here,
	 * so the host callback is always told.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		disMissWindow.dismissWindow();
	}
}
