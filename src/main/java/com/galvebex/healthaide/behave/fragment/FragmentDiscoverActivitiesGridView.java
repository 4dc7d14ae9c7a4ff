/*
 * Shows one activity's entries as a three-column grid under a header with the activity's image,
 * title and text, with a footer row for paging. On creation it first fills the grid from the local
 * DB cache, then asks the server for the first page. Network callbacks post message codes to
 * mHandler, which updates the views and the adapter. Scrolling near the end asks for further pages
 * through showFooter, and sort order and list/grid choice are kept in shared preferences. The
 * list/grid switch shows one of the sibling fragments held in the static
 * ActivityBehaveDetail.mFragments array.
 */
package com.galvebex.healthaide.behave.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.behave.activity.ActivityBehaveDetail;
import com.galvebex.healthaide.behave.adapter.AdapterActivityGrid;
import com.galvebex.healthaide.behave.model.EntityActivitysGridInfo;
import com.galvebex.healthaide.behave.model.EntityActivitysTop;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.model.ItemLoadImage;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.NetWorkUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.common.widget.circularprogressview.CircularProgressView;
import com.galvebex.healthaide.fitness.activity.ActivityPostMessage;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener, image-load listener for the adapter and pull-to-refresh
 * listener, so all three kinds of event come back to this instance.
 */
