/*
 * Shows one group course's header details and a paged list of its sessions for a coach. On
 * creation it reads the intent extras and builds the list with a header view. It then shows any
 * cached response for this course id and always requests the first page from the server
 * afterwards. Swipe refresh and load-more call the same request with a different start offset, and
 * every network result reaches the views only through messages posted to mHandler. Tapping a
 * session that needs booking opens the student list for a result, and the returned booking count
 * is written back into the chosen row.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.view.ScheduleTableCourseTag;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterCoachToGroupCourseDetail;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemGroupCourseDetail;
import com.galvebex.healthaide.fitness.model.ItemGroupCourseDetailPeriodInfo;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.FooterListView;
import com.galvebex.healthaide.widget.flowlayout.FlowLayout;

import java.util.HashMap;

import org.json.JSONException;

public class ActivityCoachToGroupCourseDetail extends BaseActivity implements View.OnClickListener,
        FooterListView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    private static final String INTENT_GROUP_COURSE_ID = "intent_group_course_id";
    private static final String INTENT_GROUP_COURSE_NAME = "intent_group_course_name";
    private static final String INTENT_COACH_ID = "intent_coach_id";
    private static final String INTENT_IS_DIRECTOR = "intent_is_director";

    private TextView tvHeaderGroupCourseName;
    private TextView tvHeaderGroupCourseDate;
    private TextView tvHeaderGroupCourseInfo;
    private TextView tvTitle;
    private TextView tvLoadingStatus;

    private FlowLayout flHeaderGroupCourseTags;

    private View emptyPage;
    private SwipeRefreshLayout swipe;
    private FooterListView footerLv;

    private Activity mActivity;

    private RequestQueue mQueue;

    private int mGroupCourseId;
    private String mGroupCourseName;
    /**
     * A value of 0, the default when the extra is missing, keeps the coachId parameter out of the
     * server request.
     */
    private int mCoachId;
    private boolean mIsDirector;

    private AdapterCoachToGroupCourseDetail mAdapter;

    /**
     * Replaced by each parsed response, load-more pages included, so periodGroupCourses holds only
     * the latest page while the adapter holds every row shown.
     */
    private ItemGroupCourseDetail mItem;

    private final int MSG_REFRESH_SUCCESS = 100;
    private final int MSG_REFRESH_FAIL = 101;
    private final int MSG_LOAD_MORE_SUCCESS = 102;
    private final int MSG_LOAD_MORE_FAIL = 103;
    private final int MSG_SHOW_REFRESH_STATUS = 104;

    /**
     * Set only in onRefresh, so during the first load it is still 0 and sendMsgDelay delivers at
     * once, because the elapsed time is far over DEFAULT_LOAD_TIME.
     */
    private long mRefreshTime;

    private final int REQUEST_CODE = 105;

    /**
     * Adapter position of the last tapped row, with the header already subtracted;
     * onActivityResult uses it to update that row.
     */
    private int mSelectedPosition;

    /**
     * Page size sent as the request's limit and passed to the footer list; DEFAULT_LOAD_TIME is
     * the shortest time in ms a refresh result waits after a swipe began.
     */
    private final int DEFAULT_LOAD_COUNT = 20;
    private final int DEFAULT_LOAD_TIME = 1500;

    private final String KEY_GROUP_COURSE_DETAIL_SAVE_IN_CACHE = "key_group_course_detail_save_in_cache";

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                // The cache path sends this message with no obj, so the mItem it has already set
                // is kept; the server path passes mItem as obj through sendMsgDelay.
                case MSG_REFRESH_SUCCESS:
                    if (msg.obj != null) {
                        mItem = (ItemGroupCourseDetail) msg.obj;
                    }
                    refreshUi();

                    swipe.setRefreshing(false);
                    mAdapter.notifyDataSetChange(mItem.periodGroupCourses);

                    checkIsEmptyPage();
                    break;
                // Hands the newest page to the adapter's append method and re-checks paging and
                // the empty state.
                case MSG_LOAD_MORE_SUCCESS:
                    mAdapter.notifyMoreDataSetChange(mItem.periodGroupCourses);

                    checkIsEmptyPage();
                    break;
                case MSG_REFRESH_FAIL:
                    swipe.setRefreshing(false);

                    ToastUtils.show("获取数据失败，请稍后再试");
                    break;
                case MSG_LOAD_MORE_FAIL:
                    // A failed load-more only marks the footer as failed; unlike a failed refresh,
                    // it shows no toast.
                    footerLv.setLoadError();
                    break;
                case MSG_SHOW_REFRESH_STATUS:
                    swipe.setRefreshing(true);
                    break;
            }
        }
    };

    public static void redirectToActivity(Context context,
                                          int groupCourseId, String groupCourseName, int coachId, boolean isDirector) {
        Intent intent = new Intent(context, ActivityCoachToGroupCourseDetail.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_GROUP_COURSE_ID, groupCourseId);
        intent.putExtra(INTENT_GROUP_COURSE_NAME, groupCourseName);
        intent.putExtra(INTENT_COACH_ID, coachId);
        intent.putExtra(INTENT_IS_DIRECTOR, isDirector);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The student list sets RESULT_OK only together with an intent holding orderCount, so data
        // is present here; a missing count would become 0.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            mAdapter.updateItemOrderCount(mSelectedPosition, data.getIntExtra("orderCount", 0));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_to_group_course_detail);

        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();

        mAdapter = new AdapterCoachToGroupCourseDetail(mActivity);

        mGroupCourseId = getIntent().getIntExtra(INTENT_GROUP_COURSE_ID, 0);
        mGroupCourseName = getIntent().getStringExtra(INTENT_GROUP_COURSE_NAME);
        mCoachId = getIntent().getIntExtra(INTENT_COACH_ID, 0);
        mIsDirector = getIntent().getBooleanExtra(INTENT_IS_DIRECTOR, false);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);

        emptyPage = findViewById(R.id.lay_empty_page);

        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_group_course_detail);
        swipe.setColorSchemeResources(R.color.refresh);

        footerLv = (FooterListView) findViewById(R.id.footer_lv_group_course_detail);
        tvLoadingStatus = (TextView) findViewById(R.id.tv_loading_status);

        // The header is added here, before bindData calls setAdapter, which older ListView
        // versions require; it shifts every row position by getHeaderViewsCount.
        View header = View.inflate(mActivity, R.layout.header_group_course_detail, null);

        tvHeaderGroupCourseName = (TextView) header.findViewById(R.id.tv_group_course_name);
        tvHeaderGroupCourseDate = (TextView) header.findViewById(R.id.tv_group_course_date);
        tvHeaderGroupCourseInfo = (TextView) header.findViewById(R.id.tv_group_course_info);

        flHeaderGroupCourseTags = (FlowLayout) header.findViewById(R.id.fl_group_course_tag);

        footerLv.addHeaderView(header);
        footerLv.initVariable(DEFAULT_LOAD_COUNT, 5, this, swipe);
    }

    private void initListener() {
        findViewById(R.id.lay_title_back).setOnClickListener(this);

        footerLv.setOnItemClickListener(this);
        swipe.setOnRefreshListener(this);
    }

    private void bindData() {
        footerLv.setAdapter(mAdapter);

        tvTitle.setText(mGroupCourseName);

        getDataFromCache();
    }

    private void getDataFromCache() {
        // The cache key joins the constant to the course id, so course 42 reads
        // key_group_course_detail_save_in_cache42, the same key the refresh path saves under.
        DBCacheUtils.getData(KEY_GROUP_COURSE_DETAIL_SAVE_IN_CACHE + mGroupCourseId, new GetDbData() {
            @Override
            public void getData(String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        ItemResponseBase base = ItemResponseBase.parserBaseResponse(data);
                        mItem = ItemGroupCourseDetail.parserGroupCourseData(base.data);

                        mHandler.sendEmptyMessage(MSG_REFRESH_SUCCESS);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Whether the cache was empty, parsed or failed to parse, the spinner is shown and
                // a first-page server request always follows.
                mHandler.sendEmptyMessage(MSG_SHOW_REFRESH_STATUS);
                getDataFromServer(true);
            }
        });
    }

    private void getDataFromServer(final boolean isRefresh) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();

        params.put("id", String.valueOf(mGroupCourseId));
        // A refresh starts at 0; a load-more starts after the rows already shown, so with 20 rows
        // displayed it sends start=20, limit=20.
        params.put("start", isRefresh ? "0" : String.valueOf(mAdapter.getCount()));
        params.put("limit", String.valueOf(DEFAULT_LOAD_COUNT));

        if (mCoachId != 0) params.put("coachId", String.valueOf(mCoachId));

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/getSyllabusGroupOneInfo", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);

                    // A cn of 0 marks success; any other value, or a JSONException, falls through
                    // to the failure message below.
                    if (base.cn == 0) {
                        mItem = ItemGroupCourseDetail.parserGroupCourseData(base.data);

                        if (isRefresh) {
                            sendMsgDelay(MSG_REFRESH_SUCCESS);
                            // Only a first-page response is cached, and it is stored raw so
                            // getDataFromCache can parse it the same way.
                            DBCacheUtils.saveData(KEY_GROUP_COURSE_DETAIL_SAVE_IN_CACHE + mGroupCourseId, response);
                        } else {
                            // A load-more result is sent at once, without the minimum delay a
                            // refresh gets.
                            mHandler.sendEmptyMessage(MSG_LOAD_MORE_SUCCESS);
                        }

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

    private void refreshUi() {
        // Header fields come from the latest mItem; the date reads as start and end joined by "-".
        tvHeaderGroupCourseName.setText(mItem.groupCourseName);
        tvHeaderGroupCourseDate.setText(mItem.groupCourseStartDate + "-" + mItem.groupCourseEndDate);
        tvHeaderGroupCourseInfo.setText(mItem.groupCoursePlace + "  " + mItem.groupCourseCoachName);

        // Old tags are cleared first so that repeated refreshes do not stack duplicate tags.
        flHeaderGroupCourseTags.removeAllViews();
        for (int i = 0; i < mItem.groupCourseTags.size(); i++) {
            ScheduleTableCourseTag tag = new ScheduleTableCourseTag(mActivity);
            flHeaderGroupCourseTags.addView(tag);
            tag.initTag(mItem.groupCourseTags.get(i));
        }
    }

    private void checkIsEmptyPage() {
        // Paging continues while the latest page has at least 10 rows, though the page size is 20;
        // a page of 12 keeps load-more on, and a page of 9 turns it off.
        if (mItem.periodGroupCourses.size() >= 10) {
            footerLv.setHasMore(true);
        } else {
            footerLv.setHasMore(false);
        }

        // The empty page depends on the adapter's total rows, not the last page, so an empty
        // load-more page after earlier rows keeps the list visible.
        if (mAdapter.getCount() == 0) {
            emptyPage.setVisibility(View.VISIBLE);
            swipe.setVisibility(View.GONE);
        } else {
            emptyPage.setVisibility(View.GONE);
            swipe.setVisibility(View.VISIBLE);
        }

        tvLoadingStatus.setText(mAdapter.getCount() == 0 ? "暂无数据" : "数据加载中...");
    }

    // Delivers the message no earlier than DEFAULT_LOAD_TIME ms after the last refresh started
    private void sendMsgDelay(int msgWhat) {
        if ((System.currentTimeMillis() - mRefreshTime) > DEFAULT_LOAD_TIME) {
            mHandler.sendMessage(mHandler.obtainMessage(msgWhat, mItem));
        } else {
            // If the refresh began 400 ms ago, the message waits 1500 - 400 = 1100 ms; the message
            // carries mItem as it stands at send time.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(msgWhat, mItem), (DEFAULT_LOAD_TIME - (System.currentTimeMillis() - mRefreshTime)));
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onLoadMore() {
        getDataFromServer(false);
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        // Only switches the footer to its loading state; no request is made here.
        if (status != FooterListView.FooterStatus.LOADING) {
            footerLv.setFooterLoading();
        }
    }

    @Override
    public void onRefresh() {
        // The start time is stored before the request so that sendMsgDelay can keep the spinner up
        // for at least DEFAULT_LOAD_TIME.
        mRefreshTime = System.currentTimeMillis();
        getDataFromServer(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the list position to an adapter position; a tap on the header gives -1 and a
        // tap on the footer gives getCount() or more, and both return early.
        position = position - footerLv.getHeaderViewsCount();

        if (position < 0) return;
        if (position >= mAdapter.getCount()) return;

        mSelectedPosition = position;

        ItemGroupCourseDetailPeriodInfo item = mAdapter.getItem(position);

        // Only sessions with isNeedOrder open the student list, titled with the day and week text
        // joined by a space; REQUEST_CODE routes the result back to onActivityResult.
        if (item.isNeedOrder) {
            ActivityCoachToGroupCourseStudentList.redirectToActivity(mActivity, item.courseId,
                    item.courseDayTime + " " + item.courseWeekTime, mCoachId, REQUEST_CODE);
        }
    }
}
