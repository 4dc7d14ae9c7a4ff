/*
 * Shows a store's product categories in a pull-to-refresh list. On view creation it reads the
 * store id from its arguments. It then fills the list from a locally cached server reply keyed by
 * that id, and asks the server for a fresh copy. A successful server reply replaces the list and
 * overwrites the cache. Results reach the UI through mHandler, and a pull-to-refresh repeats only
 * the server request, with sendMsgDelay keeping the spinner up for at least 1.5 seconds.
 */
package com.galvebex.healthaide.mall.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mall.activity.ActivityMallGoodsSearch;
import com.galvebex.healthaide.mall.activity.ActivityMallHome;
import com.galvebex.healthaide.mall.adapter.AdapterMallHomeCategory;
import com.galvebex.healthaide.mall.entity.ItemCategory;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class FragmentMallHomeCategory extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener {

	/**
	 * Suffix appended to the store id to form the cache key, so each store's categories are cached
	 * separately; store 7 uses "7saveCategoryDataInCache".
	 */
	private final static String KEY_CACHE_CATEGORY = "saveCategoryDataInCache";

	/**
	 * Message codes handled by mHandler; both of them stop the refresh spinner.
	 */
	private static final int MSG_REFRESH_SUCCESS = 100;
	private static final int MSG_REFRESH_FAIL    = 101;

	private static final String BUNDLE_STORE_ID = "storeId";
	/**
	 * create self with args of store id
	 * @param storeId store id
     * @return current fragment object
     */
	public static FragmentMallHomeCategory getFragment(int storeId) {

		FragmentMallHomeCategory fragment = new FragmentMallHomeCategory();
		Bundle bundle = new Bundle();
		bundle.putInt(BUNDLE_STORE_ID, storeId);
		// Arguments are kept when the fragment is recreated, which is why initVariable reads the
		// id from the bundle rather than relying on a field.
		fragment.setArguments(bundle);
		return fragment;
	}

	private ActivityMallHome mActivity;

	private int mStoreId;

	private View mView;

	private View layBack;
	private View laySearch;
	private SwipeRefreshLayout swipeCategory;
	private ListView lvCategory;
	private RequestQueue         mQueue;
	private AdapterMallHomeCategory mAdapter;
	private List<ItemCategory>   mItems;
	/**
	 * Time the latest pull-to-refresh began. It stays 0 until the first pull, so the result of the
	 * initial load is never held back.
	 */
	private long                 mRefreshTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_mall_home_category, null);
		// The order matters: initVariable creates the adapter and queue that bindData uses, and
		// initView must find the views before initListener attaches to them.
		initVariable();
		initView();
		initListener();
		bindData();
		return mView;
	}

	private void initVariable() {
		mStoreId = getArguments().getInt(BUNDLE_STORE_ID);
		// The host must be ActivityMallHome, or this cast throws. Its request queue is reused for
		// every server call here.
		mActivity = (ActivityMallHome) getActivity();
		mQueue = mActivity.getRequestQueue();
		mAdapter = new AdapterMallHomeCategory(mActivity);
	}

	private void initView() {
		layBack = mView.findViewById(R.id.lay_title_back);
		laySearch = mView.findViewById(R.id.lay_title_right);
		swipeCategory = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_mall_home_category);
		swipeCategory.setColorSchemeResources(R.color.mall_base_red);
		lvCategory = (ListView) mView.findViewById(R.id.lv_mall_home_category);
	}

	private void initListener() {
		layBack.setOnClickListener(this);
		laySearch.setOnClickListener(this);
		swipeCategory.setOnRefreshListener(this);
	}

	private void bindData() {
		lvCategory.setAdapter(mAdapter);
		// Both loads start together, and whichever result is handled last decides what the list
		// shows.
		getDataFromCache();
		getDataFromServer();
	}


	/**
	 * 从数据库获取数据
	 */
	private void getDataFromCache() {

		DBCacheUtils.getData(String.valueOf(mStoreId) + KEY_CACHE_CATEGORY, new GetDbData() {
			@Override
			public void getData(String json) {
				// A missing or empty cache entry does nothing and leaves the list empty until the
				// server answers. Cached data is posted at once, without the 1.5 second delay.
				if (json != null && json.length() > 0) {
					try {
						ItemResponseBase response = ItemResponseBase.parserBaseResponse(json);
						mItems = ItemCategory.parserCategoryData(response.data, mStoreId);
						mHandler.sendEmptyMessage(MSG_REFRESH_SUCCESS);
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
						e.printStackTrace();
					}

				}
			}
		});
	}

	/**
	 * 从服务器获取数据
	 */
	private void getDataFromServer() {

		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		params.put("storeId", String.valueOf(mStoreId));
		VolleyUtils.post(mQueue, Constant.ROOT_URL + "shop/category/getList", params,
				new VolleyUtils.OnResponseListener() {
					@Override
					public void onSuccess(String result) {
						try {
							ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(result);
							// A cn of 0 marks success. The raw reply is saved only in that case,
							// so the cache only ever receives a reply that parsed.
							if (itemResponseBase.cn == 0) {
								mItems = ItemCategory.parserCategoryData(itemResponseBase.data, mStoreId);
								sendMsgDelay(MSG_REFRESH_SUCCESS);
								DBCacheUtils.saveData(String.valueOf(mStoreId) + KEY_CACHE_CATEGORY, result);
							} else {
								// A refusal from the server stops the spinner directly and shows
								// the server's message, bypassing both the handler and the minimum
								// spinner time.
								swipeCategory.setRefreshing(false);
								ToastUtils.show(itemResponseBase.message);
							}
						} catch (JSONException e) {
							sendMsgDelay(MSG_REFRESH_FAIL);
							e.printStackTrace();
						}
					}

					@Override
					public void onError(VolleyError volleyError) {
						sendMsgDelay(MSG_REFRESH_FAIL);
					}
				});
	}


	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_REFRESH_SUCCESS:
					swipeCategory.setRefreshing(false);
					// mItems is read when the message is handled, not when it was sent, so the
					// list shown is the one assigned most recently.
					mAdapter.notifyDataSetChange(mItems);
					break;

				case MSG_REFRESH_FAIL:
					swipeCategory.setRefreshing(false);
					ToastUtils.show("获取数据失败");
					break;
			}
		}
	};

	/**
	 * 距离刷新开始不足1.5秒时，延迟到满1.5秒再发送消息，否则立即发送
	 */
	private void sendMsgDelay(final int msgType) {

		// Example: a pull that starts at t and is answered at t+400 ms is delayed by 1500-400 =
		// 1100 ms; an answer at t+2000 ms is sent at once.
		if (System.currentTimeMillis() - mRefreshTime > 1500) {
			mHandler.sendEmptyMessage(msgType);
		} else {
			mHandler.sendEmptyMessageDelayed(msgType, 1500 - (System.currentTimeMillis() - mRefreshTime));
		}
	}

	@Override
	public void onClick(View v) {

		if (v == layBack) {
			mActivity.finish();
		} else if (v == laySearch) {
			ActivityMallGoodsSearch.redirectToActivity(mActivity, mStoreId);
		}
	}

	@Override
	public void onRefresh() {
		// The start time is recorded before the request so that sendMsgDelay measures the time
		// elapsed in this refresh.
		mRefreshTime = System.currentTimeMillis();
		getDataFromServer();
	}
}
