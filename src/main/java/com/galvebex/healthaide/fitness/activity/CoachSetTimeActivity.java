/*
 * Shows a coach's bookable time periods in three lists (morning, afternoon and night) and lets the
 * coach add or edit them through a dialog. Data comes from a local cache first and then from the
 * server. Each response goes through postDataForUi, which replaces the shared globalListCoachTime
 * and posts a message. The handler then splits that list by each period's start time, refreshes
 * the three adapters and resizes the lists. Add and edit requests send the same from/to/limit
 * fields, and each successful response redraws the lists from the data it returns.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.CoachSetTimeAdapter;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.fragment.CoachEditTimeDialogFragment;
import com.galvebex.healthaide.fitness.inter.EditTimeInterface;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.inter.GetTimeInterface;
import com.galvebex.healthaide.fitness.model.ItemCoachSetTime;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教练设置时段页面
 */
public class CoachSetTimeActivity extends BaseActivity implements
		View.OnClickListener, GetTimeInterface, EditTimeInterface,
		SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

	/** 返回按钮 **/
	private RelativeLayout layBack;

	/** 页面标题 **/
	private TextView tvTitle;

	/** 刷新 **/
	private SwipeRefreshLayout swipe;

	/** 上午listview **/
	private ListView lvMorning;
	/** 下午listview **/
	private ListView lvAfternoon;
	/** 晚上listview **/
	private ListView lvNight;
	/** 添加按钮 **/
	private Button btnAdd;

	/** dialog **/
	private CoachEditTimeDialogFragment dialog;

	/** 全局数据缓存key **/
	public static final String DB_CACHE_COACH_SET_TIME = "coach_set_time";

	/**
	 * Holds this activity as the context passed to all three adapters.
	 */
	private Activity mActivity;

	/** volley请求队列 **/
	private RequestQueue mQueue;

	/** adapter设置数据 **/
	private CoachSetTimeAdapter mAdapterMorning, mAdapterAfternoon,
			mAdapterNight;
	/** 按时段分组的list数据 **/
	private List<ItemCoachSetTime> morningList, afternoonList, nightList;
	/** 全部时段数据 **/
	private List<ItemCoachSetTime> globalListCoachTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coach_set_time);
		// Must run before init, because init uses the views looked up here.
		findViewById();
		init();
		// The cached copy fills the lists at once; the server reply later clears and replaces the
		// same global list.
		getDataFromCache();
		getDataFromService();
	}

	/**
	 * 加载控件
	 */
	void findViewById() {
		layBack = (RelativeLayout) this.findViewById(R.id.title_left_layout);
		tvTitle = (TextView) this.findViewById(R.id.title_text);
		swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_coach_set_time);
		swipe.setColorSchemeResources(R.color.refresh);
		lvMorning = (ListView) findViewById(R.id.lv_coach_set_time_morning);
		lvAfternoon = (ListView) findViewById(R.id.lv_coach_set_time_afternoon);
		lvNight = (ListView) findViewById(R.id.lv_coach_set_time_night);
		btnAdd = (Button) findViewById(R.id.btn_coach_set_time_add);
	}

	/**
	 * 初始化
	 */
	void init() {
		mActivity = this;
		mQueue = VolleySingleton.getInstance(this).getRequestQueue();
		globalListCoachTime = new ArrayList<ItemCoachSetTime>();
		morningList = new ArrayList<>();
		afternoonList = new ArrayList<>();
		nightList = new ArrayList<>();
		tvTitle.setText(R.string.settime);
		mAdapterMorning = new CoachSetTimeAdapter(mActivity, mQueue,
				lvMorning, this);
		lvMorning.setAdapter(mAdapterMorning);

		mAdapterAfternoon = new CoachSetTimeAdapter(mActivity, mQueue,
				lvAfternoon, this);
		lvAfternoon.setAdapter(mAdapterAfternoon);

		// All three adapters share one request queue and report edits back to this activity
		// through the callback passed last.
		mAdapterNight = new CoachSetTimeAdapter(mActivity, mQueue, lvNight, this);
		lvNight.setAdapter(mAdapterNight);
		layBack.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		swipe.setOnRefreshListener(this);
		// Only the morning list drives the pull-to-refresh enable state, via onScroll.
		lvMorning.setOnScrollListener(this);
		// The lists are still empty here, so each height comes out as 0 until data arrives.
		setListViewHeightBasedOnChildren(lvMorning);
		setListViewHeightBasedOnChildren(lvAfternoon);
		setListViewHeightBasedOnChildren(lvNight);

	}

	/**
	 * 获取本地缓存数据
	 */
	private void getDataFromCache() {
		DBCacheUtils.getData(DB_CACHE_COACH_SET_TIME, new GetDbData() {

			@Override
			public void getData(String dataDb) {
				// An empty or missing cache entry is skipped silently, and the lists stay empty
				// until the server replies.
				if (!TextUtils.isEmpty(dataDb)) {
					try {
						ItemResponseBase baseCache = ItemResponseBase
								.parserBaseResponse(dataDb);
						// Cached data is shown only when its cn field is 0, the same test used for
						// live responses.
						if (baseCache.cn == 0) {
							postDataForUi(baseCache.data);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

	private void getDataFromService() {
		// Passes no parameters and runs both at start-up and on each pull-to-refresh.
		VolleyUtils.post(mQueue, Constant.ROOT_URL
				+ "club/coaches/get-coach-periods", null,
				new VolleyUtils.OnResponseListener() {

					@Override
					public void onSuccess(String response) {
						// Stops the refresh spinner before parsing, so it stops even if parsing
						// throws.
						swipe.setRefreshing(false);
						try {
							ItemResponseBase base = ItemResponseBase
									.parserBaseResponse(response);
							if (base.cn == 0) {
								postDataForUi(base.data);
								// Only responses with cn 0 are cached, so the cache always holds
								// data that passed this check.
								DBCacheUtils.saveData(DB_CACHE_COACH_SET_TIME,
										response);
							} else {
								ToastUtils.show("数据加载失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(VolleyError error) {
						swipe.setRefreshing(false);
						ToastUtils.show("数据加载失败");
					}
				});
	}

	/** 网络数据通知ui更新 **/
	private static final int MSG_GET_DATA_SUCCESS = 1001;

	/**
	 * Clears and refills the shared list, then hands the split into sections to the handler. The
	 * handler was created with the activity, so the split and the adapter updates run on that
	 * handler's looper thread, whichever thread calls this method.
	 */
	private void postDataForUi(JSONObject object) throws JSONException {
		List<ItemCoachSetTime> cache = ItemCoachSetTime.parseList(object);
		globalListCoachTime.clear();
		globalListCoachTime.addAll(cache);
		handler.sendEmptyMessage(MSG_GET_DATA_SUCCESS);
	}

	private void sendAddData(ItemCoachSetTime data) {
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		params.put("from", data.from);
		params.put("to", data.to);
		// The limit is sent as its decimal string, for example 5 becomes "5".
		params.put("limit", data.limit + "");

		VolleyUtils.post(mQueue, Constant.ROOT_URL
				+ "club/coaches/add-period", params,
				new VolleyUtils.OnResponseListener() {
					@Override
					public void onSuccess(String response) {
						try {
							ItemResponseBase base = ItemResponseBase
									.parserBaseResponse(response);
							if (base.cn == 0) {
								ToastUtils.show(base.message);
								postDataForUi(base.data);
							}
						} catch (JSONException j) {
							j.printStackTrace();
							ToastUtils.show("添加时段失败");
						}
					}

					@Override
					public void onError(VolleyError error) {
						ToastUtils.show("添加时段失败");
					}
				});
	}

	private void sendModifyData(ItemCoachSetTime data) {
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		params.put("from", data.from);
		params.put("to", data.to);
		params.put("limit", data.limit + "");
		// The periodId tells the server which existing period to change; the add request has no
		// such field.
		params.put("periodId", data.id + "");
		VolleyUtils.post(mQueue, Constant.ROOT_URL
				+ "club/coaches/modify-period", params,
				new VolleyUtils.OnResponseListener() {

					@Override
					public void onSuccess(String response) {
						try {
							ItemResponseBase base = ItemResponseBase
									.parserBaseResponse(response);
							if (base.cn == 0) {
								ToastUtils.show(base.message);
								postDataForUi(base.data);
								// Stores the modify response under the list's cache key, so the
								// next launch shows the edited data.
								DBCacheUtils.saveData(DB_CACHE_COACH_SET_TIME,
										response);
							}
						} catch (JSONException j) {
							j.printStackTrace();
							ToastUtils.show("修改时段失败");
						}
					}

					@Override
					public void onError(VolleyError error) {
						ToastUtils.show("修改时段失败");
					}
				});
	}

	/**
	 * Gives a list a fixed height equal to the sum of its rows plus its dividers, so all rows show
	 * without the list scrolling inside itself.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {

		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter == null)

		{

			return;

		}

		int totalHeight = 0;

		for (int i = 0; i < listAdapter.getCount(); i++)

		{

			View listItem = listAdapter.getView(i, null, listView);

			// Passing 0 for both sizes measures each row with no size limit, so getMeasuredHeight
			// returns the row's natural height.
			listItem.measure(0, 0);

			totalHeight += listItem.getMeasuredHeight();

		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();

		// an empty list has no dividers; avoid a negative height
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));

		listView.setLayoutParams(params);

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_DATA_SUCCESS:
				morningList.clear();
				afternoonList.clear();
				nightList.clear();
				for (int i = 0; i < globalListCoachTime.size(); i++) {
					// Assumes from is written as hour:minute. Only the start time decides the
					// section.
					String[] data = globalListCoachTime.get(i).from.split(":");

					int time = DateUtils.judgeTimeSec(Integer.parseInt(data[0]),
							Integer.parseInt(data[1]));
					// judgeTimeSec returns 0 for morning, 1 for afternoon and 2 for night. Any
					// other result leaves the period out of every list.
					if (time == 0) {
						morningList.add(globalListCoachTime.get(i));
					} else if (time == 1) {
						afternoonList.add(globalListCoachTime.get(i));
					} else if (time == 2) {
						nightList.add(globalListCoachTime.get(i));
					}
				}

				mAdapterMorning.notifyDataSetChanged(morningList);
				mAdapterAfternoon.notifyDataSetChanged(afternoonList);
				mAdapterNight.notifyDataSetChanged(nightList);
				// Heights are measured again after each adapter update, because row counts change.
				setListViewHeightBasedOnChildren(lvMorning);
				setListViewHeightBasedOnChildren(lvAfternoon);
				setListViewHeightBasedOnChildren(lvNight);
				break;
			}
		};
	};

	@Override
	public void editTime(ItemCoachSetTime data) {
		// Closes any visible dialog first, so only one edit dialog is on screen at a time.
		if (dialog != null && dialog.isVisible())
			dialog.dismiss();

		dialog = new CoachEditTimeDialogFragment();
		dialog.setCoachSettimeEntity(data);
		// State 0 opens the dialog with the chosen period's values; the add button uses state 1
		// with no entity.
		dialog.setState(0);
		dialog.show(this.getSupportFragmentManager(),
				"CoachEditTimeDialogFragment");
		dialog.setCancelable(false);
		// The callback is registered after show; both setTime overloads below are the methods the
		// dialog reaches through it.
		dialog.setGetTimeInterface(CoachSetTimeActivity.this);
	}

	@Override
	public void setTime(ItemCoachSetTime data, int position) {
		// The position argument is not used; the period's own id picks the record on the server.
		sendModifyData(data);
	}

	@Override
	public void setTime(int start_hour, int start_min, int end_hour,
			int end_min, int num, int id) {
		ItemCoachSetTime data = new ItemCoachSetTime();
		// Hours and minutes are joined without zero padding, so 9 and 5 become "9:5", which the
		// handler's split on ":" still reads as 9 and 5.
		data.from = start_hour + ":" + start_min;
		data.to = end_hour + ":" + end_min;
		data.limit = num;
		sendAddData(data);
	}

	@Override
	public void onClick(View v) {
		if (v == btnAdd) {
			if (dialog != null && dialog.isVisible())
				dialog.dismiss();

			dialog = new CoachEditTimeDialogFragment();
			dialog.setState(1);
			dialog.show(this.getSupportFragmentManager(),
					"CoachEditTimeDialogFragment");
			dialog.setCancelable(false);
			dialog.setGetTimeInterface(CoachSetTimeActivity.this);
		} else if (v == layBack) {
			this.finish();
		}
	}

	@Override
	public void onRefresh() {
		getDataFromService();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// A guard in case scroll events arrive before the swipe layout is looked up.
		if (swipe != null) {
			View firstView = absListView.getChildAt(firstVisibleItem);
			// Pull-to-refresh is allowed only when the first row is visible and its top touches
			// the list's top edge. A null child counts as the top, so an empty list can still be
			// refreshed.
			if (firstVisibleItem == 0
					&& (firstView == null || firstView.getTop() == 0)) {
				swipe.setEnabled(true);
			} else {
				swipe.setEnabled(false);
			}
		}

	}

}
