/*
 * Shows a fitness category screen: a list of categories with up to four shortcut tiles in a
 * header, pull-to-refresh, and a footer that loads further pages as the user nears the bottom. On
 * start it shows any cached response, then always asks the server for page one and caches a
 * non-empty reply. Network callbacks never touch the list directly; they post message codes to
 * mHandler, which updates the swipe spinner, the empty page, the header and the adapter. Paging
 * state is shared through mItems, hasMore and isFooterLoading, which the scroll callbacks read to
 * decide when to request the next page.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.behave.model.ItemSpecialBarList;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.NetWorkUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.common.widget.circularprogressview.CircularProgressView;
import com.galvebex.healthaide.fitness.adapter.AdapterListCategory;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityFitnessSchool extends BaseActivity implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Set in initVariable before any view is built, because initView inflates the header and
     * footer with it.
     */
    private Activity mActivity;

    private TextView tvLoadNoMore, tvLoadMoreError;
    private CircularProgressView cpvLoading;

    private View layBack;
    private View lyEmpty;
    /**
     * Indexed by category id minus one, so slot 0 belongs to category id 1 and slot 3 to id 4.
     */
    private View layHeaderItem[];
    private View ivHeaderItem[];

    private View viewFooter;
    private View viewHeader;
    private ListView lvCategory;

    private AdapterListCategory mAdapter; // 其他栏目的adapter

    private SwipeRefreshLayout swipeCategory;

    /**
     * Header entries parsed from the "CategoryGroup" array of the latest response; null until the
     * first parse.
     */
    private List<ItemCategory> mTopItems;

    /**
     * Rows parsed from "restCategoryList"; replaced, not appended to, by every response, including
     * a next-page response.
     */
    private List<ItemCategory> mItems;

    private RequestQueue mQueue;

    /**
     * Key under which the last non-empty first-page response is stored, and read back on the next
     * start.
     */
    private static final String DB_CACHE_KEY = "category_list";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start the screen from a context that is not an Activity,
     * such as a service or the application context.
     */
    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityFitnessSchool.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitness_school);

        // The order matters: initView needs mActivity, mQueue and mItems from initVariable, and
        // initListener needs the views that initView found.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = ActivityFitnessSchool.this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mItems = new ArrayList<>();
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        swipeCategory = (SwipeRefreshLayout) findViewById(R.id.swipe_category);
        lvCategory = (ListView) findViewById(R.id.lv_category);
        swipeCategory.setColorSchemeResources(R.color.refresh);

        lyEmpty = findViewById(R.id.lay_empty_page);

        viewHeader = View.inflate(mActivity, R.layout.view_category_list_header, null);
        layHeaderItem = new View[4];
        layHeaderItem[0] = viewHeader.findViewById(R.id.lay_category_header_0);
        layHeaderItem[1] = viewHeader.findViewById(R.id.lay_category_header_1);
        layHeaderItem[2] = viewHeader.findViewById(R.id.lay_category_header_2);
        layHeaderItem[3] = viewHeader.findViewById(R.id.lay_category_header_3);

        ivHeaderItem = new View[4];
        ivHeaderItem[0] = viewHeader.findViewById(R.id.iv_category_header_0);
        ivHeaderItem[1] = viewHeader.findViewById(R.id.iv_category_header_1);
        ivHeaderItem[2] = viewHeader.findViewById(R.id.iv_category_header_2);
        ivHeaderItem[3] = viewHeader.findViewById(R.id.iv_category_header_3);

        // The header takes list position 0, which is why onItemClick subtracts one before reading
        // the adapter.
        lvCategory.addHeaderView(viewHeader);

        // Inflated once and added to or removed from the list by showFooter as the paging state
        // changes.
        viewFooter = View.inflate(mActivity, R.layout.view_listview_footer, null);
        cpvLoading = (CircularProgressView) viewFooter.findViewById(R.id.cpv_footer_loading);
        cpvLoading.setCapRound(true);
        tvLoadNoMore = (TextView) viewFooter.findViewById(R.id.tv_footer_no_more);
        tvLoadMoreError = (TextView) viewFooter.findViewById(R.id.tv_footer_error);

        mAdapter = new AdapterListCategory(mActivity, mQueue, mItems);
        lvCategory.setAdapter(mAdapter);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        lvCategory.setOnScrollListener(this);
        lvCategory.setOnItemClickListener(this);
        swipeCategory.setOnRefreshListener(this);
        tvLoadMoreError.setOnClickListener(this);
        layHeaderItem[0].setOnClickListener(this);
        layHeaderItem[1].setOnClickListener(this);
        layHeaderItem[2].setOnClickListener(this);
        layHeaderItem[3].setOnClickListener(this);
    }

    private void bindData() {
        // 优先从缓存获取数据
        getDataFromCache();
    }

    /**
     * Rebuilds the header tiles and hands mItems to the adapter; it runs only after a first-page
     * load succeeds.
     */
    private void refreshView() {
        if (mTopItems == null || mTopItems.size() == 0) {
            viewHeader.setVisibility(View.GONE);
        } else {
            viewHeader.setVisibility(View.VISIBLE);
            // All four slots are hidden first, so a slot stays blank unless the current mTopItems
            // has an entry with that id.
            for (int i = 0; i < 4; i ++)
                layHeaderItem[i].setVisibility(View.INVISIBLE);

            LinearLayout.LayoutParams lp;
            for (int i = 0; i < mTopItems.size(); i ++) {
                ItemCategory item = mTopItems.get(i);
                // Only ids 1 to 4 map to a slot; any other id is skipped rather than indexing past
                // the array.
                if (item.categoryId < 5 && item.categoryId > 0) {
                    layHeaderItem[item.categoryId - 1].setVisibility(View.VISIBLE);
                    lp = (LinearLayout.LayoutParams) ivHeaderItem[item.categoryId - 1].getLayoutParams();
                    // Copies the width into the height so each tile image is square.
                    lp.height = lp.width;
                    ivHeaderItem[item.categoryId - 1].setLayoutParams(lp);
                }
            }
        }
        mAdapter.notifyDataSetChanged(mItems);
        // A full reload also ends any footer load that was in flight, so scrolling can request the
        // next page again.
        isFooterLoading = false;
    }


    /**
     * @Title: getDataFromCache
     * @Description: 获取缓存到本地的数据
     */
    private void getDataFromCache() {
        // Each callback parses the cached JSON the same way a server response is parsed, then
        // always goes on to fetch from the server. A missing, empty or broken cache only skips the
        // early display.
        DBCacheUtils.getData(DB_CACHE_KEY, new GetDbData() {
            @Override
            public void getData(String data) {
                if (data != null && !data.isEmpty()) {
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.getInt("cn") == 0) {
                            JSONArray categories = json.getJSONObject("data").getJSONArray("restCategoryList");
                            JSONArray groups = json.getJSONObject("data").getJSONArray("CategoryGroup");
                            mItems = ItemCategory.parserCategories(categories);
                            mTopItems = ItemCategory.parserCategories(groups);
                            if (mItems != null) {
                                // If no server request has started yet, mRefreshStartTime is still
                                // 0, so the delay check sees a huge gap and the message is sent at
                                // once.
                                sendHandlerMSGWithDelay(MSG_LOAD_DATA_SUCCESS);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Called even after a cache hit, so the cached list is shown first and then
                // replaced by fresh data.
                getDataFromService();
            }
        });
    }

    /**
     * Loads page one (start 0, 20 items). It is used by both the start-up path and
     * pull-to-refresh.
     */
    private void getDataFromService() {
        if (!NetWorkUtils.isNetworkConnected(mActivity)) {
            mHandler.sendEmptyMessage(MSG_NETWORK_BREAK);
            return;
        }
        mHandler.sendEmptyMessage(MSG_SHOW_SWIPE);
        // Marks when the spinner appeared, so sendHandlerMSGWithDelay can keep it visible for at
        // least mDefaultLoadTime.
        mRefreshStartTime = System.currentTimeMillis();
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("start", "0");
        params.put("limit", "" + mDefaultLoadNumber);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "posts/fitness-special",
                params, new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getInt("cn") != 0) {
                                sendHandlerMSGWithDelay(MSG_LOAD_DATA_FAIL);
                            } else {
                                JSONArray categories = json.getJSONObject("data").getJSONArray("restCategoryList");
                                JSONArray groups = json.getJSONObject("data").getJSONArray("CategoryGroup");
                                mItems = ItemCategory.parserCategories(categories);
                                mTopItems = ItemCategory.parserCategories(groups);
                                if (mItems != null && mItems.size() > 0) {
                                    sendHandlerMSGWithDelay(MSG_LOAD_DATA_SUCCESS);
                                    // The raw response text is cached, and getDataFromCache
                                    // re-parses it later.
                                    DBCacheUtils.saveData(DB_CACHE_KEY, result);
                                } else {
                                    sendHandlerMSGWithDelay(MSG_EMPTY);
                                    // Storing an empty string makes the next cache read skip
                                    // parsing, so a stale list does not reappear after the server
                                    // returned none.
                                    DBCacheUtils.saveData(DB_CACHE_KEY, "");
                                }
                            }
                        } catch (Exception e) {
                            sendHandlerMSGWithDelay(MSG_LOAD_DATA_FAIL);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        ToastUtils.show(R.string.toast_network_error);
                        swipeCategory.setRefreshing(false);
                    }
                }
        );
    }

    /**
     * Requests the next page by using the adapter's count as the offset. For example, with 20 rows
     * loaded it sends start=20 and limit=20.
     */
    private void getMoreDataFromService() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("start", "" + mAdapter.getCount());
        params.put("limit", "" + mDefaultLoadNumber);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "posts/fitness-special",
                params, new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getInt("cn") != 0) {
                                mHandler.sendEmptyMessage(MSG_LOAD_MODE_DATA_FAIL);
                            } else {
                                JSONArray categories = json.getJSONObject("data").getJSONArray("restCategoryList");
                                JSONArray groups = json.getJSONObject("data").getJSONArray("CategoryGroup");
                                mItems = ItemCategory.parserCategories(categories);
                                // A next-page response also overwrites the header entries,
                                // although refreshView is not run on this path.
                                mTopItems = ItemCategory.parserCategories(groups);
                                if (mItems != null) {
                                    mHandler.sendEmptyMessage(MSG_LOAD_MODE_DATA_SUCCESS);
                                } else {
                                    sendHandlerMSGWithDelay(MSG_LOAD_MODE_DATA_FAIL);
                                }
                            }
                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(MSG_LOAD_MODE_DATA_FAIL);
                            e.printStackTrace();
                        }
                        // Runs after every parsed or failed response so the pull spinner cannot
                        // stay on during paging.
                        swipeCategory.setRefreshing(false);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mHandler.sendEmptyMessage(MSG_LOAD_MODE_DATA_FAIL);
                    }
                }
        );
    }

    /**
     * With no rows, the list is swapped for the empty page, so the header tiles are hidden as
     * well.
     */
    private void refreshEmptyPage() {
        if (mItems == null || mItems.size() == 0) {
            lyEmpty.setVisibility(View.VISIBLE);
            lvCategory.setVisibility(View.GONE);
        } else {
            lyEmpty.setVisibility(View.GONE);
            lvCategory.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Footer states passed to showFooter; FOOTER_GONE matches no branch there, so it only removes
     * the footer.
     */
    private int FOOTER_GONE = 0;    // 隐藏加载更多
    private int FOOTER_LOADING = 1; // 显示正在加载
    private int FOOTER_NO_MORE = 2;  // 显示没有更多
    private int FOOTER_ERROR = 3;   // 显示加载出错

    /**
     * True from the moment a next-page request starts until its success is handled or a full
     * reload runs; it stops refreshFooter from sending duplicate requests.
     */
    private boolean isFooterLoading;
    /**
     * Guessed from page size: a page of exactly mDefaultLoadNumber rows means another page may
     * exist.
     */
    private boolean hasMore;    // 是否还有更多可以加载

    private void refreshMore() {
        mAdapter.notifyDataSetChangedMore(mItems);
        // Checks the size of the last page only, since mItems holds just the newest response. For
        // example, 20 rows sets hasMore, while 7 rows ends paging and shows the no-more footer.
        if(mItems.size() == mDefaultLoadNumber) {
            hasMore = true;
        } else {
            hasMore = false;
            // 显示加载到底了
            showFooter(FOOTER_NO_MORE);
        }
    }

    /**
     * The footer is removed first so it is never added twice; removal is wrapped in try because it
     * may not be attached yet.
     */
    private void showFooter(int type) {
        try {
            lvCategory.removeFooterView(viewFooter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (type == FOOTER_LOADING) {
            isFooterLoading = true;
            lvCategory.addFooterView(viewFooter);
            cpvLoading.setVisibility(View.VISIBLE);
            cpvLoading.startAnimation();
            tvLoadNoMore.setVisibility(View.GONE);
            tvLoadMoreError.setVisibility(View.GONE);

            // Showing the loading footer is what starts the next-page request, so every caller of
            // FOOTER_LOADING triggers a network call.
            getMoreDataFromService();
        } else if (type == FOOTER_NO_MORE) {
            lvCategory.addFooterView(viewFooter);
            cpvLoading.setVisibility(View.GONE);
            cpvLoading.setIndeterminate(true);
            tvLoadNoMore.setVisibility(View.VISIBLE);
            tvLoadMoreError.setVisibility(View.GONE);
        } else if (type == FOOTER_ERROR) {
            lvCategory.addFooterView(viewFooter);
            cpvLoading.setVisibility(View.GONE);
            cpvLoading.setIndeterminate(true);
            tvLoadNoMore.setVisibility(View.GONE);
            tvLoadMoreError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When firstVisibleItem is 0, child 0 is the top row. Pull-to-refresh is enabled only when
        // that row sits flush with the top, so a pull does not fight a scroll in progress.
        View first = view.getChildAt(firstVisibleItem);
        if (firstVisibleItem == 0 && (first == null || first.getTop() == 0)) {
            swipeCategory.setEnabled(true);
        } else {
            swipeCategory.setEnabled(false);
        }

        // Runs on every scroll callback, so paging depends on the guards inside refreshFooter.
        refreshFooter();
    }

    /**
     * 刷新底部加载更多
     */
    private void refreshFooter() {
        // Paging is considered only once a full first page is present. Near the end means the last
        // visible position is within three of the adapter count: with 20 rows, any position of 17
        // or more.
        if (mAdapter != null && mAdapter.getCount() >= mDefaultLoadNumber) {
            if (lvCategory.getLastVisiblePosition() >= mAdapter.getCount() - 3) {
                if (!hasMore) {
                    // With no more pages and at most one page shown, the footer is removed
                    // entirely instead of showing the no-more text.
                    if (mAdapter.getCount() <= mDefaultLoadNumber) {
                        showFooter(FOOTER_GONE);
                    }
                } else if (!isFooterLoading && !swipeCategory.isRefreshing()) {
                    // 显示加载更多
                    showFooter(FOOTER_LOADING);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Shifts past the header row at position 0; a position that maps outside the adapter, such
        // as a footer tap, is ignored.
        int p = position - 1;
        if (p >= 0 && p < mAdapter.getCount()) {
            ItemCategory item = mAdapter.getItem(p);
            // 点击专辑就跳转到列表
            if(item.planId != 0) {
                ActivityPlanList.redirectToActivity(mActivity, item.categoryId, item.categoryName,
                        item.interestCircleId, item.interestCircleName);
            } else {
                // 点击咨询栏目根据样式改变跳转页面
                changePage(item, item.categoryName);
            }
        }
    }

    @Override
    public void onRefresh() {
        getDataFromService();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back:
                finish();
                break;
            case R.id.tv_footer_error:
                if(!NetWorkUtils.isNetworkConnected(mActivity)) {
                    mHandler.sendEmptyMessage(MSG_NETWORK_BREAK);
                } else {
                    // 显示加载更多
                    showFooter(FOOTER_LOADING);
                }
                break;

            case R.id.lay_category_header_0:
                // Header slot n opens the mTopItems entry whose category id is n + 1, the same
                // entry refreshView showed in that slot.
                openTopItem(1);
                break;
            case R.id.lay_category_header_1:
                openTopItem(2);
                break;
            case R.id.lay_category_header_2:
                openTopItem(3);
                break;
            case R.id.lay_category_header_3:
                openTopItem(4);
                break;
        }
    }

    /**
     * Finds the first header entry with the given id and opens it using its title. If nothing
     * matches, or the list is null, the tap does nothing.
     */
    private void openTopItem(int categoryId) {
        if (mTopItems == null) {
            return;
        }
        for (ItemCategory item : mTopItems) {
            if (item.categoryId == categoryId) {
                changePage(item, item.title);
                return;
            }
        }
    }

    /**
     * With hasSpecialBar 0, the item's specialBarList is cleared and refilled with one bar built
     * from the category itself, so the next screen always has one bar to show. Value 1 passes the
     * item through unchanged, and any other value opens nothing.
     */
    private void changePage(ItemCategory item, String categoryName) {
        if (item.hasSpecialBar == 0) {
            ItemSpecialBarList info = new ItemSpecialBarList();
            info.id = item.categoryId;
            info.title = categoryName;
            info.appearMode = item.isImageMode;
            info.isText = item.isText;
            item.specialBarList.clear();
            item.specialBarList.add(info);
            ActivityNewsImageMode.redirectToActivity(mActivity, item, categoryName);
        } else if (item.hasSpecialBar == 1) {
            ActivityNewsImageMode.redirectToActivity(mActivity, item, categoryName);
        }
    }

    /**
     * Message codes for mHandler; they only need to be distinct from one another.
     */
    private final int MSG_LOAD_DATA_SUCCESS = 11;
    private final int MSG_LOAD_DATA_FAIL = 12;

    private final int MSG_LOAD_MODE_DATA_SUCCESS = 23;
    private final int MSG_LOAD_MODE_DATA_FAIL = 24;

    private final int MSG_NETWORK_BREAK = 500;
    private final int MSG_SHOW_SWIPE = 234;
    private final int MSG_EMPTY = 235;

    /**
     * Page size sent as "limit" and compared with page lengths to decide hasMore.
     */
    private int mDefaultLoadNumber = 20;
    /**
     * Minimum time in milliseconds the refresh spinner stays up, counted from mRefreshStartTime.
     */
    private int mDefaultLoadTime = 1000;
    private long mRefreshStartTime;

    /**
     * Sends at once if more than 1000 ms have passed since the request began; otherwise it waits
     * out the rest. For example, a reply after 300 ms is delivered 700 ms later. The message
     * carries the mItems list as it was when sent.
     */
    private void sendHandlerMSGWithDelay(int id) {
        long nowTime = System.currentTimeMillis();
        long deltaTime = nowTime - mRefreshStartTime;

        if (deltaTime > mDefaultLoadTime) {
            mHandler.sendMessage(mHandler.obtainMessage(id, mItems));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(id, mItems), mDefaultLoadTime - (System.currentTimeMillis() - mRefreshStartTime));
        }
    }

    /**
     * A Handler built without a Looper uses the thread that creates the activity, so every case
     * below runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA_SUCCESS:
                    // Restores the list carried by the message, which matters when a delayed
                    // message arrives after mItems was reassigned.
                    mItems = (List<ItemCategory>) msg.obj;
                    swipeCategory.setRefreshing(false);
                    // refreshEmptyPage runs before refreshView, so the list becomes visible before
                    // its header and rows are rebound.
                    refreshEmptyPage();
                    refreshView();
                    // Same page-size rule as refreshMore, applied to the first page.
                    if (mItems.size() == mDefaultLoadNumber) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                    break;
                case MSG_LOAD_DATA_FAIL:
                    swipeCategory.setRefreshing(false);
                    refreshEmptyPage();
                    ToastUtils.show(R.string.toast_network_error);
                    break;
                case MSG_NETWORK_BREAK:
                    ToastUtils.show(R.string.toast_network_break);
                    swipeCategory.setRefreshing(false);
                    break;
                case MSG_SHOW_SWIPE:
                    swipeCategory.setRefreshing(true);
                    break;
                case MSG_EMPTY:
                    swipeCategory.setRefreshing(false);
                    refreshEmptyPage();
                    break;
                case MSG_LOAD_MODE_DATA_SUCCESS:
                    // Cleared before refreshMore so a further scroll can fetch the following page.
                    isFooterLoading = false;
                    refreshMore();
                    break;
                case MSG_LOAD_MODE_DATA_FAIL:
                    // The error footer's text is clickable, and onClick retries the load or
                    // reports a broken network.
                    showFooter(FOOTER_ERROR);
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
