/*
 * Lists ways to earn points under a header showing the total. The list loads from a per-user
 * database cache on create and from the getHowToPoints endpoint on every resume, pull-to-refresh
 * and load-more. Cache and network callbacks store the parsed page and total in fields and then
 * post a message through sendHandlerMSGWithDelay. The Handler applies that message to the adapter,
 * header text, footer state and refresh spinner. The delay keeps a pulled spinner visible for at
 * least 1.5 s. Only successful first-page responses are written back to the cache.
 */
package com.galvebex.healthaide.mine.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.NetWorkUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mine.adapter.AdapterListPointGetPoint;
import com.galvebex.healthaide.mine.model.ItemPointGetPoint;
import com.galvebex.healthaide.mine.model.JsonParserBase;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityPointGetPoint extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, FooterListView.OnLoadMoreListener {
    private RequestQueue mQueue;
    private Activity mActivity;
    private long mRefreshStartTime;
    private AdapterListPointGetPoint mAdapter;
    private List<ItemPointGetPoint> mItems;
    private int mTotalPoint;

    private View layBack;
    private View layTop;
    private View layPoint;
    private TextView tvPoint;
    private SwipeRefreshLayout swipeGetPoint;
    private FooterListView lvGetPoint;
    private View layHeader;

    /**
     * Separate codes let the Handler tell a first-page result from an appended page, and success
     * from failure.
     */
    private final int MSG_LOAD_DATA_SUCCESS = 11;
    private final int MSG_LOAD_DATA_FAIL = 12;
    private final int MSG_LOAD_MORE_DATA_SUCCESS = 23;
    private final int MSG_LOAD_MORE_DATA_FAIL = 24;
    private final int MSG_NETWORK_BREAK = 500;

    private final String DB_CACHE_KEY = "db_cache_point_get_point";

    /**
     * Shrinks the header's total by digit count, e.g. a 6-character total gets 29 and up to 5
     * characters gets 35.
     */
    private void refreshTop() {
        tvPoint.setText(String.valueOf(mTotalPoint));
        int length = String.valueOf(mTotalPoint).length();
        if (length > 7) {
            tvPoint.setTextSize(22.0f);
        } else if (length == 7) {
            tvPoint.setTextSize(25.0f);
        } else if (length == 6) {
            tvPoint.setTextSize(29.0f);
        } else {
            tvPoint.setTextSize(35.0f);
        }
    }


    /**
     * Page size sent as "limit"; half of it is also the threshold the Handler uses to decide
     * whether more pages exist.
     */
    private int mDefaultLoadNumber = 30;

    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityPointGetPoint.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_get_point);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including right after onCreate, so cached data
        // shown first is replaced by a fresh first page.
        getDataFromService(false);
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mAdapter = new AdapterListPointGetPoint(mActivity);
        mItems = new ArrayList<>();
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);

        layTop = findViewById(R.id.lay_point_get_point_top);
        layPoint = findViewById(R.id.lay_point_get_point_circle);
        tvPoint = (TextView) findViewById(R.id.tv_point_get_point_point);
        // Takes the header view out of its layout parent before addHeaderView, because Android
        // refuses to add a view that still has a parent.
        layHeader = ((RelativeLayout) findViewById(R.id.lay_point_get_point_list_header)).getChildAt(0);
        ((RelativeLayout) findViewById(R.id.lay_point_get_point_list_header)).removeViewAt(0);


        // On a 1080 px wide screen the top area is 432 px tall and the circle 378 px square.
        layTop.getLayoutParams().height = (int) (0.4 * ScreenUtils.getScreenWidth(mActivity));
        layPoint.getLayoutParams().height = (int) (0.35 * ScreenUtils.getScreenWidth(mActivity));
        layPoint.getLayoutParams().width = (int) (0.35 * ScreenUtils.getScreenWidth(mActivity));
        swipeGetPoint = (SwipeRefreshLayout) findViewById(R.id.swipe_point_get_point);
        swipeGetPoint.setColorSchemeResources(R.color.refresh);
        lvGetPoint = (FooterListView) findViewById(R.id.lv_point_get_point);
        lvGetPoint.initVariable(mDefaultLoadNumber, 3, this, swipeGetPoint);
        lvGetPoint.setAdapter(mAdapter);
        lvGetPoint.addHeaderView(layHeader);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        swipeGetPoint.setOnRefreshListener(this);
    }

    private void bindData() {
        getDataFromCache();
    }

    private void getDataFromCache() {
        // Key is suffixed with the stored user id (default 0), e.g. user 42 reads
        // "db_cache_point_get_point42", so users never share cached data; null or empty cache is
        // ignored.
        DBCacheUtils.getData(DB_CACHE_KEY + SPUtils.getInstance().getInt("userid", 0), new GetDbData() {
            @Override
            public void getData(String cacheStr) {
                if (cacheStr != null) {
                    if (!cacheStr.isEmpty()) {
                        try {
                            ItemResponseBase base = ItemResponseBase.parserBaseResponse(cacheStr);
                            mItems = ItemPointGetPoint.parserList(base.data);
                            mTotalPoint = JsonParserBase.getInt(base.data, "points");
                            // Cached data goes through the same first-page success path as a
                            // network response.
                            sendHandlerMSGWithDelay(MSG_LOAD_DATA_SUCCESS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void getDataFromService(final boolean isLoadMore) {
        final HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // First page starts at offset 0; load-more starts at the adapter's current count, e.g. 30
        // shown items gives start=30.
        if (!isLoadMore) {
            params.put("start", "0");
        } else {
            params.put("start", mAdapter.getCount() + "");
        }
        params.put("limit", mDefaultLoadNumber + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/membership/points/getHowToPoints", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(result);
                    if (itemResponseBase.cn == 0) {
                        // mItems holds only this page; for load-more the Handler hands it to the
                        // adapter's append method.
                        mItems = ItemPointGetPoint.parserList(itemResponseBase.data);
                        mTotalPoint = JsonParserBase.getInt(itemResponseBase.data, "points");
                        if (!isLoadMore) {
                            sendHandlerMSGWithDelay(MSG_LOAD_DATA_SUCCESS);
                        } else {
                            sendHandlerMSGWithDelay(MSG_LOAD_MORE_DATA_SUCCESS);
                        }
                        // Only a successful first page is written under the per-user key.
                        if (!isLoadMore) {
                            DBCacheUtils.saveData(DB_CACHE_KEY + SPUtils.getInstance().getInt("userid", 0), result);
                        }
                        // Returning skips the failure messages below, which are reached only on a
                        // nonzero code or a parse exception.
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
            public void onError(VolleyError error) {
                if (!isLoadMore) {
                    sendHandlerMSGWithDelay(MSG_LOAD_DATA_FAIL);
                } else {
                    sendHandlerMSGWithDelay(MSG_LOAD_MORE_DATA_FAIL);
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA_SUCCESS:
                    // msg.obj is the mItems reference captured when the message was obtained.
                    mItems = (List<ItemPointGetPoint>) msg.obj;
                    mAdapter.notifyDataSetChanged(mItems);
                    refreshTop();
                    // More pages are assumed only when a page holds more than 15 items (30 / 2):
                    // 16 items enables loading more, 15 disables it.
                    lvGetPoint.setHasMore(mItems.size() <= mDefaultLoadNumber / 2 ? false : true);
                    swipeGetPoint.setRefreshing(false);
                    break;
                case MSG_LOAD_DATA_FAIL:
                    ToastUtils.show(R.string.toast_network_error);
                    // On failure the header keeps showing the last known total.
                    tvPoint.setText(String.valueOf(mTotalPoint));
                    swipeGetPoint.setRefreshing(false);
                    break;
                case MSG_LOAD_MORE_DATA_SUCCESS:
                    mItems = (List<ItemPointGetPoint>) msg.obj;
                    mAdapter.notifyDataSetChangedLoadMore(mItems);
                    lvGetPoint.setHasMore(mItems.size() <= mDefaultLoadNumber / 2 ? false : true);
                    break;
                // A failed append changes nothing here.
                case MSG_LOAD_MORE_DATA_FAIL:

                    break;
                case MSG_NETWORK_BREAK:
                    ToastUtils.show(R.string.toast_network_break);
                    swipeGetPoint.setRefreshing(false);
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void onClick(View v) {
        if (v == layBack) {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // Marks the pull time for sendHandlerMSGWithDelay; mRefreshStartTime stays 0 until the
        // first pull, so earlier loads are posted immediately.
        mRefreshStartTime = System.currentTimeMillis();
        getDataFromService(false);
    }

    @Override
    public void onLoadMore() {
        getDataFromService(true);
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        // When offline the footer tap only posts the network-break toast and stops the spinner;
        // otherwise the footer is switched to its loading state.
        if (!NetWorkUtils.isNetworkConnected(mActivity)) {
            mHandler.sendEmptyMessage(MSG_NETWORK_BREAK);
            return;
        }
        lvGetPoint.setFooterLoading();
    }

    /**
     * Delays the result until 1500 ms after the pull began, e.g. a response 400 ms after the pull
     * is posted with a 1100 ms delay, while one after 1500 ms is sent at once.
     */
    private void sendHandlerMSGWithDelay(final int what) {
        long animDuration = 1500;
        if ((System.currentTimeMillis() - mRefreshStartTime) > animDuration) {
            // The message carries whatever list mItems holds at the moment this method runs.
            mHandler.sendMessage(mHandler.obtainMessage(what, mItems));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(what, mItems), animDuration - (System.currentTimeMillis() - mRefreshStartTime));
        }
    }
}
