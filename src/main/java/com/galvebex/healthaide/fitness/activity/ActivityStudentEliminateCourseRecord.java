/*
 * Lists the course-elimination records of one student, optionally filtered by coach, with
 * pull-to-refresh and paged loading. getDataFromServer always fetches the first page and
 * getMoreData fetches from the adapter's current count, and both post to the same endpoint with
 * the same filters. Their results reach mHandler, which replaces or appends adapter data and then
 * recomputes the footer and empty-page state. Refresh results pass through sendMsgDelay so the
 * spinner lasts at least 1500 ms after a pull. Load-more results are posted at once. Student id,
 * name and coach id arrive as intent extras, which redirectToActivity fills.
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
import com.galvebex.healthaide.fitness.adapter.AdapterEliminateCourseRecord;
import com.galvebex.healthaide.fitness.model.ItemEliminateCourseRecord;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/** 学员销课记录 */
public class ActivityStudentEliminateCourseRecord extends BaseActivity
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, FooterListView.OnLoadMoreListener {

    /**
     * The refresh codes are posted through sendMsgDelay, and the load-more codes are posted
     * without delay.
     */
    private static final int MSG_REFRESH_SUCCESS = 100;
    private static final int MSG_REFRESH_FAIL = 101;
    private static final int MSG_LOAD_MORE_SUCCESS = 102;
    private static final int MSG_LOAD_MORE_FAIL = 103;
    /**
     * Page size sent as "limit". A page of at least half of it (10 rows) keeps load-more enabled.
     */
    private static final int DEFAULT_LOAD_MESSAGE_COUNT = 20;
    /**
     * Minimum ms between a pull-to-refresh and the handling of its result.
     */
    private static final int DEFAULT_LOAD_TIME = 1500;

    private final static String INTENT_STUDENT_ID = "coachId";
    private final static String INTENT_STUDENT_NAME = "intent_student_name";
    private final static String INTENT_COACH_ID = "intent_coach_id";

    private TextView tvTitle;
    private SwipeRefreshLayout swipe;
    private FooterListView footerListView;
    /**
     * Holds only the page most recently parsed, not every row in the adapter.
     */
    private List<ItemEliminateCourseRecord> mItems;
    private AdapterEliminateCourseRecord mAdapter;
    private RequestQueue mQueue;
    private Activity mActivity;
    private View emptyView;
    /** 学员 Id */
    private int mStudentId;
    /** 学员姓名 */
    private String mStudentName;
    /** 教练 Id */
    private int mCoachId;
    /** 刷新时间 */
    private long mRefreshTime;

    public static void redirectToActivity(Context context, int studentId, String studentName, int coachId) {
        Intent intent = new Intent(context, ActivityStudentEliminateCourseRecord.class);
        // NEW_TASK lets callers start this screen from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_STUDENT_ID, studentId);
        intent.putExtra(INTENT_STUDENT_NAME, studentName);
        intent.putExtra(INTENT_COACH_ID, coachId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_eliminate_course_record);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mAdapter = new AdapterEliminateCourseRecord(mActivity, 1);
        // Missing id extras default to 0. A coach id of 0 means no coach filter is sent.
        mStudentId = getIntent().getIntExtra(INTENT_STUDENT_ID, 0);
        mStudentName = getIntent().getStringExtra(INTENT_STUDENT_NAME);
        mCoachId = getIntent().getIntExtra(INTENT_COACH_ID, 0);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        emptyView = findViewById(R.id.lay_empty_page);
        footerListView = (FooterListView) findViewById(R.id.foot_lv_eliminate_course_record);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_search_eliminate_course_record);
        swipe.setColorSchemeResources(R.color.refresh);
        footerListView.initVariable(DEFAULT_LOAD_MESSAGE_COUNT, 3, this, swipe);
    }

    private void initListener() {
        swipe.setOnRefreshListener(this);
        findViewById(R.id.lay_title_back).setOnClickListener(this);
    }

    private void bindData() {
        // The student name from the intent is used as the screen title.
        tvTitle.setText(mStudentName);
        footerListView.setAdapter(mAdapter);
        getDataFromServer();
    }

    /**
     * Fetches the first page (start=0) for a refresh or for the initial load.
     */
    private void getDataFromServer() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("start", String.valueOf(0)); // 开始位置，默认0
        params.put("limit", String.valueOf(DEFAULT_LOAD_MESSAGE_COUNT)); // 加载条数 默认20
        params.put("studentId", String.valueOf(mStudentId)); // 学员id
        params.put("type", "student"); // 类别：学员
        // coachId is added only when it is not 0, so without it the query is not limited to a
        // coach.
        if (mCoachId != 0)
            params.put("coachId", String.valueOf(mCoachId)); // 销课教练id
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/getClassQuery", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                    if (base.cn == 0) {
                        ItemEliminateCourseRecord record = ItemEliminateCourseRecord.parserEliminateCourseRecordData(base.data);
                        mItems = record.eliminateCourseRecords;
                        // mItems is set before sendMsgDelay, so the message object carries this
                        // page.
                        sendMsgDelay(MSG_REFRESH_SUCCESS);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendMsgDelay(MSG_REFRESH_FAIL);
                    return;
                }
                // Reached when cn is not 0. A page is reported as a failure whether the code is
                // bad or parsing throws.
                sendMsgDelay(MSG_REFRESH_FAIL);
            }

            @Override
            public void onError(VolleyError error) {
                sendMsgDelay(MSG_REFRESH_FAIL);
            }
        });
    }

    /**
     * Requests the next page starting at the adapter count. For example, 20 shown rows give
     * start=20, with the same filters as a refresh.
     */
    private void getMoreData(){
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("start", "" + mAdapter.getCount()); // 开始位置，默认0
        params.put("limit", DEFAULT_LOAD_MESSAGE_COUNT + ""); // 加载条数 默认20
        params.put("studentId", String.valueOf(mStudentId)); // 学员id
        params.put("type", "student"); // 类别：学员
        if (mCoachId != 0)
            params.put("coachId", String.valueOf(mCoachId)); // 销课教练id
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/getClassQuery", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                    // A non-zero cn marks the footer as failed rather than appending anything.
                    if (base.cn != 0) {
                        mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
                        return;
                    }
                    ItemEliminateCourseRecord record = ItemEliminateCourseRecord.parserEliminateCourseRecordData(base.data);
                    mItems = record.eliminateCourseRecords;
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
     * Shows more rows only when the last page had at least 10 rows. For example, 20 rows enables
     * it and 4 disables it. The empty page depends on the adapter's total count.
     */
    private void checkIsEmptyPage() {
        if (mItems.size() >= DEFAULT_LOAD_MESSAGE_COUNT / 2) {
            footerListView.setHasMore(true);
        } else {
            footerListView.setHasMore(false);
        }

        if (mAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            swipe.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            swipe.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: a pull at t=0 with a reply at 300 ms waits 1200 ms more, and a reply at 1800 ms is
     * posted at once.
     */
    private void sendMsgDelay(int flag) {
        if (System.currentTimeMillis() - mRefreshTime > DEFAULT_LOAD_TIME) {
            mHandler.sendMessage(mHandler.obtainMessage(flag, mItems));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(flag, mItems), DEFAULT_LOAD_TIME - (System.currentTimeMillis() - mRefreshTime));
        }
    }

    /**
     * Bound to the looper of the thread that creates the activity, where every adapter and view
     * change below runs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_SUCCESS:
                    // The refresh list replaces the adapter contents with the page carried in
                    // msg.obj.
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
                    // Appends the new page and then re-evaluates the footer and empty state from
                    // the page size.
                    mAdapter.notifyMoreData(mItems);
                    checkIsEmptyPage();
                    break;
                case MSG_LOAD_MORE_FAIL:
                    footerListView.setLoadError();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onRefresh() {
        // Stamps the pull time before the request so sendMsgDelay can measure the elapsed time.
        mRefreshTime = System.currentTimeMillis();
        getDataFromServer();
    }

    @Override
    public void onLoadMore() {
        getMoreData();
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        // Puts the footer into its loading state unless it is already loading.
        if (status != FooterListView.FooterStatus.LOADING) {
            footerListView.setFooterLoading();
        }
    }
}
