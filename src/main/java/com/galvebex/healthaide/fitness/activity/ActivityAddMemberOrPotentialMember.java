/*
 * Shows a paged, searchable list of members or potential customers and opens a detail screen for a
 * tapped row. The page type in the launch intent picks the list endpoint, the title texts, and
 * which id and detail mode a tap uses. Every fetch goes through loadDataFromServer, which posts
 * the search text and a start offset and then hands parsed batches to mHandler. The handler
 * replaces the adapter contents on refresh or appends them on load-more, then updates the empty
 * page and the has-more flag. mRefreshSeq tags each request so that success results from an older
 * refresh are dropped. sendMsgDelay holds back refresh results until 1.5 seconds have passed since
 * the last swipe.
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
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterMemberMaintenanceToAddMember;
import com.galvebex.healthaide.fitness.fragment.FragmentMemberList;
import com.galvebex.healthaide.fitness.model.ItemMemberShipMaintenance;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 描述: 添加会员或者潜客的页面
 */
public class ActivityAddMemberOrPotentialMember extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        FooterListView.OnLoadMoreListener, TextWatcher, AdapterView.OnItemClickListener {

    /**
     * Page-type value used by redirectToActivityWithAddMember; the other two handled values come
     * from FragmentMemberList.
     */
    private static final int TYPE_ADD_MEMBER_PAGE = 105;
    private static final String INTENT_PAGE_TYPE = "intent_type";
    private View backView;
    private TextView tvTitle;//标题

    private TextView tvSearchHint;//搜索框

    private EditText etSearch;
    private SwipeRefreshLayout swipe;
    private FooterListView footLv;
    private View emptyView;
    private Activity mActivity;
    private RequestQueue mQueue;
    private AdapterMemberMaintenanceToAddMember mAdapter;
    /**
     * checkIsEmptyPage reads the size of this batch to decide whether another page may exist.
     */
    private List<ItemMemberShipMaintenance> mItems;
    private int mPageType;
    private static final int MESSAGE_REFRESH_SUCCESS = 101;
    private static final int MESSAGE_REFRESH_FAIL = 102;
    private static final int MESSAGE_LOAD_MORE_SUCCESS = 103;
    private static final int MESSAGE_LOAD_MORE_FAIL = 104;
    private static final int MSG_DEFAULT_COUNT = 20;//默认每页加载的条目数

    private TextView tvPrompt;

    //数据是否正在加载状态的提示TextView
    private TextView tvLoadingStatus;
    /**
     * Set only when the user pulls to refresh. sendMsgDelay measures elapsed time from it, so
     * refreshes from onResume or from typing use the last swipe time, or zero if there was none,
     * which gives no delay.
     */
    private long mRefreshTime;
    private View searchView;
    /**
     * Endpoint path chosen in initVariable; it stays null for a page type other than the three
     * handled ones.
     */
    private String mUrl;
    private String mSearchContent;
    /**
     * Increased by every refresh. Each request captures the value it was sent under, and success
     * messages carrying an older value are ignored.
     */
    private int mRefreshSeq;
    /**
     * Created with the default constructor, so it is bound to the looper of the thread that builds
     * the activity, and all list and view updates run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_REFRESH_SUCCESS:
                    // A refresh result tagged with an older sequence number is stale (for example,
                    // request 3 arriving after refresh 4 started) and is dropped without touching
                    // the spinner.
                    if (msg.arg1 != mRefreshSeq) break;
                    swipe.setRefreshing(false);
                    mItems = (List<ItemMemberShipMaintenance>) msg.obj;
                    mAdapter.notifyDataChange(mItems);
                    checkIsEmptyPage();
                    break;
                case MESSAGE_REFRESH_FAIL:
                    swipe.setRefreshing(false);
                    ToastUtils.show("获取数据失败");
                    break;
                case MESSAGE_LOAD_MORE_SUCCESS:
                    // A load-more carries the sequence number current when it started. If a
                    // refresh begins in the meantime, that page is dropped rather than appended to
                    // the new list.
                    if (msg.arg1 != mRefreshSeq) break;
                    mItems = (List<ItemMemberShipMaintenance>) msg.obj;
                    mAdapter.notifyMoreDataChange(mItems);
                    checkIsEmptyPage();
                    break;
                case MESSAGE_LOAD_MORE_FAIL:
                    // Marks the footer as failed; the rows already loaded stay as they are.
                    footLv.setLoadError();
                    break;
            }
        }
    };


    public static void redirectToActivityWithAddMember(Context context) {
        Intent intent = new Intent(context, ActivityAddMemberOrPotentialMember.class);
        // FLAG_ACTIVITY_NEW_TASK lets these starters be called with a non-activity Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_PAGE_TYPE, TYPE_ADD_MEMBER_PAGE);
        context.startActivity(intent);
    }

    /**
     * pageType is expected to be one of the FragmentMemberList page types handled in initVariable
     * and bindData.
     */
    public static void redirectToActivityWithPotentialMemberPool(Context context, int pageType) {
        Intent intent = new Intent(context, ActivityAddMemberOrPotentialMember.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_PAGE_TYPE, pageType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member_or_potential_member);
        // initVariable must run first because bindData reads mPageType and attaches mAdapter, and
        // initView must find the views before initListener wires them.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen refreshes from offset 0, so a list grown by load-more is reset
        // to its first page.
        loadDataFromServer(true);
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mAdapter = new AdapterMemberMaintenanceToAddMember(mActivity);
        // A missing extra gives 0, which matches none of the three branches and leaves mUrl null.
        mPageType = getIntent().getIntExtra(INTENT_PAGE_TYPE, 0);
        if (mPageType == TYPE_ADD_MEMBER_PAGE) {
            mUrl = "club/membership/maintain/get-vip-user-list";
        } else if (mPageType == FragmentMemberList.TYPE_PAGE_POTENTIAL) {
            mUrl = "club/membership/maintain/get-potential-user-list";
        } else if (mPageType == FragmentMemberList.TYPE_PAGE_COACH_TO_POTENTIAL){
            mUrl = "club/coache/get-potential-user-list";
        }
    }

