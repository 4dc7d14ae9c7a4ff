/*
 * Shows a list of coaches for one chosen day. The list is filled first from a local cache kept per
 * user, then from a paged server endpoint. The cache, refresh and load-more callbacks all write
 * the shared mItems field and then post codes to mHandler. The handler pushes the data into the
 * adapter and updates the footer and the empty page. A refresh result sent through sendMsgDelay
 * reaches the handler no sooner than DEFAULT_LOAD_TIME ms after the last pull-to-refresh. Tapping
 * a row opens a four-option dialog that launches other screens for that coach, and picking a date
 * reloads from the first page.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.model.ItemCoach;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterDirectorCoachManage;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.fragment.FragmentMemberList;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemDirectorCoachManage;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 教练管理
 */
public class ActivityDirectorCoachManage extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener, FooterListView.OnLoadMoreListener, AdapterView.OnItemClickListener,
		DatePickerDialog.OnDateSetListener {
	/**
	 * Both the cache read and the cache save append the current user id to this key, so each user
	 * gets a separate cache entry.
	 */
	private static final String KEY_DIRECTOR_COACH_MANAGE = "directorCoachManage"; //本地缓存key
	/**
	 * The two refresh codes replace the whole list; the two load-more codes further down append a
	 * page or mark the footer as failed.
	 */
	private static final int MSG_REFRESH_SUCCESS = 100; //接口数据获取成功
	private static final int MSG_REFRESH_FAIL = 101; //接口数据获取失败
	private static final int MSG_LOAD_MORE_SUCCESS = 102; //接口分页数据获取成功
	private static final int MSG_LOAD_MORE_FAIL = 103; //接口分页数据获取失败

	/**
	 * This is the minimum time in milliseconds between a pull and the delivery of its refresh
	 * result, applied by sendMsgDelay.
	 */
	private static final int DEFAULT_LOAD_TIME = 1500; //默认加载时间
	/**
	 * This page size goes only to footerListView; both requests send their own literal "20" as the
	 * limit, so changing this value does not change the requests.
	 */
	private static final int DEFAULT_LOAD_MESSAGE_COUNT = 20; //默认加载条数

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a Context that is not an
	 * Activity.
	 */
	public static void redirectToActivity(Context context) {
		Intent intent = new Intent(context, ActivityDirectorCoachManage.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_director_coach_manage);
		// The order matters: initVariable creates the adapter and the wait dialog, initView finds
		// the views, initListener attaches to them, and only then does bindData use them all.
		initVariable();
		initView();
		initListener();
		bindData();
	}

	private Activity mActivity;
	private AdapterDirectorCoachManage mAdapter;
	private RequestQueue mQueue;

	private List<ItemDirectorCoachManage> mItems;
	private Dialog mWaitDialog;

	/**
	 * This stays 0 until the first pull, so the initial load's result is already far past
	 * DEFAULT_LOAD_TIME and is delivered at once.
	 */
	private long mRefreshTime;
	/**
	 * Holds local start-of-day time in milliseconds; requests send it divided by 1000, e.g.
	 * 1700000000000 becomes "1700000000".
	 */
	private long mSearchDate;
	private int mSearchYear;
	/**
	 * The month is kept 1-based here and converted back to 0-based when the date picker is opened.
	 */
	private int mSearchMonth;
	private int mSearchDay;

	private void initVariable() {
		mActivity = this;
		mQueue = VolleySingleton.getInstance(this).getRequestQueue();
		mAdapter = new AdapterDirectorCoachManage(mActivity);
		mWaitDialog = DialogUtils.createWaitProgressDialog(mActivity, null);
	}

	private View backView;
	private TextView tvTitle;
	private View emptyView;
	private View searchDate;
	private TextView tvSearchDate;
	private ImageView ivTriangle;
	private SwipeRefreshLayout swipe;
	private FooterListView footerListView;

	private void initView() {
		backView = findViewById(R.id.lay_title_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		emptyView = findViewById(R.id.lay_empty_page);
		searchDate = findViewById(R.id.ly_director_coach_manage_search_date);
		tvSearchDate = (TextView) findViewById(R.id.tv_date);
		ivTriangle = (ImageView) findViewById(R.id.iv_triangle);
		footerListView = (FooterListView) findViewById(R.id.foot_lv);
		swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipe.setColorSchemeResources(R.color.refresh);
		footerListView.initVariable(DEFAULT_LOAD_MESSAGE_COUNT, 3, this, swipe);
	}

	private void initListener() {
		backView.setOnClickListener(this);
		swipe.setOnRefreshListener(this);
		footerListView.setOnItemClickListener(this);
		searchDate.setOnClickListener(this);
	}

	private void bindData() {
		tvSearchDate.setText(String.format("今日(%s)",DateUtils.getStringByFormat(System.currentTimeMillis(), "yyyy年MM月dd日")));
		mSearchDate = DateUtils.getTodayStartTimeMillis();
		mSearchYear = Calendar.getInstance().get(Calendar.YEAR);
		mSearchMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		mSearchDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		tvTitle.setText("教练管理");
		footerListView.setAdapter(mAdapter);
		// The cached result, if any, is shown first, and the server result later replaces it
		// through the same MSG_REFRESH_SUCCESS path.
		getDataFromCache();
		getDataFromServer();
	}

	private void getDataFromCache() {
		DBCacheUtils.getData(KEY_DIRECTOR_COACH_MANAGE + SPUtils.getInstance().getCurrentUserId(), new GetDbData() {
			@Override
			public void getData(String jsonData) {
				// A null or empty cache posts no message, so the screen waits for the server
				// result.
				if (jsonData != null && jsonData.length() > 0) {
					try {
						ItemResponseBase parser = ItemResponseBase.parserBaseResponse(jsonData);
						mItems = ItemDirectorCoachManage.parserData(parser.data);
						// sendEmptyMessage leaves msg.obj null, so the handler falls back to the
						// mItems field just assigned.
						mHandler.sendEmptyMessage(MSG_REFRESH_SUCCESS);
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void getDataFromServer() {
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		params.put("start", "0");
		params.put("limit", "20");
		params.put("time", String.valueOf(mSearchDate / 1000));
		VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/charge/getSomeCoache", params, new VolleyUtils.OnResponseListener() {
			@Override
			public void onSuccess(String jsonData) {
				// The wait dialog is only shown by onDateSet; on the initial load and on pulls it
				// is not showing when this runs.
				mWaitDialog.dismiss();
				try {
					ItemResponseBase parser = ItemResponseBase.parserBaseResponse(jsonData);
					mItems = ItemDirectorCoachManage.parserData(parser.data);
					sendMsgDelay(MSG_REFRESH_SUCCESS);
					// The raw response is cached only after it parses, and it always covers the
					// first page for the current date.
					DBCacheUtils.saveData(KEY_DIRECTOR_COACH_MANAGE + SPUtils.getInstance().getCurrentUserId(), jsonData);
				} catch (JSONException e) {
					sendMsgDelay(MSG_REFRESH_FAIL);
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				mWaitDialog.dismiss();
				sendMsgDelay(MSG_REFRESH_FAIL);
			}
		});
	}

	private void getMoreData() {
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		// The offset is the number of rows already shown, e.g. 20 after one full first page, so
		// the next request asks for rows 20 onward.
		params.put("start", mAdapter.getCount() + "");
		params.put("limit", "20");
		params.put("time", String.valueOf(mSearchDate / 1000));
		VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/charge/getSomeCoache", params, new VolleyUtils.OnResponseListener() {
			@Override
			public void onSuccess(String jsonData) {
				try {
					ItemResponseBase parser = ItemResponseBase.parserBaseResponse(jsonData);
					// mItems now holds only this new page, not the whole list, and the handler
					// appends it with notifyMoreData.
					mItems = ItemDirectorCoachManage.parserData(parser.data);
					mHandler.sendEmptyMessage(MSG_LOAD_MORE_SUCCESS);
				} catch (JSONException e) {
					mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
			}
		});
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_REFRESH_SUCCESS:
					// Messages from sendMsgDelay carry the mItems reference taken at send time, so
					// a delayed message shows that list even if mItems is reassigned meanwhile.
					if (msg.obj != null) {
						mItems = (List<ItemDirectorCoachManage>) msg.obj;
					}
					swipe.setRefreshing(false);
					mAdapter.notifyData(mItems, mSearchDate);
					checkIsEmptyPage();
					break;
				case MSG_REFRESH_FAIL:
					swipe.setRefreshing(false);
					ToastUtils.show("获取数据失败，请稍后再试");
					break;
				case MSG_LOAD_MORE_SUCCESS:
					// checkIsEmptyPage then judges "has more" from the size of this page alone.
					mAdapter.notifyMoreData(mItems);
					checkIsEmptyPage();
					break;
				case MSG_LOAD_MORE_FAIL:
					footerListView.setLoadError();
					break;
			}
		}
	};

	private void checkIsEmptyPage() {
		// A batch of at least 10 rows keeps paging on: a page of 12 enables load-more, and a page
		// of 9 stops it.
		if (mItems.size() >= 10) {
			footerListView.setHasMore(true);
		} else {
			footerListView.setHasMore(false);
		}
		// The empty page depends on the adapter's total row count, not on the size of the last
		// batch.
		if (mAdapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			swipe.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			swipe.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Example: after a pull at time t, a response at t+400 is posted 1100 ms later, while a
	 * response at t+2000 is posted at once.
	 */
	private void sendMsgDelay(int what) {
		if (System.currentTimeMillis() - mRefreshTime > DEFAULT_LOAD_TIME) {
			mHandler.sendMessage(mHandler.obtainMessage(what, mItems));
		} else {
			mHandler.sendMessageDelayed(mHandler.obtainMessage(what, mItems), DEFAULT_LOAD_TIME - (System.currentTimeMillis() - mRefreshTime));
		}
	}

	private Dialog mDialog;

	/**
	 * Each call builds a new dialog and overwrites mDialog; its four rows route to onClick, which
	 * dismisses whichever dialog mDialog holds.
	 */
	public Dialog createDialog(Context context, String name) {
		mDialog = new Dialog(context, R.style.CustomDialog);
		View contentView = View.inflate(context, R.layout.dialog_member_ship_and_coach_mange, null);
		LinearLayout llFirst = (LinearLayout) contentView.findViewById(R.id.ly_first_item);
		TextView tvFirst = (TextView) contentView.findViewById(R.id.tv_first_item);
		tvFirst.setText(String.format("%s的排课记录", name));

		LinearLayout llSecond = (LinearLayout) contentView.findViewById(R.id.ly_second_item);
		TextView tvSecond = (TextView) contentView.findViewById(R.id.tv_second_item);
		tvSecond.setText(String.format("%s的消课记录", name));

		LinearLayout llThird = (LinearLayout) contentView.findViewById(R.id.ly_third_item);
		// The third row and its divider line are made visible explicitly in this shared layout.
		llThird.setVisibility(View.VISIBLE);
		contentView.findViewById(R.id.view_third_line).setVisibility(View.VISIBLE);
		TextView tvThird = (TextView) contentView.findViewById(R.id.tv_third_item);
		tvThird.setText(String.format("%s的学员列表", name));

		LinearLayout llLast = (LinearLayout) contentView.findViewById(R.id.ly_last_item);
		TextView tvLast = (TextView) contentView.findViewById(R.id.tv_last_item);
		tvLast.setText(String.format("%s的潜在客户", name));

		llFirst.setOnClickListener(this);
		llSecond.setOnClickListener(this);
		llThird.setOnClickListener(this);
		llLast.setOnClickListener(this);

		mDialog.setContentView(contentView);
		return mDialog;
	}

	private void showDialog(String name) {
		// An open dialog blocks a second one, for example from a quick double tap.
		if (mDialog != null && mDialog.isShowing()) {
			return;
		}
		createDialog(mActivity, name).show();
	}

	@Override
	public void onRefresh() {
		// The pull time is recorded before the request so that sendMsgDelay can measure the
		// elapsed time.
		mRefreshTime = System.currentTimeMillis();
		getDataFromServer();
	}

	@Override
	public void onLoadMore() {
		getMoreData();
	}

	@Override
	public void onClickFooter(FooterListView.FooterStatus status) {
		// Tapping the footer switches it back to loading unless it is already loading.
		if (status != FooterListView.FooterStatus.LOADING) {
			footerListView.setFooterLoading();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ItemDirectorCoachManage item = mAdapter.getItem(position);
		showDialog(item.itemCoach.nickname);
		// The coach is stored after the dialog is shown; this is still in time, because the
		// dialog's rows read it only when clicked later.
		mSelectedItemCoach = item.itemCoach;
	}

	private ItemCoach mSelectedItemCoach;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.lay_title_back:
				finish();
				break;
			case R.id.ly_director_coach_manage_search_date:
				// The arrow icon changes while the picker is open, and the dismiss listener
				// restores it.
				ivTriangle.setImageResource(R.drawable.ic_maintenance_expand_pop);
				DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, this, mSearchYear, mSearchMonth - 1, mSearchDay);
				datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						ivTriangle.setImageResource(R.drawable.ic_maintenance_not_selected);
					}
				});
				datePickerDialog.show();
				break;
			// Each dialog row closes the dialog and then opens its screen for the coach stored by
			// onItemClick.
			case R.id.ly_first_item:
				mDialog.dismiss();
				ActivitySchedule.redirectToActivityByDirector(mActivity, mSelectedItemCoach);
				break;
			case R.id.ly_second_item:
				mDialog.dismiss();
				ActivityCoachEliminateCourseRecord.redirectToActivity(mActivity, mSelectedItemCoach.id);
				break;
			case R.id.ly_third_item:
				mDialog.dismiss();
				ActivityCoachToStudentList.redirectToActivityByDirector(mActivity, mSelectedItemCoach.id, true);
				break;
			case R.id.ly_last_item:
				mDialog.dismiss();
				ActivityMemberPotential.redirectToActivityByDirectorToCoach(mActivity, FragmentMemberList.TYPE_PAGE_DIRECTOR_TO_COACH_POTENTIAL, mSelectedItemCoach.id);
				break;
		}
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int month, int day) {
		mSearchYear = year;
		// DatePickerDialog reports a 0-based month, so one is added to match the stored 1-based
		// value.
		mSearchMonth = month + 1;
		mSearchDay = day;
		// The string is built without zero padding, e.g. month 3 and day 5 give "-3-5", and
		// DateUtils parses it into milliseconds.
		mSearchDate = DateUtils.stingIntoTimestamp(String.format("%s-%s-%s 00:00:00", mSearchYear, mSearchMonth, mSearchDay));
		// A future date is reset to today, with a toast and today's label.
		if (mSearchDate > DateUtils.getTodayStartTimeMillis()) {
			ToastUtils.show("已切换到今日");
			mSearchYear = Calendar.getInstance().get(Calendar.YEAR);
			mSearchMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
			mSearchDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			mSearchDate = DateUtils.getTodayStartTimeMillis();
			tvSearchDate.setText(String.format("今日(%s)", DateUtils.getStringByFormat(mSearchDate, "yyyy年MM月dd日")));
		} else {
			// Choosing today keeps the "今日" prefix on the label; any earlier date shows the plain
			// date.
			if (mSearchDate == DateUtils.getTodayStartTimeMillis()) {
				tvSearchDate.setText(String.format("今日(%s)", DateUtils.getStringByFormat(mSearchDate, "yyyy年MM月dd日")));
			} else {
				tvSearchDate.setText(String.format("%s", DateUtils.getStringByFormat(mSearchDate, "yyyy年MM月dd日")));
			}
		}
		// The wait dialog is dismissed in both callbacks of getDataFromServer, which reloads from
		// offset 0 for the new date.
		mWaitDialog.show();
		getDataFromServer();
	}
}
