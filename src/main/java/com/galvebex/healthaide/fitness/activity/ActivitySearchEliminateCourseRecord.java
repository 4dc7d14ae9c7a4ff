/*
 * Searches a coach's records from the personal-trainer spend list by the member name the user
 * types, with pull-to-refresh and paged loading. Each text change stores the query in
 * mSearchContent and requests the first page, and getMoreData requests the page that follows the
 * rows already shown. Both network callbacks drop responses whose captured query no longer matches
 * mSearchContent. They store the parsed page in mItems and post the outcome to mHandler, which
 * updates the adapter, the footer's has-more flag and the empty page. First-page outcomes go
 * through sendMsgDelay, so a refresh spinner stays visible for at least DEFAULT_LOAD_TIME after
 * onRefresh.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.galvebex.healthaide.fitness.adapter.AdapterEliminateCourseRecord;
import com.galvebex.healthaide.fitness.model.ItemEliminateCourseRecord;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ActivitySearchEliminateCourseRecord extends BaseActivity
        implements View.OnClickListener, TextWatcher,
        FooterListView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String INTENT_COACH_ID = "coachId";
    /**
     * Minimum time in milliseconds a pull-to-refresh spinner stays visible; sendMsgDelay uses it.
     */
    private static final int DEFAULT_LOAD_TIME = 1500;
    /**
     * The refresh codes arrive through sendMsgDelay with the current mItems as msg.obj; the
     * load-more codes arrive as empty messages.
     */
    private static final int MSG_REFRESH_SUCCESS = 100;
    private static final int MSG_REFRESH_FAIL = 101;
    private static final int MSG_LOAD_MORE_SUCCESS = 102;
    private static final int MSG_LOAD_MORE_FAIL = 103;

    private View emptyView;
    private FooterListView footerListView;
    private AdapterEliminateCourseRecord mAdapter;
    private SwipeRefreshLayout swipe;
    private EditText etSearch;
    private TextView tvCancel;

    private Activity mActivity;

    /**
     * The page parsed from the latest response, written in the network callbacks and read by
     * mHandler.
     */
    private List<ItemEliminateCourseRecord> mItems;
    private int mCoachId;
    private String mSearchContent;
    private RequestQueue mQueue;

    private InputMethodManager inputManager;

    /**
     * Page size sent as limit; half of it (10) is the has-more threshold in checkIsEmptyPage.
     */
    private static final int DEFAULT_LOAD_MESSAGE_COUNT = 20;
    /**
     * Start time of the last pull-to-refresh. It stays 0 until the first pull, so results of typed
     * searches pass through sendMsgDelay with no delay.
     */
    private long mRefreshTime;

    public static void redirectToActivity(Context context, int coachId) {
        Intent intent = new Intent(context, ActivitySearchEliminateCourseRecord.class);
        // NEW_TASK lets callers start this screen from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_COACH_ID, coachId);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_eliminate_course_record);
        initVariable();
        initView();
        initListener();
        bindData();

    }

    private void initVariable() {
        mActivity = this;

        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mAdapter = new AdapterEliminateCourseRecord(mActivity, 1);
        mCoachId = getIntent().getIntExtra(INTENT_COACH_ID, 0);

        inputManager = (InputMethodManager) mActivity.getSystemService
                (Context.INPUT_METHOD_SERVICE);
    }

    private void initView() {
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        emptyView = findViewById(R.id.lay_empty_page);
        footerListView = (FooterListView) findViewById(R.id.foot_lv_eliminate_course_record);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_search_eliminate_course_record);
        swipe.setColorSchemeResources(R.color.refresh);
        etSearch = (EditText) findViewById(R.id.et_course_record_search);
        // Registers this activity as the footer's load-more listener and passes the page size and
        // the swipe layout.
        footerListView.initVariable(DEFAULT_LOAD_MESSAGE_COUNT, 3, this, swipe);
    }

    private void initListener() {
        swipe.setOnRefreshListener(this);
        etSearch.addTextChangedListener(this);
        tvCancel.setOnClickListener(this);
    }

    private void bindData() {
        footerListView.setAdapter(mAdapter);
    }


    /**
     * Always asks for the first page (start 0); a success replaces what the adapter shows.
     */
    private void getDataFromServer() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("start", String.valueOf(0));
        params.put("limit", String.valueOf(DEFAULT_LOAD_MESSAGE_COUNT));
        params.put("coachId", String.valueOf(mCoachId));
        params.put("vipUserRealname", mSearchContent);
        // The captured query lets a late response be discarded. For example, if the user types "a"
        // and then "ab", a response for "a" that arrives after mSearchContent became "ab" is
        // ignored.
        final String query = mSearchContent;

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/get-personal-trainer-spend-list", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String body) {
                        if (!TextUtils.equals(query, mSearchContent)) {
                            return;
                        }
                        try {
                            ItemResponseBase base = ItemResponseBase
                                    .parserBaseResponse(body);
                            // A non-zero cn skips this block and falls through to the failure
                            // message after the try.
                            if (base.cn == 0) {
                                ItemEliminateCourseRecord record = ItemEliminateCourseRecord
                                        .parserEliminateCourseRecordData(base.data);
                                mItems = record.eliminateCourseRecords;
                                // sendMsgDelay attaches mItems to the message, so the handler
                                // receives this page even if it runs later.
                                sendMsgDelay(MSG_REFRESH_SUCCESS);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendMsgDelay(MSG_REFRESH_FAIL);
                            return;
                        }

                        // Reached only when the server returned a non-zero cn.
                        sendMsgDelay(MSG_REFRESH_FAIL);
                    }

                    @Override
                    public void onError(VolleyError e) {
                        sendMsgDelay(MSG_REFRESH_FAIL);
                    }
                }
        );
    }

    private void getMoreData() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // The next page starts after the rows already shown; with 20 rows in the adapter it asks
        // for start=20.
        params.put("start", mAdapter.getCount() + "");
        params.put("limit", DEFAULT_LOAD_MESSAGE_COUNT + "");
        params.put("vipUserRealname", mSearchContent);
        params.put("coachId", String.valueOf(mCoachId));
        final String query = mSearchContent;
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/get-personal-trainer-spend-list", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String body) {
                        if (!TextUtils.equals(query, mSearchContent)) {
                            return;
                        }
                        try {
                            ItemResponseBase base = ItemResponseBase.parserBaseResponse(body);
                            // Load-more outcomes skip sendMsgDelay because they drive the footer,
                            // not the refresh spinner.
                            if (base.cn != 0) {
                                mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
                                return;
                            }
                            ItemEliminateCourseRecord record = ItemEliminateCourseRecord
                                    .parserEliminateCourseRecordData(base.data);
                            // mItems now holds only this new page, which MSG_LOAD_MORE_SUCCESS
                            // passes to notifyMoreData.
                            mItems = record.eliminateCourseRecords;
                            mHandler.sendEmptyMessage(MSG_LOAD_MORE_SUCCESS);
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

    private void checkIsEmptyPage() {
        // Decided from the latest page, not the total: a page of 12 rows keeps more loading on,
        // and a page of 9 turns it off.
        if (mItems.size() >= DEFAULT_LOAD_MESSAGE_COUNT / 2) {
            footerListView.setHasMore(true);
        } else {
            footerListView.setHasMore(false);
        }
        // The empty page is based on the adapter's total count and hides the swipe layout while it
        // is visible.
        if (mAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            swipe.setVisibility(View.GONE);

        } else {
            emptyView.setVisibility(View.GONE);
            swipe.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created while the activity is built on the main thread, so handleMessage runs on the UI
     * thread and can touch the views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_SUCCESS:
                    // Refresh messages carry the list captured when sendMsgDelay ran, and this
                    // replaces mItems with it.
                    mItems = (List<ItemEliminateCourseRecord>) msg.obj;
                    swipe.setRefreshing(false);
                    mAdapter.notifyData(mItems);
                    checkIsEmptyPage();
                    break;
                case MSG_REFRESH_FAIL:
                    swipe.setRefreshing(false);
                    ToastUtils.show("获取数据失败，请稍后再试");
                    break;
                case MSG_LOAD_MORE_SUCCESS:
                    mAdapter.notifyMoreData(mItems);
                    checkIsEmptyPage();

                    break;
                case MSG_LOAD_MORE_FAIL:
                    // Puts the footer in its error state; onClickFooter below can switch it back
                    // to loading.
                    footerListView.setLoadError();
                    break;
                default:
                    break;

            }
        }
    };

    // Keeps the refresh indicator visible for at least DEFAULT_LOAD_TIME ms after a pull-to-refresh
    private void sendMsgDelay(int what) {
        // Worked example: with a refresh at time t, a response at t+400 is delayed by 1500-400 =
        // 1100 ms, and a response at t+2000 is sent at once.
        if (System.currentTimeMillis() - mRefreshTime > DEFAULT_LOAD_TIME) {
            mHandler.sendMessage(mHandler.obtainMessage(what, mItems));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(what, mItems),
                    DEFAULT_LOAD_TIME - (System.currentTimeMillis() - mRefreshTime));

        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void hideKeyboard() {
        // Hides the soft keyboard only when the window's input mode is not already the hidden
        // state and some view has focus.
        if (mActivity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (mActivity.getCurrentFocus() != null) {
                inputManager.hideSoftInputFromWindow(mActivity
                        .getCurrentFocus().getWindowToken(), InputMethodManager
                        .HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // tvCancel is the only view this listener is set on, so any click here closes the screen.
        hideKeyboard();
        finish();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit, including clearing the box, sends a new first-page request; an empty box
        // sends an empty vipUserRealname.
        mSearchContent = etSearch.getText().toString();
        getDataFromServer();
    }

    @Override
    public void onLoadMore() {
        getMoreData();
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        // Tapping the footer in any state except loading puts it into its loading state.
        if (status != FooterListView.FooterStatus.LOADING) {
            footerListView.setFooterLoading();
        }
    }

    @Override
    public void onRefresh() {
        // Records when the pull started so sendMsgDelay can hold the spinner for the minimum time.
        mRefreshTime = System.currentTimeMillis();
        getDataFromServer();
    }
}
