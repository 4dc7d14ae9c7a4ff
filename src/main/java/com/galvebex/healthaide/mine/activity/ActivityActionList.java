/*
 * Shows a paged list of actions filtered by apparatus or muscle, with the filter type, title and
 * header taken from the launch intent, plus pull-to-refresh, load-more paging and an optional
 * tappable header image. bindData first shows any cached reply from the local DB, then asks the
 * server for page one. Each parsed result is stored in mItems and sent to mHandler as a message,
 * so all list and view changes happen in handleMessage. Only first-page server replies are cached,
 * under a key built from the type and title. Server results are held back so a refresh spinner
 * stays visible for at least 1.5 seconds.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mine.adapter.AdapterListAction;
import com.galvebex.healthaide.mine.model.ItemAction;
import com.galvebex.healthaide.mine.model.ItemActionFilter.FilterType;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityActionList extends BaseActivity
		implements View.OnClickListener, FooterListView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	/**
	 * These are the extra keys that redirectToActivity writes and initVariable reads back.
	 */
	private static final String INTENT_TYPE = "intent_type";
	private static final String INTENT_TITLE = "intent_title";
	private static final String INTENT_HEADER_IMAGE = "intent_header_image";
	private static final String INTENT_HEADER_LINK = "intent_header_link";
	/**
	 * First-page and more-page results use separate codes because the handler replaces the adapter
	 * data for one and calls notifyDataSetChangedMore for the other.
	 */
	private final int MSG_GET_DATA_SUCCESS = 1001;
	private final int MSG_GET_DATA_FAIL = 1002;
	private final int MSG_GET_MORE_DATA_SUCCESS = 1003;
	private final int MSG_GET_MORE_DATA_FAIL = 1004;
	private final String DB_CACHE_KEY = "ActivityActionList_db_cache";
	/**
	 * This is the page size sent as limit; half of it is the threshold for whether more pages
	 * exist.
	 */
	private int mDefaultLoadCount = 20;
	private RequestQueue mQueue;
	/**
	 * It stays 0 until the first pull-to-refresh, so the initial load is sent without delay.
	 */
	private long mRefreshStartTime;
	private Activity mActivity;
	/**
	 * This holds only the last page received, because each reply replaces it rather than appending
	 * to it.
	 */
	private List<ItemAction> mItems;
	private AdapterListAction mAdapter;
	private FilterType mType;
	private String mTitle, mHeaderImage, mHeaderLink;
	private View layBack, layEmpty, layHeader;
	private ImageView ivHeader;
	private TextView tvTitle;

	private SwipeRefreshLayout swipe;
	private FooterListView mListView;

	public static void redirectToActivity(Context context, FilterType type, String title, String headerImage, String headerLink) {
		Intent intent = new Intent(context, ActivityActionList.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(INTENT_TYPE, type);
		intent.putExtra(INTENT_TITLE, title);
		intent.putExtra(INTENT_HEADER_IMAGE, headerImage);
		intent.putExtra(INTENT_HEADER_LINK, headerLink);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_list);

		initVariable();
		initView();
		initListener();
		bindData();
	}

	private void initVariable() {
		mActivity = this;
		mQueue = VolleySingleton.getInstance(this).getRequestQueue();

		mAdapter = new AdapterListAction(mActivity);
		mItems = new ArrayList<>();
		// If the type extra is missing this is null, and the request then carries neither filter
		// parameter.
		mType = (FilterType) this.getIntent().getSerializableExtra(INTENT_TYPE);
		mTitle = this.getIntent().getStringExtra(INTENT_TITLE);
		mHeaderImage = this.getIntent().getStringExtra(INTENT_HEADER_IMAGE);
		mHeaderLink = this.getIntent().getStringExtra(INTENT_HEADER_LINK);
	}

	private void initView() {
		layBack = findViewById(R.id.lay_title_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		layHeader = View.inflate(mActivity, R.layout.view_action_list_header, null);
		ivHeader = (ImageView) layHeader.findViewById(R.id.iv_action_list_header);
		layEmpty = findViewById(R.id.lay_action_list_empty);
		swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_action_list);
		swipe.setColorSchemeResources(R.color.refresh);
		mListView = (FooterListView) findViewById(R.id.lv_action_list);
		mListView.setAdapter(mAdapter);
		mListView.initVariable(mDefaultLoadCount, 3, this, swipe);
	}

	private void initListener() {
		layBack.setOnClickListener(this);
		ivHeader.setOnClickListener(this);
		swipe.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
	}

	private void bindData() {
		tvTitle.setText(mTitle);
		getDataFromCache();
		getDataFromService(false);
	}

	private void getDataFromCache() {
		DBCacheUtils.getData(DB_CACHE_KEY + mType + mTitle, new GetDbData() {
			@Override
			public void getData(String result) {
				if (result != null && result.length() > 0) {
					try {
						ItemResponseBase baseResponse = ItemResponseBase.parserBaseResponse(result);
						// A cn of 0 means success, as in the server handler; any other cached
						// reply is silently ignored.
						if (baseResponse.cn == 0) {
							mItems = ItemAction.parserActions(baseResponse.data, "");
							// This empty message has a null obj, so handleMessage keeps the mItems
							// set just above; it is sent at once, without the refresh delay.
							mHandler.sendEmptyMessage(MSG_GET_DATA_SUCCESS);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void getDataFromService(final boolean isLoadMore) {
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();

		if (mType == FilterType.Apparatus) {
			params.put("apparatus", mTitle);
		} else if (mType == FilterType.Muscle) {
			params.put("muscle", mTitle);
		}
		// For a load-more, the offset is the number of rows already shown; with 20 rows loaded,
		// the next request asks for start 20 and limit 20.
		if (isLoadMore)
			params.put("start", "" + mAdapter.getCount());
		else
			params.put("start", "0");
		params.put("limit", "" + mDefaultLoadCount);
		VolleyUtils.post(mQueue, Constant.ROOT_URL + "motion/get-motion-list", params, new VolleyUtils.OnResponseListener() {
			@Override
			public void onSuccess(String result) {
				try {
					ItemResponseBase baseResponse = ItemResponseBase.parserBaseResponse(result);
					// A nonzero cn is treated like a network error and routed to the matching fail
					// message.
					if (baseResponse.cn != 0) {
						sendHandlerMSGWithDelay(isLoadMore ? MSG_GET_MORE_DATA_FAIL : MSG_GET_DATA_FAIL);
						return;
					}
					mItems = ItemAction.parserActions(baseResponse.data, "");
					if (isLoadMore)
						sendHandlerMSGWithDelay(MSG_GET_MORE_DATA_SUCCESS);
					else {
						sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
						// Only first-page replies are cached, as the raw string, so
						// getDataFromCache can parse them the same way.
						DBCacheUtils.saveData(DB_CACHE_KEY + mType + mTitle, result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendHandlerMSGWithDelay(isLoadMore ? MSG_GET_MORE_DATA_FAIL : MSG_GET_DATA_FAIL);
				}
			}

			@Override
			public void onError(VolleyError error) {
				sendHandlerMSGWithDelay(isLoadMore ? MSG_GET_MORE_DATA_FAIL : MSG_GET_DATA_FAIL);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == layBack) {
			// 返回
			finish();
		} else if (v == ivHeader) {
			// The header tap does nothing when no link was passed in.
			if (!TextUtils.isEmpty(mHeaderLink))
				ActivityWeb.redirectToActivity(mActivity, mHeaderLink, mTitle);
		}
	}

	@Override
	public void onLoadMore() {
		getDataFromService(true);
	}

	@Override
	public void onClickFooter(FooterListView.FooterStatus status) {
		// A tap on the footer while it is already loading is ignored.
		if (status != FooterListView.FooterStatus.LOADING)
			mListView.setFooterLoading();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position includes header views, so with the header added, a tap at position 1
		// maps to adapter item 0.
		final int pos = position - mListView.getHeaderViewsCount();
		if (pos >= 0 && pos < mAdapter.getCount()) {
			ItemAction item = (ItemAction) mAdapter.getItem(pos);
			ActivityWeb.redirectToActivity(mActivity, item.url, null);
		}
	}

	@Override
	public void onRefresh() {
		// The start time is recorded before the request so sendHandlerMSGWithDelay can measure
		// elapsed time against it.
		mRefreshStartTime = System.currentTimeMillis();
		getDataFromService(false);
	}

	/**
	 * This handler is created while the activity is built on the main thread, so its messages run
	 * there and can touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_DATA_SUCCESS:
				// Server messages carry mItems as obj, while the cache message carries null and
				// relies on the field.
				if (msg.obj != null) {
					mItems = (List<ItemAction>) msg.obj;
				}
				swipe.setRefreshing(false);
				// With a page size of 20, the check is size > 10, so a reply needs at least 11
				// items for more to be offered.
				mListView.setHasMore(mItems.size() > mDefaultLoadCount / 2);
				mAdapter.notifyDataSetChanged(mItems);
				if (mItems.size() == 0) {
					mListView.setVisibility(View.GONE);
					layEmpty.setVisibility(View.VISIBLE);
				} else {
					mListView.setVisibility(View.VISIBLE);
					layEmpty.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(mHeaderImage)) {
					// The guard stops a second refresh from adding the header view again.
					if (mListView.getHeaderViewsCount() == 0)
						mListView.addHeaderView(layHeader);
					ImageUtils.loadImage(mActivity, mHeaderImage, ivHeader, 0, true, null);
				} else {
					if (mListView.getHeaderViewsCount() > 0)
						mListView.removeHeaderView(layHeader);
				}
				break;
			// On a first-page failure, the rows already shown stay on screen and only a toast is
			// added.
			case MSG_GET_DATA_FAIL:
				swipe.setRefreshing(false);
				ToastUtils.show("数据加载失败");
				break;

			case MSG_GET_MORE_DATA_SUCCESS:
				// sendHandlerMSGWithDelay always attaches mItems, so obj holds the page that was
				// current when the message was created.
				mItems = (List<ItemAction>) msg.obj;
				swipe.setRefreshing(false);
				mListView.setHasMore(mItems.size() > mDefaultLoadCount / 2);
				mAdapter.notifyDataSetChangedMore(mItems);
				break;
			case MSG_GET_MORE_DATA_FAIL:
				swipe.setRefreshing(false);
				// The footer switches to its error state, and tapping it goes back through
				// onClickFooter.
				mListView.setLoadError();
				break;
			}
		}
	};

	public RequestQueue getRequestQueue() {
		return mQueue;
	}

	// 距离刷新开始不足1.5秒时延迟发送，保证刷新动画至少显示1.5秒
	private void sendHandlerMSGWithDelay(int what) {
		// Example: if a refresh started 400 ms ago, the message is delayed by about 1100 ms; after
		// 1500 ms or more it is sent at once.
		long delayTime = 1500;
		long betweenTime = System.currentTimeMillis() - mRefreshStartTime;

		if (betweenTime > delayTime) {
			mHandler.sendMessage(mHandler.obtainMessage(what, mItems));
			return;
		}

		// The remaining delay is measured again here, and mItems is captured as obj now, so a
		// later reply that reassigns the field does not change this message.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what, mItems), delayTime - (System.currentTimeMillis() - mRefreshStartTime));
	}
}
