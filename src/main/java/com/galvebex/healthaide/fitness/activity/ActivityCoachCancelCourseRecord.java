/*
 * Shows a coach's lesson-deduction records in a list with name search, pull-to-refresh and paged
 * loading. Each load, from a Volley request or the local database cache, stores its batch in
 * mItems and posts a message to mHandler, which applies it on the main thread: refresh messages
 * replace the adapter contents, load-more messages append. A coach id of "0" is used when no id is
 * passed. Only in that case is the unfiltered first page cached per current user and shown before
 * the server answers. Pull-to-refresh results are held back until DEFAULT_LOAD_TIME has passed
 * since the pull.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterCancelCourseRecord;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemCancelCourseRecord;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 消课页面
 */
public class ActivityCoachCancelCourseRecord extends BaseActivity implements View.OnClickListener,
        TextWatcher, SwipeRefreshLayout.OnRefreshListener, FooterListView.OnLoadMoreListener {
    /**
     * Extra key for the coach id; when it is absent or empty, initVariable falls back to "0".
     */
    private static final String INTENT_COACH_ID = "coachId";
    private Activity mActivity;
    private View backView;
    private View emptyView;
    private SwipeRefreshLayout swipe;
    private TextView tvTitle;
    private EditText etSearch;
    private FooterListView footerListView;
    private View viewSearch;

    private RequestQueue mQueue;
    /**
     * Time of the last pull-to-refresh, read by sendMsgDelay. It stays 0 until the first pull, so
     * the initial load and search results are never delayed.
     */
    private long mRefreshTime;
    /**
     * Current search text; empty means no name filter. Server callbacks compare against it to drop
     * stale replies.
     */
    private String mSearchContent = "";

    /**
     * Holds the latest batch, not the whole list: after load-more it holds only the new page,
     * which checkIsEmptyPage uses to decide whether more pages exist.
     */
    private List<ItemCancelCourseRecord> mItems;
    private AdapterCancelCourseRecord mAdapter;

    private static final int MSG_REFRESH_SUCCESS = 100;
    private static final int MSG_REFRESH_FAIL = 101;
    private static final int MSG_LOAD_MORE_SUCCESS = 102;
    private static final int MSG_LOAD_MORE_FAIL = 103;

    /**
     * Page size handed to the footer list; the requests below send the same 20 as a literal limit.
     */
    private static final int DEFAULT_LOAD_MESSAGE_COUNT = 20;
    //网络加载本地的缓存数据时间的间隔
    private static final int DEFAULT_LOAD_TIME = 1500;
    /**
     * Cache key prefix; the current user id is appended so each user keeps a separate cached list.
     */
    private static final String KEY_CANCEL_COURSE_RECORD = "cancelCourseRecord";
    private String mCoachId;

    /**
     * 启动该页面
     *
     * @param context
     */
    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityCoachCancelCourseRecord.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 启动该页面
     * @param context
     * @param coachId
     */
    public static void redirectToActivity(Context context, String coachId) {
        Intent intent = new Intent(context, ActivityCoachCancelCourseRecord.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_COACH_ID, coachId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_trainging_record);
        // bindData relies on the adapter, queue and coach id set by initVariable and on the views
        // found by initView, so this order must hold.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQueue.stop();
    }

    //初始化变量
    private void initVariable() {
        mActivity = this;
        mQueue = Volley.newRequestQueue(mActivity);
        mAdapter = new AdapterCancelCourseRecord(mActivity);

        mCoachId = getIntent().getStringExtra(INTENT_COACH_ID);

        if(TextUtils.isEmpty(mCoachId)){
            mCoachId = "0";
        }
    }

    private void initView() {
        backView = findViewById(R.id.lay_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        emptyView = findViewById(R.id.ly_empty_page);
        footerListView = (FooterListView) findViewById(R.id.foot_lv);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe.setColorSchemeResources(R.color.refresh);

        etSearch = (EditText) findViewById(R.id.et_search);
        viewSearch = findViewById(R.id.ly_search);

        footerListView.initVariable(DEFAULT_LOAD_MESSAGE_COUNT, 3, this, swipe);
    }

    private void initListener() {
        backView.setOnClickListener(this);
        swipe.setOnRefreshListener(this);
        etSearch.addTextChangedListener(this);
    }

    private void bindData() {
        tvTitle.setText("消课记录");
        footerListView.setAdapter(mAdapter);
        // The cache read and the server request start together. The cache can fill the list first,
        // and the server reply then replaces it through the same refresh message.
        getDataFromCache();

        getDataFromServer();
    }

    private void getDataFromCache() {

        // Only the "0" list is read from cache, matching the save condition in getDataFromServer.
        if (mCoachId.equals("0")) {
            DBCacheUtils.getData(KEY_CANCEL_COURSE_RECORD + SPUtils.getInstance().getCurrentUserId(), new GetDbData() {
                @Override
                public void getData(String data) {
                    // A missing or empty cache entry posts nothing, so the list stays as it is
                    // until the server replies.
                    if (data != null && data.length() > 0) {
                        try {
                            ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(data);
                            mItems = ItemCancelCourseRecord.parserData(itemResponseBase.data);
                            // Sent without an object, so the handler uses mItems as just set.
                            mHandler.sendEmptyMessage(MSG_REFRESH_SUCCESS);
                        } catch (JSONException e) {
                            mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
                            e.printStackTrace();
                        }
                    }
                }
            });
        }


    }

    private void getDataFromServer() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // Always asks for the first page of 20, so every refresh or search restarts paging.
        params.put("start", "0");
        params.put("limit", "20");
        params.put("coachId", mCoachId);
        params.put("vipUserRealname",mSearchContent);
        // Captures the search text at request time. A reply to an older keystroke no longer
        // matches mSearchContent and returns early: after typing "Li" then "Lin", the "Li" reply
        // is dropped.
        final String searchContent = mSearchContent;

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/get-personal-trainer-spend-list", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                if (!searchContent.equals(mSearchContent)) {
                    return;
                }
                try {
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
                    mItems = ItemCancelCourseRecord.parserData(itemResponseBase.data);
                    sendMsgDelay(MSG_REFRESH_SUCCESS);
                    // Only the unfiltered "0" list is stored, as the raw response, so the cached
                    // entry parses like a fresh reply.
                    if(TextUtils.isEmpty(mSearchContent) && mCoachId.equals("0")){
                        DBCacheUtils.saveData(KEY_CANCEL_COURSE_RECORD + SPUtils.getInstance().getCurrentUserId(),response);
                    }
                } catch (JSONException e) {
                    sendMsgDelay(MSG_REFRESH_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                sendMsgDelay(MSG_REFRESH_FAIL);
            }
        });
    }

    private void getMoreData(){
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // The number of rows already shown is the next offset: with 20 rows loaded, the request
        // asks for start 20, limit 20.
        params.put("start", "" + mAdapter.getCount());
        params.put("limit", "20");
        params.put("vipUserRealname", mSearchContent);
        params.put("coachId", mCoachId);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/get-personal-trainer-spend-list", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
                    mItems = ItemCancelCourseRecord.parserData(itemResponseBase.data);
                    // mItems now holds only this page; the handler appends it.
                    mHandler.sendEmptyMessage(MSG_LOAD_MORE_SUCCESS);
                } catch (JSONException e) {
                    mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
            }
        });
    }

    /**
     * 检查空布局是否显示
     */
    private void checkIsEmptyPage() {
        // A batch of 10 or more rows keeps further loading enabled and a smaller batch turns it
        // off: a page of 8 ends paging.
        if (mItems.size() >= 10) {
            footerListView.setHasMore(true);
        } else {
            footerListView.setHasMore(false);
        }

        // Emptiness is judged from the adapter, not the batch, so an empty load-more page after
        // earlier pages keeps the list visible.
        if (mAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            swipe.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            swipe.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the refresh spinner up for at least DEFAULT_LOAD_TIME after the pull. A reply 400 ms
     * after onRefresh is posted with a 1100 ms delay, and one after 2000 ms goes out at once. The
     * current mItems rides along as msg.obj.
     */
    private void sendMsgDelay(int type) {
        if (System.currentTimeMillis() - mRefreshTime > DEFAULT_LOAD_TIME) {
            mHandler.sendMessage(mHandler.obtainMessage(type, mItems));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(type, mItems), DEFAULT_LOAD_TIME - (System.currentTimeMillis() - mRefreshTime));
        }
    }

    /**
     * Created on the main thread, so adapter and view updates from network and cache callbacks all
     * run there.
     */
    private android.os.Handler mHandler = new android.os.Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_REFRESH_SUCCESS:
                    // Delayed messages carry the list captured when they were sent, and it is
                    // restored here, so a callback that overwrote mItems in the meantime does not
                    // leak into this refresh.
                    if (msg.obj != null) {
                        mItems = (List<ItemCancelCourseRecord>) msg.obj;
                    }
                    swipe.setRefreshing(false);
                    mAdapter.notifyData(mItems);
                    checkIsEmptyPage();
                    break;
                case MSG_REFRESH_FAIL:
                    // Existing rows stay on screen; only the spinner stops and a failure toast
                    // appears.
                    swipe.setRefreshing(false);
                    ToastUtils.show("获取数据失败，请稍后再试");
                    break;
                case MSG_LOAD_MORE_SUCCESS:
                    mAdapter.notifyMoreData(mItems);
                    checkIsEmptyPage();
                    break;
                case MSG_LOAD_MORE_FAIL:
                    // Puts the footer into its error state and leaves the adapter contents
                    // untouched.
                    footerListView.setLoadError();
                    break;
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit starts a new first-page request. Clearing the field brings back the unfiltered
        // list and the search hint view.
        mSearchContent = etSearch.getText().toString();
        if(TextUtils.isEmpty(mSearchContent)){
            viewSearch.setVisibility(View.VISIBLE);
        }else{
            viewSearch.setVisibility(View.GONE);
        }
        getDataFromServer();
    }

    @Override
    public void onRefresh() {
        // Recorded before the request so sendMsgDelay can measure from the pull.
        mRefreshTime = System.currentTimeMillis();
        getDataFromServer();
    }

    @Override
    public void onLoadMore() {
        getMoreData();
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        if (status != FooterListView.FooterStatus.LOADING) {
            footerListView.setFooterLoading();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lay_title_back:
                finish();
                break;
        }
    }
}