    private void initView() {
        backView = findViewById(R.id.lay_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSearchHint = (TextView) findViewById(R.id.tv_search_init_text);
        tvPrompt = (TextView) findViewById(R.id.tv_content_prompt);
        tvPrompt.setVisibility(View.INVISIBLE);

        tvLoadingStatus = (TextView) findViewById(R.id.tv_loading_status);

        etSearch = (EditText) findViewById(R.id.et_search);
        searchView = findViewById(R.id.ly_search);
        emptyView = findViewById(R.id.lay_empty_page);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_add_member);
        swipe.setColorSchemeResources(R.color.refresh);
        footLv = (FooterListView) findViewById(R.id.foot_lv_add_member);
        footLv.initVariable(MSG_DEFAULT_COUNT, 5, this, swipe);
    }

    private void initListener() {
        backView.setOnClickListener(this);
        swipe.setOnRefreshListener(this);
        etSearch.addTextChangedListener(this);
        footLv.setOnItemClickListener(this);
    }

    private void bindData() {
        if (mPageType == TYPE_ADD_MEMBER_PAGE) {
            tvTitle.setText("添加会员");
        } else if (mPageType == FragmentMemberList.TYPE_PAGE_POTENTIAL) {
            tvTitle.setText("潜客池");
            tvSearchHint.setText("搜索潜客名称");
            tvPrompt.setText("以下是还未绑定会籍的潜客");
        } else if (mPageType == FragmentMemberList.TYPE_PAGE_COACH_TO_POTENTIAL){
            tvTitle.setText("潜客池");
            tvSearchHint.setText("搜索潜客名称");
            tvPrompt.setText("以下是还未绑定教练的潜客");
        }
        footLv.setAdapter(mAdapter);
    }


