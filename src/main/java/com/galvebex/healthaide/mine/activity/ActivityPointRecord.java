/*
 * Shows the current user's point records as a paged list with pull-to-refresh and load-more.
 * onCreate builds the views and first fills the list from a per-user database cache. onResume and
 * each pull fetch the first page from the server, and load-more fetches the next page starting at
 * the adapter's current count. Every result, cached or fetched, goes through
 * sendHandlerMSGWithDelay, which posts a message carrying mItems to mHandler. On the main thread,
 * the handler pushes that list into the adapter, updates the footer's has-more state and stops the
 * spinner.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.NetWorkUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mine.adapter.AdapterListPointRecord;
import com.galvebex.healthaide.mine.model.ItemPointRecord;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @描述: 积分记录
 */
public class ActivityPointRecord extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, FooterListView.OnLoadMoreListener {

    private Activity mActivity;
    /**
     * Shared request queue from VolleySingleton, used for every server post on this screen.
     */
    private RequestQueue mQueue;

    private View layBack;
    private SwipeRefreshLayout swipeRecords;
    private FooterListView lvRecords;
    private AdapterListPointRecord mAdapter;//适配器

    /**
     * FLAG_ACTIVITY_NEW_TASK is set, so a context that is not an Activity can also launch this
     * screen.
     */
    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityPointRecord.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /*----------------------------以下是生命周期函数-------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_record);
        // Order matters: initView attaches the adapter created in initVariable, and initListener
        // needs views found by initView. bindData runs last and shows the cached page before
        // onResume asks the server.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the first page each time the screen comes to the foreground, not only when it is
        // first created.
        getDataFromService(false);
    }

    /*----------------------------以下是初始化函数-------------------------------*/
    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mAdapter = new AdapterListPointRecord(mActivity);
        // mItems starts as an empty, non-null list and is replaced by whichever page is parsed
        // most recently.
        mItems = new ArrayList<>();
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        swipeRecords = (SwipeRefreshLayout) findViewById(R.id.swipe_point_record);
        swipeRecords.setColorSchemeResources(R.color.refresh);
        lvRecords = (FooterListView) findViewById(R.id.lv_point_record);
        // Gives the list the page size (30), this activity as its load-more listener, and the
        // refresh layout it works with.
        lvRecords.initVariable(mDefaultLoadNumber, 3, this, swipeRecords);
        lvRecords.setAdapter(mAdapter);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        swipeRecords.setOnRefreshListener(this);
    }

    private void bindData() {
        getDataFromCache();
    }

    /*----------------------------以下是调用webService的函数-------------------------------*/
    private void getDataFromCache() {
        // The cache key is the fixed prefix plus the stored user id, or 0 when none is stored. For
        // example, user 42 reads "db_cache_point_record42", so each account on a device has its
        // own entry.
        DBCacheUtils.getData(DB_CACHE_KEY + SPUtils.getInstance().getInt("userid", 0), new GetDbData() {
            @Override
            public void getData(String response) {
                // A null or empty cache entry is ignored. Parse errors are printed and dropped,
                // which leaves the list to the server fetch from onResume.
                if (response != null && !response.isEmpty()) {
                    try {
                        ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                        mItems = ItemPointRecord.parserList(base.data);
                        sendHandlerMSGWithDelay(MSG_LOAD_DATA_SUCCESS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void getDataFromService(final boolean isLoadMore) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // For example, with 30 rows already loaded, load-more sends start=30 and limit=30.
        if (!isLoadMore) {
            params.put("start", "0");//从头加载
        } else {
            params.put("start", "" + mAdapter.getCount());//从已加载条数之后继续加载
        }
        params.put("limit", "" + mDefaultLoadNumber);

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/membership/points/getRecordList", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                            // A cn of 0 marks success. Any other code, or a parse exception, falls
                            // through to the failure messages below.
                            if (base.cn == 0) {
                                mItems = ItemPointRecord.parserList(base.data);
                                if (!isLoadMore) {
                                    sendHandlerMSGWithDelay(MSG_LOAD_DATA_SUCCESS);
                                } else {
                                    sendHandlerMSGWithDelay(MSG_LOAD_MORE_DATA_SUCCESS);
                                }
                                // Only a successful first page is written under the per-user key.
                                if (!isLoadMore) {
                                    DBCacheUtils.saveData(DB_CACHE_KEY + SPUtils.getInstance().getInt("userid", 0), response);
                                }
                                // Returning here skips the failure messages after a success.
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!isLoadMore) {
                            sendHandlerMSGWithDelay(MSG_LOAD_DATA_FAIL);
                        } else {
                            sendHandlerMSGWithDelay(MSG_LOAD_MORE_DATA_FAIL);
                        }
                    }

                    @Override
                    public void onError(VolleyError e) {
                        // Transport errors produce the same failure messages as a rejected or
                        // unparsable response.
                        if (!isLoadMore) {
                            sendHandlerMSGWithDelay(MSG_LOAD_DATA_FAIL);
                        } else {
                            sendHandlerMSGWithDelay(MSG_LOAD_MORE_DATA_FAIL);
                        }
                    }
                });
    }

    /*----------------------------以下是其他函数-------------------------------*/
    private List<ItemPointRecord> mItems;

    /**
     * Message codes dispatched by mHandler. First-page and load-more results use separate codes
     * because the handler passes them to different adapter calls.
     */
    private final int MSG_LOAD_DATA_SUCCESS = 11;
    private final int MSG_LOAD_DATA_FAIL = 12;
    private final int MSG_LOAD_MORE_DATA_SUCCESS = 23;
    private final int MSG_LOAD_MORE_DATA_FAIL = 24;
    private final int MSG_NETWORK_BREAK = 500;
    private final String DB_CACHE_KEY = "db_cache_point_record";

    /**
     * Sent as the request limit, and also used for the has-more threshold in the handler.
     */
    private int mDefaultLoadNumber = 30;
    /**
     * Set only by onRefresh. While it is still 0, before any pull, the elapsed time is huge and
     * results are delivered at once.
     */
    private long mRefreshStartTime;//开始刷新的时间戳

    @Override
    public void onClick(View v) {
        if (v == layBack) {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // Records the pull start so the spinner stays visible for at least 1.5 s.
        mRefreshStartTime = System.currentTimeMillis();
        getDataFromService(false);
    }

    @Override
    public void onLoadMore() {
        getDataFromService(true);
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus footerStatus) {
        // Without a network, a footer tap only posts MSG_NETWORK_BREAK, which shows a toast and
        // stops any refresh spinner.
        if (!NetWorkUtils.isNetworkConnected(mActivity)) {
            mHandler.sendEmptyMessage(MSG_NETWORK_BREAK);
            return;
        }
        lvRecords.setFooterLoading();
    }

    /**
     * Holds each result back so that at least TIME_INTERVAL ms pass between the pull starting and
     * the result showing. Example: with a pull at t and a response at t+400, elapsed is 400 ≤
     * 1500, so the message is sent with a 1100 ms delay; a response at t+2000 goes out at once.
     * obtainMessage captures the mItems reference as it is at this call.
     */
    private void sendHandlerMSGWithDelay(int msgType) {
        long TIME_INTERVAL = 1500;
        if (System.currentTimeMillis() - mRefreshStartTime > TIME_INTERVAL) {
            mHandler.sendMessage(mHandler.obtainMessage(msgType, mItems));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(msgType, mItems), TIME_INTERVAL - (System.currentTimeMillis() - mRefreshStartTime));
        }
    }

    /**
     * Built with no explicit Looper on the thread that creates the activity, so handleMessage runs
     * on the main thread, where views may be changed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA_SUCCESS://刷新成功
                    // The list comes from the message rather than the field, because a later
                    // response may already have reassigned mItems.
                    mItems = (List<ItemPointRecord>) msg.obj;
                    mAdapter.notifyDataSetChanged(mItems);
                    // More pages are assumed when the page holds more than half the page size.
                    // With 30 per page, 16 rows enable load-more and 15 disable it.
                    lvRecords.setHasMore(mItems.size() > mDefaultLoadNumber / 2);
                    swipeRecords.setRefreshing(false);
                    break;
                case MSG_LOAD_DATA_FAIL://刷新失败
                    ToastUtils.show(R.string.toast_network_error);
                    swipeRecords.setRefreshing(false);
                    break;
                case MSG_LOAD_MORE_DATA_SUCCESS:
                    mItems = (List<ItemPointRecord>) msg.obj;
                    mAdapter.notifyDataSetChangedLoadMore(mItems);
                    // Applies the same threshold to an appended page, counting only the rows just
                    // received.
                    lvRecords.setHasMore(mItems.size() > mDefaultLoadNumber / 2);
                    break;
                case MSG_LOAD_MORE_DATA_FAIL:
                    break;
                case MSG_NETWORK_BREAK:
                    ToastUtils.show(R.string.toast_network_break);
                    swipeRecords.setRefreshing(false);
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
