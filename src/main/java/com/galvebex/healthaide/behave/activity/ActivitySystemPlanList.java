/*
 * Lists system plans in a pull-to-refresh list with a load-more footer. It first shows a cached
 * copy of the last first-page response, then posts to plans/get-system-list with start and limit
 * paging. Refresh asks for start 0 and overwrites the cache, while load-more uses the adapter's
 * count as the offset. Every result reaches the UI as a Handler message that updates the adapter,
 * the swipe indicator and the footer. sendHandlerMSGWithDelay sends each such message at least 1.5
 * seconds after its request started. mItems always holds the most recently parsed page, which the
 * message hands to the adapter.
 */
package com.galvebex.healthaide.behave.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mine.adapter.AdapterListSystemPlan;
import com.galvebex.healthaide.mine.model.ItemPlan;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 系统计划列表
 */
public class ActivitySystemPlanList extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, FooterListView.OnLoadMoreListener {

    /**
     * Only a successful first-page response is saved under this key, so the cache always holds a
     * first page.
     */
    private static final String DB_CACHE_KEY = "all_system_plan_list";
    private SwipeRefreshLayout swipe;
    private FooterListView mListView;
    private AdapterListSystemPlan mAdapter;
    private RequestQueue mQueue;
    private Activity mActivity;

    /**
     * What codes for mHandler; 1001 to 1004 report request results, 1005 turns the spinner on.
     */
    private final int MSG_GET_DATA_SUCCESS = 1001;
    private final int MSG_GET_DATA_FAIL = 1002;
    private final int MSG_GET_MORE_DATA_SUCCESS = 1003;
    private final int MSG_GET_MORE_DATA_FAIL = 1004;
    private static final int MSG_SHOW_SWIPE = 1005;

