/*
 * Lists club members for a coach to pick from, fetched page by page from the server and filtered
 * by the name typed into the search box, with pull-to-refresh and footer load-more. Every edit of
 * the search text and every pull start a refresh at offset 0 and raise mRequestSeq; onSuccess
 * drops responses from superseded requests. Parsed pages travel to mHandler, which replaces or
 * extends the adapter's rows and updates the empty page and has-more state. Tapping a row opens
 * the student detail screen for that member's vipUserId.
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
import com.galvebex.healthaide.fitness.model.ItemMemberShipMaintenance;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 教练-上课-学员列表-添加会员页
 */
public class ActivityCoachToStudentListToAddStudent extends BaseActivity
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        FooterListView.OnLoadMoreListener, TextWatcher, AdapterView.OnItemClickListener {

    private View backView, searchView, emptyView;
    private TextView tvSearchInitText;// 搜索输入框的提示文案
    private TextView tvTitle;// 标题
    private TextView tvPrompt;// 提示文案
    private TextView tvEmpty;
    private EditText etSearch;// 搜索框

    private SwipeRefreshLayout swipe;
    private FooterListView footLv;
    private AdapterMemberMaintenanceToAddMember mAdapter;// 会员维护的adapter
    /**
     * Holds only the last page received, not every row the adapter shows; checkIsEmptyPage decides
     * has-more from its size.
     */
    private List<ItemMemberShipMaintenance> mItems;// 当前页面集合
    private RequestQueue mQueue;// 队列

    /**
     * Starts as an empty string, so the first request sends an empty realname.
     */
    private String mSearchContent;// 搜索内容

    /**
     * 默认一次请求加载20条数据
     */
    private final static int MSG_DEFAULT_COUNT = 20;

    /**
     * 下拉刷新成功
     */
    private final static int MESSAGE_REFRESH_SUCCESS = 101;
    /**
     * 下拉刷新失败
     */
    private final static int MESSAGE_REFRESH_FAIL = 102;

    /**
     * 加载更多成功
     */
    private final static int MESSAGE_LOAD_MORE_SUCCESS = 103;

    /**
     * 加载更多失败
     */
    private final static int MESSAGE_LOAD_MORE_FAIL = 104;

    /**
     * 界面跳转时的key
     */
    private static final String INTENT_COACH_ID = "intent_coach_id";

    /**
     * Read from the intent with a default of 0; redirectToActivity puts no extra, so it is 0 when
     * the screen is started that way.
     */
    private int mCoachId;

    private Activity mActivity;


    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityCoachToStudentListToAddStudent.class);
        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Set only by the swipe gesture in onRefresh; search-triggered refreshes do not update it. It
     * is 0 before the first pull, so their results go out at once unless a pull happened within
     * the last 1500 ms.
     */
    private long mRefreshTime;

    /**
     * Raised by every refresh. A response is used only while it still matches this value.
     */
    private int mRequestSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member_or_potential_member);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mAdapter = new AdapterMemberMaintenanceToAddMember(mActivity);
        mSearchContent = "";
        mCoachId = getIntent().getIntExtra(INTENT_COACH_ID, 0);
    }

    private void initView() {
        backView = findViewById(R.id.lay_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        etSearch = (EditText) findViewById(R.id.et_search);
        tvSearchInitText = (TextView) findViewById(R.id.tv_search_init_text);
        tvPrompt = (TextView) findViewById(R.id.tv_content_prompt);
        searchView = findViewById(R.id.ly_search);
        emptyView = findViewById(R.id.lay_empty_page);
        tvEmpty = (TextView) findViewById(R.id.tv_loading_status);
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
        tvTitle.setText("添加学员");
        tvSearchInitText.setText("搜索学员名称");
        tvPrompt.setText("以下是您还未绑定的学员");
        footLv.setAdapter(mAdapter);
        // The initial load is a refresh with empty search text.
        getDataFromServer(true);
    }

    /**
     * 从服务器获取数据
     *
     * @param isRefresh 是否是下拉刷新
     */
    public void getDataFromServer(final boolean isRefresh) {
        HashMap params = VolleyUtils.getBaseHttpParams();
        // The search text goes out on every request, so load-more pages keep the same filter.
        params.put("realname", mSearchContent);
        params.put("orderType", "8");
        if (isRefresh) {
            // Only refreshes advance the sequence; a load-more tags its response with the current
            // value, so a refresh started after it makes that load-more response stale too.
            // Example: typing a, then ab, makes the sequence 4, then 5; a reply for 4 that arrives
            // later is ignored.
            mRequestSeq++;
            params.put("start", "0");
        } else {
            // Load-more starts at the adapter's row count, e.g. 20 rows shown gives start=20.
            params.put("start", mAdapter.getCount() + "");
        }
        params.put("limit", MSG_DEFAULT_COUNT + "");
        final int requestSeq = mRequestSeq;

        if (isRefresh) {
            // The spinner is shown for search refreshes and the initial load too, not only for
            // pulls, since afterTextChanged and bindData also call here.
            swipe.setRefreshing(true);
        }
        VolleyUtils.post(mQueue,
                Constant.ROOT_URL + "club/coache/get-coach-vip-user-list", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String data) {
                        // Only onSuccess compares the sequence; onError below acts on every
                        // failure.
                        if (requestSeq != mRequestSeq) {
                            return;
                        }
                        try {
                            ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(data);
                            if (itemResponseBase.cn == 0) {// 数据获取成功
                                List<ItemMemberShipMaintenance> items = ItemMemberShipMaintenance.parserMembershipMaintenanceData(itemResponseBase.data);
                                if (isRefresh) {
                                    // Refresh pages go through sendMsgDelay with the parsed list
                                    // attached; load-more pages go straight to the handler.
                                    sendMsgDelay(MESSAGE_REFRESH_SUCCESS, items);
                                } else {
                                    mHandler.obtainMessage(MESSAGE_LOAD_MORE_SUCCESS, items).sendToTarget();
                                }
                            } else {// 数据获取失败
                                // A failure reported by the server stops the spinner at once and
                                // shows the server's message. A load-more failure also marks the
                                // footer as failed.
                                swipe.setRefreshing(false);
                                ToastUtils.show(itemResponseBase.message);
                                if (!isRefresh) {
                                    mHandler.sendEmptyMessage(MESSAGE_LOAD_MORE_FAIL);
                                }
                            }
                        } catch (JSONException e) {// 解析失败
                            // Parse failures are split like network errors: delayed for a refresh,
                            // an immediate footer error for a load-more.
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

    /**
     * 更新UI
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_REFRESH_SUCCESS:
                    // mItems becomes the new first page, and the adapter contents are replaced
                    // with it.
                    mItems = (List<ItemMemberShipMaintenance>) msg.obj;
                    swipe.setRefreshing(false);
                    mAdapter.notifyDataChange(mItems);
                    // The empty-page text is set once a refresh has succeeded, before the empty
                    // check decides whether it shows.
                    tvEmpty.setText("没有数据");
                    checkIsEmptyPage();
                    break;

                case MESSAGE_REFRESH_FAIL:
                    swipe.setRefreshing(false);
                    ToastUtils.show("获取数据失败");

                    break;

                case MESSAGE_LOAD_MORE_SUCCESS:
                    // Only the new page is passed on, to be added to the adapter's existing rows.
                    mItems = (List<ItemMemberShipMaintenance>) msg.obj;
                    mAdapter.notifyMoreDataChange(mItems);
                    checkIsEmptyPage();
                    break;

                case MESSAGE_LOAD_MORE_FAIL:
                    footLv.setLoadError();
                    break;
            }

        }
    };

    /**
     * 下拉刷新结果至少延迟1500毫秒再发送
     */
    private void sendMsgDelay(int what, Object obj) {
        // Holds the message until 1500 ms after the last pull: sent 400 ms after the pull, it
        // waits 1100 ms; after 1500 ms it goes at once.
        if (System.currentTimeMillis() - mRefreshTime > 1500L) {
            mHandler.sendMessage(mHandler.obtainMessage(what, obj));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(what, obj), 1500L - (System.currentTimeMillis() - mRefreshTime));
        }
    }

    /**
     * 检测当前页面是空页面
     */
    private void checkIsEmptyPage() {
        // With 20 per page, a page of 10 or more rows keeps load-more on; 9 or fewer turn it off.
        if (mItems.size() >= MSG_DEFAULT_COUNT / 2) {
            footLv.setHasMore(true);// 加载更多
        } else {
            footLv.setHasMore(false);// 没有更多加载
        }

        // Emptiness is judged by the adapter count; while the empty view shows, the swipe layout
        // is GONE and cannot be pulled, but search edits still refresh.
        if (mAdapter.getCount() == 0) {// 数据为空
            emptyView.setVisibility(View.VISIBLE);
            swipe.setVisibility(View.GONE);
        } else {
            swipe.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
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
        getDataFromServer(true);
    }

    @Override
    public void onLoadMore() {
        getDataFromServer(false);
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        // Tapping the footer outside the LOADING state switches it to loading.
        if (status != FooterListView.FooterStatus.LOADING) {
            footLv.setFooterLoading();
        }
    }

    /**
     * Left empty because TextWatcher requires it; only afterTextChanged acts on edits.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the whole box, so each keystroke, and clearing it to empty, starts a new refresh
        // with the current text.
        mSearchContent = etSearch.getText().toString();
        if (TextUtils.isEmpty(mSearchContent)) {// 搜索内容为空
            // The search hint layout shows only while the box is empty.
            searchView.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.GONE);
        }
        getDataFromServer(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ItemMemberShipMaintenance item = mAdapter.getItem(position);
        // Opens the detail screen for the tapped member by vipUserId; the second argument is fixed
        // at 0.
        ActivityCoachToStudentDetail.redirectToActivity(mActivity, item.vipUserId,0);
    }

}
