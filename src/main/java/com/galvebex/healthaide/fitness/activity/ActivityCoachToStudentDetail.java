/*
 * Shows one member's detail page to a coach. It loads the profile, labels, exclusive-service
 * shortcuts and follow-up records from the server, lets the coach change the focus level and the
 * free-text tags, and submits new follow-up records, optionally as a to-do with a picked date.
 * Loaded data goes from loadStudentDataFromServer through a Handler message into refreshView,
 * which fills the list header built in initView, and each successful record submission reloads it.
 * The dial and SMS actions set flags that onResume reads, so a record can be posted once the coach
 * returns. The shared fields isAddToDo, isShowWaitToDoView, isSoftInputShow and mToDo tie the
 * keyboard-resize listener, the to-do switch and the row animation together.
 */
package com.galvebex.healthaide.fitness.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.ui.ActivityChat;
import com.galvebex.healthaide.common.activity.ActivityImageViewer;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.NetWorkUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterCoachToStudentListToDo;
import com.galvebex.healthaide.fitness.model.ItemMemberDetail;
import com.galvebex.healthaide.fitness.model.ItemMemberDetailToGetContactRecord;
import com.galvebex.healthaide.fitness.model.ItemMemberExclusiveInMemberDetail;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.model.ItemTimeSchedule;
import com.galvebex.healthaide.fitness.model.ItemVipUser;
import com.galvebex.healthaide.fitness.view.CustomRelativeLayout;
import com.galvebex.healthaide.fitness.view.PopWindowShowSmsTemplate;
import com.galvebex.healthaide.widget.FooterListView;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Implements both listener interfaces itself, so one onClick switch serves the header, the footer
 * and both dialogs, and onDateSet receives the to-do date.
 */
public class ActivityCoachToStudentDetail extends BaseActivity implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener {

	private static final String INTENT_USER_ID = "vipUserId";
	private static final String INTENT_COACH_ID = "memberShipId";
	private static final String INTENT_CONTEXT_TYPE_IS_CHAT = "contextTypeIsChat";
	private static final String INTENT_USER_CALL_TIME_DURATION = "callTime";
	/**
	 * Sentinel meaning "no prefilled record text". The short redirectToActivity overload passes
	 * the same literal, and bindData compares against it to decide whether to prefill
	 * etFollowRecord.
	 */
	private static final String KEY_NO_CALL_DURATION = "noCallduration";
	/**
	 * Its boolean goes to the adapter constructor. Neither redirectToActivity overload puts this
	 * extra, so launches through them read false.
	 */
	private static final String INTENT_IS_POTENTIAL = "intent_is_potential";
	/**
	 * The what-code sent after a successful load; mHandler answers it by calling refreshView.
	 */
	private static final int MSG_REFRESH_UI = 100;

	// 标签
	/** 不维护 **/
	private static final int LABEL_NOT_VIP = 0;
	/** 普通 **/
	private static final int LABEL_NORMAL = 1;
	/** 高关注 **/
	private static final int LABEL_VIP = 2;

	/**
	 * Starts as a placeholder and is replaced by this in initVariable. The dialogs, inflations and
	 * intents that use it are all created after that assignment.
	 */
	private Activity mActivity = new Activity();

	private View backView;
	private TextView tvTitle;
	private ImageView ivCall, ivSendSms, ivSetAddToDo;
	private ImageView ivTag;
	private TextView tvTag, tvBinding;
	/**
	 * 标题栏发送私信
	 */
	private TextView tvSendPersonalMessage;

	private RoundedImageView userHead;

	private TextView tvUserName,tvBirthdayTag, tvAppUser, tvUserPhoneNum, tvMemberTag;
	private TextView tvNote, tvDueTo, tvTimeCard, tvLastTime, tvTimeTagName;
	private Button btnSaveRecord;
	private EditText etFollowRecord;
	private TextView tvAddToDoTime;
	private FooterListView footerListView;
	
	private View lyAddToDoTime;
	private View allStudentDetailView;
	private LinearLayout lyAddStudentOrder;
	private LinearLayout lyFocusTag, lyMemberTag;
	private View viewMemberMaintenanceHas;
	private View viewMemberMaintenanceTag, viewMemberPotentialEdit;
	private View viewEmptyPage;

	private CustomRelativeLayout customLayout;
	private LinearLayout lyMemberExclusive;
	private LinearLayout lyEntryPhysicalTestRecord;
	private View ryViewBg;

	private LinearLayout lyBinding;
	private View bindingView;
	private EditText etMemberTag;
	private View viewHeaderLastPart;
	// 关注等级、等待与编辑标签对话框
	private Dialog mUpdateTagDialog, mWaitDialog, mTagDialog;

	private InputMethodManager inputManager;
	private View viewBelowFootLv;

	// 学员详情数据
	private ItemMemberDetail mItem;
	/**
	 * A reused buffer for joining tag pieces; it is cleared with setLength(0) before each join.
	 */
	private StringBuffer mTagBuffer;
	/**
	 * Relative endpoint paths, assigned in bindData and prefixed with Constant.ROOT_URL at each
	 * request.
	 */
	private String mDetailUrl;
	private String mFocusLabelLevelUrl;
	private String mAddRecordUrl;
	private String mLabelLevelUrl;
	/**
	 * Taken from INTENT_COACH_ID, with 0 when absent. sendRecordDataToServer adds membershipId
	 * only when this is nonzero.
	 */
	private int mCoachId;
	/**
	 * The displayed focus level. refreshView sets it from the server and a successful level update
	 * overwrites it; it is passed on to the potential-member edit page.
	 */
	private int mFocusValue;

	private AdapterCoachToStudentListToDo mAdapter;

	/**
	 * Taken from INTENT_USER_ID, with 0 when absent, and sent as vipUserId in every request.
	 */
	private int mUserId;

	private RequestQueue mQueue;

