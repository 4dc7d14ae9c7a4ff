/*
 * Shows the group SMS send records for one role type in a pull-to-refresh list that loads more
 * rows in pages. Each network response is posted to mHandler, which updates the adapter, the
 * footer and the empty page on the thread that created the activity. A refresh asks for rows from
 * offset 0, and a load-more asks from the adapter's current count. Refresh results go through
 * sendMsgDelay so that the refresh spinner stays up at least 1500 ms after a pull. Load-more
 * results are posted at once. mItems holds only the page most recently fetched, not the whole
 * list.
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
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterSendGroupSmsToMemberRecord;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.model.ItemSendGroupSmsToMemberRecord;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/** 短信群发记录 */
public class ActivitySendGroupSmsToMemberRecord extends BaseActivity
        implements View.OnClickListener, FooterListView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Message codes for mHandler. The two load codes carry refresh results and are routed through
     * sendMsgDelay, while the load-more codes are sent without delay.
     */
    private static final int MSG_LOAD_SUCCESS = 100;
    private static final int MSG_LOAD_FAIL = 101;
    private static final int MSG_LOAD_MORE_SUCCESS = 102;
    private static final int MSG_LOAD_MORE_FAIL = 103;

    private static final String INTENT_ROLE_TYPE = "intent_role_type";

    /**
     * Page size sent as "limit". Half of it (10) is the row count a page must reach for the footer
     * to offer more.
     */
    private static final int DEFAULT_MSG_LOAD_COUNT = 20;
    /**
     * Minimum time in ms between a pull-to-refresh and the handling of its result.
     */
    private static final int DEFAULT_REFRESH_TIME = 1500;

    /**
     * Role values sent as the "type" request parameter. The activity uses 0 when the extra is
     * absent.
     */
    public static final int TYPE_ROLE_MEMBER = 1;
    public static final int TYPE_ROLE_POTENTIAL_MEMBER = 2;
    public static final int TYPE_ROLE_COACH_TO_STUDENT = 3;
    public static final int TYPE_ROLE_COACH_TO_POTENTIAL_MEMBER = 4;

    /** 加载 */
    private TextView tvLoadingStatus;
    private SwipeRefreshLayout swipeSmsSendRecord;
    private FooterListView footerLv;
    private View emptyPage;

    private Activity mActivity;
    private TextView tvTitle;

    private RequestQueue mQueue;

    /**
     * Set from the parsed response before the message is posted, so it holds the latest page only.
     * On a load-more, it is the new page that gets appended, not the full list.
     */
    private List<ItemSendGroupSmsToMemberRecord> mItems;

    private AdapterSendGroupSmsToMemberRecord mAdapter;

    /**
     * Written only by onRefresh. It stays 0 for the first load, which makes sendMsgDelay post that
     * result immediately.
     */
    private long mRefreshTime;

    /**
     * This no-argument Handler binds to the looper of the thread that builds the activity, so
     * every UI update below runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    // The list is taken from msg.obj, which is the mItems reference captured when
                    // the message was obtained.
                    mItems = (List<ItemSendGroupSmsToMemberRecord>) msg.obj;
                    swipeSmsSendRecord.setRefreshing(false);
                    mAdapter.notifyDataSetChange(mItems);
                    checkIsEmptyPage();
                    break;
                case MSG_LOAD_FAIL:
                    swipeSmsSendRecord.setRefreshing(false);
                    ToastUtils.show(R.string.toast_network_error);
                    break;
                case MSG_LOAD_MORE_SUCCESS:
                    mAdapter.notifyMoreDataSetChange(mItems);
                    // For example, a page of 20 rows keeps load-more enabled, and a page of 7
                    // disables it.
                    footerLv.setHasMore(mItems.size() >= DEFAULT_MSG_LOAD_COUNT / 2);
                    break;
                case MSG_LOAD_MORE_FAIL:
                    footerLv.setLoadError();
                    break;
            }
        }
    };

    private int mRoleType;

    public static void redirectToActivity(Context context, int roleType) {
        Intent intent = new Intent(context, ActivitySendGroupSmsToMemberRecord.class);
        intent.putExtra(INTENT_ROLE_TYPE, roleType);
        // NEW_TASK lets a context that is not an Activity start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_group_sms_to_member_record);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mRoleType = getIntent().getIntExtra(INTENT_ROLE_TYPE, 0);
        mAdapter = new AdapterSendGroupSmsToMemberRecord(mActivity);
    }

    private void initView() {
        emptyPage = findViewById(R.id.lay_empty_page);
        swipeSmsSendRecord = (SwipeRefreshLayout) findViewById(R.id.swipe_sms_record);
        swipeSmsSendRecord.setColorSchemeResources(R.color.refresh);
        footerLv = (FooterListView) findViewById(R.id.fl_sms_send_record);
        footerLv.initVariable(DEFAULT_MSG_LOAD_COUNT, 5, this, swipeSmsSendRecord);
        tvLoadingStatus = (TextView) findViewById(R.id.tv_load_status);
        tvTitle = (TextView) findViewById(R.id.tv_title);
    }

    private void initListener() {
        findViewById(R.id.lay_title_back).setOnClickListener(this);
        swipeSmsSendRecord.setOnRefreshListener(this);
    }

    private void bindData() {
        tvTitle.setText("短信群发记录");
        footerLv.setAdapter(mAdapter);
        // This first load runs with mRefreshTime still 0, so it is not delayed.
        loadDataFromServer(true);
    }

    private void loadDataFromServer(final boolean isRefresh) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("type", String.valueOf(mRoleType)); // type 类型  1会员 2意向会员 3教练学员 4教练意向会员
        // A load-more starts at the rows already shown. With 40 rows in the adapter it sends
        // start=40.
        params.put("start", String.valueOf(isRefresh ? 0 : mAdapter.getCount())); // 开始位置，默认0
        params.put("limit", String.valueOf(DEFAULT_MSG_LOAD_COUNT)); // 加载条数 默认20

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/membership/maintain/get-sms-record-list", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                    // A cn other than 0, a JSONException or a Volley error is treated as a failure
                    // for the same kind of request.
                    if (base.cn == 0) {
                        mItems = ItemSendGroupSmsToMemberRecord.parserSmsRecordData(base.data);
                        if (isRefresh) {
                            sendMsgDelay(MSG_LOAD_SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(MSG_LOAD_MORE_SUCCESS);
                        }
                    } else if (isRefresh) {
                        sendMsgDelay(MSG_LOAD_FAIL);
                    } else {
                        mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (isRefresh) {
                        sendMsgDelay(MSG_LOAD_FAIL);
                    } else {
                        mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (isRefresh) {
                    sendMsgDelay(MSG_LOAD_FAIL);
                } else {
                    mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
                }
            }
        });
    }

    private void sendMsgDelay(int flag){
        // Example: a pull at t=0 whose response arrives at 400 ms is delayed 1500-400 = 1100 ms,
        // and a response at 2000 ms is posted now.
        if (System.currentTimeMillis() - mRefreshTime > DEFAULT_REFRESH_TIME) {
            mHandler.sendMessage(mHandler.obtainMessage(flag, mItems));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(flag, mItems), DEFAULT_REFRESH_TIME - (System.currentTimeMillis() - mRefreshTime));
        }
    }

    /** 检测是否空页面，并适配 */
    private void checkIsEmptyPage() {

        // Uses the size of the last fetched page, not the adapter count, to decide whether more
        // rows may exist.
        footerLv.setHasMore(mItems.size() >= DEFAULT_MSG_LOAD_COUNT / 2);
        // An empty adapter shows the empty page and hides the refresh list.
        emptyPage.setVisibility(mAdapter.getCount() != 0 ? View.GONE : View.VISIBLE);
        swipeSmsSendRecord.setVisibility(mAdapter.getCount() != 0 ? View.VISIBLE : View.GONE);
        tvLoadingStatus.setText(mAdapter.getCount() != 0 ? "数据加载中..." : "暂无记录");
    }


    @Override
    public void onLoadMore() {
        loadDataFromServer(false);
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        // Moves the footer into its loading state unless it is already loading.
        if (status != FooterListView.FooterStatus.LOADING) {
            footerLv.setFooterLoading();
        }
    }

    @Override
    public void onRefresh() {
        // Stamps the pull time that sendMsgDelay measures against before a refresh is sent.
        mRefreshTime = System.currentTimeMillis();
        loadDataFromServer(true);
    }

    @Override
    public void onClick(View v) {
        // The back button in the title is the only view given this listener.
        finish();
    }
}
