/*
 * Shows the entries of one activity, identified by the id in the fragment arguments, in a
 * pull-to-refresh list with a header card for the activity itself. On creation it shows any cached
 * copy of the first page, then requests a fresh first page from the server, which replaces the
 * list and refreshes the cache. Scrolling near the end of a full list requests further pages of
 * the same size and appends them. Network callbacks pass results to mHandler as messages, and the
 * handler updates the adapter, the swipe spinner and the shared footer. The header's sort and
 * list/grid controls write their choice to shared preferences and switch between fragments held by
 * the hosting detail activity.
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
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.behave.activity.ActivityBehaveDetail;
import com.galvebex.healthaide.behave.model.EntityActivitysTop;
import com.galvebex.healthaide.chat.EaseConstants;
import com.galvebex.healthaide.chat.ui.ActivityChat;
import com.galvebex.healthaide.club.adapter.AdapterListCircle;
import com.galvebex.healthaide.club.model.ItemCircleTopic;
import com.galvebex.healthaide.common.activity.ActivityWeb;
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

import java.util.HashMap;
import java.util.List;

/**
 * 活动列表视图
 */
@SuppressWarnings("deprecation")
public class FragmentDiscoverActivitiesListView extends Fragment implements
        View.OnClickListener, AdapterListCircle.ITopicListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Prefix of the cache key; the activity id is appended, so id "42" is stored under
     * "listData42".
     */
    private static final String ACTIVITIES_LIST_DATA = "listData";

    /**
     * Bundle key under which setFragmentArguments stores the activity id and initVariable reads it
     * back.
     */
    private static final String ACTIVITIES_LIST_ID = "activitiesId";
    // 参与活动
    private static final int REQUEST_CODE_JOIN_BEHAVE = 1001;
    /**
     * Page size for every list request; a load-more reply of exactly this many entries is the
     * signal that another page may exist.
     */
    private static final int DEFAULT_COUNT = 15;
    // 请求数据成功
    private static final int MSG_GET_DATA_SUCCESS = 102;
    // 加载更多成功
    private static final int MSG_LOAD_MORE_SUCCESS = 103;
    // 加载更多失败
    private static final int MSG_LOAD_MORE_FAIL = 104;
    // 请求数据失败
    private static final int MSG_GET_DATA_FAIL = 105;
    // 加载图片
    private static final int MSG_LOAD_IMAGES = 106;
    // 加载出错
    private static final int FOOTER_ERROR = 107;
    // 加载完毕
    private static final int FOOTER_NO_MORE = 108;
    // 隐藏底部加载条
    private static final int FOOTER_GONE = 109;

    /**
     * State code for showFooter, not a handler message; it is only ever passed to showFooter and
     * never sent to mHandler.
     */
    private static final int FOOTER_LOADING = 106;

    /**
     * 请求回来的数据集合
     */
    private List<ItemCircleTopic> mListData;
    /**
     * Holds the entries shown; paging uses its getCount as the next request's start offset.
     */
    private AdapterListCircle mAdapter;
    /**
     * Activity id from the arguments; sent with every list request, used in the cache key and
     * parsed as an int when joining.
     */
    private String mId;

    private Activity mActivity;
    private RequestQueue mQueue;
    private FragmentManager mFragmentManager;
    private SwipeRefreshLayout mSwipe;

    private ListView listView;
    private View topView;
    private View footerView;
    private View mView;
    private ImageView ivTopView;
    private TextView tvTopTitle;
    private TextView tvTopContent;
    private TextView tvSeeMore;
    private ImageView ivJoin;
    private TextView tvLatest;
    private TextView tvHot;
    private ImageView ivList;
    private ImageView ivGrid;
    /**
     * Link from the last header data; the "see more" view is only visible when this is non-empty.
     */
    private String mSeeMoreUrl;

    private TextView tvNoMoreFooter;
    private TextView tvErrorFooter;
    private CircularProgressView loadingFooter;

    private String mSortType = "new";// 列表排序

    private boolean isHasMore = true; // 判断是否需要加载更多
    private boolean isFooterLoading = false; // 真实状态值，标志是否处于加载中或者加载错误状态
    private boolean isFooterAdded = false; // 虚假状态值，标志是否添加了Footer，true为添加了，false为没有添加
    /**
     * Array shared with the hosting ActivityBehaveDetail; index 0 is shown for list mode and index
     * 1 for grid mode.
     */
    private Fragment[] mFragments;

    /**
     * Time of the last pull-to-refresh; stays 0 until one happens, so responses to non-refresh
     * loads are never delayed.
     */
    private long mRefreshTime;
    /**
     * Minimum time in milliseconds the refresh spinner stays up after a pull, enforced by
     * sendMsgDelay.
     */
    private int mDefaultTime = 1000;

    /**
     * Receives the results of network callbacks and applies them to the adapter, the swipe spinner
     * and the footer.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case MSG_GET_DATA_SUCCESS: {
                    // Stops the spinner, then hands the adapter the list that
                    // getLatestDataFromServer just parsed into mListData.
                    mSwipe.setRefreshing(false);
                    mAdapter.notifyDataSetChanged(mListData);
                }
                break;
                case MSG_LOAD_MORE_SUCCESS: {
                    isFooterLoading = false;
                    // Here msg.obj holds only the newly fetched page, which the adapter appends.
                    List<ItemCircleTopic> morePage = (List<ItemCircleTopic>) msg.obj;
                    mAdapter.notifyDataSetChangedLoadMore(morePage);
                    // Example: a reply of 15 leaves paging open; a reply of 9 ends it and shows
                    // the "no more" footer. A final page of exactly 15 costs one more request that
                    // returns fewer.
                    if (morePage.size() == DEFAULT_COUNT) {
                        isHasMore = true;
                    } else {
                        isHasMore = false;
                        showFooter(FOOTER_NO_MORE);
                    }
                }
                break;
                case MSG_LOAD_MORE_FAIL: {
                    // isFooterLoading stays true here, so onScroll will not retry on its own; a
                    // retry only starts when the error footer is tapped.
                    showFooter(FOOTER_ERROR);
                    ToastUtils.show("加载更多失败，请稍后重试");
                }
                break;
                case MSG_GET_DATA_FAIL: {
                    // Also shows the error footer, adding it to the list first if it is not there
                    // yet.
                    mSwipe.setRefreshing(false);
                    showFooter(FOOTER_ERROR);
                    ToastUtils.show(R.string.toast_network_break);
                }
                break;
                case MSG_LOAD_IMAGES: {
                    // Reached when scrolling stops, when the adapter asks for it, and when the
                    // fragment is shown again with an unchanged sort.
                    mAdapter.loadImage();
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * Factory that stores the activity id in the arguments, which initVariable later requires to
     * be present.
     */
    public static FragmentDiscoverActivitiesListView setFragmentArguments(String id) {
        FragmentDiscoverActivitiesListView recommend = new FragmentDiscoverActivitiesListView();
        Bundle bundle = new Bundle();
        bundle.putString(ACTIVITIES_LIST_ID, id);
        recommend.setArguments(bundle);
        return recommend;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: initVariable creates the adapter that initView hands the ListView to, and
        // bindData needs the views that initView finds.
        mView = inflater.inflate(R.layout.fragment_behave_detail_list, null);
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

    /**
     * 页面重新显示时同步视图与排序设置
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only acts when becoming visible; the stored view and sort choices may have changed while
        // this fragment was hidden.
        if (!hidden) {
            String view = SPUtils.getInstance().getString("showGridOrList", "list");
            String sort = SPUtils.getInstance().getString("showNewOrHot", "new");
            if ("list".equals(view)) {
                ivList.setSelected(true);
                ivGrid.setSelected(false);
            } else {
                ivGrid.setSelected(true);
                ivList.setSelected(false);
            }
            if ("new".equals(sort)) {
                tvLatest.setTextColor(getResources().getColor(R.color.titlblue));
                tvHot.setTextColor(Color.parseColor("#a7a7a7"));
            } else {
                tvHot.setTextColor(getResources().getColor(R.color.titlblue));
                tvLatest.setTextColor(Color.parseColor("#a7a7a7"));
            }
            // A changed sort resets the paging flags and reloads from the first page; otherwise
            // the existing list is kept and only images are requested.
            if (!mSortType.equals(sort)) {
                mSortType = sort;
                isFooterLoading = false;
                isHasMore = true;
                getLatestDataFromServer(sort);
            } else {
                mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
            }
        }
        super.onHiddenChanged(hidden);
    }

    private void initVariable() {
        mActivity = getActivity();
        mFragmentManager = getFragmentManager();
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        mId = getArguments().getString(ACTIVITIES_LIST_ID);
        // Taken from a static field of the hosting activity, so that activity must have filled it
        // before this fragment's view is created.
        mFragments = ActivityBehaveDetail.mFragments;
        // Passes this fragment as the listener that receives the adapter's like, comment and
        // image-load callbacks.
        mAdapter = new AdapterListCircle(mActivity, mQueue, this);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mSwipe = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh_list);
        mSwipe.setColorSchemeResources(R.color.refresh);
        listView = (ListView) mView.findViewById(R.id.lv_activities_list);
        topView = View.inflate(mActivity, R.layout.view_behave_detail, null);
        ivTopView = (ImageView) topView.findViewById(R.id.behave_detail_top_imageView);
        tvTopTitle = (TextView) topView.findViewById(R.id.behave_detail_title_textView);
        tvTopContent = (TextView) topView.findViewById(R.id.behave_detail_des_textView);
        tvSeeMore = (TextView) topView.findViewById(R.id.behave_SeeMore);
        ivJoin = (ImageView) topView.findViewById(R.id.behave_detail_involve_imageButton);
        tvLatest = (TextView) topView.findViewById(R.id.behave_detail_new_textView);
        tvHot = (TextView) topView.findViewById(R.id.behave_detail_hot_textView);
        ivList = (ImageView) topView.findViewById(R.id.behave_detail_list_imageView);
        ivGrid = (ImageView) topView.findViewById(R.id.behave_detail_grid_imageView);
        footerView = View.inflate(mActivity, R.layout.view_listview_footer, null);
        tvNoMoreFooter = (TextView) footerView.findViewById(R.id.tv_footer_no_more);
        tvErrorFooter = (TextView) footerView.findViewById(R.id.tv_footer_error);
        loadingFooter = (CircularProgressView) footerView.findViewById(R.id.cpv_footer_loading);
        loadingFooter.setColor(Color.parseColor("#dbdbdb"));
        loadingFooter.setCapRound(true);
        ViewGroup.LayoutParams params = ivTopView.getLayoutParams();
        // Makes the header image half as tall as the screen is wide, e.g. 540 px on a 1080 px wide
        // screen.
        params.height = (int) (0.5f * ScreenUtils.getScreenWidth(mActivity));
        // With this header added, list positions run one ahead of adapter positions, which the
        // click and context-menu handlers correct for.
        listView.addHeaderView(topView);
        mAdapter.setListView(listView);
    }

    private void initListener() {
        mSwipe.setOnRefreshListener(this);
        ivList.setOnClickListener(this);
        ivGrid.setOnClickListener(this);
        tvSeeMore.setOnClickListener(this);
        ivJoin.setOnClickListener(this);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        tvErrorFooter.setOnClickListener(this);
        tvLatest.setOnClickListener(this);
        tvHot.setOnClickListener(this);
        listView.setOnCreateContextMenuListener(this);
    }


    /**
     * 绑定数据
     */
    private void bindData() {
        // The cached copy is requested first so earlier content can show while the server request
        // runs.
        getDataFromCache();
        getLatestDataFromServer(mSortType);
    }

    // 获取缓存数据
    private void getDataFromCache() {
        // The callback ignores a missing or empty cache entry and also skips the display when
        // either part fails to parse.
        DBCacheUtils.getData(ACTIVITIES_LIST_DATA + mId, new GetDbData() {
            @Override
            public void getData(String data) {
                if (data != null && data.length() > 0) {
                    try {
                        // 解析活动专题
                        EntityActivitysTop topDatas = EntityActivitysTop.parseActivitysTop(data);
                        // The same response holds both the header data and the entry list under
                        // "entrys".
                        mListData = ItemCircleTopic.parserTopics(data, "entrys");
                        // 如果Json数据不正确则跳过
                        if (mListData == null || topDatas == null) {
                            return;
                        }
                        // Runs inside the callback directly, not through mHandler, unlike the
                        // server path.
                        showTop(topDatas);
                        mAdapter.notifyDataSetChanged(mListData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 从服务器加载最新数据
     */
    private void getLatestDataFromServer(String sortType) {
        // Always requests from offset 0, so any result replaces the whole list rather than
        // appending to it.
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("activityId", mId);
        params.put("start", "0");
        params.put("count", DEFAULT_COUNT + "");
        params.put("sort", sortType);
        params.put("view", "list");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "activitys/entrys-list", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // Both the header data and the list must parse; if either is null the
                            // load counts as failed and the cache is left as it was.
                            EntityActivitysTop topDatas = EntityActivitysTop.parseActivitysTop(response);
                            mListData = ItemCircleTopic.parserTopics(response, "entrys");
                            if (mListData == null || topDatas == null) { // 如果Json数据不正确则跳过
                                sendMsgDelay(MSG_GET_DATA_FAIL);
                                return;
                            }
                            // The header is updated at once, while the list update waits in
                            // sendMsgDelay for the refresh spinner minimum.
                            showTop(topDatas);
                            // The cache is written only after both parts parsed, so the cache path
                            // in getDataFromCache can read it back the same way.
                            sendMsgDelay(MSG_GET_DATA_SUCCESS);
                            // 获取成功，存入缓存数据
                            DBCacheUtils.saveData(ACTIVITIES_LIST_DATA + mId, response);
                        } catch (Exception e) {
                            sendMsgDelay(MSG_GET_DATA_FAIL);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError e) {
                        sendMsgDelay(MSG_GET_DATA_FAIL);
                    }
                });
    }

    /**
     * 请求更多数据
     */
    private void getMoreDataFromServer(String sortType) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("activityId", mId);
        // The offset is the number of entries already held, e.g. after two full pages the request
        // starts at 30 and asks for 15 more.
        params.put("start", mAdapter.getCount() + "");
        params.put("count", DEFAULT_COUNT + "");
        params.put("sort", sortType);
        params.put("view", "list");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "activitys/entrys-list", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            List<ItemCircleTopic> morePage = ItemCircleTopic.parserTopics(response, "entrys");
                            // A body that does not parse to a list falls through to
                            // MSG_LOAD_MORE_FAIL, which shows the error footer.
                            if (morePage != null) { // 如果Json数据不正确则跳过
                                mHandler.obtainMessage(MSG_LOAD_MORE_SUCCESS, morePage).sendToTarget();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached when the parse throws or returns null.
                        mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
                    }
                    @Override
                    public void onError(VolleyError e) {
                        mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
                    }
                });
    }

    private void showTop(EntityActivitysTop datas) {
        // Also sets the title view of the hosting activity, through its static field.
        String title = datas.title;
        ActivityBehaveDetail.tvTitle.setText(title);
        tvTopTitle.setText("#" + title + "#");
        String imageUrl = datas.image;
        VolleyUtils.loadImage(mQueue, imageUrl, ivTopView, R.drawable.default_huodong_theme);
        String content = datas.content;
        tvTopContent.setText(content);
        mSeeMoreUrl = datas.url;
        // An empty or null link hides the "see more" view so it cannot open a blank page.
        if (!TextUtils.isEmpty(mSeeMoreUrl)) {
            tvSeeMore.setVisibility(View.VISIBLE);
        } else {
            tvSeeMore.setVisibility(View.GONE);
        }
    }

    /**
     * 显示或加载底部栏
     *
     * @param state 底部栏显示的状态
     */
    private void showFooter(int state) {
        // 避免重复添加底部栏
        if (!isFooterAdded) {
            // The flag keeps the single footer view from being added to the list more than once.
            listView.addFooterView(footerView);
            isFooterAdded = true;
        }
        switch (state) {
            case FOOTER_LOADING:
                // Set before the request starts so onScroll, which fires repeatedly while the user
                // scrolls, does not start a second page request.
                isFooterLoading = true;
                // 正在加载中，显示底部栏的加载动画
                loadingFooter.setVisibility(View.VISIBLE);
                loadingFooter.startAnimation();
                // 隐藏没有更多和加载出错
                tvNoMoreFooter.setVisibility(View.GONE);
                tvErrorFooter.setVisibility(View.GONE);
                // Entering the loading state is what starts the load-more request;
                // showFooter(FOOTER_LOADING) is the only caller of getMoreDataFromServer.
                getMoreDataFromServer(mSortType);
                break;
            case FOOTER_ERROR:
                // 显示底部栏的加载出错TextView，隐藏没有更多和加载中
                tvErrorFooter.setVisibility(View.VISIBLE);
                tvNoMoreFooter.setVisibility(View.GONE);
                loadingFooter.setVisibility(View.GONE);
                break;
            case FOOTER_NO_MORE:
                // 显示底部栏的没有更多，隐藏加载出错和加载中
                tvNoMoreFooter.setVisibility(View.VISIBLE);
                tvErrorFooter.setVisibility(View.GONE);
                loadingFooter.setVisibility(View.GONE);
                break;
            case FOOTER_GONE:
                // 移除底部栏
                if (isFooterAdded) {
                    // Only removes a footer that was added, and clears the flag so a later state
                    // can add it again.
                    listView.removeFooterView(footerView);
                    isFooterAdded = false;
                }
                break;
            default:
                break;
        }
    }

    private void changeListOrGridView(int showIndex) {
        // Hides every non-null fragment of the shared array before showing the chosen one, so only
        // one is visible at a time.
        for (int i = 0; i < mFragments.length; i++) {
            if (mFragments[i] != null) {
                mFragmentManager.beginTransaction().hide(mFragments[i]).commitAllowingStateLoss();
            }
        }
        // showIndex must be a valid index of mFragments and that slot must hold a fragment.
        mFragmentManager.beginTransaction().show(mFragments[showIndex]).commitAllowingStateLoss();
    }

    /**
     * 点赞
     *
     * @param position
     */
    private void praiseQueestionItem(final int position) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // Position is an adapter position, already corrected for the header by the adapter
        // callback path.
        params.put("entryId", Integer.toString(mAdapter.getItem(position).id));
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "activitys/up-entry", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        // The item is looked up again at response time by the position captured
                        // when the request was sent.
                        ItemCircleTopic topic = mAdapter.getItem(position);
                        // Toggles the like locally after the server succeeds: an unliked item
                        // gains one and becomes liked, a liked one loses one and becomes unliked.
                        if (topic.hasUp == 0) {
                            topic.upCount += 1;
                            topic.hasUp = 1;
                        } else {
                            topic.upCount -= 1;
                            topic.hasUp = 0;
                        }
                        // 点击赞成功更新已赞数
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(VolleyError e) {
                        ToastUtils.show(R.string.toast_network_break);
                    }
                });
    }

    /**
     * 提交评论
     *
     * @param position
     */
    private void submitComments(int position) {
        // Same chat screen as a row tap, but with the final flag true instead of false.
        int entryId = mAdapter.getItem(position).id;
        ActivityChat.redirectToActivityHasTop(mActivity, mQueue, EaseConstants.TYPE_ACTIVITY, 0, entryId, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.behave_detail_new_textView:
                tvLatest.setTextColor(getResources().getColor(R.color.titlblue));
                tvHot.setTextColor(Color.parseColor("#a7a7a7"));
                SPUtils.getInstance().putString("showNewOrHot", "new");
                mSortType = "new";
                // Switching sort resets both paging flags so the new first page can page again,
                // even if the previous sort had run out.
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
            case R.id.behave_SeeMore:
                ActivityWeb.redirectToActivity(mActivity, mSeeMoreUrl, "");
                break;
            case R.id.behave_detail_involve_imageButton:
                // mId must hold an integer string here, or parseInt throws.
                ActivityPostMessage.redirectToActivityEvent(mActivity, Integer.parseInt(mId), REQUEST_CODE_JOIN_BEHAVE);
                break;
            case R.id.tv_footer_error:
                // When offline this only queues the failure message (error footer and toast); the
                // load-more request below is still sent.
                if (!NetWorkUtils.isNetworkConnected(mActivity))
                    mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
                // Entering the loading state starts the retry request and hides the error text.
                showFooter(FOOTER_LOADING);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the header from the list position, e.g. list position 3 is adapter item 2;
        // tapping the header itself does nothing.
        if (listView.getHeaderViewsCount() == 1) {
            if (position == 0) {
                return;
            } else {
                position = position - 1;
            }
        }
        // Taps on the footer, whose position is past the last entry, are ignored here.
        if (position < mAdapter.getCount()) {
            int entryId = mAdapter.getItem(position).id;
            ActivityChat.redirectToActivityHasTop(mActivity, mQueue, EaseConstants.TYPE_ACTIVITY, 0, entryId, false);
        }
    }

    @Override
    public void onClickUp(int position) {
        praiseQueestionItem(position);
    }

    @Override
    public void onClickComment(int position) {
        submitComments(position);
    }

    @Override
    public void onLoadImage() {
        mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Images are loaded only once scrolling stops; a finger-driven scroll collapses any open
        // item menus.
        if (scrollState == SCROLL_STATE_IDLE) {
            mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
        }
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            mAdapter.shrinkAllMenu();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisiblItem,
                         int visibleItemCount, int totalItemCount) {
        // Pull-to-refresh is enabled only when the first row is at the very top, so an upward
        // scroll in mid-list is not taken as a refresh.
        View firstVisibleItemView = view.getChildAt(firstVisiblItem);
        if (firstVisiblItem == 0 && (firstVisibleItemView == null || firstVisibleItemView.getTop() == 0)) {
            mSwipe.setEnabled(true);
        } else {
            mSwipe.setEnabled(false);
        }
        // 判断数据是否满一页，满一页才有加载更多、数据过少不需要加载更多
        if (mAdapter != null && mAdapter.getCount() >= DEFAULT_COUNT) {
            // 判断是否需要加载更多的条件共4个
            if (listView.getLastVisiblePosition() >= mAdapter.getCount() - 3 &&
                    // 滚动到倒数第3项，为了用户体验，需要提前加载，数字可以调整
                            // 现在不是加载中
                    !isFooterLoading &&
                    // 服务器有数据
                    isHasMore) {
                // Example with 15 entries: paging starts once the last visible list position
                // reaches 12 (list positions include the header), provided no load is running and
                // more data is expected.
                showFooter(FOOTER_LOADING);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Position 0 is the header, so it gets no menu and later positions shift down by one.
        int position = ((AdapterView.AdapterContextMenuInfo) (menuInfo)).position;
        if (position == 0) {// 因为有头布局，去掉长按头布局的时候出现删除
            return;
        } else {
            position = position - 1;
        }
        if (position < mAdapter.getCount()) {
            int role = SPUtils.getInstance().getInt("user_role");
            int userId = SPUtils.getInstance().getInt("userid");
            // The delete entry, item id 0, is offered only when the stored user id matches the
            // entry's author id.
            if (userId == mAdapter.getItem(position).user.id) {
                menu.add(0, 0, 0, "删除");
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Shifts past the header as in onCreateContextMenu, so the delete request targets the same
        // adapter item.
        int position = ((AdapterView.AdapterContextMenuInfo) (item.getMenuInfo())).position;
        if (position == 0) {// 因为有头布局，去掉长按头布局的时候出现删除
            return super.onContextItemSelected(item);
        } else {
            position = position - 1;
        }
        // Item id 0 is the delete entry added in onCreateContextMenu.
        switch (item.getItemId()) {
            case 0:
                deleteActivitysData(position);
                break;

            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 删除活动动态
     */
    private void deleteActivitysData(final int position) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // The item is only removed from the adapter after the server confirms, at the position
        // captured here.
        params.put("entryId", mAdapter.getItem(position).id + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "activitys/remove-entry", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        mAdapter.remove(position);
                        ToastUtils.show("删除成功");
                    }

                    @Override
                    public void onError(VolleyError e) {
                        ToastUtils.show("删除失败");
                    }
                });

    }

    /**
     * 刷新页面内容
     */
    public void refresh() {
        // Reloads the first page with the current sort without touching the paging flags or the
        // refresh time.
        getLatestDataFromServer(mSortType);
    }

    @Override
    public void onRefresh() {
        // Recording the pull time lets sendMsgDelay keep the spinner up for at least mDefaultTime.
        mRefreshTime = System.currentTimeMillis();
        isFooterLoading = false;
        isHasMore = true;
        getLatestDataFromServer(mSortType);
    }

    /**
     * 距上次下拉刷新不足 mDefaultTime 毫秒时，延迟到满 mDefaultTime 再发送消息
     *
     * @param what {@link #MSG_GET_DATA_SUCCESS}、{@link #MSG_GET_DATA_FAIL}
     */
    private void sendMsgDelay(int what) {
        // Example: a response 300 ms after the pull is delayed by 1000 - 300 = 700 ms; one
        // arriving after more than 1000 ms is sent at once.
        long intervalTime = System.currentTimeMillis() - mRefreshTime;
        if (intervalTime > mDefaultTime) {
            mHandler.sendEmptyMessage(what);
        } else {
            mHandler.sendEmptyMessageDelayed(what,
                    mDefaultTime - (System.currentTimeMillis() - mRefreshTime));
        }
    }

}