    /**
     * Set when each request starts; sendHandlerMSGWithDelay measures the minimum display time from
     * here.
     */
    private long mRefreshStartTime;
    /**
     * Holds only the latest parsed page, not the whole list: every parse replaces it, and a
     * load-more message passes just the new page to the adapter.
     */
    private List<ItemPlan> mItems;
    /**
     * Sent as "limit" on each request; half of it is also the threshold in setHasMore.
     */
    private int mDefaultLoadCount = 30;

    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivitySystemPlanList.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_plan_list);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mItems = new ArrayList<>();
        mAdapter = new AdapterListSystemPlan(mActivity, mQueue, mItems);
    }

    private void initView() {
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_system_plan);
        swipe.setColorSchemeResources(R.color.refresh);
        mListView = (FooterListView) findViewById(R.id.lv_system_plan);
        mListView.setAdapter(mAdapter);
        mListView.initVariable(mDefaultLoadCount, 3, this, swipe);
    }

    private void initListener() {
        mListView.setOnItemClickListener(this);
        swipe.setOnRefreshListener(this);
    }

    private void bindData() {
        // The cache read comes first so stored plans can show before the network answer, which
        // then asks for the page starting at 0.
        getDataFromCache();
        getDataFromService(false);
    }

    private void getDataFromCache() {
        DBCacheUtils.getData(DB_CACHE_KEY, new GetDbData() {
            @Override
            public void getData(String data) {
                // Null or empty data means nothing is cached, and the screen waits for the
                // network.
                if (data == null || data.isEmpty()) {
                    return;
                }
                try {
                    ItemResponseBase item = ItemResponseBase.parserBaseResponse(data);
                    // MSG_GET_DATA_SUCCESS is sent with no obj here, so the handler shows mItems
                    // as it was just set.
                    mItems = ItemPlan.parserAddPlans(item.data);
                    mHandler.sendEmptyMessage(MSG_GET_DATA_SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getDataFromService(final boolean isLoadMore) {
        // The spinner is forced on only while nothing is loaded; a user pull already shows the
        // layout's own indicator.
        if (mItems.size() == 0) {
            mHandler.sendEmptyMessage(MSG_SHOW_SWIPE);
        }

        mRefreshStartTime = System.currentTimeMillis();
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        if (!isLoadMore) {
            params.put("start", "0");
        } else {
            // The offset is the adapter's current count; for example, after one full page of 30
            // the next request sends start=30.
            params.put("start", mAdapter.getCount() + "");
        }
        params.put("limit", mDefaultLoadCount + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "plans/get-system-list", params
                , new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            ItemResponseBase item = ItemResponseBase.parserBaseResponse(response);
                            // Only cn == 0 counts as success; any other value or a parse exception
                            // falls through to the failure message below.
                            if (item.cn == 0) {
                                mItems = ItemPlan.parserAddPlans(item.data);
                                if (isLoadMore) {
                                    sendHandlerMSGWithDelay(MSG_GET_MORE_DATA_SUCCESS);
                                } else {
                                    sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
                                    // Only first-page responses are cached; a load-more page is
                                    // never saved.
                                    DBCacheUtils.saveData(DB_CACHE_KEY, response);
                                }
                                // Returning here keeps the failure message below from also being
                                // sent.
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sendHandlerMSGWithDelay(isLoadMore ? MSG_GET_MORE_DATA_FAIL : MSG_GET_DATA_FAIL);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        sendHandlerMSGWithDelay(isLoadMore ? MSG_GET_MORE_DATA_FAIL : MSG_GET_DATA_FAIL);
                    }
                });

    }

    private void refreshList() {
        mAdapter.notifyDataSetChanged(mItems);
    }


    @Override
    public void onRefresh() {
        getDataFromService(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or beyond the adapter's count are ignored, so only real plan rows open a
        // plan page.
        if (position < mAdapter.getCount()) {
            ItemPlan item = mAdapter.getItem(position);
            ActivityWeb.redirectToActivityPlan(mActivity, item.url, item.title, item.planId, item.type, item.subscribed == 1);
        }
    }

    @Override
    public void onLoadMore() {
        getDataFromService(true);
    }

    /**
     * A tap on the footer retries the next page whatever status the footer shows.
     */
    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        getDataFromService(true);
    }


    /**
     * Created on the main thread, so every case below touches views on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_SWIPE:
                    swipe.setRefreshing(true);
                    break;
                case MSG_GET_DATA_SUCCESS:
                    // obj is null when the message comes from the cache path; mItems was already
                    // set there.
                    if (msg.obj != null) {
                        mItems = (List<ItemPlan>) msg.obj;
                    }
                    refreshList();
                    swipe.setRefreshing(false);
                    break;
                case MSG_GET_DATA_FAIL:
                    ToastUtils.show("加载失败，请稍后重试");
                    swipe.setRefreshing(false);
                    break;
                case MSG_GET_MORE_DATA_SUCCESS:
                    mItems = (List<ItemPlan>) msg.obj;
                    swipe.setRefreshing(false);
                    // With a page size of 30, a page of 16 or more items keeps load-more on, and
                    // 15 or fewer turns it off.
                    mListView.setHasMore(mItems.size() > mDefaultLoadCount / 2);
                    mAdapter.notifyDataSetChangedMore(mItems);
                    break;
                case MSG_GET_MORE_DATA_FAIL:
                    swipe.setRefreshing(false);
                    mListView.setLoadError();
                    break;
                default:
                    break;
            }
        }
    };

    // Keeps the refresh indicator visible for at least 1.5 seconds
    private void sendHandlerMSGWithDelay(int what) {
        // For example, a reply 400 ms after the request is held another 1100 ms, and a reply after
        // 1600 ms is sent at once.
        long delayTime = 1500;
        if (System.currentTimeMillis() - mRefreshStartTime > delayTime) {
            // The message carries the mItems reference at sending time, so a later reassignment of
            // the field does not change what this message delivers.
            mHandler.sendMessage(mHandler.obtainMessage(what, mItems));
        } else {
            long remains = delayTime - (System.currentTimeMillis() - mRefreshStartTime);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(what, mItems), remains);
        }
    }

}
