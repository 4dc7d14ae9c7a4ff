/*
 * Shows one day's club course timetable in a pull-to-refresh list, where the page number is a day
 * offset from today. When the view is created, it builds the adapter for that weekday. It then
 * shows any cached response right away and also requests fresh data from the server. Both paths
 * parse into mItems and post a message to mHandler, which refreshes the adapter and switches
 * between the list and the empty-page views. Server replies are held back until at least
 * DEFAULT_TIME has passed since the last pull-to-refresh, so the spinner does not flicker.
 */
package com.galvebex.healthaide.club.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.adapter.AdapterScheduleTable;
import com.galvebex.healthaide.club.model.ItemCourseTimeTable;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as its own refresh, load-more and item-click listener, so every callback shares the fields
 * set up in onCreateView.
 */
public class FragmentScheduleTable extends Fragment implements SwipeRefreshLayout.OnRefreshListener, FooterListView.OnLoadMoreListener, AdapterView.OnItemClickListener {

    private Activity mActivity;

    private AdapterScheduleTable mAdapter;

    private List<ItemCourseTimeTable> mItems;

    private View mView;

    private RequestQueue mQueue;

    private SwipeRefreshLayout swipeCourseTimeTable;

    private FooterListView fvCourseTimeTable;

    /**
     * Weekday as a string "1" (Monday) to "7" (Sunday). It is sent to the server as the "weekday"
     * parameter and is part of the cache key.
     */
    private String mWeekDayIndex;

    /**
     * Day offset from today, read from the arguments written by getFragment.
     */
    private int mPageNumber;

    /**
     * Time of the last pull-to-refresh. It stays 0 until the first refresh, so the initial server
     * reply is never delayed.
     */
    private long mRefreshTime;

    /**
     * Empty-state container and its two children, whose visibility checkIsEmptyPage sets from the
     * adapter count.
     */
    private View scheduleTableStatusView;
    private View scheduleTableLoadingView;
    private View scheduleTAbleEmptyView;

    private static final int DEFAULT_LOAD_COUNT = 20;

    private static final String BUNDLE_PAGE_NUMBER = "bundle_page_number";

    /**
     * Minimum time in milliseconds that a pull-to-refresh spinner stays visible before a server
     * result is applied.
     */
    private static final int DEFAULT_TIME = 1500;

    private static final int MSG_REFRESH_SUCCESS = 100;

    private static final int MSG_REFRESH_FAIL = 101;

    private static final int MSG_SWIPE = 102;

    /**
     * Prefix of the cache key. The full key also holds the weekday, user id and club id, so each
     * user, club and day gets its own cached copy.
     */
    private static final String KEY_COURSE_TIME_TABLE_SAVE_IN_CACHE = "key_course_time_table_save_in_cache";

