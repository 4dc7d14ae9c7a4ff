/*
 * Shows the front desk's cash-collection records in a pull-to-refresh list loaded 20 at a time by
 * start offset. Creation replays a cached server response, then requests the first page, and each
 * refresh success overwrites that cache entry with the new raw response. Server and cache
 * callbacks only set mItems and post a message code to mHandler. The handler then updates the
 * adapter, the load-more footer and the empty page on the main thread. Refresh messages pass
 * through sendMsgDelay so the spinner shows at least 1.5 seconds after a pull, while load-more
 * messages are posted directly.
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
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterReceptionistsToReceiveMoneyRecord;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemReceptionistsToReceiveMoneyRecord;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 前台收款记录
 */
public class ActivityReceptionistsToReceiveMoneyRecord extends BaseActivity implements
        View.OnClickListener, FooterListView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Page size given to the footer and halved by checkPageIsEmpty; the request sends its own
     * literal limit of 20, which must stay equal to it.
     */
    private static final int DEFAULT_LOAD_MSG_COUNT = 20;
    private static final int MSG_REFRESH_DATA_SUCCESS = 100;
    private static final int MSG_REFRESH_DATA_FAIL = 101;
    private static final int MSG_LOAD_MORE_DATA_SUCCESS = 102;
    private static final int MSG_LOAD_MORE_DATA_FAIL = 103;
    /**
     * Cache key stem, combined with the current club id and user id so each club and user pairing
     * has its own entry.
     */
    private static final String KEY_SAVE_IN_CACHE = "saveInCache";
    private View viewBack;
    private TextView tvTitle;
    private SwipeRefreshLayout swipe;
    private FooterListView footerLv;
    private View viewEmpty;
    private RequestQueue mQueue;
    private Activity mActivity;
    /**
     * Set on each pull; it is 0 before the first pull, so the opening refresh is delivered without
     * waiting.
     */
    private long mRefreshTime;
    private AdapterReceptionistsToReceiveMoneyRecord mAdapter;
    /**
     * Latest page only; the adapter owns the full list that is shown.
     */
    private List<ItemReceptionistsToReceiveMoneyRecord> mItems;

    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityReceptionistsToReceiveMoneyRecord.class);
        // FLAG_ACTIVITY_NEW_TASK allows starting this screen from a Context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receptionists_to_receive_money_record);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mAdapter = new AdapterReceptionistsToReceiveMoneyRecord(mActivity);
    }

    private void initView() {
        viewBack = findViewById(R.id.lay_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_receive_money_record);
        swipe.setColorSchemeResources(R.color.refresh);
        footerLv = (FooterListView) findViewById(R.id.foot_lv_receive_money_record);
        // Hands this activity to the footer as its load-more listener, along with the swipe layout
        // and the page size.
        footerLv.initVariable(DEFAULT_LOAD_MSG_COUNT, 5, this, swipe);
        viewEmpty = findViewById(R.id.lay_empty_page);
    }

    private void initListener() {
        viewBack.setOnClickListener(this);
        swipe.setOnRefreshListener(this);
    }

    private void bindData() {
        footerLv.setAdapter(mAdapter);
        tvTitle.setText("收银记录");
        getDataFromCache();
        // The server request follows the cache replay, and its success replaces whatever the cache
        // showed.
        getDataFromServer(true);
    }

    private void getDataFromCache() {
        DBCacheUtils.getData(SPUtils.getInstance().getCurrentClubId() + KEY_SAVE_IN_CACHE + SPUtils.getInstance().getCurrentUserId(), new GetDbData() {
            @Override
            public void getData(String dbData) {
                if (dbData != null && dbData.length() > 0) {
                    try {
                        ItemResponseBase response = ItemResponseBase.parserBaseResponse(dbData);
                        mItems = ItemReceptionistsToReceiveMoneyRecord.parserData(response.data);
                        // Posted with no obj, so the handler uses mItems as set above.
                        mHandler.sendEmptyMessage(MSG_REFRESH_DATA_SUCCESS);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Shown even when no cache existed, since the server request from bindData is
                // still pending; each refresh outcome later turns it off.
                swipe.setRefreshing(true);
            }
        });
    }

    private void getDataFromServer(final boolean isRefresh) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        if (isRefresh) {
            params.put("start", "0");
        } else {
            // The next offset is the number of rows already in the adapter, so with 40 shown the
            // request sends start=40.
            int start = mAdapter.getCount();
            params.put("start", "" + start);
        }
        params.put("limit", "20");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/membership/receptionist/receptionist-bank-record-list", params, new VolleyUtils.OnResponseListener() {

            @Override
            public void onSuccess(String content) {
                try {
                    ItemResponseBase response = ItemResponseBase.parserBaseResponse(content);
                    if (response.cn == 0) {
                        mItems = ItemReceptionistsToReceiveMoneyRecord.parserData(response.data);
                        if (isRefresh) {
                            sendMsgDelay(MSG_REFRESH_DATA_SUCCESS);
                            // Caching the raw text keeps one parse path for cache and server;
                            // load-more pages are never cached, so only the first page is
                            // restored.
                            DBCacheUtils.saveData(SPUtils.getInstance().getCurrentClubId() + KEY_SAVE_IN_CACHE + SPUtils.getInstance().getCurrentUserId(), content);
                        } else {
                            mHandler.sendEmptyMessage(MSG_LOAD_MORE_DATA_SUCCESS);
                        }
                    } else {
                        ToastUtils.show(response.message);
                        // On a refused refresh the shown list and the cache keep their current
                        // content.
                        swipe.setRefreshing(false);
                        if (!isRefresh) {
                            mHandler.sendEmptyMessage(MSG_LOAD_MORE_DATA_FAIL);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed responses follow the same path as network errors.
                    if (isRefresh) {
                        sendMsgDelay(MSG_REFRESH_DATA_FAIL);
                    } else {
                        mHandler.sendEmptyMessage(MSG_LOAD_MORE_DATA_FAIL);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (isRefresh) {
                    sendMsgDelay(MSG_REFRESH_DATA_FAIL);
                } else {
                    mHandler.sendEmptyMessage(MSG_LOAD_MORE_DATA_FAIL);
                }
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_DATA_SUCCESS:
                    if (msg.obj != null) {
                        // Restores the list reference captured by sendMsgDelay, so a delayed
                        // refresh shows its own page even if a load-more has since replaced
                        // mItems.
                        mItems = (List<ItemReceptionistsToReceiveMoneyRecord>) msg.obj;
                    }
                    swipe.setRefreshing(false);
                    mAdapter.notifyData(mItems);
                    checkPageIsEmpty();
                    break;
                case MSG_REFRESH_DATA_FAIL:
                    swipe.setRefreshing(false);
                    ToastUtils.show("获取数据失败");
                    break;
                case MSG_LOAD_MORE_DATA_SUCCESS:
                    // Only the newly received page is handed to the adapter here.
                    mAdapter.notifyMoreData(mItems);
                    checkPageIsEmpty();
                    break;
                case MSG_LOAD_MORE_DATA_FAIL:
                    footerLv.setLoadError();
                    break;
            }
        }
    };

    private void sendMsgDelay(int what) {
        if ((System.currentTimeMillis() - mRefreshTime) > 1500) {
            mHandler.sendMessage(mHandler.obtainMessage(what, mItems));
        } else {
            // With a pull at time t and a response at t+300 ms, the message waits another 1200 ms;
            // any response later than 1500 ms is sent at once.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(what, mItems), 1500 - (System.currentTimeMillis() - mRefreshTime));
        }
    }

    private void checkPageIsEmpty() {
        // Load-more stays on only while the last page had more than 10 rows (20 / 2), so a page of
        // 8 turns it off. With zero adapter rows the empty page replaces the swipe layout.
        footerLv.setHasMore(mItems.size() > DEFAULT_LOAD_MSG_COUNT / 2);
        if (mAdapter.getCount() > 0) {
            swipe.setVisibility(View.VISIBLE);
            viewEmpty.setVisibility(View.GONE);
        } else {
            viewEmpty.setVisibility(View.VISIBLE);
            swipe.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == viewBack) {
            finish();
        }
    }

    @Override
    public void onLoadMore() {
        getDataFromServer(false);
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        // Footer taps are ignored while a load is already running.
        if (status != FooterListView.FooterStatus.LOADING) {
            footerLv.setFooterLoading();
        }
    }

    @Override
    public void onRefresh() {
        // Taken before the request so the minimum spinner time counts from the pull.
        mRefreshTime = System.currentTimeMillis();
        getDataFromServer(true);
    }
}
