/*
 * Shows a searchable, paged list of members from the maintenance member-list endpoint and opens
 * the member detail screen for a tapped row. Every fetch goes through getDataFromServer. A refresh
 * (first load, pull-down, or any edit of the search box) asks for offset 0 and bumps mRequestSeq,
 * while a load-more continues from the adapter's current row count. Callbacks turn responses into
 * Handler messages, and handleMessage replaces or appends adapter data before checkIsEmptyPage
 * updates the footer and the empty view. Refresh outcomes are held back so the spinner stays up at
 * least 1.5 seconds after the last pull-down.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterMemberMaintenanceToAddMember;
import com.galvebex.healthaide.fitness.model.ItemMemberShipMaintenance;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 会员维护-添加会员页面
 */

public class ActivityMemberMaintenanceToAddMember extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, FooterListView.OnLoadMoreListener, TextWatcher, AdapterView.OnItemClickListener {
    /**
     * Message codes for mHandler; refresh outcomes go through sendMsgDelay, load-more outcomes are
     * sent at once.
     */
    private static final int MESSAGE_REFRESH_SUCCESS = 101;
    private static final int MESSAGE_REFRESH_FAIL = 102;
    private static final int MESSAGE_LOAD_MORE_SUCCESS = 103;
    private static final int MESSAGE_LOAD_MORE_FAIL = 104;

    private Activity mActivity;
    private RequestQueue mQueue;

    private View backView;
    private TextView tvTitle;

    private EditText etSearch;
    private View searchView;
    private View emptyView;

    private SwipeRefreshLayout swipe;
    private FooterListView footLv;

    private AdapterMemberMaintenanceToAddMember mAdapter;

    /**
     * Current search box text, sent as the realname filter; it starts empty, so the first load is
     * unfiltered.
     */
    private String mSearchContent;

    /**
     * Time of the last pull-down, set only in onRefresh; it stays 0 until then, so earlier
     * refreshes are delivered without delay.
     */
    private long mRefreshTime;

    /**
     * Holds only the most recent page received, not the whole list, so checkIsEmptyPage's size
     * test looks at that last page.
     */
    private List<ItemMemberShipMaintenance> mItems;

    private static final int MSG_DEFAULT_COUNT = 20;

    /**
     * Raised by every refresh. A response is used only while it still matches this value.
     */
    private int mRequestSeq;