    /**
     * Bound to the Looper of the thread that constructs the fragment. Both the cache and server
     * callbacks hand results here instead of touching views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // mItems must already hold the parsed list before this message is sent; the
                // adapter is handed that list and the empty state is then re-checked.
                case MSG_REFRESH_SUCCESS:
                    swipeCourseTimeTable.setRefreshing(false);
                    mAdapter.notifyDataSetChange(mItems);
                    checkIsEmptyPage();
                    break;
                // On failure the existing adapter contents stay as they are. Only the spinner
                // stops, a toast appears, and the empty state is re-checked.
                case MSG_REFRESH_FAIL:
                    swipeCourseTimeTable.setRefreshing(false);
                    ToastUtils.show("获取数据失败，请重试");
                    checkIsEmptyPage();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Creates the fragment with its day offset stored in the arguments Bundle, which the framework
     * keeps when it recreates the fragment.
     */
    public static FragmentScheduleTable getFragment(int pageNumber) {
        FragmentScheduleTable fragmentScheduleTable = new FragmentScheduleTable();
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_PAGE_NUMBER, pageNumber);
        fragmentScheduleTable.setArguments(bundle);
        return fragmentScheduleTable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragement_course_time_table, null);
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    /**
     * Must run before initView and bindData, because both use the adapter, queue and weekday set
     * here.
     */
    private void initVariable() {
        mActivity = getActivity();
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        mPageNumber = getArguments().getInt(BUNDLE_PAGE_NUMBER);
        // The weekday has to be computed before the adapter is built, because the adapter takes a
        // zero-based form of it. For example, "3" (Wednesday) becomes 2.
        mWeekDayIndex = transformWeekDay();
        mAdapter = new AdapterScheduleTable(mActivity, Integer.parseInt(mWeekDayIndex) - 1);
    }

    private void initView() {
        fvCourseTimeTable = (FooterListView) mView.findViewById(R.id.fv_course_time_table);
        fvCourseTimeTable.setTag(mPageNumber);
        swipeCourseTimeTable = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_course_time_table);
        swipeCourseTimeTable.setColorSchemeResources(R.color.refresh);
        // Passes the page size DEFAULT_LOAD_COUNT and the swipe layout to the footer list so it
        // can coordinate with the refresh gesture.
        fvCourseTimeTable.initVariable(DEFAULT_LOAD_COUNT, 0, this, swipeCourseTimeTable);
        scheduleTableStatusView = mView.findViewById(R.id.ry_schedule_table_status);
        scheduleTableLoadingView = mView.findViewById(R.id.ly_loading_data);
        scheduleTAbleEmptyView = mView.findViewById(R.id.ly_empty_page);
    }

    private void initListener() {
        swipeCourseTimeTable.setOnRefreshListener(this);
        fvCourseTimeTable.setOnItemClickListener(this);
    }

    private void bindData() {
        fvCourseTimeTable.setAdapter(mAdapter);
        // The cached copy is requested first so the list can show old data while the network
        // request is in flight; the server result later replaces mItems.
        getDataFromCache();
        getDataFromServer();
    }

    private void getDataFromCache() {
        // The same key format is used when saving in getDataFromServer. For example, weekday "5",
        // user 12 and club 3 give the prefix followed by "@5@12@3#".
        String key = String.format("%s@%s@%d@%d#", KEY_COURSE_TIME_TABLE_SAVE_IN_CACHE, mWeekDayIndex, SPUtils.getInstance().getCurrentUserId(), SPUtils.getInstance().getCurrentClubId());
        DBCacheUtils.getData(key, new GetDbData() {
            @Override
            public void getData(String data) {
                // An empty or missing cache entry does nothing. Parse errors are only logged,
                // leaving the empty state unchanged until the server answers.
                if (data != null && data.length() > 0) {
                    try {
                        ItemResponseBase responseBase = ItemResponseBase.parserBaseResponse(data);
                        mItems = ItemCourseTimeTable.parserCourseTimeTable(responseBase.data, mWeekDayIndex);
                        // Sent without delay because no refresh gesture is involved.
                        mHandler.sendEmptyMessage(MSG_REFRESH_SUCCESS);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Public and also called from onRefresh; the weekday must already be set.
     */
    public void getDataFromServer() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("weekday", mWeekDayIndex);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/syllabuses/get-new-list", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    ItemResponseBase responseBase = ItemResponseBase.parserBaseResponse(data);
                    // Only a zero value of this field counts as success. Any other value falls
                    // through to the failure message below.
                    if (responseBase.cn == 0) {
                        mItems = ItemCourseTimeTable.parserCourseTimeTable(responseBase.data, mWeekDayIndex);
                        sendMsgDelay(MSG_REFRESH_SUCCESS);
                        // Only successful responses are written to the cache, so a later cache
                        // read always holds data that once parsed with a zero status.
                        String key = String.format("%s@%s@%d@%d#", KEY_COURSE_TIME_TABLE_SAVE_IN_CACHE, mWeekDayIndex, SPUtils.getInstance().getCurrentUserId(), SPUtils.getInstance().getCurrentClubId());
                        DBCacheUtils.saveData(key, data);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendMsgDelay(MSG_REFRESH_FAIL);
                    return;
                }
                // Reached when parsing succeeded but the status field was not zero.
                sendMsgDelay(MSG_REFRESH_FAIL);
            }

            @Override
            public void onError(VolleyError error) {
                sendMsgDelay(MSG_REFRESH_FAIL);
            }
        });
    }

    /**
     * Count 0 hides the list and shows the status container with its empty view, and hides the
     * loading view. Any other count does the reverse.
     */
    private void checkIsEmptyPage() {
        swipeCourseTimeTable.setVisibility(mAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        scheduleTableStatusView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        scheduleTableLoadingView.setVisibility(mAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        scheduleTAbleEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps the day-of-week label of now plus mPageNumber days to "1" through "7". For example, on
     * a Friday with page 2 the label is Sunday, so the result is "7". Labels outside the seven
     * checked give null.
     */
    private String transformWeekDay() {
        String currentWeekInChinese = DateUtils.getWeek(System.currentTimeMillis() + mPageNumber * 24 * 3600 * 1000);
        return currentWeekInChinese.equals("周一") ? String.valueOf(1) :
                currentWeekInChinese.equals("周二") ? String.valueOf(2) :
                        currentWeekInChinese.equals("周三") ? String.valueOf(3) :
                                currentWeekInChinese.equals("周四") ? String.valueOf(4) :
                                        currentWeekInChinese.equals("周五") ? String.valueOf(5) :
                                                currentWeekInChinese.equals("周六") ? String.valueOf(6) :
                                                        currentWeekInChinese.equals("周日") ? String.valueOf(7) : null;
    }

    /**
     * A pull-to-refresh only reloads from the server. The cache is not read again.
     */
    @Override
    public void onRefresh() {
        mRefreshTime = System.currentTimeMillis();
        getDataFromServer();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {

    }

    /**
     * Posts a result so that it lands no earlier than DEFAULT_TIME after the last refresh. For
     * example, if a reply comes 400 ms after the pull, it is delayed 1100 ms. A reply after 2000
     * ms is sent at once.
     */
    private void sendMsgDelay(int message) {
        if (System.currentTimeMillis() - mRefreshTime > DEFAULT_TIME) {
            mHandler.sendEmptyMessage(message);
        } else {
            mHandler.sendEmptyMessageDelayed(message, DEFAULT_TIME - (System.currentTimeMillis() - mRefreshTime));
        }
    }

    /**
     * Opens the course's web page titled with its name. Items with an empty or null link ignore
     * the tap.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String clubUrl = mAdapter.getItem(position).courseLink;
        if (!TextUtils.isEmpty(clubUrl)) {
            Log.i("1111111111111111111", "==========2========");
            ActivityWeb.redirectToActivity(mActivity, clubUrl, mAdapter.getItem(position).courseName);
        }
    }
}
