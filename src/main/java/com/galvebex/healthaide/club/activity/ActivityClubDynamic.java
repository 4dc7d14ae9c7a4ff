/*
 * Shows club news in a paged list. On creation it starts a read of the cached first page, keyed by
 * the user's club id, and a server request for the first 20 items; pull-to-refresh repeats that
 * request. Load-more asks the server for the next 20 items, starting at the adapter's current row
 * count. Cache and network callbacks only store the parsed page in mListData and post a message.
 * mHandler then updates the adapter, spinner, footer and empty page on the main thread, and
 * sendMsgDelay keeps the spinner visible at least one second after a pull.
 */
package com.galvebex.healthaide.club.activity;

import android.app.Activity;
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
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.adapter.AdapterClubDynamic;
import com.galvebex.healthaide.club.model.ItemClubDynamic;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 俱乐部新闻页面
 */
public class ActivityClubDynamic extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener, FooterListView.OnLoadMoreListener{

    /**
     * Prefix of the cache key; the user's club id is appended, so each club caches its own first
     * page.
     */
    private static final String SAVE_CLUB_DYNAMIC_KEY = "club_dynamic_data";
    /**
     * Minimum time in milliseconds that sendMsgDelay keeps the refresh spinner visible after a
     * pull.
     */
    private static final int DEFAULT_TIME = 1000;

    private RelativeLayout rlBack;
    private TextView tvTitle;
    private FooterListView footerLv;
    private SwipeRefreshLayout swipeRefresh;
    private View lyEmpty;

    private String title;
    private RequestQueue mQueue;
    private AdapterClubDynamic mAdapter;
    private List<ItemClubDynamic> mListData;
    private Activity mActivity;


    //控制刷新框刷新的时间，实现下拉刷新效果
    private long mRefreshTime;
    //消息
    private static final int MSG_REFRESH_FAIL = 100;
    private static final int MSG_REFRESH_SUCCESS = 101;
    private static final int MSG_LOAD_MORE_SUCCESS = 102;
    private static final int MSG_LOAD_MORE_FAIL = 103;

    //服务器接口对应的参数
    private static final int DEFAULT_COUNT = 20;