    public void loadDataFromServer(final boolean isRefresh) {
        String url;
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // A null or empty search sends an empty realname.
        params.put("realname", TextUtils.isEmpty(mSearchContent) ? "" : mSearchContent);
        params.put("orderType", "8");
        if (isRefresh) {
            params.put("start", "0");
        } else {
            // Load-more starts after the rows the adapter already holds: with 20 rows shown, the
            // request asks for start 20 and limit 20.
            params.put("start", String.format("%d", mAdapter.getCount()));
        }
        params.put("limit", String.format("%d", MSG_DEFAULT_COUNT));

        url = Constant.ROOT_URL + mUrl;
        // A refresh claims a new sequence number; a load-more reuses the current one.
        final int seq = isRefresh ? ++mRefreshSeq : mRefreshSeq;
        VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String content) {
                try {
                    ItemResponseBase response = ItemResponseBase.parserBaseResponse(content);
                    if (response.cn == 0) {
                        // The batch travels with its message; mItems holds only the latest batch,
                        // not the whole list.
                        List<ItemMemberShipMaintenance> items = ItemMemberShipMaintenance.parserMembershipMaintenanceData(response.data, mPageType);
                        if (isRefresh) {
                            // Refresh results go through sendMsgDelay, while load-more results are
                            // posted at once.
                            sendMsgDelay(mHandler.obtainMessage(MESSAGE_REFRESH_SUCCESS, seq, 0, items));
                        } else {
                            mHandler.obtainMessage(MESSAGE_LOAD_MORE_SUCCESS, seq, 0, items).sendToTarget();
                        }
                    } else {
                        // A server-side error stops the spinner directly and marks a load-more
                        // as failed.
                        swipe.setRefreshing(false);
                        if (!isRefresh) {
                            mHandler.sendEmptyMessage(MESSAGE_LOAD_MORE_FAIL);
                        }
                        ToastUtils.show(response.message);
                    }
                } catch (JSONException e) {
                    // A parse failure is routed like a network error: a delayed fail message for a
                    // refresh, a footer error for a load-more.
                    if (isRefresh) {
                        sendMsgDelay(mHandler.obtainMessage(MESSAGE_REFRESH_FAIL));
                    } else {
                        mHandler.sendEmptyMessage(MESSAGE_LOAD_MORE_FAIL);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (isRefresh) {
                    sendMsgDelay(mHandler.obtainMessage(MESSAGE_REFRESH_FAIL));
                } else {
                    mHandler.sendEmptyMessage(MESSAGE_LOAD_MORE_FAIL);
                }
            }
        });
    }

    private void sendMsgDelay(Message msg) {
        long elapsed = System.currentTimeMillis() - mRefreshTime;
        // Example: a response 400 ms after the swipe waits another 1100 ms, while one arriving
        // after 2000 ms is sent at once.
        mHandler.sendMessageDelayed(msg, elapsed > 1500 ? 0 : 1500 - elapsed);
    }

    private void checkIsEmptyPage() {
        // The has-more test uses the size of the last batch, not the adapter total, with 10 as the
        // threshold: a batch of 20 keeps paging on, and a batch of 7 stops it.
        if (mItems.size() >= 10) {
            footLv.setHasMore(true);
        } else {
            footLv.setHasMore(false);
        }

        // The empty page replaces the list only when the adapter holds no rows after the update.
        if (mAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            swipe.setVisibility(View.GONE);
        } else {
            swipe.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        tvPrompt.setVisibility(mAdapter.getCount() == 0 ? View.INVISIBLE : View.VISIBLE);
        tvLoadingStatus.setText(mAdapter.getCount() == 0 ? "暂无数据" : "数据加载中...");
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        mRefreshTime = System.currentTimeMillis();
        loadDataFromServer(true);
    }

    @Override
    public void onLoadMore() {
        loadDataFromServer(false);
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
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
        // Every edit starts a fresh search from offset 0, so each keystroke sends a request;
        // success results of older ones are then dropped by the mRefreshSeq check.
        mSearchContent = etSearch.getText().toString();
        // The ly_search view is shown only while the box is empty.
        if (TextUtils.isEmpty(mSearchContent)) {
            searchView.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.GONE);
        }
        loadDataFromServer(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
        ItemMemberShipMaintenance itemClick = mAdapter.getItem(position);
        // The page type chooses both the id field read from the row and the detail mode passed to
        // ActivityMemberDetail.
        if(mPageType == TYPE_ADD_MEMBER_PAGE){
            ActivityMemberDetail.redirectToActivity(mActivity, itemClick.vipUserId, ActivityMemberDetail.TYPE_MAINTENANCE, 0);
        }else if(mPageType == FragmentMemberList.TYPE_PAGE_POTENTIAL){
            ActivityMemberDetail.redirectToActivity(mActivity, itemClick.potentialUserId, ActivityMemberDetail.TYPE_POTENTIAL, 0);
        } else if(mPageType == FragmentMemberList.TYPE_PAGE_COACH_TO_POTENTIAL){
            ActivityMemberDetail.redirectToActivity(mActivity, itemClick.potentialUserId, ActivityMemberDetail.TYPE_POTENTIAL_COACH, 0);
        }
    }
}
