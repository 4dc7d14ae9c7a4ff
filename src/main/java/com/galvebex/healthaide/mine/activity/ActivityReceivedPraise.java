/*
 * Shows the user's received likes as a paged list with pull-to-refresh. On open it finishes other
 * instances of the screen, cancels the likes notification and shows any cached first page for the
 * current user. It then requests the first 20 items from the server and caches the raw reply.
 * Cache and network callbacks post messages to mHandler instead of touching views, and the handler
 * swaps adapter data, stops the spinner and decides whether more pages exist. Load-more requests
 * the next page at the adapter's current count, and tapping an item opens its chat topic.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.ActivitiesContainer;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.ui.ActivityChat;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.mine.adapter.AdapterReceivedPraise;
import com.galvebex.healthaide.mine.model.ItemReceivedPraise;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 收到的赞
 */
public class ActivityReceivedPraise extends BaseActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener, FooterListView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Id of the likes notification that clearLikedNotification cancels.
     */
    public static final int NOTIFY_ID_PUSH_LIKED = 9011;
    public static final String INTENT_UNREAD_COUNTS="unReadCounts";
    /**
     * Cache key prefix; the current userid is appended, so user 42 uses receivedPraise42 and
     * accounts keep separate cached pages.
     */
    private static final String DB_CACHE_RECEIVED_PRAISE = "receivedPraise";
    private static final int MSG_LOAD_MORE_SUCCESS = 102;
    private static final int MSG_REFRESH_SUCCESS = 100;
    private static final int MSG_LOAD_MORE_FAIL = 103;
    /**
     * Page size for every request; half of it, 10, is the size at or below which hasMore is turned
     * off.
     */
    private static final int DEFAULT_LOAD_COUNT = 20;
    /**
     * Minimum time in ms the refresh spinner stays up after a pull, enforced by sendMsgDelay.
     */
    private static final int DEFAULT_WAIT_TIME = 1000;
    private static final int MSG_REFRESH_FAIL = 101;
    private Activity mActivity;
    private RelativeLayout ryBack;
    private TextView tvTitle;
    private RequestQueue mQueue;
    private FooterListView footerLv;
    private SwipeRefreshLayout refresh;
    private ItemReceivedPraise mItemReceivedPraise;
    /**
     * Holds the most recently parsed page, not the accumulated list; after a load-more it holds
     * only that page, and the adapter's count is used as the next offset.
     */
    private List<ItemReceivedPraise> mListData;
    private AdapterReceivedPraise mAdapter;
    private int mUnReadCounts;
    /**
     * Time of the last pull-to-refresh; it stays 0 until the first pull, so earlier results are
     * delivered at once.
     */
    private long mRefreshTime;

    /**
     * 进入收赞页面
     */
    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityReceivedPraise.class);
        context.startActivity(intent);
    }

    /**
     * 进入收赞页面
     *
     * @param unReadCounts 未读数量
     */
    public static void redirectToActivity(Context context, int unReadCounts) {
        Intent intent = new Intent(context, ActivityReceivedPraise.class);
        intent.putExtra(INTENT_UNREAD_COUNTS, unReadCounts);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_received_praise);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        // Defaults to 0 when the caller used the overload without a count, which shows the plain
        // title.
        mUnReadCounts = getIntent().getIntExtra(INTENT_UNREAD_COUNTS, 0);
        mListData = new ArrayList<>();
        mAdapter = new AdapterReceivedPraise(mActivity, mQueue, mListData);
    }

    private void initView() {
        ryBack = (RelativeLayout) findViewById(R.id.ry_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        footerLv = (FooterListView) findViewById(R.id.lv_receive_praise);
        refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refresh.setColorSchemeResources(R.color.refresh);
    }

    private void initListener() {
        ryBack.setOnClickListener(this);
        refresh.setOnRefreshListener(this);
        footerLv.setOnItemClickListener(this);
    }

    private void bindData() {
        // Finishes any other instance of this screen still on the container's stack, so only the
        // newest one remains.
        for (Activity activity : ActivitiesContainer.getInstance().getActivityStack()) {
            if (activity instanceof ActivityReceivedPraise && activity != this)
                activity.finish();
        }
        clearLikedNotification(mActivity);

        if (mUnReadCounts == 0) {
            tvTitle.setText("收到的赞");
        } else {
            // With 3 unread likes, the title shows the count in full-width parentheses after the
            // label.
            tvTitle.setText(String.format("收到的赞（%d）", mUnReadCounts));
        }

        // Page size 20 goes to the list, with this activity as the load-more listener and the
        // refresh layout attached.
        footerLv.initVariable(DEFAULT_LOAD_COUNT, 3, this, refresh);
        footerLv.setAdapter(mAdapter);

        getDataFromCache();
        getDataFromNet();
    }

    private void getDataFromCache() {
        // Cached data that is present and parses is delivered as a refresh success; an empty or
        // missing cache does nothing, and a parse error shows the failure toast.
        DBCacheUtils.getData(DB_CACHE_RECEIVED_PRAISE + SPUtils.getInstance().getInt("userid"), new GetDbData() {

            @Override
            public void getData(String data) {
                if (data != null && data.length() > 0) {
                    try {
                        mItemReceivedPraise = ItemReceivedPraise.paraseReceivedPraise(data);
                        mListData = mItemReceivedPraise.data;
                        sendMsgDelay(MSG_REFRESH_SUCCESS);
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
                        e.printStackTrace();
                    }
                }
            }
        });

        // The spinner start is posted to the handler rather than set directly, so it runs after
        // onCreate returns.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                refresh.setRefreshing(true);
            }
        });
    }

    private void getDataFromNet() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // A refresh always asks for the first page, at offset 0.
        params.put("start", 0 + "");
        params.put("count", DEFAULT_LOAD_COUNT + "");

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "users/get-up-list", params,
                new VolleyUtils.OnResponseListener() {

                    @Override
                    public void onSuccess(String data) {
                        try {
                            mItemReceivedPraise = ItemReceivedPraise.paraseReceivedPraise(data);
                            mListData = mItemReceivedPraise.data;
                            // Only a non-null list is cached, keyed per user, so the next launch
                            // can show it through getDataFromCache.
                            if (mListData != null) {
                                sendMsgDelay(MSG_REFRESH_SUCCESS);
                                DBCacheUtils.saveData(DB_CACHE_RECEIVED_PRAISE
                                        + SPUtils.getInstance().getInt("userid"), data);
                            } else {
                                mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
                            }
                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError e) {
                        // Network errors go through sendMsgDelay, so the failure toast also waits
                        // out the minimum spinner time.
                        sendMsgDelay(MSG_REFRESH_FAIL);
                    }
                });
    }

    private void getMoreDataFromNet() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // The offset is the adapter's current item count; after two full pages it is 40, so the
        // next request starts at item 40.
        params.put("start", mAdapter.getCount() + "");
        params.put("count", DEFAULT_LOAD_COUNT + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "users/get-up-list", params,
                new VolleyUtils.OnResponseListener() {

                    @Override
                    public void onSuccess(String data) {
                        try {
                            mItemReceivedPraise = ItemReceivedPraise.paraseReceivedPraise(data);
                            mListData = mItemReceivedPraise.data;
                            // Load-more results bypass sendMsgDelay, and since empty messages
                            // carry no object the handler reads mListData directly.
                            mHandler.sendEmptyMessage(MSG_LOAD_MORE_SUCCESS);
                        } catch (Exception e) {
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

    /**
     * Sends a message carrying the current mListData, delayed so the spinner shows for at least
     * DEFAULT_WAIT_TIME. A reply 300 ms after the pull is held 700 ms more. One arriving after
     * 1000 ms, or before any pull while mRefreshTime is 0, goes out at once.
     */
    private void sendMsgDelay(int what) {
        if (System.currentTimeMillis() - mRefreshTime > DEFAULT_WAIT_TIME) {
            mHandler.sendMessage(mHandler.obtainMessage(what, mListData));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(what, mListData), DEFAULT_WAIT_TIME
                    - (System.currentTimeMillis() - mRefreshTime));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ry_title_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Handles messages on the thread that created it, the main thread here, so all view and
     * adapter updates happen there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_SUCCESS:
                    // The list comes from the message object, so each refresh applies the snapshot
                    // taken when it was sent, even if mListData has changed since.
                    mListData = (List<ItemReceivedPraise>) msg.obj;
                    refresh.setRefreshing(false);
                    mAdapter.notifyDataChanged(mListData);
                    // More pages are assumed only when a page has more than 10 items; 11 turns
                    // load-more on, while 10 or a null list turns it off.
                    if (mListData == null || mListData.size() <= DEFAULT_LOAD_COUNT / 2) {
                        footerLv.setHasMore(false);
                    } else {
                        footerLv.setHasMore(true);
                    }
                    break;
                case MSG_REFRESH_FAIL:
                    refresh.setRefreshing(false);
                    ToastUtils.show("加载数据失败，请重试");
                    break;
                case MSG_LOAD_MORE_SUCCESS:
                    // Appends the page rather than replacing the data.
                    mAdapter.notifyMoreDataChanged(mListData);
                    if (mListData == null || mListData.size() <= DEFAULT_LOAD_COUNT / 2) {
                        footerLv.setHasMore(false);
                    } else {
                        footerLv.setHasMore(true);
                    }
                    break;
                case MSG_LOAD_MORE_FAIL:
                    footerLv.setLoadError();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onLoadMore() {
        getMoreDataFromNet();
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        // A tap while the footer is already loading is ignored.
        if (status != FooterListView.FooterStatus.LOADING) {
            footerLv.setFooterLoading();
        }
    }

    @Override
    public void onRefresh() {
        // Stamps the pull time so sendMsgDelay can hold the result until the spinner has shown for
        // a second.
        mRefreshTime = System.currentTimeMillis();
        getDataFromNet();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ItemReceivedPraise item = mAdapter.getItem(position);
        // Opens the item's topic using its type and its real circle, topic and club ids.
        ActivityChat.redirectToActivityHasTop(mActivity, mQueue, item.type,
                item.realCircleId, item.realTopicId, false, item.realClubId);
    }

    /**
     * Static, so it can be called with any Context, not only an instance of this screen.
     */
    public static void clearLikedNotification(Context context) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFY_ID_PUSH_LIKED);
    }

}