    /**
     * 跳转至本页面
     *
     * @param context 上下文
     */
    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityMemberMaintenanceToAddMember.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_member_maintenance_to_add_member);

        // Views must be found before listeners are attached, and the adapter must exist before
        // bindData sets it and fetches the first page.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = Volley.newRequestQueue(mActivity);

        mAdapter = new AdapterMemberMaintenanceToAddMember(mActivity);

        mSearchContent = "";
    }

    private void initView() {
        backView = findViewById(R.id.lay_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        etSearch = (EditText) findViewById(R.id.et_search);
        searchView = findViewById(R.id.ly_search);
        emptyView = findViewById(R.id.ly_empty_page);

        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_add_member);
        swipe.setColorSchemeResources(R.color.refresh);
        footLv = (FooterListView) findViewById(R.id.foot_lv_add_member);
        // The list is given the page size of 20, this activity as its load-more listener and the
        // swipe layout it works with.
        footLv.initVariable(MSG_DEFAULT_COUNT, 5, this, swipe);
    }

    private void initListener() {
        backView.setOnClickListener(this);
        swipe.setOnRefreshListener(this);

        etSearch.addTextChangedListener(this);

        footLv.setOnItemClickListener(this);
    }

    private void bindData() {
        tvTitle.setText("添加会员");

        footLv.setAdapter(mAdapter);

        getDataFromServer(true);
    }

    public void getDataFromServer(final boolean isRefresh) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("realname", mSearchContent);
        params.put("orderType", "8");
        if (isRefresh) {
            mRequestSeq++;
            params.put("start", "0");
        } else {
            // Load-more continues after the rows already shown, e.g. with 40 rows the next request
            // asks for start 40, limit 20.
            params.put("start", mAdapter.getCount() + "");
        }
        params.put("limit", "" + MSG_DEFAULT_COUNT);
        // Captured per request; load-more does not bump the counter, so a load-more still in
        // flight is dropped as soon as a refresh starts.
        final int requestSeq = mRequestSeq;

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/membership/maintain/get-vip-user-list", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                // Drops stale answers: typing two letters quickly sends refreshes n and n+1, and a
                // late reply for n is ignored so it cannot overwrite the newer results.
                if (requestSeq != mRequestSeq) {
                    return;
                }
                try {
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
                    if (itemResponseBase.cn == 0) {
                        List<ItemMemberShipMaintenance> items = ItemMemberShipMaintenance.parserMembershipMaintenanceData(itemResponseBase.data);
                        if (isRefresh) {
                            sendMsgDelay(MESSAGE_REFRESH_SUCCESS, items);
                        } else {
                            mHandler.obtainMessage(MESSAGE_LOAD_MORE_SUCCESS, items).sendToTarget();
                        }
                    } else {
                        // When cn is not 0, the spinner is stopped, a load-more marks the footer as
                        // failed, and the server message is shown here.
                        swipe.setRefreshing(false);
                        if (!isRefresh) {
                            mHandler.sendEmptyMessage(MESSAGE_LOAD_MORE_FAIL);
                        }
                        ToastUtils.show(itemResponseBase.message);
                    }

                } catch (JSONException e) {
                    // A malformed body is handled like a network error for the same kind of
                    // request.
                    if (isRefresh) {
                        sendMsgDelay(MESSAGE_REFRESH_FAIL, null);
                    } else {
                        mHandler.sendEmptyMessage(MESSAGE_LOAD_MORE_FAIL);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (isRefresh) {
                    sendMsgDelay(MESSAGE_REFRESH_FAIL, null);
                } else {
                    mHandler.sendEmptyMessage(MESSAGE_LOAD_MORE_FAIL);
                }
            }
        });
    }

    private void sendMsgDelay(int msgWhat, Object obj) {
        // Delivers at once if the last pull-down began over 1.5 s ago, otherwise waits out the
        // rest, e.g. a reply 400 ms after the pull is held 1100 ms.
        if (System.currentTimeMillis() - mRefreshTime > 1500L) {
            mHandler.sendMessage(mHandler.obtainMessage(msgWhat, obj));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(msgWhat, obj), 1500L - (System.currentTimeMillis() - mRefreshTime));
        }
    }


    /**
     * Bound to the thread that created the activity, so all view and adapter updates below run
     * there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MESSAGE_REFRESH_SUCCESS:
                    mItems = (List<ItemMemberShipMaintenance>) msg.obj;
                    swipe.setRefreshing(false);
                    mAdapter.notifyDataChange(mItems);

                    checkIsEmptyPage();
                    break;
                case MESSAGE_REFRESH_FAIL:
                    swipe.setRefreshing(false);
                    // On failure the list keeps its previous rows; only the spinner stops.
                    ToastUtils.show("获取数据失败");
                    break;
                case MESSAGE_LOAD_MORE_SUCCESS:
                    mItems = (List<ItemMemberShipMaintenance>) msg.obj;
                    // A load-more page is appended to what the adapter already holds, while a
                    // refresh above replaces it.
                    mAdapter.notifyMoreDataChange(mItems);

                    checkIsEmptyPage();
                    break;
                case MESSAGE_LOAD_MORE_FAIL:
                    footLv.setLoadError();
                    break;
            }
        }
    };

    private void checkIsEmptyPage() {
        // The footer offers more when the last page had at least 10 rows: 15 rows keeps it on, 9
        // turns it off.
        if (mItems.size() >= 10) {
            footLv.setHasMore(true);
        } else {
            footLv.setHasMore(false);
        }

        // Emptiness uses the adapter's total rows, so an empty load-more page after earlier rows
        // keeps the list visible.
        if (mAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            swipe.setVisibility(View.GONE);
        } else {
            swipe.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue so no further requests are dispatched once the screen is gone.
        mQueue.stop();
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        }
    }


    @Override
    public void onRefresh() {
        // Recorded before the fetch so sendMsgDelay can measure how long the spinner has been
        // showing.
        mRefreshTime = System.currentTimeMillis();
        getDataFromServer(true);
    }

    @Override
    public void onLoadMore() {
        getDataFromServer(false);
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        // A footer already loading is left alone so a tap does not restart it.
        if (status != FooterListView.FooterStatus.LOADING) {
            footLv.setFooterLoading();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit, clearing included, restarts the list from offset 0 with the new filter; the
        // hint view shows only while the box is empty.
        mSearchContent = etSearch.getText().toString();
        if (TextUtils.isEmpty(mSearchContent)) {
            searchView.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.GONE);
        }

        getDataFromServer(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes adapter rows; the member's vipUserId goes to the detail screen in
        // maintenance mode.
        ItemMemberShipMaintenance item = mAdapter.getItem(position);
        ActivityMemberDetail.redirectToActivity(mActivity,item.vipUserId,ActivityMemberDetail.TYPE_MAINTENANCE,0);
    }
}
