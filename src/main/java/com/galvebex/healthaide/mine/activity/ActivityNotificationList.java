/*
 * Shows a paged list of notifications for one notification type and club id, filled first from a
 * local cache entry and then from the read-message endpoint. onCreate runs initVariable, initView,
 * initListener and bindData in that order, because each step uses fields or views the step before
 * set up. The cache callback and both network callbacks only replace mItems and post a message
 * code. mHandler, created on the main thread, then stops the swipe spinner, sets the footer's
 * has-more flag and feeds the adapter. Pull-to-refresh reloads from offset 0 with a minimum
 * spinner time, while the footer's load-more asks for the next page starting at the adapter's
 * current row count.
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
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.ActivitiesContainer;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemPushMessageBase;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mine.adapter.AdapterNotificationList;
import com.galvebex.healthaide.mine.model.ItemNotification;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 展示不同类型的通知
 */
public class ActivityNotificationList extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, FooterListView.OnLoadMoreListener {
    
    /**
     * Extra keys written by redirectToActivity and read back in initVariable, so both sides must
     * use the same constants.
     */
    private static final String INTENT_TYPE_NOTIFY = "notifyType";
    private static final String INTENT_CLUB_ID = "clubId";
    private static final String INTENT_TITLE = "title";
    
    //存入数据库的key值
    private static final String SAVE_NOTIFY_DATA_IN_CACHE = "saveClubNotificationData";
    
    /**
     * Alias of this, used where an Activity is needed inside anonymous callbacks.
     */
    private Activity mActivity;
    
    /**
     * Holds the most recently parsed batch: the first page after a cache read or refresh, but only
     * the newly fetched page after a load-more.
     */
    private List<ItemNotification> mItems;
    private AdapterNotificationList mAdapter;
    private RequestQueue mQueue;
    
    private View backView;
    private TextView tvTitle;
    private SwipeRefreshLayout swipe;
    private FooterListView footLv;
    
    
    /**
     * Codes dispatched by mHandler: server refresh results go through sendMsgDelay, while cache
     * results and load-more results are sent without delay.
     */
    private static final int MSG_REFRESH_SUCCESS = 100;
    private static final int MSG_REFRESH_FAIL = 101;
    private static final int MSG_LOAD_MORE_SUCCESS = 102;
    private static final int MSG_LOAD_MORE_FAIL = 103;
    
    
    /**
     * Minimum time in milliseconds the refresh spinner stays visible, measured from mRefreshTime.
     */
    private static final int DEFAULT_LOAD_TIME = 1500;
    /**
     * Page size sent as count on every request; half of it, 10, is the threshold mHandler uses to
     * decide whether more pages exist.
     */
    private static final int DEFAULT_LOAD_MSG_COUNT = 20;
    
    //开始刷新的时间,用于结束刷新的时间在同开始刷新时间大于DEFAULT_LOAD_TIME时,直接刷新,反之延迟刷新
    private long mRefreshTime;
    
    /**
     * Intent values sent as the type and clubId request parameters and also built into the cache
     * key.
     */
    private String mNotifyType;
    private int mClubId;
    private String mTitle;
    
    /**
     * @param noticeType 通知类型
     * @param clubId     通知的自定义属性
     */
    public static void redirectToActivity(Context context, String title, String noticeType, int clubId) {
        Intent intent = new Intent(context, ActivityNotificationList.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_TYPE_NOTIFY, noticeType);
        intent.putExtra(INTENT_CLUB_ID, clubId);
        context.startActivity(intent);
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_notification);
        
