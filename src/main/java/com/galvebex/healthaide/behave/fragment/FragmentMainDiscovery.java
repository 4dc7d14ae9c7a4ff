/*
 * Shows a two-column grid of discovery items for the current club, filled from a local cache and
 * from the server, with pull-to-refresh and paging on scroll. getDataFromService posts the
 * request, and its callback stores the parsed page in mItems and hands it to mHandler through
 * sendHandlerMSGWithDelay. The handler then updates the adapter, the hasMore flag and the footer.
 * OnDiscoveryScrollListener starts a load-more request when the end of the grid comes into view,
 * more pages are expected and no load is running. Only a first-page reply that parses is written
 * back to the cache, under one fixed key.
 */
package com.galvebex.healthaide.behave.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.behave.adapter.AdapterDiscoveryGrid;
import com.galvebex.healthaide.behave.model.ItemDiscovery;
import com.galvebex.healthaide.club.view.ItemDecorationForMainDiscovery;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.common.widget.circularprogressview.CircularProgressView;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发现页面 -- 首页底部导航
 *
 */
public class FragmentMainDiscovery extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    private View mView;

    //footer
    private TextView tvLoadNoMore;
    private TextView tvLoadMoreError;
    private View viewFooter;
    private CircularProgressView cpvLoading;

    //listView
    private SwipeRefreshLayout swipe;
    private RecyclerView rvDiscovery;

    //data
    private ActivityMain mActivity;
    private List<ItemDiscovery> mItems;
    private AdapterDiscoveryGrid mAdapter;
    private GridLayoutManager mLayoutManager;
    private OnDiscoveryScrollListener mOnScroll;
    /**
     * Set only by onRefresh. Until the first pull it is zero, so replies to requests started from
     * onResume or load more are then handled at once.
     */
    private long mRefreshStartTime;//刷新开始时间
    private RequestQueue mQueue;

    /**
     * Key under which the raw reply for the first page is stored and read back.
     */
    private final String DB_CACHE_KEY = "db_FragmentMainDiscovery";
    private final int MSG_LOAD_DATA_SUCCESS = 1001;//加载数据成功
    private final int MSG_LOAD_DATA_FAIL = 1003;//加载数据失败
    private final int MSG_LOAD_MORE_DATA_SUCCESS = 2001;//加载更多数据成功
    private final int MSG_LOAD_MORE_DATA_FAIL = 2002;//加载更多数据失败

    private int FOOTER_GONE = 0;//隐藏footer
    private int FOOTER_LOADING = 1;//加载更多
    private int FOOTER_NO_MORE = 2;//无更多数据
    private int FOOTER_ERROR = 3;//加载更多数据出错
    /**
     * Page size sent as limit. It is also the base of two thresholds: a page of fewer than 10
     * items ends paging, and the scroll listener only pages once the adapter holds at least 20
     * rows.
     */
    private int mDefaultLoadNumber = 20;//每次默认加载数量
    /**
     * Starts false, so no load more can start until a first-page reply brings at least 10 items.
     */
    private boolean hasMore;//是否有更多
    private boolean isFooterLoading;//当前是否正在加载更多


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_main_discovery, null);
        initVariable();
        initView();
        initListener();
        // bindData only reads the cache; the server request for the first page comes from
        // onResume.
        bindData();
        return mView;
    }

    private void initVariable() {
        mQueue = VolleySingleton.getInstance(getActivity()).getRequestQueue();
        mItems = new ArrayList<>();
        mAdapter = new AdapterDiscoveryGrid(getActivity());
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mOnScroll = new OnDiscoveryScrollListener();
    }

    private void initView() {
        //listView
        swipe = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_main_discovery);
        swipe.setColorSchemeResources(R.color.refresh);
        rvDiscovery = (RecyclerView) mView.findViewById(R.id.rv_main_discovery);

        //footer
        viewFooter = View.inflate(getActivity(), R.layout.view_listview_footer, null);
        cpvLoading = (CircularProgressView) viewFooter.findViewById(R.id.cpv_footer_loading);
        cpvLoading.setCapRound(true);
        tvLoadNoMore = (TextView) viewFooter.findViewById(R.id.tv_footer_no_more);
        tvLoadMoreError = (TextView) viewFooter.findViewById(R.id.tv_footer_error);
        mAdapter.setFooter(viewFooter);
    }

    private void initListener() {
        swipe.setOnRefreshListener(this);
        rvDiscovery.addOnScrollListener(mOnScroll);
    }

    private void bindData() {
        rvDiscovery.setAdapter(mAdapter);
        rvDiscovery.setLayoutManager(mLayoutManager);
        rvDiscovery.addItemDecoration(new ItemDecorationForMainDiscovery());
        getDataFromCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the first page and replaces the grid. No start time is set here, so
        // the reply is held back only if a pull began less than 1500 ms ago.
        getDataFromService(false);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 从缓存获取数据
     */
    private void getDataFromCache() {
        DBCacheUtils.getData(DB_CACHE_KEY, new GetDbData() {
            @Override
            public void getData(String string) {
                // A null or empty cache leaves the grid as it is. If parsing fails, mItems keeps
                // its earlier list and refreshList still redraws with it.
                if (string != null && !string.isEmpty()) {
                    try {
                        mItems = ItemDiscovery.parserList(string);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    refreshList();
                }
            }
        });
    }

    /**
     * 从服务器获取数据
     */
    private void getDataFromService(final boolean isLoadMore) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("start", !isLoadMore ? "0" : mAdapter.getItemCount() + "");//load more :start is equals to current items size
        params.put("limit", mDefaultLoadNumber + "");
        // The club id is read on every call, so a change of club is picked up by the next request.
        params.put("clubId", String.valueOf(SPUtils.getInstance().getCurrentClubId()));
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "find/get-list", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // mItems is replaced and goes to the handler with the message. For load
                            // more it holds only the new page, not the whole list.
                            mItems = ItemDiscovery.parserList(result);
                            if (!isLoadMore) {
                                sendHandlerMSGWithDelay(MSG_LOAD_DATA_SUCCESS);
                                // Only a first-page reply that parses is cached, so the cache
                                // never holds load-more pages.
                                DBCacheUtils.saveData(DB_CACHE_KEY, result);
                            } else {
                                sendHandlerMSGWithDelay(MSG_LOAD_MORE_DATA_SUCCESS);
                            }
                        } catch (Exception e) {
                            if (!isLoadMore) {
                                sendHandlerMSGWithDelay(MSG_LOAD_DATA_FAIL);
                            } else {
                                sendHandlerMSGWithDelay(MSG_LOAD_MORE_DATA_FAIL);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (!isLoadMore) {
                            sendHandlerMSGWithDelay(MSG_LOAD_DATA_FAIL);
                        } else {
                            sendHandlerMSGWithDelay(MSG_LOAD_MORE_DATA_FAIL);
                        }
                    }
                });
    }

    /**
     * 刷新数据列表
     */
    private void refreshList() {
        mAdapter.notifyDataSetChanged(mItems);
    }

    /**
     * 设置Foot状态
     */
    private void showFooter(int status) {
        // isFooterLoading is set only here and cleared when a load-more request ends. While
        // it is true, onScrolled does not ask for the loading footer again.
        if (status == FOOTER_LOADING) {
            mAdapter.setShowFooter(true);
            isFooterLoading = true;
            cpvLoading.setVisibility(View.VISIBLE);
            cpvLoading.startAnimation();
            tvLoadNoMore.setVisibility(View.GONE);
            tvLoadMoreError.setVisibility(View.GONE);
        } else if (status == FOOTER_NO_MORE) {
            mAdapter.setShowFooter(true);
            cpvLoading.setVisibility(View.GONE);
            // In the no-more and error states the spinner is hidden and put back into
            // indeterminate mode.
            cpvLoading.setIndeterminate(true);
            tvLoadNoMore.setVisibility(View.VISIBLE);
            tvLoadMoreError.setVisibility(View.GONE);
        } else if (status == FOOTER_ERROR) {
            mAdapter.setShowFooter(true);
            cpvLoading.setVisibility(View.GONE);
            cpvLoading.setIndeterminate(true);
            tvLoadNoMore.setVisibility(View.GONE);
            tvLoadMoreError.setVisibility(View.VISIBLE);
        } else if (status == FOOTER_GONE) {
            mAdapter.setShowFooter(false);
        }
    }

    /**
     * 延时1500ms发送handler消息
     */
    private void sendHandlerMSGWithDelay(int msg) {
        // Holds the result back until 1500 ms after the pull began, so the refresh spinner shows
        // for at least that long. Example: pull at t, reply at t+400 ms, message delayed 1100 ms;
        // a reply at t+1600 ms goes at once. The list attached is mItems as it is when the message
        // is sent.
        if (System.currentTimeMillis() - mRefreshStartTime > 1500) {
            mHandler.sendMessage(mHandler.obtainMessage(msg, mItems));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(msg, mItems), 1500 - (System.currentTimeMillis() - mRefreshStartTime));
        }
    }

    @Override
    public void onRefresh() {
        mRefreshStartTime = System.currentTimeMillis();
        getDataFromService(false);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. Every change that a reply
     * makes to the adapter, the footer and the paging flags happens here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA_SUCCESS:
                    mItems = (List<ItemDiscovery>) msg.obj;
                    mAdapter.notifyDataSetChanged(mItems);
                    // With a page size of 20, a reply of 9 items ends paging and hides the footer,
                    // and 10 or more turn paging on. On the second branch the footer is left
                    // unchanged.
                    if (mItems.size() < mDefaultLoadNumber / 2) {//加载数据少于默认加载数量的一半
                        hasMore = false;
                        showFooter(FOOTER_GONE);
                    } else {
                        hasMore = true;
                    }
                    swipe.setRefreshing(false);
                    break;
                case MSG_LOAD_DATA_FAIL:
                    swipe.setRefreshing(false);
                    ToastUtils.show("加载数据失败，请重试");
                    break;
                case MSG_LOAD_MORE_DATA_SUCCESS:
                    mItems = (List<ItemDiscovery>) msg.obj;
                    // Same rule as for the first page: 9 items or fewer show the no-more footer. A
                    // fuller page leaves the loading footer up for the next scroll.
                    if (mItems.size() < mDefaultLoadNumber / 2) {//加载更多数据少于默认加载数量的一半
                        hasMore = false;
                        showFooter(FOOTER_NO_MORE);
                    }
                    // Cleared on success too, so the next scroll near the end can ask for the
                    // following page while hasMore is still true.
                    isFooterLoading = false;
                    mAdapter.notifyDataSetChangedLoadMore(mItems);
                    break;
                case MSG_LOAD_MORE_DATA_FAIL:
                    // isFooterLoading is cleared on failure so a later scroll can try again.
                    isFooterLoading = false;
                    showFooter(FOOTER_ERROR);
                    break;
            }
        }
    };

    private class OnDiscoveryScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A sideways scroll turns pull-to-refresh off so a horizontal drag cannot start a
            // refresh; any other scroll turns it back on.
            if (dx > 0) {
                swipe.setEnabled(false);
            } else {
                swipe.setEnabled(true);
            }

            // So 20 or more items pass and 19 do not.
            if (mAdapter != null && mAdapter.getItemCount() >= mDefaultLoadNumber) {//item数量达到默认加载数量
                // Fires when the last visible position is within the last four rows of the count;
                // with 20 rows that is position 16 or later. showFooter sets isFooterLoading right
                // after the request is posted, so the scroll events that follow do not send a
                // second request.
                if (mLayoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 4
                        && !isFooterLoading && hasMore) {
                    getDataFromService(true);
                    showFooter(FOOTER_LOADING);
                }
            }
        }
    }
}