	// 是否通话返回后提交记录
	private boolean isCallBack;
	// 是否发送短信返回后提交记录
	private boolean isSendSmsBack;
	// 是否从聊天页面进入
	private boolean isContextFromChat;
	/**
	 * 是否创建待办事项 0:否 1:是
	 */
	private int mToDo;
	/**
	 * The to-do date, with mMonth 1-based (January is 1). It is set when the switch turns on or a
	 * date is picked, and stays 0 until then. The three parts are joined with the current clock
	 * time to build insertTime.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * A copy of etFollowRecord's text with newlines removed, kept up to date by the TextWatcher.
	 * The save button submits this field, not the EditText.
	 */
	private String mInputFlowRecord;
	/**
	 * Set when the dialer is launched. onResume shows the call-log prompt once for it and then
	 * clears it.
	 */
	private boolean mIsCall;
	/**
	 * The wall-clock millis at which the dialer was opened; it is passed with the phone number to
	 * ItemMemberDetailToGetContactRecord.getContactTime.
	 */
	private long mCallTime;
	/**
	 * The prefill text from the intent, or the KEY_NO_CALL_DURATION sentinel.
	 */
	private String mCallTimeDuration;
	// 根据不同的 标签状态显示 不同的 ICON 与文字颜色
	private int[] mTagDrawableResources = { R.drawable.ic_member_ship_label_no_care, R.drawable.ic_member_ship_label_normal, R.drawable.ic_member_ship_label_vip };
	/**
	 * Index i in these three arrays matches LABEL_* value i. setMemberFocusLabelLevel indexes them
	 * directly, so only levels 0 to 2 are valid there.
	 */
	private String[] mTagNames = { "不维护", "普通", "高关注" };
	private int[] mTagTextColors = { Color.parseColor("#808080"), Color.parseColor("#808080"), Color.parseColor("#ffba00") };
	/**
	 * Time of the last save click, used by the 1500 ms repeat-click guard in onClick.
	 */
	private long mSaveRecordClickTime;

	/**
	 * @param context
	 * @param vipUserId
	 *            用户ID
	 * @param memberShipId
	 */
	public static void redirectToActivity(Context context, int vipUserId, int memberShipId) {
		// Passes the same literal as KEY_NO_CALL_DURATION, so bindData leaves the record box
		// empty.
		redirectToActivity(context, vipUserId, memberShipId, "noCallduration");
	}

	/**
	 * @param context
	 * @param vipUserId
	 *            用户ID
	 * @param memberShipId
	 * @param callTimeDuration
	 *            预填的通话时长文字
	 */
	public static void redirectToActivity(Context context, int vipUserId, int memberShipId, String callTimeDuration) {
		Intent intent = new Intent(context, ActivityCoachToStudentDetail.class);
		intent.putExtra(INTENT_USER_ID, vipUserId);
		intent.putExtra(INTENT_COACH_ID, memberShipId);
		intent.putExtra(INTENT_USER_CALL_TIME_DURATION, callTimeDuration);
		// When the caller is the chat screen, bindData hides the send-private-message action in
		// the title bar.
		if (context instanceof ActivityChat) {
			intent.putExtra(INTENT_CONTEXT_TYPE_IS_CHAT, true);
		}else{
			intent.putExtra(INTENT_CONTEXT_TYPE_IS_CHAT, false);
		}
		// FLAG_ACTIVITY_NEW_TASK allows context to be a non-Activity context, such as the
		// application context, when starting the activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps this window's content out of screenshots and screen recordings.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_coach_to_student_detail);
		// Order matters: initVariable creates the dialogs and adapter, initView finds the views,
		// initListener wires them, and bindData uses all three.
		initVariable();
		initView();
		initListener();
		bindData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the page returns to the front, so edits made on pages opened from here
		// show up. On the first pass this also dismisses the wait dialog that bindData showed.
		loadStudentDataFromServer();
		// After the coach comes back from the dialer, asks to read the call log. Once permission
		// is granted, if the record shows a call was made, the call duration is prepended to the
		// typed text and submitted as a record.
		if (mIsCall) {
			DialogUtils.createConfirmDialogHasDividerLine(mActivity,
					"提示",
					"健身助手将读取您的通话记录写入维护记录?",
					"拒绝",
					"允许",
					new DialogUtils.OnDialogButtonClickListener() {
						@Override
						public void onConfirm() {
							//获取上次通话时间
							performCodeWithPermission(new PermissionCallback() {
								@Override
								public void hasPermission() {
									ItemMemberDetailToGetContactRecord mItemMemberDetailToGetContactRecord = 
											ItemMemberDetailToGetContactRecord.getContactTime(mActivity, mItem.phone, mCallTime);
									if (mItemMemberDetailToGetContactRecord.userHasCall) {
										String followUpRecord = mItemMemberDetailToGetContactRecord.callDuration + etFollowRecord.getText().toString();
										// The picked day plus the current clock time. Month and
										// day are not zero-padded: with mMonth 3 and mDay 7 the
										// string reads "<year>-3-7 HH:mm:ss". The result is
										// divided by 1000 to give the seconds passed as the to-do
										// time.
										long mSelectYearMonthDayMilliscond = DateUtils.stingIntoTimestamp(
												(mYear+"-"+mMonth+"-"+mDay+" "+DateUtils.getStringByFormat(System.currentTimeMillis(), "HH:mm:ss")));
										isCallBack = true;
										isSendSmsBack = false;
										sendRecordDataToServer(followUpRecord, (int) (mSelectYearMonthDayMilliscond/1000));
									}
								}

								@Override
								public void noPermission() {

								}
							}, Manifest.permission.READ_CALL_LOG);
						}
						@Override
						public void onCancel() {

						}
					}).show();
			// Cleared right after the prompt is shown, so a later resume does not ask again for
			// the same call.
			mIsCall = false;
		}
		// isSendMsg on the shared SMS popup signals a sent message. Its text is submitted as a
		// record, and the flag is reset so the next resume does not submit it again. The time
		// argument is sent only when mToDo is 1.
		if (PopWindowShowSmsTemplate.getInstance().isSendMsg) {
			String msgContent = PopWindowShowSmsTemplate.getInstance().getMsgContent();
			isSendSmsBack = true;
			isCallBack = false;
			sendRecordDataToServer(msgContent, 
					(int) (DateUtils.stingIntoTimestamp((mYear+"-"+mMonth+"-"+mDay+" "+DateUtils.getStringByFormat(System.currentTimeMillis(), "HH:mm:ss")))/1000));
			PopWindowShowSmsTemplate.getInstance().isSendMsg = false;
		}
	}

