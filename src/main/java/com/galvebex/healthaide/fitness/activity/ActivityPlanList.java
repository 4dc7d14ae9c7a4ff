/*
 * Shows one category's posts as a list with an auto-scrolling banner pager as its header. The list
 * is filled first from a local cache keyed by category, then from a network fetch of the first
 * page; more pages are appended on load-more. Volley callbacks parse the JSON into mContents and
 * mBanners and post messages to mHandler, which updates the spinner, the footer's has-more state
 * and both adapters. The first-page result is held back so the spinner stays up at least
 * mDefaultLoadTime ms. bindData must run after initView, since it attaches the adapter to
 * mListView.
 */
package com.galvebex.healthaide.fitness.activity;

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

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.activity.ActivityCircleTopicList;
import com.galvebex.healthaide.club.view.PublicTitleView;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.NetWorkUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterNewsListMode;
import com.galvebex.healthaide.fitness.adapter.AdapterPagerNews;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemNewsListModeBanner;
import com.galvebex.healthaide.fitness.model.ItemNewsListModeContent;
import com.galvebex.healthaide.widget.FooterListView;
import com.galvebex.healthaide.widget.autoscrollviewpager.AutoScrollViewPager;
import com.galvebex.healthaide.widget.autoscrollviewpager.CirclePageIndicator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 健身计划列表类
 *
 * @function 健身计划列表类
 */
