/*
 * Shows one tab of a coach's class-consumption records as a paged, pull-to-refresh list; the page
 * number given to getFragment picks the query: 0 filters by month start, 1 lists students, 2
 * filters by card name. getDataFromServer posts the request through Volley, stores the parsed list
 * and total in fields, and passes a message code to sendMsgDelay. That method posts the code to
 * mHandler, at the earliest DEFAULT_LOAD_TIME after the last pull-to-refresh. The handler replaces
 * or appends adapter data, reports the total to the host activity and toggles the empty view and
 * footer. The host can rerun the query through the two searchEliminateCourseRecord overloads.
 */
package com.galvebex.healthaide.fitness.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityPlanWeb;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityCoachEliminateCourseRecord;
import com.galvebex.healthaide.fitness.activity.ActivityStudentEliminateCourseRecord;
import com.galvebex.healthaide.fitness.adapter.AdapterEliminateCourseRecord;
import com.galvebex.healthaide.fitness.model.ItemEliminateCourseRecord;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as its own listener for footer load-more, swipe refresh and row clicks; the host activity
 * must be an ActivityCoachEliminateCourseRecord, because refreshRecordCount casts to it.
 */
public class FragmentCoachEliminateCourseRecord extends Fragment
        implements FooterListView.OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private static final String BUNDLE_PAGE_NUMBER = "bundle_page_number";
    private static final String BUNDLE_PAGE_COACH_ID = "bundle_page_coach_id";

    // Default load message count.
    private static final int DEFAULT_LOAD_MESSAGE_COUNT = 20;
    // Default load time
    private static final int DEFAULT_LOAD_TIME = 1500;
    /**
     * Message codes for mHandler; refresh codes replace the list, load-more codes append to it.
     */
    private static final int MSG_REFRESH_SUCCESS = 100;
    private static final int MSG_REFRESH_FAIL = 101;
    private static final int MSG_LOAD_MORE_SUCCESS = 102;
    private static final int MSG_LOAD_MORE_FAIL = 103;
    // Adapter.
    private AdapterEliminateCourseRecord mAdapter;
    // Data
    private List<ItemEliminateCourseRecord> mItems;
    // View
    private View mView;
    private Activity mActivity;
    private View emptyView;
    private TextView tvLoadStatus;
    private FooterListView footerListView;
    private SwipeRefreshLayout swipe;
    /**
     * Time of the last pull-to-refresh in milliseconds; it stays zero until the first swipe, so
     * the load started by onStart is delivered at once.
     */
    private long mRefreshTime;
    private RequestQueue mQueue;
    /**
     * Tab selector: 0 is the month query, 1 the student list, 2 the card query; it picks the URL,
     * request params, adapter mode and click target.
     */
    private int mPageNumber;
    private int mCoachId;
    private String mUrl;
    /**
     * Total from the last successful response; a failed refresh forwards the previous value again.
     */
    private int mTotalRecordCount;
    /**
     * Month start in seconds, sent as startTime on page 0.
     */
    private long mMonthStartTime;

    /**
     * Card filter for page 2; when null or empty the cardName param is left out.
     */
    private String mCardName;

    /**
     * Arguments travel in the bundle so a recreated fragment gets the same tab and coach.
     */
    public static FragmentCoachEliminateCourseRecord getFragment(int pageNumber, int coachId) {
        FragmentCoachEliminateCourseRecord recordFragment = new FragmentCoachEliminateCourseRecord();
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_PAGE_NUMBER, pageNumber);
        bundle.putInt(BUNDLE_PAGE_COACH_ID, coachId);
        recordFragment.setArguments(bundle);
        return recordFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_coach_eliminate_course_record, null);
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back to the screen reloads from offset 0.
        getDataFromServer(true);
    }

    private void initVariable() {
        mActivity = getActivity();
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        mPageNumber = getArguments().getInt(BUNDLE_PAGE_NUMBER, 0);
        mCoachId = getArguments().getInt(BUNDLE_PAGE_COACH_ID);
        // The student tab uses adapter mode 2, the other tabs mode 1.
        mAdapter = new AdapterEliminateCourseRecord(mActivity, mPageNumber == 1 ? 2 : 1);

        if (mPageNumber == 0 || mPageNumber == 2) {
            mUrl = "club/coache/getClassQuery";
        } else if (mPageNumber == 1) {
            mUrl = "club/coache/getStudentList";
        }

        // 格式：yyyy-MM-01 01:00:00
        Calendar toDate = Calendar.getInstance();
        int year = toDate.get(Calendar.YEAR);
        int month = toDate.get(Calendar.MONTH) + 1;
        // Month is zero-padded: month 3 gives year-03-01 01:00:00, month 11 gives year-11-01
        // 01:00:00.
        String monthStart = (month < 10 ? (year + "-0" + month) : (year + "-" + month)) + "-01" + " 01:00:00";
        //将时间转换为时间戳
        mMonthStartTime = DateUtils.stingIntoTimestamp(monthStart) / 1000;
    }

    private void initView() {
        emptyView = mView.findViewById(R.id.lay_empty_page);
        tvLoadStatus = (TextView) mView.findViewById(R.id.tv_load_status);
        footerListView = (FooterListView) mView.findViewById(R.id.foot_lv_eliminate_course_record);
        swipe = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_search_eliminate_course_record);
        swipe.setColorSchemeResources(R.color.refresh);
        // The page size is the same constant sent as limit, so the footer and the request agree.
        footerListView.initVariable(DEFAULT_LOAD_MESSAGE_COUNT, 3, this, swipe);
    }

    private void initListener() {
        swipe.setOnRefreshListener(this);
        footerListView.setOnItemClickListener(this);
    }

    private void bindData() {
        footerListView.setAdapter(mAdapter);
    }


    private void getDataFromServer(final boolean isRefresh) {
        HashMap<String, String> param = VolleyUtils.getBaseHttpParams();
        // A coach id of zero leaves coachId out of the request.
        if (mCoachId != 0) {
            param.put("coachId", String.valueOf(mCoachId));
        }
        // Refresh always starts at 0; load-more starts after the rows shown, e.g. 20 rows give
        // start=20 with limit=20.
        param.put("start", isRefresh ? String.valueOf(0) : String.valueOf(mAdapter.getCount()));
        param.put("limit", String.valueOf(DEFAULT_LOAD_MESSAGE_COUNT));
        if (mPageNumber == 0) {
            param.put("type", "mouth");
            param.put("startTime", mMonthStartTime == 0 ? String.valueOf(0) : String.valueOf(mMonthStartTime));
        } else if (mPageNumber == 2) {
            param.put("type", "card");
            if (!TextUtils.isEmpty(mCardName)) {
                param.put("cardName", mCardName);
            }
        }
        VolleyUtils.post(mQueue, Constant.ROOT_URL + mUrl, param, new VolleyUtils.OnResponseListener() {

            @Override
            public void onSuccess(String jsonString) {
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(jsonString);
                    // Only cn == 0 counts as success; any other code or a JSONException falls
                    // through to the fail message.
                    if (base.cn == 0) {
                        ItemEliminateCourseRecord record = ItemEliminateCourseRecord.parserData(base.data, mPageNumber);
                        mItems = record.eliminateCourseRecords;
                        mTotalRecordCount = record.eliminateCourseCount;
                        // The return skips the fail message sent below.
                        sendMsgDelay(isRefresh ? MSG_REFRESH_SUCCESS : MSG_LOAD_MORE_SUCCESS);
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendMsgDelay(isRefresh ? MSG_REFRESH_FAIL : MSG_LOAD_MORE_FAIL);
            }

            @Override
            public void onError(VolleyError error) {
                sendMsgDelay(isRefresh ? MSG_REFRESH_FAIL : MSG_LOAD_MORE_FAIL);
            }
        });
    }

    /**
     * Check current page is an empty page
     */
    private void checkIsEmptyPage() {
        // Judges paging by the last batch only: 12 rows (at least 20 / 2 = 10) keep load-more on,
        // 8 rows turn it off.
        if (mItems.size() >= DEFAULT_LOAD_MESSAGE_COUNT / 2) {
            footerListView.setHasMore(true);
        } else {
            footerListView.setHasMore(false);
        }
        // Emptiness uses the adapter's full count, so an empty load-more batch does not hide
        // earlier rows.
        if (mAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            swipe.setVisibility(View.GONE);
            tvLoadStatus.setText("暂无数据");
        } else {
            emptyView.setVisibility(View.GONE);
            swipe.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delivers results on the looper of the thread that created the fragment, where the views and
     * adapter are touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_SUCCESS:
                    mItems = (List<ItemEliminateCourseRecord>) msg.obj;
                    swipe.setRefreshing(false);
                    // A refresh replaces the adapter data with the new batch.
                    mAdapter.notifyData(mItems);
                    refreshRecordCount();
                    checkIsEmptyPage();
                    break;
                case MSG_REFRESH_FAIL:
                    swipe.setRefreshing(false);
                    // Reports the count even on failure so the host keeps showing the last known
                    // total.
                    refreshRecordCount();
                    ToastUtils.show("获取数据失败，请稍后再试");
                    break;
                case MSG_LOAD_MORE_SUCCESS:
                    mItems = (List<ItemEliminateCourseRecord>) msg.obj;
                    // Load-more appends the batch to the rows already shown.
                    mAdapter.notifyMoreData(mItems);
                    checkIsEmptyPage();
                    break;
                case MSG_LOAD_MORE_FAIL:
                    footerListView.setLoadError();
                    break;
            }
        }
    };

    /**
     * Send message of load data.
     *
     * @param what
     */
    private void sendMsgDelay(int what) {
        // Load-more does not reset mRefreshTime, so it is measured from the last swipe and is
        // usually sent at once.
        long loadTime = System.currentTimeMillis() - mRefreshTime;
        // Keep the loading state for at least the minimum show time.
        if (loadTime > DEFAULT_LOAD_TIME) {
            mHandler.sendMessage(mHandler.obtainMessage(what, mItems));
        } else {
            // Pads the spinner to the minimum time: 400 ms elapsed gives a 1100 ms delay. The
            // message carries mItems as it is when the message is built.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(what, mItems), DEFAULT_LOAD_TIME - loadTime);
        }
    }

    /**
     * Refresh.
     */
    @Override
    public void onRefresh() {
        // Send refresh data.
        mRefreshTime = System.currentTimeMillis();
        // The time is recorded before the request so sendMsgDelay can measure from here.
        getDataFromServer(true);
    }

    /**
     * Load more.
     */
    @Override
    public void onLoadMore() {
        getDataFromServer(false);
    }

    /**
     * Click footer list view.
     */
    @Override
    public void onClickFooter(FooterListView.FooterStatus footerStatus) {
        // Send loading.
        if (footerStatus != FooterListView.FooterStatus.LOADING) {
            // Switches the footer to loading unless it is already loading; the request itself is
            // started by onLoadMore.
            footerListView.setFooterLoading();
        }
    }

    /**
     * Tells the host which tab the total belongs to.
     */
    private void refreshRecordCount() {
        ((ActivityCoachEliminateCourseRecord) mActivity).updateRecordCount(mTotalRecordCount, mPageNumber);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mPageNumber == 1) {
            // The student tab opens that student's record screen for this coach.
            ActivityStudentEliminateCourseRecord.redirectToActivity(this.mActivity, this.mAdapter.getItem(position).userVipId,
                    this.mAdapter.getItem(position).userName, this.mCoachId);
        } else {
            ItemEliminateCourseRecord itemEliminateCourseRecord = this.mAdapter.getItem(position);
            String url = "https://app.coach-plans.example/app/vue/coach/addPlan?spendId=" + itemEliminateCourseRecord.id +
                    "&id=" + itemEliminateCourseRecord.planId;
            // Other tabs open a web plan page keyed by the record id and planId; the title depends
            // on whether planId is positive.
            ActivityPlanWeb.redirectToActivity(this.mActivity, url, itemEliminateCourseRecord.planId > 0 ? "查看教案" : "添加教案");
        }
    }

    public void searchEliminateCourseRecord(long monthTime) {
        // Sets the month filter and reloads from offset 0; only page 0 sends it.
        this.mMonthStartTime = monthTime;
        getDataFromServer(true);
    }

    public void searchEliminateCourseRecord(String cardName) {
        // The label compared here becomes an empty name, so the next request sends no cardName.
        this.mCardName = cardName.equals("所有卡种") ? "" : cardName;
        getDataFromServer(true);
    }
}