    /**
     * Built as a field initializer while the activity is constructed on the main thread, so every
     * message here is handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_FAIL:
                    swipeRefresh.setRefreshing(false);
                    refreshEmptyPage();
                    ToastUtils.show("刷新失败，请稍后重试");
                    break;

                case MSG_REFRESH_SUCCESS:
                    // Messages from sendMsgDelay carry the list parsed at send time, so a delayed
                    // refresh result is not swapped for a later load-more page. The cache path
                    // sends no object and uses mListData as it stands.
                    if (msg.obj != null) {
                        mListData = (List<ItemClubDynamic>) msg.obj;
                    }
                    swipeRefresh.setRefreshing(false);
                    mAdapter.notifyDataSetChanged(mListData);
                    refreshEmptyPage();
                    break;

                case MSG_LOAD_MORE_SUCCESS:
                    // Here mListData holds only the page just fetched, and it is passed to the
                    // adapter's load-more method.
                    mAdapter.notifyDataSetChangedMore(mListData);
                    refreshEmptyPage();
                    break;

                case MSG_LOAD_MORE_FAIL:
                    // mListData is left unchanged, because the failing paths never assign it.
                    footerLv.setLoadError();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    public static void redirectToActivity(Context context, String title) {
        Intent intent = new Intent(context, ActivityClubDynamic.class);
        intent.putExtra("title", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_dynamic);

        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        title = getIntent().getStringExtra("title");
        mListData = new ArrayList<>();
        // The adapter starts with this empty list; later data reaches it through the notify calls
        // in mHandler.
        mAdapter = new AdapterClubDynamic(mActivity, mListData);
    }

    private void initView() {
        rlBack = (RelativeLayout) findViewById(R.id.rl_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.ly_refresh);
        swipeRefresh.setColorSchemeResources(R.color.refresh);

        footerLv = (FooterListView) findViewById(R.id.lv_club_dynamic);
        // Passes the page size, this activity as the load-more listener and the refresh layout to
        // the footer list.
        footerLv.initVariable(DEFAULT_COUNT, 9, this, swipeRefresh);
        lyEmpty = findViewById(R.id.lay_empty_page);
    }

    private void initListener() {
        rlBack.setOnClickListener(this);
        swipeRefresh.setOnRefreshListener(this);
        footerLv.setOnItemClickListener(this);
    }

    private void bindData() {
        tvTitle.setText(title);
        footerLv.setAdapter(mAdapter);
        // The cache and server requests are started together rather than one after the other, and
        // each posts its own refresh-success message.
        getDataFromCache();
        getDataFromServer();
    }

    private void getDataFromCache() {
        DBCacheUtils.getData(SAVE_CLUB_DYNAMIC_KEY + SPUtils.getInstance().getInt("user_club_id"), new GetDbData() {
            @Override
            public void getData(String response) {
                if (response != null && response.length() > 0) {
                    try {
                        mListData = ItemClubDynamic.parserClubDynamic(response);
                        // An empty message carries no object, so the handler uses the mListData
                        // just assigned.
                        mHandler.sendEmptyMessage(MSG_REFRESH_SUCCESS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void getDataFromServer() {
        HashMap<String, String> map = VolleyUtils.getBaseHttpParams();
        // The offset is always 0, so a refresh reloads the first page, for example items 0 to 19.
        map.put("start", "0");
        map.put("limit", "" + DEFAULT_COUNT);

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/news/get-list", map, new VolleyUtils
                .OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    mListData = ItemClubDynamic.parserClubDynamic(response);
                    // The response is cached only after it parses without an exception.
                    sendMsgDelay(MSG_REFRESH_SUCCESS);
                    DBCacheUtils.saveData(SAVE_CLUB_DYNAMIC_KEY + SPUtils.getInstance().getInt
                            ("user_club_id"), response);
                } catch (Exception e) {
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

    private void getMoreDataFromServer() {
        HashMap<String, String> map = VolleyUtils.getBaseHttpParams();
        // The offset is the number of rows already shown: after 20 rows the request asks for start
        // 20 with limit 20.
        map.put("start", mAdapter.getCount() + "");
        map.put("limit", "" + DEFAULT_COUNT);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/news/get-list", map, new VolleyUtils
                .OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    mListData = ItemClubDynamic.parserClubDynamic(response);
                    // Load-more results skip sendMsgDelay because no pull spinner is involved.
                    mHandler.sendEmptyMessage(MSG_LOAD_MORE_SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
                }
            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
            }
        });
    }

    private void refreshEmptyPage() {
        // Whether the list is empty is judged by the adapter's count, not the last page, so a
        // load-more that returns nothing keeps the existing rows visible.
        if (mAdapter.getCount() == 0) {
            lyEmpty.setVisibility(View.VISIBLE);
            footerLv.setVisibility(View.GONE);
        } else {
            lyEmpty.setVisibility(View.GONE);
            footerLv.setVisibility(View.VISIBLE);
        }
        // Worked example: a page of 20, or any page over 10 items, allows more loading; a page of
        // 10 or fewer, or a null list, marks the end.
        if (mListData != null && mListData.size() > DEFAULT_COUNT / 2) {
            footerLv.setHasMore(true);
        } else {
            footerLv.setHasMore(false);
        }
    }

    private void sendMsgDelay(int type) {
        // Worked example: a response 400 ms after the pull waits 600 ms. Before any pull
        // mRefreshTime is 0, so the message is sent at once.
        if (System.currentTimeMillis() - mRefreshTime > DEFAULT_TIME) {
            mHandler.sendMessage(mHandler.obtainMessage(type, mListData));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(type, mListData), DEFAULT_TIME - (System.currentTimeMillis() -
                    mRefreshTime));
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The click position indexes the adapter's list directly, so row 3 opens item 3's url with
        // that item's title as the page title.
        ActivityWeb.redirectToActivity(this, mAdapter.mList.get(i).url, mAdapter.mList.get(i)
                .title);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_title_back:
                this.finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        mRefreshTime = System.currentTimeMillis();
        getDataFromServer();
    }

    @Override
    public void onLoadMore() {
        getMoreDataFromServer();
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus footerStatus) {
        // A footer tap switches it back to the loading state; a tap while it is already loading is
        // ignored.
        if (footerStatus != FooterListView.FooterStatus.LOADING) {
            footerLv.setFooterLoading();
        }
    }
}