	private void initVariable() {
		// Must come before the dialogs below are built, because they use mActivity as their
		// context.
		mActivity = this;
		mQueue = VolleySingleton.getInstance(this).getRequestQueue();
		mUserId = getIntent().getIntExtra(INTENT_USER_ID, 0);
		// bindData shows this dialog before the first load, and the load callbacks dismiss it.
		mWaitDialog = DialogUtils.createWaitProgressDialog(mActivity, null);
		
		// The tag-edit dialog is built once here and reused. The focus-level dialog, in contrast,
		// is rebuilt on each click.
		createUpdateMemberTagDialog();
		isContextFromChat = getIntent().getBooleanExtra(INTENT_CONTEXT_TYPE_IS_CHAT, false);
		mCoachId = getIntent().getIntExtra(INTENT_COACH_ID, 0);
		mCallTimeDuration = getIntent().getStringExtra(INTENT_USER_CALL_TIME_DURATION);
		mAdapter = new AdapterCoachToStudentListToDo(mActivity, mCoachId, getIntent().getBooleanExtra(INTENT_IS_POTENTIAL, false));
		inputManager = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		mTagBuffer = new StringBuffer();
	}

	private void initView() {
		backView = findViewById(R.id.lay_title_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvSendPersonalMessage = (TextView) findViewById(R.id.tv_send_personal_message);
		allStudentDetailView = findViewById(R.id.all_student_detail);
		
		// The profile block is inflated on its own and added as the list header, so it scrolls
		// with the records. Its child views must be looked up on header, not through the activity.
		View header = View.inflate(mActivity, R.layout.view_student_detail_record_header, null);
		lyAddStudentOrder = (LinearLayout) header.findViewById(R.id.ly_add_student_order);
		lyEntryPhysicalTestRecord = (LinearLayout) header.findViewById(R.id.ly_entry_physical_test_record);
		
		userHead = (RoundedImageView) header.findViewById(R.id.rv_user_head);
		tvUserName = (TextView) header.findViewById(R.id.tv_user_name);
		tvBirthdayTag = (TextView) header.findViewById(R.id.tv_birthday_tag);
		tvAppUser = (TextView) header.findViewById(R.id.tv_is_app_user);
		tvLastTime = (TextView) header.findViewById(R.id.tv_last_sign_time);
		tvTimeTagName = (TextView) header.findViewById(R.id.tv_time_tag);
		tvUserPhoneNum = (TextView) header.findViewById(R.id.tv_user_phone_number);
		ivSendSms = (ImageView) header.findViewById(R.id.iv_send_sms);
		ivCall = (ImageView) header.findViewById(R.id.iv_call_member);
		tvNote = (TextView) header.findViewById(R.id.tv_note);
		tvDueTo = (TextView) header.findViewById(R.id.tv_date_due_to);
		tvTimeCard = (TextView) header.findViewById(R.id.tv_time_card);
		lyFocusTag = (LinearLayout) header.findViewById(R.id.ly_focus_on_tag);
		ivTag = (ImageView) header.findViewById(R.id.iv_tag);
		tvTag = (TextView) header.findViewById(R.id.tv_tag);
		lyMemberTag = (LinearLayout) header.findViewById(R.id.ly_member_tag);
		tvMemberTag = (TextView) header.findViewById(R.id.tv_member_tag);
		viewMemberMaintenanceHas = header.findViewById(R.id.ly_member_maintenance_has);
		viewMemberPotentialEdit = header.findViewById(R.id.iv_edit_potential_member);
		viewMemberMaintenanceTag = header.findViewById(R.id.iv_member_tag);
		viewHeaderLastPart = header.findViewById(R.id.ly_record);
		viewEmptyPage = header.findViewById(R.id.lay_empty_page);
		// 会员专属
		lyMemberExclusive = (LinearLayout) header.findViewById(R.id.ly_member_exclusive);
		lyBinding = (LinearLayout)header.findViewById(R.id.ly_binding);
		bindingView = header.findViewById(R.id.view_binding);
		tvBinding = (TextView)header.findViewById(R.id.tv_binding);
		lyBinding.setVisibility(View.VISIBLE);
		bindingView.setVisibility(View.VISIBLE);
		
		ryViewBg = findViewById(R.id.ry_all_view_bg);
		customLayout = (CustomRelativeLayout) findViewById(R.id.custom_ry);

		footerListView = (FooterListView)findViewById(R.id.foot_lv_member_detail);
		viewBelowFootLv = findViewById(R.id.view_below_lv);
		// Added before bindData calls setAdapter; older ListView versions accept header views only
		// before an adapter is set.
		footerListView.addHeaderView(header);
		lyAddToDoTime = findViewById(R.id.ly_add_to_do_time);
		ivSetAddToDo = (ImageView) findViewById(R.id.iv_switch);
		tvAddToDoTime = (TextView) findViewById(R.id.tv_to_do_time);
		etFollowRecord = (EditText) findViewById(R.id.et_follow_record);
		btnSaveRecord = (Button) findViewById(R.id.btn_save_record);
	}

	private void initListener() {
		backView.setOnClickListener(this);
		tvSendPersonalMessage.setOnClickListener(this);
		tvUserPhoneNum.setOnClickListener(this);
		ivCall.setOnClickListener(this);
		ivSendSms.setOnClickListener(this);
		lyFocusTag.setOnClickListener(this);
		lyMemberTag.setOnClickListener(this);
		viewMemberPotentialEdit.setOnClickListener(this);
		userHead.setOnClickListener(this);
		btnSaveRecord.setOnClickListener(this);
		ivSetAddToDo.setOnClickListener(this);
		tvAddToDoTime.setOnClickListener(this);
		ryViewBg.setOnClickListener(this);
		lyAddStudentOrder.setOnClickListener(this);
		lyEntryPhysicalTestRecord.setOnClickListener(this);
		customLayout.setOnResizeListener(new CustomRelativeLayout.OnResizeListener() {
			// CustomRelativeLayout reports its size changes. A taller layout is read as the
			// keyboard closing and a shorter one as the keyboard opening. The first layout, from
			// 0x0, is ignored.
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				if (oldw == 0 && oldh == 0) {
					return;
				}
				if (h - oldh > 0) {
					// ryViewBg is also handed to the SMS popup, so the overlay stays up while that
					// popup is showing and is hidden otherwise.
					if (PopWindowShowSmsTemplate.getInstance().mSmsTemplatePopupWindow!= null) {
						if (!PopWindowShowSmsTemplate.getInstance().mSmsTemplatePopupWindow.isShowing()) {
							ryViewBg.setVisibility(View.GONE);
						}
					}else {
						ryViewBg.setVisibility(View.GONE);
					}
					// The to-do row collapses only when the switch is off and the record box is
					// empty. A typed record or an active to-do keeps the row open.
					if (!isAddToDo) {
						if (TextUtils.isEmpty(etFollowRecord.getText().toString())) {
							setAddToDoTimeViewAnimation(lyAddToDoTime, false);
						}
					}
					// Turns the row animation back on. Opening the tag dialog turns it off, so
					// that while the dialog's keyboard is up setAddToDoTimeViewAnimation only
					// hides the row.
					isShowWaitToDoView = true;
					isSoftInputShow = false;
				}else{
					// Keyboard up: the overlay appears (tapping it hides the keyboard) and the
					// to-do row expands.
					ryViewBg.setVisibility(View.VISIBLE);
					setAddToDoTimeViewAnimation(lyAddToDoTime, true);
					isSoftInputShow = true;
				}
			}
		});
		
		etFollowRecord.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int length = s.length();
				// Scans from the last character back to the first and deletes every newline, so
				// the record stays on one line. Going backwards keeps the smaller indexes valid
				// after a deletion. The replace call runs this watcher again on the shorter text,
				// so indexes past its end are skipped. mInputFlowRecord then mirrors the cleaned
				// text, and the save button reads that field, not the EditText.
				while (length > 0) {
					if (length <= s.length() && s.subSequence(length-1, length).toString().equals("\n")) {
						s.replace(length-1, length, "");
					}
					length--;
				}
				mInputFlowRecord = s.toString();
			}
		});
		
		// Tapping either to-do label makes both labels unfocusable and etFollowRecord focusable
		// again.
		findViewById(R.id.tv_add_to_do_txt_right_blank).setOnClickListener(this);
		findViewById(R.id.tv_add_to_do_txt).setOnClickListener(this);
	}

	private void bindData() {
		tvTitle.setText("学员详情");
		mDetailUrl = "club/coache/get-vip-user-info-and-record";
		mFocusLabelLevelUrl = "club/membership/maintain/set-vip-user-label-level";
		mAddRecordUrl = "club/coache/add-vip-user-record";
		mLabelLevelUrl = "club/membership/maintain/set-vip-user-label";
		// 正式学员
		viewMemberMaintenanceHas.setVisibility(View.VISIBLE);
		viewMemberMaintenanceTag.setVisibility(View.VISIBLE);
		viewMemberPotentialEdit.setVisibility(View.INVISIBLE);
		tvTimeTagName.setText("最近维护:");
		
		if (isContextFromChat) {
			tvSendPersonalMessage.setVisibility(View.INVISIBLE);
		}
		
		footerListView.setAdapter(mAdapter);
		// When the caller passed real duration text, it is placed in the record box 400 ms later,
		// with the cursor at the end, the field focused and the keyboard toggled.
		if (!mCallTimeDuration.equals(KEY_NO_CALL_DURATION)) {
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					etFollowRecord.setText(mCallTimeDuration);
					etFollowRecord.setSelection(mCallTimeDuration.length());
					etFollowRecord.setEnabled(true);
					etFollowRecord.requestFocus();
					showKeyboard();
				}
			}, 400);
		}
		// Shown before any request is made. The callbacks of the onResume load dismiss it.
		mWaitDialog.show();
	}
	
	public void loadStudentDataFromServer() {
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		params.put("vipUserId", String.valueOf(mUserId));

		VolleyUtils.post(mQueue, Constant.ROOT_URL + mDetailUrl, params, new VolleyUtils.OnResponseListener() {
			@Override
			public void onSuccess(String response) {
				// Dismissed on both success and error. Reloads after a save reach here without the
				// dialog showing.
				mWaitDialog.dismiss();
				try {
					ItemResponseBase baseResponse = ItemResponseBase.parserBaseResponse(response);
					// The refresh goes through mHandler, and the handler does nothing when parsing
					// produced a null mItem.
					mItem = ItemMemberDetail.parserItemMemberDetailData(baseResponse.data);
					mHandler.sendEmptyMessage(MSG_REFRESH_UI);
					//初始化发送短信数据
					if (mItem != null) {
						// Re-initialises the shared SMS popup with this page's root view, overlay,
						// phone and name after each successful load, so the send-SMS button
						// targets the member just loaded.
						PopWindowShowSmsTemplate.getInstance().initVariable(
								mActivity, 
								allStudentDetailView, 
								ryViewBg, 
								mItem.phone, 
								mItem.realName);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				mWaitDialog.dismiss();
				ToastUtils.show("获取数据失败");
			}
		});
	}
	/**
	* 设置关注标签等级
	* 
	* @param labelLevel
	* 0: 不维护，1:普通，2:高关注
	*/
	private void setMemberFocusLabelLevel(final int labelLevel) {
		// A cn of 0 counts as success: the level dialog closes, the level is stored and the tag is
		// redrawn from the arrays. For example, level 2 picks the third icon, colour and name. Any
		// other cn shows the server message and leaves the dialog open.
		mWaitDialog.show();
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		params.put("vipUserId", "" + mUserId);
		params.put("labelLevel", labelLevel + "");
		VolleyUtils.post(mQueue, Constant.ROOT_URL + mFocusLabelLevelUrl, params,
				new VolleyUtils.OnResponseListener() {

			
			@Override
			public void onSuccess(String response) {
				mWaitDialog.dismiss();
				try {
					ItemResponseBase baseResponse = ItemResponseBase.parserBaseResponse(response);
					if (baseResponse.cn == 0) {
						mUpdateTagDialog.dismiss();
						mFocusValue = labelLevel;
						refreshTag(mTagDrawableResources[labelLevel], mTagTextColors[labelLevel], mTagNames[labelLevel]);
					} else {
						ToastUtils.show(baseResponse.message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				mWaitDialog.dismiss();
				ToastUtils.show("设置关注失败");
			}
		});
	}

	/**
	 * 设置用户标签
	 * 
	 * @param memberTagContent
	 *            用户标签内容
	 */
	private void setMemberTag(final String memberTagContent) {
		// Sent without a wait dialog. The label text only changes on screen after the server
		// returns cn 0.
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		params.put("vipUserId", "" + mUserId);
		params.put("userLabel", memberTagContent);

		VolleyUtils.post(mQueue, Constant.ROOT_URL + mLabelLevelUrl, params, new VolleyUtils.OnResponseListener() {
			@Override
			public void onSuccess(String response) {
				try {
					ItemResponseBase baseResponse = ItemResponseBase.parserBaseResponse(response);
					if (baseResponse.cn == 0) {
						// Normalises the display: splits on full-width or ASCII commas, drops
						// empty pieces and joins the rest with full-width commas. For example,
						// "a,,b，c" splits into a, "", b, c and is shown as "a，b，c". The text shown
						// here also prefills the tag dialog the next time it opens.
						if (!TextUtils.isEmpty(memberTagContent) && (memberTagContent.contains("，") || memberTagContent.contains(","))) {
							mTagBuffer.setLength(0);
							String[] split = memberTagContent.split("，|,");
							for (int i = 0; i < split.length; i++) {
								if (!TextUtils.isEmpty(split[i])) {
									mTagBuffer.append(split[i]);
									if (i != split.length -1) {
										mTagBuffer.append("，");
									}
								}
							}
							tvMemberTag.setText(mTagBuffer.toString());
						}else if(TextUtils.isEmpty(memberTagContent)){
							tvMemberTag.setText("无标签");
						}else{
							tvMemberTag.setText(memberTagContent);
						}
					} else {
						ToastUtils.show(baseResponse.message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				ToastUtils.show("设置标签失败");
			}
		});
	}

	/**
	 * 提交跟进记录
	 * 
	 * @param followUpRecord 跟进内容
	 * @param time 待办时间(秒)
	 */
	private void sendRecordDataToServer(final String followUpRecord, int time) {
		// isTodo carries mToDo. insertTime (in seconds) is added only for a to-do, and
		// membershipId only when a coach id was given.
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		params.put("vipUserId", "" + mUserId);
		params.put("content", followUpRecord);
		params.put("isTodo", "" + mToDo);
		if (mToDo == 1) {
			params.put("insertTime", "" + time);
		}
		if (mCoachId != 0) {
			params.put("membershipId", String.valueOf(mCoachId));
		}
		
		VolleyUtils.post(mQueue, Constant.ROOT_URL + mAddRecordUrl, params,
				new VolleyUtils.OnResponseListener() {
			@Override
			public void onSuccess(String response) {
				try {
					ItemResponseBase baseRsponse = ItemResponseBase.parserBaseResponse(response);
					if (baseRsponse.cn == 0) {
						// On success the switch image, date text and record box are reset and the
						// keyboard is hidden. If the to-do row is visible, it collapses and the
						// to-do flags are cleared. The page then reloads to show the new record.
						ivSetAddToDo.setImageResource(R.drawable.switch_off);
						tvAddToDoTime.setText("");
						// Clearing the box runs the TextWatcher, which empties mInputFlowRecord,
						// so an immediate second save is refused as empty.
						etFollowRecord.setText("");
						hideKeyboard();
						if (lyAddToDoTime.getVisibility() == View.VISIBLE) {
							setAddToDoTimeViewAnimation(lyAddToDoTime, false);
							mToDo = 0;
							isAddToDo = false;
						}
						loadStudentDataFromServer();
					} else {
						ToastUtils.show(baseRsponse.message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(VolleyError error) {
				ToastUtils.show("提交失败，请稍后重试");
			}
		});
	}
	/**
	 * Does nothing when the window's soft input mode is exactly SOFT_INPUT_STATE_HIDDEN, or when
	 * no view has focus. Otherwise it hides the keyboard using the token of the focused view's
	 * window.
	 */
	public void hideKeyboard() {
		// 然后隐藏软件盘
		if (mActivity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			// 软键盘设为隐藏状态时不处理
		}else {
			if (mActivity.getCurrentFocus() != null) {
				inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	/**
	 * toggleSoftInput flips the keyboard state instead of forcing it open, so calling this while
	 * the keyboard is up closes it.
	 */
	private void showKeyboard() {
		etFollowRecord.setFocusable(true);
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * 根据 mItem 获取显示刷新 用户界面
	 */
	private void refreshView() {
		// 刷新 学员信息界面
		ImageUtils.loadImage(mActivity, mItem.avatar, userHead, R.drawable.default_avatar, true, null);
		tvUserName.setText(mItem.realName);
		// A lastMaintainTime of 0 means the member has no maintenance yet and shows the
		// placeholder; any other value is formatted as a date.
		String time = mItem.lastMaintainTime == 0 ? "无" : DateUtils.getStringByFormat(mItem.lastMaintainTime, "yyyy年MM月dd日");
		tvLastTime.setText(time);
		String phone = mItem.phone;
		// Masks an 11-character number so it keeps the first 3 and last 4 characters:
		// "12345678901" becomes "123****8901". Numbers of any other length are shown whole.
		if (mItem.phone.length() == 11) {
			phone = mItem.phone.substring(0, 3) + "****" + mItem.phone.substring(7, 11);
		}
		tvUserPhoneNum.setText(phone);
		tvNote.setText(mItem.remark);
		String boundMemberName = !TextUtils.isEmpty(mItem.boundMemberName) ? mItem.boundMemberName : "无";
		String boundConachName = !TextUtils.isEmpty(mItem.boundCoachName) ? mItem.boundCoachName : "无";
		tvBinding.setText(String.format("会籍--%s,教练--%s", boundMemberName, boundConachName));
		
		// A dueToTime of 0 shows the placeholder, as lastMaintainTime does above.
		tvDueTo.setText(mItem.dueToTime == 0 ? "无" : DateUtils.getStringByFormat(mItem.dueToTime, "yyyy-MM-dd"));
		tvTimeCard.setText(mItem.onceCardName);
		
		// Unlike setMemberTag, this splits only on the ASCII comma, then drops empty pieces and
		// joins with full-width commas. A label with only full-width commas is shown as it is.
		if (!TextUtils.isEmpty(mItem.userLabel) && mItem.userLabel.contains(",")) {
			mTagBuffer.setLength(0);
			String[] split = mItem.userLabel.split(",");
			for (int i = 0; i < split.length; i++) {
				if (!TextUtils.isEmpty(split[i])) {
					mTagBuffer.append(split[i]);
					if (i != split.length -1) {
						mTagBuffer.append("，");
					}
				}
			}
			tvMemberTag.setText(mTagBuffer.toString());
		}else if(TextUtils.isEmpty(mItem.userLabel)){
			tvMemberTag.setText("无标签");
		}else {
			tvMemberTag.setText(mItem.userLabel);
		}
		
		//是否生日
		if (mItem.isToDayBirthday) {
			tvBirthdayTag.setVisibility(View.VISIBLE);
			tvBirthdayTag.setText(String.format("生日: %s", DateUtils.getStringByFormat(mItem.birthdayDate, "MM-dd")));
		}else {
			tvBirthdayTag.setVisibility(View.GONE);
		}
		//是否是应用用户
		if (mItem.userId == 0) {
			tvAppUser.setVisibility(View.GONE);
		}else {
			tvAppUser.setVisibility(View.VISIBLE);
		}
		
		// 设置关注标签
		mFocusValue = mItem.labelLevel;
		switch (mItem.labelLevel) {
		case LABEL_NOT_VIP:
			refreshTag(
					mTagDrawableResources[LABEL_NOT_VIP],
					mTagTextColors[LABEL_NOT_VIP],
					mTagNames[LABEL_NOT_VIP]);
			break;
		case LABEL_NORMAL:
			refreshTag(
					mTagDrawableResources[LABEL_NORMAL],
					mTagTextColors[LABEL_NORMAL],
					mTagNames[LABEL_NORMAL]);
			break;
		case LABEL_VIP:
			refreshTag(
					mTagDrawableResources[LABEL_VIP],
					mTagTextColors[LABEL_VIP],
					mTagNames[LABEL_VIP]);
			break;
		}
		// 设置 会员专属
		lyMemberExclusive.removeAllViews();
		lyAddStudentOrder.setVisibility(View.VISIBLE);
		lyEntryPhysicalTestRecord.setVisibility(View.VISIBLE);
		
		if (mItem.memberExclusives != null && mItem.memberExclusives.size() > 0) {
			final List<ItemMemberExclusiveInMemberDetail> items = mItem.memberExclusives;
			LinearLayout ly = null;
			for (int i = 0; i < items.size(); i++) {
				// 每行 4 个
				if (i % 4 == 0) {
					ly = new LinearLayout(mActivity);
					lyMemberExclusive.addView(ly);
					ly.setOrientation(LinearLayout.HORIZONTAL);
					ly.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					View line = new View(mActivity);
					line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
					line.setBackgroundColor(Color.parseColor("#dedede"));
					lyMemberExclusive.addView(line);
				}
				// A final copy of the index for the click listener below, which looks up the item
				// when tapped.
				final int position = i;
				View itemView = View.inflate(mActivity, R.layout.item_member_exclusive_in_member_detail, null);
				LinearLayout	 layout = (LinearLayout) itemView.findViewById(R.id.ly_member_exclusive_all_item);
				LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) layout.getLayoutParams();
				layoutParams.width = ScreenUtils.getScreenWidth(mActivity)/4;
				layout.setLayoutParams(layoutParams);
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A physical-test entry opens its link as a web page when the link is
						// non-empty, and otherwise opens the native test list. Every other type
						// opens its link.
						if ("physicalTestRecord".equals(items.get(position).memberExclusiveType)) {
							if (!items.get(position).memberExclusiveLink.equals("")) {
								ActivityWeb.redirectToActivity(mActivity, items.get(position).memberExclusiveLink, items.get(position).memberExclusiveName);
							} else {
								ActivityPhysicalTestList.redirectToActivity(mActivity, mItem.vipUserId);
							}
						} else {
							ActivityWeb.redirectToActivity(mActivity, items.get(position).memberExclusiveLink, items.get(position).memberExclusiveName);
						}
					}
				});
				
				ImageView iv = (ImageView) itemView.findViewById(R.id.iv_member_exclusive);
				ImageUtils.loadImage(mActivity, items.get(i).memberExclusiveIcon, iv, R.drawable.default_pic, true, null);
				TextView tv = (TextView) itemView.findViewById(R.id.tv_member_exclusive);
				tv.setText(items.get(i).memberExclusiveName);
				ly.addView(itemView);
			}
		}
		//刷新跟进记录
		viewBelowFootLv.setVisibility(View.GONE);
		if (mItem.records != null && mItem.records.size() > 0) {
			viewBelowFootLv.setVisibility(View.VISIBLE);
			viewHeaderLastPart.setVisibility(View.VISIBLE);
			viewEmptyPage.setVisibility(View.GONE);
			mAdapter.notifyDataChange(mItem.records);
		}else {
			viewHeaderLastPart.setVisibility(View.GONE);
			viewEmptyPage.setVisibility(View.VISIBLE);
		}
	}
	private void refreshTag(int iconResource, int color, String name) {
		ivTag.setImageResource(iconResource);
		tvTag.setText(name);
		tvTag.setTextColor(color);
	}

	/**
	 * Created while the activity is being built on the main thread, so handleMessage and the
	 * postDelayed runnables run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_REFRESH_UI:
				if (mItem == null) {
					return;
				}
				refreshView();
				break;
			}
		}
	};


	/**
	 * Builds a new dialog on each call and stores it in mUpdateTagDialog, which a successful level
	 * update dismisses. Its three rows route to onClick as ly_vip, ly_normal and ly_not_vip.
	 */
	private Dialog getUpdateFocusOnTagDialog() {
		mUpdateTagDialog = new Dialog(mActivity, R.style.CustomDialog);
		View view = View.inflate(mActivity, R.layout.dialog_member_detail_update_tag, null);
		LinearLayout lyVip = (LinearLayout) view.findViewById(R.id.ly_vip);
		LinearLayout lyNormal = (LinearLayout) view.findViewById(R.id.ly_normal);
		LinearLayout lyNotVip = (LinearLayout) view.findViewById(R.id.ly_not_vip);
		lyVip.setOnClickListener(this);
		lyNormal.setOnClickListener(this);
		lyNotVip.setOnClickListener(this);
		mUpdateTagDialog.setContentView(view);
		return mUpdateTagDialog;
	}

	/**
	 * 更新 Tag
	 */
	private void createUpdateMemberTagDialog() {
		// The cancel and confirm buttons route to onClick. etMemberTag keeps its text between
		// openings of the dialog.
		mTagDialog = new Dialog(mActivity,R.style.CustomDialog);
		View contentView = View.inflate(mActivity, R.layout.dialog_member_detail_edit_member_tag, null);
		etMemberTag = (EditText) contentView.findViewById(R.id.et_member_tag);
		Button btnCancel = (Button) contentView.findViewById(R.id.bt_dialog_cancel);
		Button btnConfirm = (Button) contentView.findViewById(R.id.bt_dialog_confirm);
		btnCancel.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		mTagDialog.setContentView(contentView);
	}
	/**
	 * The switch state for the to-do; collapsing the row also resets it to false.
	 */
	private boolean isAddToDo;
	/**
	 * False while the tag dialog is open, which makes setAddToDoTimeViewAnimation hide the row
	 * instead of animating it. The resize listener turns it back on when the keyboard closes.
	 */
	private boolean isShowWaitToDoView = true;
	/**
	 * The last keyboard state reported by the resize listener.
	 */
	private boolean isSoftInputShow;
	/**
	 * 待办事项view动画
	 * @param view 待办时间view
	 * @param isExpand true 展开，false 收起
	 */
	private void setAddToDoTimeViewAnimation(final View view, final boolean isExpand){
		// Animates the row height between 0 and dip2px(44) over 400 ms: at an animated value of
		// 0.5 the height is half of that. Collapsing also clears isAddToDo and mToDo, and ends
		// with the row INVISIBLE, not GONE.
		if (!isShowWaitToDoView) {
			view.setVisibility(View.GONE);
			return;
		}
		view.setVisibility(View.VISIBLE);
		final ValueAnimator valueAnimator = new ValueAnimator();
		valueAnimator.setDuration(400);
		if (!isExpand) {
			isAddToDo = false;
			mToDo = 0;
			valueAnimator.setFloatValues(1, 0);
		}else {
			valueAnimator.setFloatValues(0, 1);
		}
		valueAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (!isExpand) {
					view.setVisibility(View.INVISIBLE);
				}
			};
		});
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float animatedValue = (float)animation.getAnimatedValue();
				view.getLayoutParams().height = (int)( ScreenUtils.dip2px(mActivity, 44) * animatedValue);
				view.setLayoutParams(view.getLayoutParams());
			}
		});
		valueAnimator.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_focus_on_tag:
			getUpdateFocusOnTagDialog().show();
			break;
		case R.id.ly_member_tag:
			mTagDialog.show();
			// Prefills the dialog with the displayed tags unless the no-tag placeholder is
			// showing. In that case the field is not cleared and keeps what it held before.
			if (!tvMemberTag.getText().equals("无标签")) {
				etMemberTag.setText(tvMemberTag.getText());
			}
			etMemberTag.setSelection(etMemberTag.getText().length());
			// Stops the tag dialog's keyboard from expanding the to-do row. After 300 ms the tag
			// field is focused and the keyboard toggled.
			isShowWaitToDoView = false;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					etMemberTag.setEnabled(true);
					etMemberTag.requestFocus();
					inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 300);
			break;
		/**
		 * 更新 跟进目标
		 */
		case R.id.ly_vip:
			setMemberFocusLabelLevel(LABEL_VIP);
			break;
		case R.id.ly_normal:
			setMemberFocusLabelLevel(LABEL_NORMAL);
			break;
		case R.id.ly_not_vip:
			setMemberFocusLabelLevel(LABEL_NOT_VIP);
			break;
			
		/**
		 * 更新 标签
		 */
		case R.id.bt_dialog_cancel:
			mTagDialog.dismiss();
			break;
		case R.id.bt_dialog_confirm:
			// The dialog closes at once. The label on screen changes only if the server accepts
			// the new text.
			mTagDialog.dismiss();
			setMemberTag(etMemberTag.getText().toString());
			break;
		case R.id.tv_user_phone_number:
		case R.id.iv_call_member:
			// 拨打电话
			if (mItem == null || TextUtils.isEmpty(mItem.phone)) {
				break;
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + mItem.phone));
			startActivity(intent);
			mIsCall = true;
			mCallTime = System.currentTimeMillis();
			break;
		case R.id.lay_title_back:
			finish();
			hideKeyboard();
			break;
		case R.id.iv_edit_potential_member://编辑潜在会员
			// Reads mItem directly, so this relies on a completed load.
			ActivityAddPotentialMember.redirectToActivity(mActivity, mUserId, mItem.realName, mItem.phone, mFocusValue, mItem.remark, mCoachId);
			break;
		case R.id.iv_send_sms:
			// The popup is opened only when there is a network connection.
			if (!NetWorkUtils.isNetworkConnected(mActivity)) {
				ToastUtils.show("请检查网络连接");
				return;
			}
			PopWindowShowSmsTemplate.getInstance().showSmsTemplateWindow();
			break;
		case R.id.btn_save_record:
			// 防止重复点击
			if (System.currentTimeMillis() - mSaveRecordClickTime < 1500L) {
				mSaveRecordClickTime = System.currentTimeMillis();
				return ;
			}
			mSaveRecordClickTime = System.currentTimeMillis();
			//所选日期加当前时刻的时间戳
			long mSelectYearMonthDayMilliscond = DateUtils.stingIntoTimestamp(
					(mYear+"-"+mMonth+"-"+mDay+" "+DateUtils.getStringByFormat(System.currentTimeMillis(), "HH:mm:ss")));
			// Whitespace-only text is cleared here, and the TextWatcher then empties
			// mInputFlowRecord, so the empty check below rejects it.
			if (etFollowRecord.getText().toString().trim().isEmpty()) {
				etFollowRecord.setText("");
			}
			if (TextUtils.isEmpty(mInputFlowRecord)) {
				ToastUtils.show("请填写跟进记录");
				return;
			}
			sendRecordDataToServer(mInputFlowRecord, (int)(mSelectYearMonthDayMilliscond/1000));
			break;
		case R.id.iv_switch:
			// Switching on sets the date to today and opens the picker. mMonth adds 1 because
			// Calendar.MONTH starts at 0, while the picker is given the raw 0-based month.
			// Switching off clears the date text and mToDo.
			isAddToDo = !isAddToDo;
			if (isAddToDo) {
				ivSetAddToDo.setImageResource(R.drawable.switch_on);
				tvAddToDoTime.setText(DateUtils.getStringByFormat(System.currentTimeMillis(), "yyyy年MM月dd日"));
				Calendar calendar = Calendar.getInstance();
				mYear = calendar.get(Calendar.YEAR);
				mMonth = calendar.get(Calendar.MONTH) + 1;
				mDay = calendar.get(Calendar.DAY_OF_MONTH);
				new DatePickerDialog(
						mActivity,
						this,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)).show();
				mToDo = 1;
			} else {
				ivSetAddToDo.setImageResource(R.drawable.switch_off);
				tvAddToDoTime.setText("");
				mToDo = 0;
			}
			// With the keyboard down, turning the switch off collapses the row at once. With the
			// keyboard up, the resize listener decides when it closes.
			if (!isSoftInputShow) {
				if (!isAddToDo) {
					setAddToDoTimeViewAnimation(lyAddToDoTime, false);
				}
			}
			break;
		case R.id.ry_all_view_bg:
			hideKeyboard();
			break;
		case R.id.tv_add_to_do_txt:
		case R.id.tv_add_to_do_txt_right_blank:
			findViewById(R.id.tv_add_to_do_txt).setFocusable(false);
			findViewById(R.id.tv_add_to_do_txt_right_blank).setFocusable(false);
			etFollowRecord.setFocusable(true);
			break;
		case R.id.tv_send_personal_message: 
			// Only app users, those with a nonzero userId, can get a private message. The stored
			// flag is set to false before the single chat opens.
			if (mItem == null) {
				return;
			}else if(mItem.userId == 0){
				ToastUtils.show("该会员不是APP用户暂不支持发私信");
				return;
			}else {
				SPUtils.getInstance().putBoolean(
						"key_send_private_msg_is_member_maintenance", 
						false);
				ActivityChat.redirectToActivitySingleChat(mActivity, mItem.userId+"");
			}
			break;
		case R.id.tv_to_do_time://待办事项时间设置
			// The date picker opens only while the to-do switch is on.
			if (isAddToDo) {
				Calendar calendar = Calendar.getInstance();
				new DatePickerDialog(
						mActivity,
						this,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
			break;
		case R.id.ly_add_student_order:
			// Builds the member summary for the order page from the loaded mItem, and today's time
			// slots from the club's start and end times.
			ItemVipUser itemVipUser = new ItemVipUser();
			itemVipUser.avatar = mItem.avatar;
			itemVipUser.realName = mItem.realName;
			itemVipUser.latestCourseTime = mItem.studentSpendTime;
			itemVipUser.vipUserId = mItem.vipUserId;
			itemVipUser.id = mItem.userId;
			ActivityCoachAddMemberToOrder.redirectToActivity(mActivity, itemVipUser, 
					ItemTimeSchedule.parserTodayTimeData(mItem.clubStartTime, mItem.clubEndTime), true);
			break;
		case R.id.ly_entry_physical_test_record://录入体测
			ActivityPhysicalTestDetail.redirectToActivityCreate(mActivity, mItem.vipUserId);
			break;
		case R.id.rv_user_head:
			// Nothing happens before a load, or when the member has no avatar.
			if (mItem == null || TextUtils.isEmpty(mItem.avatar)) {
				return;
			}
			ActivityImageViewer.redirectToActivity(mActivity, mItem.avatar);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		mYear = year;
		// DatePicker months start at 0, so a monthOfYear of 0 is stored as 1. The keyboard is
		// toggled back after picking, and the label uses the 1-based month.
		mMonth = monthOfYear + 1;
		mDay = dayOfMonth;
		showKeyboard();
		tvAddToDoTime.setText(mYear + "年" + mMonth + "月" +  dayOfMonth + "日");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Home key dismisses the SMS template popup and is consumed. All other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			PopWindowShowSmsTemplate.getInstance().dismissWindow();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