public class ActivityPlanList extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
		View.OnClickListener, FooterListView.OnLoadMoreListener {

	private FooterListView mListView;
	private AdapterNewsListMode mAdapter;
	private Activity mActivity;
	private AutoScrollViewPager vpBanner;
	private AdapterPagerNews mNewsPagerAdapter;
	private View mBannerView;
	private CirclePageIndicator indicator;
	private RequestQueue mQueue;
	private final int MSG_FIRST_DATA_SUCCESS = 20;
	private final int MSG_MORE_DATA_SUCCESS = 21;
	/**
	 * Both failure codes end the same way: the footer is switched to its error state.
	 */
	private final int MSG_GET_DATA_FAIL = 30;
	private final int MSG_GET_MORE_DATA_FAIL = 31;
	/**
	 * Read from the launching intent with 1 as default; it forms the cache key "plan_list" plus
	 * this ID and is sent with every request.
	 */
	private int mCategoryID = 1;
	/**
	 * Holds only the latest parsed batch, not the whole list: after a load-more it contains just
	 * the new page.
	 */
	private List<ItemNewsListModeBanner> mBanners;
	private List<ItemNewsListModeContent> mContents;

	private Map<String, String> map;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Guards bindData so the adapters and banner view are built once.
	 */
	private boolean isFirstLoadData = true;
	private static final String CATEGORY_ID = "categoryId";
	private static final String CATEGORY_NAME = "categoryName";
	private int interestCircleId;
	private String interestCircleName;

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity context. An empty
	 * interestCircleName hides the discuss button.
	 */
	public static void redirectToActivity(Context context, int categoryId,
			String categoryName, int interestCircleId,String interestCircleName) {
		Intent intent = new Intent(context, ActivityPlanList.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(CATEGORY_ID, categoryId);
		intent.putExtra(CATEGORY_NAME, categoryName);
		intent.putExtra("interestCircleId", interestCircleId);
		intent.putExtra("interestCircleName", interestCircleName);
		context.startActivity(intent);
	}

	private long mRefreshStartTime;
	/**
	 * mDefaultCount is the first-page size, mLoadDataCount the size of later pages, and
	 * mDefaultLoadTime the minimum spinner time in milliseconds.
	 */
	private int mDefaultCount = 20;
	private int mLoadDataCount = 20;
	private int mDefaultLoadTime = 1500;
	/**
	 * Created with no Looper argument while the activity is constructed, so messages are handled
	 * on the main thread, where views may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_FIRST_DATA_SUCCESS:
				mContents = (List<ItemNewsListModeContent>) msg.obj;
				mSwipeRefreshLayout.setRefreshing(false);
				if (mContents != null) {
					// More than half a page keeps load-more on: with 20, 11 or more posts enable
					// it, 10 or fewer do not.
					if (mContents.size() > (mDefaultCount / 2)) {
						mListView.setHasMore(true);
					} else {
						mListView.setHasMore(false);
					}
				} else {
					mListView.setHasMore(false);
				}
				refreshList();
				break;
			case MSG_MORE_DATA_SUCCESS:
				// refreshMore reads the mContents field; this message is sent without an object.
				refreshMore();
				break;
			case MSG_GET_DATA_FAIL:
			case MSG_GET_MORE_DATA_FAIL:
				mListView.setLoadError();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan_list);

		initVariable();
		initView();
		initListener();
		bindData();
	}

	private void initVariable() {
		mActivity = this;
		mQueue = VolleySingleton.getInstance(this).getRequestQueue();
		mCategoryID = getIntent().getIntExtra(CATEGORY_ID, 1);
		interestCircleId = getIntent().getIntExtra("interestCircleId", 0);
		interestCircleName = getIntent().getStringExtra("interestCircleName");
	}

	private void initView() {
		PublicTitleView title = (PublicTitleView) findViewById(R.id.public_title_view);
		title.setTitleLeftLayoutClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		title.setTitle(getIntent().getStringExtra(CATEGORY_NAME));
		// The discuss button opening the interest circle's topics is shown only when a circle name
		// was passed.
		if(!TextUtils.isEmpty(interestCircleName)){
			title.getTitleRightImageBtn().setImageResource(R.drawable.ic_plan_list_discuss);
			title.getTitleRightImageBtn().setVisibility(View.VISIBLE);
			title.getTitleRightImageBtn().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityCircleTopicList
									.redirectToActivityInterestCircle(
											ActivityPlanList.this,
											interestCircleName,
											interestCircleId, false);
						}
					});
		}
		
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.lay_plan_list_swipe_refresh);
		// Offsets the spinner by the title bar's height so it appears below the title.
		mSwipeRefreshLayout.setProgressViewOffset(false, 0,
				(int) getResources().getDimension(R.dimen.title_height));
		mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh);

		mListView = (FooterListView) findViewById(R.id.lv_plans);
		// Gives the footer list the page size, this activity as load-more listener and the swipe
		// layout it coordinates with.
		mListView.initVariable(mDefaultCount, 3, this,
				mSwipeRefreshLayout);
	}

	private void initListener() {
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
	}

	private void bindData() {
		if (isFirstLoadData) {
			// The pager adapter must exist before getBannerView, which attaches it to the pager;
			// the banner view is then passed to the list adapter.
			mNewsPagerAdapter = new AdapterPagerNews(mActivity, mQueue);
			mBannerView = getBannerView();
			mAdapter = new AdapterNewsListMode(this, mQueue, mBannerView);
			mListView.setAdapter(mAdapter);
			isFirstLoadData = false;
			refreshListByCacheData();
		}
	}

	private View getBannerView() {
		View view = mActivity.getLayoutInflater().inflate(
				R.layout.item_banner_scroll, null);
		vpBanner = (AutoScrollViewPager) view.findViewById(R.id.vp_news);
		indicator = (CirclePageIndicator) view
				.findViewById(R.id.indicator_news);
		vpBanner.setSlideBorderMode(1);
		vpBanner.setAdapter(mNewsPagerAdapter.setInfiniteLoop(false));
		indicator.setViewPager(vpBanner);
		indicator.setFillColor(getResources().getColor(R.color.white));
		indicator
				.setPageColor(getResources().getColor(R.color.indicator_pager));
		indicator.setStrokeColor(getResources().getColor(
				R.color.indicator_pager));
		// Banner pages advance every 3000 ms.
		vpBanner.setInterval(3000);
		vpBanner.startAutoScroll();
		vpBanner.setCurrentItem(0);
		return view;
	}

	/**
	 * 如果有新数据就刷新列表
	 */
	private void refreshList() {
		// Pushes both banners and posts, so the banner header and list stay in step.
		mNewsPagerAdapter.notifyDataSetChanged(mBanners);
		mAdapter.notifyDataSetChanged(mContents, mBanners);
	}

	/**
	 * 如果有新数据就刷新列表
	 */
	private void refreshMore() {
		mAdapter.notifyDataSetChangedMore(mContents);
		// Later pages use >= half: with 20, a page of 10 still enables load-more, 9 does not.
		if (mContents != null && mContents.size() >= (mLoadDataCount / 2)) {
			mListView.setHasMore(true);
		} else {
			mListView.setHasMore(false);
		}
	}

	/**
	 * 优先从缓存里读取数据
	 */
	private void refreshListByCacheData() {
		mSwipeRefreshLayout.setRefreshing(true);
		// Cached JSON is shown first, then replaced by network data when online; offline, the
		// spinner stops and the footer shows an error.
		DBCacheUtils.getData("plan_list" + mCategoryID, new GetDbData() {
			@Override
			public void getData(String result) {
				if (result != null && result.length() > 0) {
					try {
						mContents = ItemNewsListModeContent
								.parserNewsImageContent(result);
						mBanners = ItemNewsListModeBanner
								.parserNewsImageBanner(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs even if parsing threw, with whatever the fields held before, which is
					// null on the first load.
					refreshList();
				}
				if (NetWorkUtils.isNetworkConnected(mActivity)) {
					getDataFromNet();
				} else {
					mSwipeRefreshLayout.setRefreshing(false);
					mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
				}
			}
		});
	}

	/**
	 * 获取网络数据
	 */
	private void getDataFromNet() {
		mSwipeRefreshLayout.setRefreshing(true);
		// Start time read by sendMsgDelay to enforce the minimum spinner time.
		mRefreshStartTime = System.currentTimeMillis();
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		// Always offset 0: a refresh replaces the list, it does not append.
		params.put("start", "" + 0);
		params.put("limit", "" + mDefaultCount);
		params.put("categroupId", "" + mCategoryID);// 分类ID

		VolleyUtils.post(mQueue, Constant.ROOT_URL + "posts/category-post",
				params, new VolleyUtils.OnResponseListener() {
					@Override
					public void onSuccess(String result) {
						try {
							mContents = ItemNewsListModeContent
									.parserNewsImageContent(result);
							mBanners = ItemNewsListModeBanner
									.parserNewsImageBanner(result);
							// Parsed data is delivered through the handler, not applied here, so
							// the minimum spinner delay holds.
							sendMsgDelay(MSG_FIRST_DATA_SUCCESS);
						} catch (JSONException e) {
							sendMsgDelay(MSG_GET_DATA_FAIL);
							e.printStackTrace();
						}
						// The raw response is cached even when parsing failed, and only after the
						// message is scheduled.
						DBCacheUtils.saveData("plan_list" + mCategoryID, result);
					}

					@Override
					public void onError(VolleyError error) {
						sendMsgDelay(MSG_GET_DATA_FAIL);
					}
				});
	}

	/**
	 * 获取更多
	 */
	private void getMoreDataFromNet() {
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		// When the adapter holds a banner it is counted as one entry, so one is subtracted to make
		// start equal the number of posts shown.
		if (mAdapter.hasBanner) {
			params.put("start", "" + (mAdapter.getCount() - 1));
		} else {
			params.put("start", "" + mAdapter.getCount());
		}
		params.put("limit", "" + mLoadDataCount);
		params.put("categroupId", "" + mCategoryID);// 分类ID

		VolleyUtils.post(mQueue, Constant.ROOT_URL + "posts/category-post",
				params, new VolleyUtils.OnResponseListener() {
					@Override
					public void onSuccess(String result) {
						try {
							mContents = ItemNewsListModeContent
									.parserNewsImageContent(result);
							// Load-more results are posted at once, with no minimum delay.
							mHandler.sendEmptyMessage(MSG_MORE_DATA_SUCCESS);
						} catch (JSONException e) {
							mHandler.sendEmptyMessage(MSG_GET_MORE_DATA_FAIL);
							e.printStackTrace();
						}
					}

					@Override
					public void onError(VolleyError error) {
						mHandler.sendEmptyMessage(MSG_GET_MORE_DATA_FAIL);
					}
				});
	}

	/**
	 * If more than mDefaultLoadTime has passed, the message is sent now; otherwise it waits out
	 * the rest, e.g. a reply after 400 ms is delayed 1100 ms. The message carries mContents as it
	 * is at this call.
	 */
	private void sendMsgDelay(int msgWhat) {
		if (System.currentTimeMillis() - mRefreshStartTime > mDefaultLoadTime) {
			mHandler.sendMessage(mHandler.obtainMessage(msgWhat, mContents));
		} else {
			mHandler.sendMessageDelayed(mHandler.obtainMessage(msgWhat, mContents), mDefaultLoadTime
					- (System.currentTimeMillis() - mRefreshStartTime));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_title_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks on the last row are ignored.
		if (position >= parent.getCount() - 1) {
			return;
		}
		ItemNewsListModeContent item = mAdapter
				.getItem(position);
		if (item != null) {
			map = new HashMap<String, String>();
			map.put("title", item.title);
			// planId 0 marks a plain article, opened in the news detail screen; any other ID opens
			// the plan page in the web screen.
			if (item.planId == 0) {
				ActivityNewsDetail
						.redirectToActivityNews(mActivity, item.url,
								item.hdCover, item.title,item.id);
			} else {
				ActivityWeb.redirectToActivityPlan(mActivity, item.url,
						item.title, item.planId, (int) item.type, false);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads only the first page from the network; the cache is not read
		// again.
		getDataFromNet();
	}

	@Override
	public void onLoadMore() {
		getMoreDataFromNet();
	}

	@Override
	public void onClickFooter(FooterListView.FooterStatus footerStatus) {
		// Tapping the footer, e.g. after a load error, retries the next page.
		getMoreDataFromNet();
	}
}
