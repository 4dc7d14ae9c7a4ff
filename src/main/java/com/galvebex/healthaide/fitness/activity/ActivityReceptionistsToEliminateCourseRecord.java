/*
 * Shows the front desk's eliminate-course records in a pull-to-refresh list, loaded 20 at a time,
 * with a header that holds the total count. On creation it first replays any cached server
 * response, then asks the server for the first page. The cache key is built from the current club
 * id, KEY_SAVE_IN_CACHE and the current user id. Network and cache callbacks only store results in
 * mItems and eliminateCourseCount and post a message code. mHandler then updates the header,
 * adapter, footer and empty page. Refresh results pass through sendMsgDelay so the spinner stays
 * up at least 1.5 seconds after a pull, while load-more results are posted at once.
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
import com.galvebex.healthaide.fitness.adapter.AdapterReceptionistsToEliminateCourseRecord;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemReceptionistsToEliminateCourseRecord;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 前台销课记录
 */
public class ActivityReceptionistsToEliminateCourseRecord extends BaseActivity implements
        View.OnClickListener, FooterListView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Page size: the request's literal limit of 20 matches it, and checkPageIsEmpty halves it to
     * decide whether more pages exist.
     */
    private static final int DEFAULT_LOAD_MSG_COUNT = 20;
    /**
     * Message codes for mHandler; refresh results reach it through sendMsgDelay, load-more results
     * are sent straight to it.
     */
    private static final int MSG_REFRESH_DATA_SUCCESS = 100;
    private static final int MSG_REFRESH_DATA_FAIL = 101;
    private static final int MSG_LOAD_MORE_DATA_SUCCESS = 102;
    private static final int MSG_LOAD_MORE_DATA_FAIL = 103;
    private static final String KEY_SAVE_IN_CACHE = "saveEliminateCourseRecordInCache";
    private View viewBack;
    private TextView tvTitle;
    private TextView tvEliminateCourseCount;
    private SwipeRefreshLayout swipe;
    private FooterListView footerLv;
    private View viewEmpty;
    private RequestQueue mQueue;
    private Activity mActivity;
    /**
     * Time of the last pull-to-refresh gesture, read by sendMsgDelay; it stays 0 until the user
     * first pulls, so the opening refresh is never delayed.
     */
    private long mRefreshTime;
    private AdapterReceptionistsToEliminateCourseRecord mAdapter;
    /**
     * Holds only the most recently parsed page (from cache or server), not the whole list; the
     * adapter keeps what is shown.
     */
    private List<ItemReceptionistsToEliminateCourseRecord> mItems;
    /**
     * Total taken from the latest parsed response; the handler writes it into the header only on
     * refresh success.
     */
    private int eliminateCourseCount;

    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityReceptionistsToEliminateCourseRecord.class);
        // FLAG_ACTIVITY_NEW_TASK lets the caller pass a non-Activity Context, such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receptionists_to_eliminate_course_record);
        // Order matters: the adapter and request queue must exist before bindData, and the views
        // must be found before initListener and bindData use them.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mAdapter = new AdapterReceptionistsToEliminateCourseRecord(mActivity);
    }

    private void initView() {
        viewBack = findViewById(R.id.lay_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_eliminate_course_record);
        swipe.setColorSchemeResources(R.color.refresh);
        footerLv = (FooterListView) findViewById(R.id.foot_lv_eliminate_course_record);
        // The header is attached here, and initView runs before bindData calls setAdapter.
        View headerView = View.inflate(mActivity, R.layout.header_eliminate_course_record, null);
        tvEliminateCourseCount = (TextView) headerView.findViewById(R.id.tv_eliminate_course_count);
        footerLv.addHeaderView(headerView);
        // Registers this activity as the load-more listener and hands over the swipe layout, using
        // the same page size of 20.
        footerLv.initVariable(DEFAULT_LOAD_MSG_COUNT, 5, this, swipe);
        viewEmpty = findViewById(R.id.lay_empty_page);
    }

    private void initListener() {
        viewBack.setOnClickListener(this);
        swipe.setOnRefreshListener(this);
    }

    private void bindData() {
        footerLv.setAdapter(mAdapter);
        tvTitle.setText("消课记录");
        getDataFromCache();
        // The cache replay comes first so saved records can show while the server request is
        // pending; a later refresh success replaces them.
        getDataFromServer(true);
    }

    private void getDataFromCache() {
        // The key ties the cache to the current club and user, so switching either reads a
        // different entry; refresh success writes under the same key.
        DBCacheUtils.getData(SPUtils.getInstance().getCurrentClubId() + KEY_SAVE_IN_CACHE + SPUtils.getInstance().getCurrentUserId(), new GetDbData() {
            @Override
            public void getData(String dbData) {
                if (dbData != null && dbData.length() > 0) {
                    try {
                        ItemResponseBase response = ItemResponseBase.parserBaseResponse(dbData);
                        ItemReceptionistsToEliminateCourseRecord itemReceptionistsToEliminateCourseRecord = ItemReceptionistsToEliminateCourseRecord.parserData(response.data);
                        mItems = itemReceptionistsToEliminateCourseRecord.eliminateCourseRecords;
                        eliminateCourseCount = itemReceptionistsToEliminateCourseRecord.eliminateCourseCount;
                        // No obj is attached, so the handler keeps mItems as set just above.
                        mHandler.sendEmptyMessage(MSG_REFRESH_DATA_SUCCESS);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The spinner is switched on whether or not the cache held data, because the
                // server request from bindData is still pending; every refresh outcome later turns
                // it off.
                swipe.setRefreshing(true);
            }
        });
    }

    private void getDataFromServer(final boolean isRefresh) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        if (isRefresh) {
            params.put("start", "0");
        } else {
            // Offset paging: the next page starts after the rows the adapter already holds, so 20
            // rows shown sends start=20.
            int start = mAdapter.getCount();
            params.put("start", "" + start);
        }
        params.put("limit", "20");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/membership/receptionist/receptionist-spend-class-record", params, new VolleyUtils.OnResponseListener() {

            @Override
            public void onSuccess(String content) {
                try {
                    ItemResponseBase response = ItemResponseBase.parserBaseResponse(content);
                    // A cn other than 0 shows the server message and stops the spinner, and leaves
                    // the list as it was; a refused load-more marks the footer failed.
                    if (response.cn == 0) {
                        ItemReceptionistsToEliminateCourseRecord itemReceptionistsToEliminateCourseRecord = ItemReceptionistsToEliminateCourseRecord.parserData(response.data);
                        mItems = itemReceptionistsToEliminateCourseRecord.eliminateCourseRecords;
                        eliminateCourseCount = itemReceptionistsToEliminateCourseRecord.eliminateCourseCount;
                        if (isRefresh) {
                            sendMsgDelay(MSG_REFRESH_DATA_SUCCESS);
                            // The raw response text is cached, not the parsed records, so
                            // getDataFromCache parses it the same way; only first pages from a
                            // refresh are ever saved.
                            DBCacheUtils.saveData(SPUtils.getInstance().getCurrentClubId() + KEY_SAVE_IN_CACHE + SPUtils.getInstance().getCurrentUserId(), content);
                        } else {
                            mHandler.sendEmptyMessage(MSG_LOAD_MORE_DATA_SUCCESS);
                        }
                    } else {
                        ToastUtils.show(response.message);
                        swipe.setRefreshing(false);
                        if (!isRefresh) {
                            mHandler.sendEmptyMessage(MSG_LOAD_MORE_DATA_FAIL);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response is reported the same way as a network error.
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
                        // A message from sendMsgDelay carries the list reference captured when it
                        // was sent; restoring it keeps a delayed refresh from showing a page that
                        // a later load-more wrote into mItems.
                        mItems = (List<ItemReceptionistsToEliminateCourseRecord>) msg.obj;
                    }
                    swipe.setRefreshing(false);
                    // The count is read from the field at handling time, not carried in the
                    // message.
                    tvEliminateCourseCount.setText(eliminateCourseCount + "次");
                    mAdapter.notifyData(mItems);
                    checkPageIsEmpty();
                    break;
                case MSG_REFRESH_DATA_FAIL:
                    swipe.setRefreshing(false);
                    ToastUtils.show("获取数据失败");
                    break;
                case MSG_LOAD_MORE_DATA_SUCCESS:
                    // mItems is only the newly received page here, and that page alone is handed
                    // to notifyMoreData.
                    mAdapter.notifyMoreData(mItems);
                    checkPageIsEmpty();
                    break;
                case MSG_LOAD_MORE_DATA_FAIL:
                    footerLv.setLoadError();
                    break;
            }
        }
    };

    private void checkPageIsEmpty() {
        // More pages are assumed only if the latest page held over 10 rows: a page of 20 keeps
        // load-more on, 10 or fewer turns it off. With no adapter rows the empty page replaces the
        // whole swipe layout.
        footerLv.setHasMore(mItems.size() > DEFAULT_LOAD_MSG_COUNT / 2);
        if (mAdapter.getCount() > 0) {
            swipe.setVisibility(View.VISIBLE);
            viewEmpty.setVisibility(View.GONE);
        } else {
            viewEmpty.setVisibility(View.VISIBLE);
            swipe.setVisibility(View.GONE);
        }
    }

    private void sendMsgDelay(int what) {
        // Makes the message land 1500 ms after mRefreshTime: a response 400 ms after the pull
        // waits another 1100 ms, while one arriving after 1600 ms is sent at once.
        if ((System.currentTimeMillis() - mRefreshTime) > 1500) {
            mHandler.sendMessage(mHandler.obtainMessage(what, mItems));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(what, mItems), 1500 - (System.currentTimeMillis() - mRefreshTime));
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
        // A tap on the footer while a load is already running does nothing.
        if (status != FooterListView.FooterStatus.LOADING) {
            footerLv.setFooterLoading();
        }
    }

    @Override
    public void onRefresh() {
        // Recorded before the request starts so sendMsgDelay measures from the pull itself.
        mRefreshTime = System.currentTimeMillis();
        getDataFromServer(true);
    }
}