public class FragmentDiscoverActivitiesGridView extends Fragment
	implements View.OnClickListener, ItemLoadImage.OnLoadImagesListener,
	SwipeRefreshLayout.OnRefreshListener
{
	/**
	 * Message codes handled by mHandler; they do not overlap the footer codes below.
	 */
	private static final int MSG_GET_DATA_SUCCESS = 100;
	private static final int MSG_LOAD_IMAGES = 102;
	private static final int MSG_LOAD_MORE_SUCCESS = 103;
	private static final int MSG_LOAD_MORE_FAIL = 104;
	private static final int MSG_GET_DATA_FAIL = 105;

	/**
	 * Footer states passed to showFooter; only FOOTER_LOADING also starts a network request.
	 */
	private static final int FOOTER_LOADING = 106;
	private static final int FOOTER_ERROR = 107;
	private static final int FOOTER_NO_MORE = 108;
	private static final int FOOTER_GONE = 109;
	
	/**
	 * Argument key for the activity id; ACTIVITIES_GRID_DATA plus mId forms the DB cache key, so
	 * id "7" is cached under "gridData7".
	 */
	private static final String ACTIVITIES_GRID_ID = "activitiesId";
	private static final String ACTIVITIES_GRID_DATA = "gridData";

	private static final int REQUEST_CODE_JOIN_BEHAVE = 1001;
	
	/**
	 * Page size sent as "count" for the first and later pages; the scroll listener pages only once
	 * the adapter holds at least this many data items.
	 */
	private static final int DEFAULT_COUNT = 29;
	
	private Activity mActivity;
	
	/**
	 * Read from the arguments; it must be a numeric string, because the join button parses it with
	 * Integer.parseInt.
	 */
	private String mId;
	/**
	 * Set by showTop; the "see more" text is visible only while this is non-empty.
	 */
	private String mSeeMoreUrl;

	//下拉刷新上一次的时间
	private long mRefreshTime;

	private SwipeRefreshLayout mSwipe;
	
	private ImageView ivJoin;
	private ImageView ivList;
	private ImageView ivGrid;
	private ImageView ivTopView;
	private TextView tvNoMoreFooter;
	private TextView tvErrorFooter;
	private TextView tvTopTitle;
	private TextView tvTopContent;
	private TextView tvSeeMore;
	private TextView tvHot;
	private TextView tvLatest;
	private CircularProgressView loadingFooter;

	private RecyclerView recyclerView;

	private View topView;

	private View footerView;

	private List<EntityActivitysGridInfo> mListData;
	private AdapterActivityGrid mAdapter;

	private FragmentManager mFragmentManager;

	private RequestQueue mQueue;

	private View mView;

	/**
	 * Either "new" or "hot"; sent as the "sort" parameter and compared with the stored preference
	 * when the fragment is shown again.
	 */
	private String mSortType = "new";

	private GridLayoutManager gridLayoutManager;
	
	/**
	 * isHasMore and isFooterLoading gate paging: a new page is requested only while more are
	 * expected and no page request is marked in flight.
	 */
	private boolean isHasMore = true;
	/**
	 * Shared array from ActivityBehaveDetail; onClick uses index 0 for the list view and index 1
	 * for the grid view.
	 */
	private Fragment[] mFragments;
	private boolean isFooterLoading = false;
	/**
	 * Minimum time in milliseconds the refresh indicator stays up after a pull, used by
	 * sendMsgDelay.
	 */
	private int mDefaultTime = 1000;

	/**
	 * Creates the grid fragment for the given activity id.
	 */
	public static FragmentDiscoverActivitiesGridView setArguments(String id) {
		// initVariable reads the id back through getArguments, so the fragment has to be built
		// with this method.
		FragmentDiscoverActivitiesGridView f = new FragmentDiscoverActivitiesGridView();
		Bundle args = new Bundle();
		args.putString(ACTIVITIES_GRID_ID, id);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order below matters: initVariable supplies mActivity for inflating in initView, the
		// views must exist before initListener, and bindData starts the loads last.
		mView = inflater.inflate(R.layout.fragment_behave_grid, null);
		initVariable();
		initView();
		initListener();
		bindData();
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// When shown again, the toggles are restored from the same preference keys that onClick
		// writes, with "list" and "new" used when they are unset.
		if (!hidden) {
			String gridOrList = SPUtils.getInstance().getString("showGridOrList", "list");
			String newOrHot = SPUtils.getInstance().getString("showNewOrHot", "new");
			
			if ("list".equals(gridOrList)) {
				ivList.setSelected(true);
				ivGrid.setSelected(false);
			} else {
				ivGrid.setSelected(true);
				ivList.setSelected(false);
			}
			
			if ("new".equals(newOrHot)) {
				tvLatest.setTextColor(getResources().getColor(R.color.titlblue));
				tvHot.setTextColor(Color.parseColor("#a7a7a7"));
			} else {
				tvHot.setTextColor(getResources().getColor(R.color.titlblue));
				tvLatest.setTextColor(Color.parseColor("#a7a7a7"));
			}
			
			
			// Refetches only when the stored sort differs from the current one; otherwise it just
			// asks the adapter to load the visible images.
			if (!mSortType.equals(newOrHot)) {
				mSortType = newOrHot;
				isFooterLoading = false;
				isHasMore = true;
				getLatestDataFromServer(newOrHot);
			} else {
				mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
			}
		}
		super.onHiddenChanged(hidden);
	}

	private void initVariable() {
		mFragmentManager = getFragmentManager();
		mActivity = getActivity();
		mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
		mId = getArguments().getString(ACTIVITIES_GRID_ID);
		mFragments = ActivityBehaveDetail.mFragments;
		mListData = new ArrayList<EntityActivitysGridInfo>();
		// Three columns; the span lookup set in bindData makes the header and footer take the full
		// width.
		gridLayoutManager = new GridLayoutManager(mActivity, 3);
	}

	private void initView() {
		mSwipe = (SwipeRefreshLayout)mView.findViewById(R.id.swipe_refresh_grid);
		mSwipe.setColorSchemeResources(R.color.refresh);
		recyclerView = (RecyclerView)mView.findViewById(R.id.recycler_view);
		
		// The header and footer views are given to the adapter; the getItemCount() - 2 arithmetic
		// elsewhere counts them as one item each.
		topView = View.inflate(mActivity, R.layout.view_behave_detail, null);
		ivTopView = (ImageView)topView.findViewById(R.id.behave_detail_top_imageView);
		tvTopTitle = (TextView)topView.findViewById(R.id.behave_detail_title_textView);
		tvTopContent = (TextView)topView.findViewById(R.id.behave_detail_des_textView);
		tvSeeMore = (TextView)topView.findViewById(R.id.behave_SeeMore);
		ivJoin = (ImageView)topView.findViewById(R.id.behave_detail_involve_imageButton);
		tvLatest = (TextView)topView.findViewById(R.id.behave_detail_new_textView);
		tvHot = (TextView)topView.findViewById(R.id.behave_detail_hot_textView);
		ivList = (ImageView)topView.findViewById(R.id.behave_detail_list_imageView);
		ivGrid = (ImageView)topView.findViewById(R.id.behave_detail_grid_imageView);
		
		footerView = View.inflate(mActivity, R.layout.view_listview_footer, null);
		tvNoMoreFooter = (TextView)footerView.findViewById(R.id.tv_footer_no_more);
		tvErrorFooter = (TextView)footerView.findViewById(R.id.tv_footer_error);
		loadingFooter = (CircularProgressView)footerView.findViewById(R.id.cpv_footer_loading);
		loadingFooter.setColor(Color.parseColor("#dbdbdb"));
		loadingFooter.setCapRound(true);
		// The footer starts in the "no more" state until a page request changes it.
		tvNoMoreFooter.setVisibility(View.VISIBLE);
		tvErrorFooter.setVisibility(View.GONE);
		loadingFooter.setVisibility(View.GONE);
		
		//根据屏幕宽度设置轮播图初始高度
		int screenWidth = ScreenUtils.getScreenWidth(mActivity);
		// Banner height is half the screen width, so a 1080 px wide screen gives 540 px.
		int bannerHeight = (int) (screenWidth * 0.5f);
		ViewGroup.LayoutParams layoutParams = ivTopView.getLayoutParams();
		layoutParams.height = bannerHeight;
	}
	
	private void initListener() {
		mSwipe.setOnRefreshListener(this);
		ivList.setOnClickListener(this);
		ivGrid.setOnClickListener(this);
		tvLatest.setOnClickListener(this);
		tvHot.setOnClickListener(this);
		tvSeeMore.setOnClickListener(this);
		tvErrorFooter.setOnClickListener(this);
		ivJoin.setOnClickListener(this);
		
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Images are loaded only once scrolling stops, not for every frame of a fling.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				
				// Pull-to-refresh is enabled only while the list is at its very top, so an upward
				// swipe in the middle of the grid scrolls it instead.
				int firstItem = gridLayoutManager.findFirstVisibleItemPosition();
				View firstVisibleItemView = recyclerView.getChildAt(firstItem);
				if (firstItem == 0 && (firstVisibleItemView == null || firstVisibleItemView.getTop() == 0)) {
					mSwipe.setEnabled(true);
				} else {
					mSwipe.setEnabled(false);
				}
				
				// With a full first page of 29 items the adapter count is 31; 31 - 2 = 29 meets
				// DEFAULT_COUNT, and paging starts once the last visible position reaches 31 - 10
				// = 21.
				if (mAdapter != null && mAdapter.getItemCount() - 2 >= DEFAULT_COUNT) {
					boolean isInTheEndOfList = gridLayoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 10;
					if (isInTheEndOfList && !isFooterLoading && isHasMore) {
						showFooter(FOOTER_LOADING);
					}
				}
			}
		});
	}

	private void bindData() {
		recyclerView.setLayoutManager(gridLayoutManager);
		mAdapter = new AdapterActivityGrid(gridLayoutManager, mActivity, mQueue, mListData, topView, footerView, this);
		recyclerView.setAdapter(mAdapter);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

			@Override
			public int getSpanSize(int position) {
				// Header and footer positions span all three columns; each data item takes one.
				return mAdapter.isHeader(position) || mAdapter.isFooter(position) ? gridLayoutManager.getSpanCount() : 1;
			}
		});
		
		
		// The cache gives an immediate display; the server response then replaces it.
		getDataFromCache();
		getLatestDataFromServer(mSortType);
	}

	/**
	 * Created as a field initializer while the fragment is constructed, so the messages are
	 * handled on the main thread where the views may be touched.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_DATA_SUCCESS:
				mSwipe.setRefreshing(false);
				mAdapter.notifyDataSetChanged(mListData);
				break;
				
			case MSG_LOAD_MORE_SUCCESS:
				isFooterLoading = false;
				// msg.obj holds only the page just parsed here. More pages are expected only
				// when that page had over 20 entries; otherwise the footer switches to "no more".
				List<EntityActivitysGridInfo> morePage = (List<EntityActivitysGridInfo>) msg.obj;
				if (morePage.size() > 20) {
					isHasMore = true;
				} else {
					isHasMore = false;
					showFooter(FOOTER_NO_MORE);
				}
				mAdapter.notifyDataSetChangedLoadMore(morePage);
				break;

			case MSG_LOAD_MORE_FAIL:
				// The footer offers a tap-to-retry text; isFooterLoading is not cleared here.
				showFooter(FOOTER_ERROR);
				ToastUtils.show("加载更多失败，请稍后重试");
				break;
				
			case MSG_GET_DATA_FAIL:
				//网络获取失败
				mSwipe.setRefreshing(false);
				// Also used when a load-more request gets a network error, so both paths show the
				// error footer and the toast.
				showFooter(FOOTER_ERROR);
				ToastUtils.show(R.string.toast_network_break);
				break;
				
			case MSG_LOAD_IMAGES:
				mAdapter.loadVisibleImages();
				break;

			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	};

	private void getDataFromCache() {
		DBCacheUtils.getData(ACTIVITIES_GRID_DATA + mId, new GetDbData() {

			@Override
			public void getData(String data) {
				// A null or empty cache entry leaves the grid as it is; parse exceptions are only
				// printed.
				if (data != null && data.length() > 0) {
					try {
						EntityActivitysTop entityActivityTop = EntityActivitysTop.parseActivitysTop(data);
						mListData = EntityActivitysGridInfo.parseGridInfo(data);
						if (mListData != null && entityActivityTop != null) {
							showTop(entityActivityTop);
							mAdapter.notifyDataSetChanged(mListData);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void getLatestDataFromServer(String sort) {
		// Always asks for the first page from offset 0, with the "view" parameter fixed to "list".
		String url = Constant.ROOT_URL + "activitys/entrys-images-list";
		HashMap params = VolleyUtils.getBaseHttpParams();
		params.put("activityId", mId);
		params.put("start", "0");
		params.put("count", "" + DEFAULT_COUNT);
		params.put("sort", sort);
		params.put("view", "list");

		VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {
			
			@Override
			public void onSuccess(String response) {
				try {
					EntityActivitysTop entityActivityTop = EntityActivitysTop.parseActivitysTop(response);
					List<EntityActivitysGridInfo> listData = EntityActivitysGridInfo.parseGridInfo(response);
					// Both the header and the list must parse; only then is the response cached,
					// so the cache holds the last good first page for this id, whichever sort
					// produced it.
					if (listData != null && entityActivityTop != null) {
						mListData = listData;
						showTop(entityActivityTop);
						// Goes through sendMsgDelay so that a quick response does not hide the
						// refresh indicator at once.
						sendMsgDelay(MSG_GET_DATA_SUCCESS);
						DBCacheUtils.saveData(ACTIVITIES_GRID_DATA + mId, response);
					} else {
						sendMsgDelay(MSG_GET_DATA_FAIL);
					}
				} catch (Exception e) {
					sendMsgDelay(MSG_GET_DATA_FAIL);
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(VolleyError error) {
				sendMsgDelay(MSG_GET_DATA_FAIL);
			}
		});
	}
	
	private void getMoreDataFromServer(String sort) {
		String url = Constant.ROOT_URL + "activitys/entrys-images-list";
		HashMap params = VolleyUtils.getBaseHttpParams();
		params.put("activityId", mId);
		// The offset is the adapter's item count less its header and footer.
		params.put("start", mAdapter.getItemCount() - 2 + "");
		params.put("count", "" + DEFAULT_COUNT);
		params.put("sort", sort);
		params.put("view", "list");

		VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {
			
			@Override
			public void onSuccess(String response) {
				try {
					List<EntityActivitysGridInfo> morePage = EntityActivitysGridInfo.parseGridInfo(response);
					if (morePage != null) {
						// The parsed page travels as msg.obj so the handler can append it on the
						// main thread.
						mHandler.obtainMessage(MSG_LOAD_MORE_SUCCESS, morePage).sendToTarget();
					} else {
						mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
				}
			}
			
			@Override
			public void onError(VolleyError error) {
				// A network error here posts the first-load failure code rather than
				// MSG_LOAD_MORE_FAIL.
				mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
			}
		});
	}

	/**
	 * Fills the header and also sets the title on ActivityBehaveDetail's static tvTitle; a title
	 * "Run" shows as "#Run#" in the header.
	 */
	private void showTop(EntityActivitysTop entityActivitysTop) {
		String title = entityActivitysTop.title;
		ActivityBehaveDetail.tvTitle.setText(title);
		tvTopTitle.setText(String.format("#%s#", title));
		String image = entityActivitysTop.image;
		VolleyUtils.loadImage(mQueue, image, ivTopView, R.drawable.default_huodong_theme);
		String content = entityActivitysTop.content;
		tvTopContent.setText(content);
		mSeeMoreUrl = entityActivitysTop.url;
		if (!TextUtils.isEmpty(mSeeMoreUrl)) {
			tvSeeMore.setVisibility(View.VISIBLE);
		} else {
			tvSeeMore.setVisibility(View.GONE);
		}
	}

	/**
	 * Apart from FOOTER_GONE, each state shows one footer child and hides the other two;
	 * FOOTER_GONE hides the whole footer view instead.
	 */
	private void showFooter(int status) {
		switch (status) {
		case FOOTER_LOADING:
			// Marked before the request is sent so the scroll listener does not fire a second
			// request while this one is in flight.
			isFooterLoading = true;
			loadingFooter.setVisibility(View.VISIBLE);
			loadingFooter.startAnimation();
			tvNoMoreFooter.setVisibility(View.GONE);
			tvErrorFooter.setVisibility(View.GONE);
			getMoreDataFromServer(mSortType);
			break;
		case FOOTER_ERROR:
			tvErrorFooter.setVisibility(View.VISIBLE);
			tvNoMoreFooter.setVisibility(View.GONE);
			loadingFooter.setVisibility(View.GONE);
			break;
		case FOOTER_NO_MORE:
			tvNoMoreFooter.setVisibility(View.VISIBLE);
			tvErrorFooter.setVisibility(View.GONE);
			loadingFooter.setVisibility(View.GONE);
			break;
		case FOOTER_GONE:
			footerView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides every non-null fragment in the shared array and then shows the one at index, each in
	 * its own transaction; commitAllowingStateLoss lets this run even after the state has been
	 * saved.
	 */
	private void changeListOrGridView(int index) {
		for (Fragment fragment : mFragments) {
			if (fragment != null) {
				mFragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
			}
		}
		mFragmentManager.beginTransaction().show(mFragments[index]).commitAllowingStateLoss();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on the error footer retries the page request.
		case R.id.tv_footer_error:
			if (!NetWorkUtils.isNetworkConnected(mActivity)) {
				mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
			}
			showFooter(FOOTER_LOADING);
			break;
		// Each sort button stores its choice, resets the paging flags and reloads the first page
		// in that order.
		case R.id.behave_detail_new_textView:
			tvLatest.setTextColor(getResources().getColor(R.color.titlblue));
			tvHot.setTextColor(Color.parseColor("#a7a7a7"));
			SPUtils.getInstance().putString("showNewOrHot", "new");
			mSortType = "new";
			isFooterLoading = false;
			isHasMore = true;
			getLatestDataFromServer("new");
			break;
		case R.id.behave_detail_hot_textView:
			tvHot.setTextColor(getResources().getColor(R.color.titlblue));
			tvLatest.setTextColor(Color.parseColor("#a7a7a7"));
			SPUtils.getInstance().putString("showNewOrHot", "hot");
			mSortType = "hot";
			isFooterLoading = false;
			isHasMore = true;
			getLatestDataFromServer("hot");
			break;
		case R.id.behave_detail_list_imageView:
			ivList.setSelected(true);
			ivGrid.setSelected(false);
			SPUtils.getInstance().putString("showGridOrList", "list");
			changeListOrGridView(0);
			break;
		case R.id.behave_detail_grid_imageView:
			ivGrid.setSelected(true);
			ivList.setSelected(false);
			SPUtils.getInstance().putString("showGridOrList", "grid");
			changeListOrGridView(1);
			break;
		case R.id.behave_detail_involve_imageButton://参加活动
			// mId must parse as an int here, or Integer.parseInt throws NumberFormatException.
			ActivityPostMessage.redirectToActivityEvent(mActivity, Integer.parseInt(mId), REQUEST_CODE_JOIN_BEHAVE);
			break;
		case R.id.behave_SeeMore:
			ActivityWeb.redirectToActivity(mActivity, mSeeMoreUrl, "");
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadImage() {
		mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
	}

	/**
	 * Unlike onRefresh, this leaves the paging flags and mRefreshTime unchanged.
	 */
	public void refresh() {
		getLatestDataFromServer(mSortType);
	}

	@Override
	public void onRefresh() {
		// The time stamp lets sendMsgDelay hold the result back until the indicator has been
		// visible for mDefaultTime.
		mRefreshTime = System.currentTimeMillis();//保存刷新时间
		isFooterLoading = false;
		isHasMore = true;
		getLatestDataFromServer(mSortType);
	}

	// Keeps the refresh indicator visible for at least mDefaultTime after a pull-to-refresh
	private void sendMsgDelay(int what) {
		// If a pull started at time t and the response arrives at t + 300 ms, the message is
		// delayed 700 ms; at t + 1500 ms it is sent at once, as it is for loads long after any
		// pull.
		if (System.currentTimeMillis() - mRefreshTime > mDefaultTime) {
			mHandler.sendEmptyMessage(what);
		} else {
			mHandler.sendEmptyMessageDelayed(what, mDefaultTime - (System.currentTimeMillis() - mRefreshTime));
		}
	}
}