        initVariable();
        initView();
        initListener();
        bindData();
    }
    
    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        
        mItems = new ArrayList<>();
        mAdapter = new AdapterNotificationList(mActivity, mItems);
        
        mNotifyType = getIntent().getStringExtra(INTENT_TYPE_NOTIFY);
        // A missing club id reads as 0, which is then sent to the server and used in the cache
        // key.
        mClubId = getIntent().getIntExtra(INTENT_CLUB_ID, 0);
        mTitle = getIntent().getStringExtra(INTENT_TITLE);
    }
    
    private void initView() {
        backView = findViewById(R.id.ry_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_notify);
        swipe.setColorSchemeResources(R.color.refresh);
        
        footLv = (FooterListView) findViewById(R.id.foot_lv_notify);
        // Gives the footer the page size, registers this activity as its load-more listener and
        // links it to the swipe layout.
        footLv.initVariable(DEFAULT_LOAD_MSG_COUNT, 3, this, swipe);
        
        
    }
    
    private void initListener() {
        backView.setOnClickListener(this);
        swipe.setOnRefreshListener(this);
        footLv.setOnItemClickListener(this);
    }
    
    private void bindData() {
        
        // 只保留一个通知列表页面
        for (Activity activity : ActivitiesContainer.getInstance().getActivityStack()) {
            // Finishes every other instance found in the activity stack, so only the newest
            // notification list stays open.
            if (activity instanceof ActivityNotificationList && activity != this) {
                activity.finish();
            }
        }
        
        
        footLv.setAdapter(mAdapter);
        
        tvTitle.setText(mTitle);
        
        // The cache is read before the request is sent, so stored items can show while the network
        // call is pending; both results reach the screen through mHandler.
        getDataFromCache();
        
        getDataFromServer();
        
        
    }
    
    private void getDataFromCache() {
        // The key holds the club id and mNotifyType, so each notification type of one club
        // reads and writes its own entry.
        DBCacheUtils.getData(SAVE_NOTIFY_DATA_IN_CACHE + mClubId + "_" + mNotifyType, new GetDbData() {
            
            @Override
            public void getData(String dataFromCache) {
                
                // With no cache entry nothing is shown here, and the list waits for the server
                // result.
                if (dataFromCache == null || dataFromCache.length() == 0) {
                    return;
                }
                try {
                    ItemResponseBase mBaseItem = ItemResponseBase.parserBaseResponse(dataFromCache);
                    mItems = ItemNotification.parserNotificationData(mBaseItem.data);
                    // Sent with no obj and no delay, so mHandler keeps the mItems assigned just
                    // above.
                    mHandler.sendEmptyMessage(MSG_REFRESH_SUCCESS);
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A cache entry that fails to parse produces the same failure toast as a
                    // failed network call.
                    mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
                }
                
            }
        });
        
    }
    
    private void getDataFromServer() {
        
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("type", "" + mNotifyType);
        params.put("clubId", "" + mClubId);
        // A refresh always asks for the first page: start 0, count 20.
        params.put("start", "0");
        params.put("count", "" + DEFAULT_LOAD_MSG_COUNT);
        
        
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "users/read-message", params, new VolleyUtils
                .OnResponseListener() {
            @Override
            public void onSuccess(final String response) {
                
                try {
                    ItemResponseBase mBaseItem = ItemResponseBase.parserBaseResponse(response);
                    // A cn of 0 is the success case; any other value takes the failure path
                    // without touching mItems.
                    if (mBaseItem.cn == 0) {
                        mItems = ItemNotification.parserNotificationData(mBaseItem.data);
                        sendMsgDelay(MSG_REFRESH_SUCCESS);
                        
                        // The raw response body is stored only after it has parsed, so
                        // getDataFromCache can parse it again the same way.
                        DBCacheUtils.saveData(SAVE_NOTIFY_DATA_IN_CACHE + mClubId + "_" + mNotifyType, response);
                        
                    } else {
                        sendMsgDelay(MSG_REFRESH_FAIL);
                    }
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendMsgDelay(MSG_REFRESH_FAIL);
                }
                
            }
            
            @Override
            public void onError(VolleyError e) {
                sendMsgDelay(MSG_REFRESH_FAIL);
            }
        });
    }
    
    private void getMoreDataFromServer() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("type", "" + mNotifyType);
        params.put("clubId", "" + mClubId);
        // The offset is the number of rows the adapter holds, e.g. 20 rows gives start=20 with
        // count=20.
        params.put("start", "" + mAdapter.getCount());
        params.put("count", "" + DEFAULT_LOAD_MSG_COUNT);
        
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "users/read-message", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(final String response) {
                
                try {
                    
                    ItemResponseBase mBaseItem = ItemResponseBase.parserBaseResponse(response);
                    if (mBaseItem.cn == 0) {
                        // mItems now holds only this new page; the has-more check and
                        // notifyMoreData both receive just these items.
                        mItems = ItemNotification.parserNotificationData(mBaseItem.data);
                        mHandler.sendEmptyMessage(MSG_LOAD_MORE_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
                    }
                    
                } catch (JSONException e) {
                    mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
                    e.printStackTrace();
                }
                
            }
            
            @Override
            public void onError(VolleyError e) {
                mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
                
            }
        });
    }
    
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            switch (msg.what) {
                case MSG_REFRESH_SUCCESS:
                    // obj is the list sendMsgDelay captured when it posted; the cache path posts
                    // no obj, so the field is kept.
                    if (msg.obj != null) {
                        mItems = (List<ItemNotification>) msg.obj;
                    }
                    swipe.setRefreshing(false);
                    // More pages are assumed when the batch has more than 10 items: 11 items keep
                    // load-more on, while 10 or fewer, or a null list, turn it off.
                    if (mItems != null && mItems.size() > DEFAULT_LOAD_MSG_COUNT / 2) {
                        footLv.setHasMore(true);
                    } else {
                        footLv.setHasMore(false);
                    }
                    mAdapter.notifyDataChange(mItems);
                    break;
                
                case MSG_REFRESH_FAIL:
                    swipe.setRefreshing(false);
                    // The spinner stops and the displayed list is left as it was.
                    ToastUtils.show("加载数据失败，请重试");
                    
                    break;
                case MSG_LOAD_MORE_SUCCESS:
                    
                    if (mItems != null && mItems.size() > DEFAULT_LOAD_MSG_COUNT / 2) {
                        footLv.setHasMore(true);
                    } else {
                        footLv.setHasMore(false);
                    }
                    mAdapter.notifyMoreData(mItems);
                    
                    break;
                
                case MSG_LOAD_MORE_FAIL:
                    // The footer shows its error state; mItems is not replaced on failure.
                    footLv.setLoadError();
                    break;
                
                
            }
        }
    };
    
    /**
     * Posts the message together with the current mItems. If a refresh began at T and the response
     * arrives at T+400, it is delayed 1100 ms. On the first load mRefreshTime is still 0, so the
     * elapsed time is huge and the message goes at once.
     */
    private void sendMsgDelay(int what) {
        
        //如果没有超过延迟给用户体验的时间,那么就延迟执行.
        if (System.currentTimeMillis() - mRefreshTime >= DEFAULT_LOAD_TIME) {
            mHandler.sendMessage(mHandler.obtainMessage(what, mItems));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(what, mItems), DEFAULT_LOAD_TIME - (System.currentTimeMillis() - mRefreshTime));
        }
        
    }
    
    
    @Override
    public void onClick(View v) {
        // Only backView is registered with this listener, so any click here closes the page.
        finish();
    }
    
    @Override
    public void onRefresh() {
        // Stamped before the request so that sendMsgDelay measures the spinner time from this
        // moment.
        mRefreshTime = System.currentTimeMillis();
        getDataFromServer();
        
        
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Wraps the clicked notification's type and data in a push-message object and lets
        // handlePushMessage act on it; a JSONException is only logged, and the click then does
        // nothing further.
        ItemNotification mItem = mAdapter.getItem(position);
        
        ItemPushMessageBase mBase = new ItemPushMessageBase();
        mBase.type = mItem.type;
        mBase.data = mItem.data;
        
        try {
            ItemPushMessageBase.handlePushMessage(mActivity, mBase);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onLoadMore() {
        // Paging uses the adapter's row count as the offset, so no separate page counter is kept.
        getMoreDataFromServer();
        
        
    }
    
    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        
        // Switches the footer to loading unless it is already in that state, so repeated taps do
        // not re-enter it.
        if (status != FooterListView.FooterStatus.LOADING) {
            footLv.setFooterLoading();
        }
        
    }
    
    
}
