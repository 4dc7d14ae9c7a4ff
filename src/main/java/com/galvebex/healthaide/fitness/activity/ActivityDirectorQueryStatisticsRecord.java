/*
 * Shows one of three admin statistics lists: day entrances, new members or coach course
 * deductions. The page-type extra picks which one, and it fixes both the server path and the
 * parser used. On open, the list is filled from the local cache and then refreshed from the
 * server. Pull-to-refresh and footer load-more both go through getDataFromServer, whose callbacks
 * post results to mHandler, and the list and footer are updated from mHandler. mItems is shared
 * state: every parse overwrites it with the latest page, and the handler reads it to either
 * replace or append rows. Only a successful refresh writes the raw response back to the cache, so
 * the cache holds the first page of the last successful refresh.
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
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterDirectorQueryStatisticsRecord;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemDirectorQueryStatisticsRecord;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/***
 * 管理员：查询统计记录界面
 * 当日进店人员、新增会员、私教销课
 */
public class ActivityDirectorQueryStatisticsRecord extends BaseActivity implements View.OnClickListener, FooterListView.OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    private Activity mActivity;

    private static final String INTENT_PAGE_TYPE = "pageType";//界面类型
    private static final String INTENT_PAGE_TITLE = "pageTitle";//界面标题
    public static final int TYPE_PAGE_IS_CURRENT_DAY_ENTRANCE = 1000;//界面是当日进店人数界面
    public static final int TYPE_PAGE_IS_INCREASE_MEMBER = 1001;//界面是新增会员界面
    public static final int TYPE_PAGE_IS_PERSONAL_COACH_ELIMINATE_COURSE = 1002;//界面是私教销课界面

    private View backView;
    private TextView tvTitle;
    private SwipeRefreshLayout swipe;//刷新组合控件

    private View emptyView;//空页面
    private FooterListView footerLv;//展示列表控件
    private AdapterDirectorQueryStatisticsRecord mAdapter;//适配器

    private List<ItemDirectorQueryStatisticsRecord> mItems;//数据
    private RequestQueue mQueue;//volley请求队列

    private int mPageType;//界面类型，标识是哪个界面
    private String mTitle;//界面标题
    private String mServerUrl;//网络请求地址

    /**
     * 启动当前的Activity
     *
     * @param context
     * @param title    界面标题
     * @param pageType 界面类型，标识是哪个界面
     */
    public static void redirectToActivity(Context context, String title, int pageType) {
        // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity Context. pageType should be one
        // of the three TYPE_PAGE_* values so that a server path gets chosen.
        Intent in = new Intent(context, ActivityDirectorQueryStatisticsRecord.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra(INTENT_PAGE_TYPE, pageType);
        in.putExtra(INTENT_PAGE_TITLE, title);
        context.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_director_query_statistics_record);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        // Defaults to 0 when the extra is missing, which matches none of the branches below, so
        // mServerUrl then stays null.
        mPageType = getIntent().getIntExtra(INTENT_PAGE_TYPE, 0);//界面类型
        mTitle = getIntent().getStringExtra(INTENT_PAGE_TITLE);//标题
        mAdapter = new AdapterDirectorQueryStatisticsRecord(mActivity, mPageType);

        //区分界面
        if (mPageType == TYPE_PAGE_IS_CURRENT_DAY_ENTRANCE) {//当日进店人员
            // Relative paths; getDataFromServer prefixes them with Constant.ROOT_URL.
            mServerUrl = "club/coache/get-admission-record";
        } else if (mPageType == TYPE_PAGE_IS_INCREASE_MEMBER) {//新增会员
            mServerUrl = "club/coache/get-vip-user-list";
        } else if (mPageType == TYPE_PAGE_IS_PERSONAL_COACH_ELIMINATE_COURSE) {//私教销课
            mServerUrl = "club/coache/get-personal-trainerspend-manage-list";
        }
    }

    private void initView() {
        backView = findViewById(R.id.lay_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_director_query_statistics_record);//刷新控件
        swipe.setColorSchemeResources(R.color.refresh);
        //显示列表控件
        footerLv = (FooterListView) findViewById(R.id.foot_lv_director_query_statistics_record);
        // The first argument is the same 20-row page size that the load-more checks in mHandler
        // use.
        footerLv.initVariable(MSG_DEFAULT_LOAD_COUNT, 5, this, swipe);
        emptyView = findViewById(R.id.ly_empty);
    }

    private void initListener() {
        backView.setOnClickListener(this);
        swipe.setOnRefreshListener(this);
        footerLv.setOnItemClickListener(this);
    }

    private void bindData() {
        tvTitle.setText(mTitle);
        footerLv.setAdapter(mAdapter);

        // The cache read is started before the network request, so cached rows can be shown while
        // the refresh is pending; a successful refresh then replaces them.
        getDataFromCache();
        getDataFromServer(true);//刷新
    }

    private void getDataFromCache() {
        // The key joins the page type, the fixed KEY_CACHE text and the current user id into one
        // string, so each page type and user gets its own entry. getDataFromServer writes to the
        // same key after a refresh.
        DBCacheUtils.getData(mPageType + KEY_CACHE + SPUtils.getInstance().getCurrentUserId(), new GetDbData() {
            @Override
            public void getData(String result) {
                if (result != null && result.length() > 0) {
                    try {
                        //解析所有的数据
                        ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(result);
                        if (mPageType == TYPE_PAGE_IS_CURRENT_DAY_ENTRANCE) {//当日进店人员
                            mItems = ItemDirectorQueryStatisticsRecord.parserCurrentDayEntranceRecordData(itemResponseBase.data);
                        } else if (mPageType == TYPE_PAGE_IS_INCREASE_MEMBER) {//新增会员
                            mItems = ItemDirectorQueryStatisticsRecord.parserNewIncreaseMemberRecordData(itemResponseBase.data);
                        } else if (mPageType == TYPE_PAGE_IS_PERSONAL_COACH_ELIMINATE_COURSE) {//私教销课
                            mItems = ItemDirectorQueryStatisticsRecord.parserPersonalCoachEliminateCourseRecordData(itemResponseBase.data);
                        }
                        // Replaces the adapter contents with the cached page; on a JSONException
                        // the list is left as it was.
                        mAdapter.notifySetDataChange(mItems);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs even when nothing was cached, so the spinner shows while the server refresh
                // from bindData is pending; the refresh handlers turn it off.
                swipe.setRefreshing(true);
            }
        });
    }

    /**
     * 从服务端获取数据
     *
     * @param isRefresh 是否是正在刷新动作
     */
    private void getDataFromServer(final boolean isRefresh) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();

        // Refresh always asks from offset 0; load-more uses the number of rows already in the
        // adapter as the offset. For example, 40 rows shown gives start=40, and with limit 20 that
        // asks for rows 40 to 59.
        if (isRefresh) {
            params.put("start", "0");
        } else {
            params.put("start", mAdapter.getCount() + "");
        }
        params.put("limit", "20");

        final String serverUrl = Constant.ROOT_URL + mServerUrl;
        VolleyUtils.post(mQueue, serverUrl, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    //解析所有的数据
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(result);
                    // cn 0 marks a successful response; any other value comes with a message for
                    // the user.
                    if (itemResponseBase.cn == 0) {
                        if (mPageType == TYPE_PAGE_IS_CURRENT_DAY_ENTRANCE) {//当日进店人员
                            mItems = ItemDirectorQueryStatisticsRecord.parserCurrentDayEntranceRecordData(itemResponseBase.data);
                        } else if (mPageType == TYPE_PAGE_IS_INCREASE_MEMBER) {//新增会员
                            mItems = ItemDirectorQueryStatisticsRecord.parserNewIncreaseMemberRecordData(itemResponseBase.data);
                        } else if (mPageType == TYPE_PAGE_IS_PERSONAL_COACH_ELIMINATE_COURSE) {//私教销课
                            mItems = ItemDirectorQueryStatisticsRecord.parserPersonalCoachEliminateCourseRecordData(itemResponseBase.data);
                        }
                        // A refresh success goes through senMsgDelay and caches the raw response
                        // text rather than the parsed list, so getDataFromCache can re-parse it
                        // the same way.
                        if (isRefresh) {
                            senMsgDelay(MSG_REFRESH_SUCCESS);
                            DBCacheUtils.saveData(mPageType + KEY_CACHE + SPUtils.getInstance().getCurrentUserId(), result);
                        } else {
                            // Load-more has no delay; the handler appends whatever mItems holds
                            // when the message is handled.
                            mHandler.sendEmptyMessage(MSG_LOAD_MORE_DATA_SUCCESS);
                        }
                    } else {
                        // A server-side rejection on refresh stops the spinner at once and shows
                        // the server's message, without the 1500 ms minimum that senMsgDelay
                        // applies.
                        if (isRefresh) {
                            swipe.setRefreshing(false);
                            ToastUtils.show(itemResponseBase.message);
                        } else {
                            mHandler.sendEmptyMessage(MSG_LOAD_MORE_DATA_FAIL);
                        }
                    }
                } catch (JSONException e) {
                    // An unparseable response is handled the same way as a network error.
                    if (isRefresh) {
                        senMsgDelay(MSG_REFRESH_FAIL);
                    } else {
                        mHandler.sendEmptyMessage(MSG_LOAD_MORE_DATA_FAIL);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (isRefresh) {
                    senMsgDelay(MSG_REFRESH_FAIL);
                } else {
                    mHandler.sendEmptyMessage(MSG_LOAD_MORE_DATA_FAIL);
                }
            }
        });
    }

    /**
     * Keeps the refresh spinner visible for at least 1500 ms after onRefresh recorded
     * mRefreshTime. If the response came 400 ms after the pull, the message is delayed 1100 ms;
     * after 2000 ms it is sent at once. mRefreshTime starts at 0, so the first refresh from
     * bindData is sent immediately. The list is attached to the message now, so a later parse
     * cannot change what this message delivers.
     */
    private void senMsgDelay(int what) {
        if (System.currentTimeMillis() - mRefreshTime > 1500) {
            mHandler.sendMessage(mHandler.obtainMessage(what, mItems));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(what, mItems), 1500 - (System.currentTimeMillis() - mRefreshTime));
        }
    }

    /**
     * Swaps the list area for the empty view when the adapter has no rows; mHandler calls it only
     * after a successful refresh.
     */
    private void checkEmptyPage() {
        if (mAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            swipe.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            swipe.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadMore() {
        getDataFromServer(false);// 加载更多
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus footerState) {
        // Tapping the footer in any state other than LOADING puts it back into the loading state.
        if (footerState != FooterListView.FooterStatus.LOADING) {//是否正在加载中
            footerLv.setFooterLoading();
        }
    }

    @Override
    public void onRefresh() {
        // Recorded before the request so senMsgDelay can measure how long the spinner has already
        // been shown.
        mRefreshTime = System.currentTimeMillis();//记录刷新时间
        getDataFromServer(true);//刷新
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ItemDirectorQueryStatisticsRecord item = mAdapter.getItem(position);
        // Only new-member and day-entrance rows open member details; course-deduction rows do
        // nothing when tapped.
        if (mPageType == TYPE_PAGE_IS_INCREASE_MEMBER) {//新增会员，点击列表项，查看会员详情
            ActivityMemberDetail.redirectToActivity(mActivity, item.recordNewIncreaseMemberId, ActivityMemberDetail.TYPE_MAINTENANCE, 0);
        } else if (mPageType == TYPE_PAGE_IS_CURRENT_DAY_ENTRANCE) {//当前进店人数，点击列表项，查看会员详情
            ActivityMemberDetail.redirectToActivity(mActivity, item.recordCurrentDayEntrancePersonMemberId, ActivityMemberDetail.TYPE_MAINTENANCE, 0);
        }
    }

    /**
     * Serves both as the page size handed to FooterListView and, halved to 10, as the threshold
     * for assuming more pages.
     */
    private static final int MSG_DEFAULT_LOAD_COUNT = 20;//默认的每页加载条目

    private long mRefreshTime;//刷新时间
    private static final int MSG_REFRESH_SUCCESS = 100;//刷新成功
    private static final int MSG_REFRESH_FAIL = 101;//刷新失败
    private static final int MSG_LOAD_MORE_DATA_SUCCESS = 103;//加载更多数据，成功
    private static final int MSG_LOAD_MORE_DATA_FAIL = 104;//加载更多数据，失败

    private static final String KEY_CACHE = "saveInCacheKey";//缓存的key
    /**
     * 获取消息的回调
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_SUCCESS://刷新成功
                    // Takes the list attached by senMsgDelay rather than the field, then writes it
                    // back to mItems.
                    mItems = (List<ItemDirectorQueryStatisticsRecord>) msg.obj;
                    swipe.setRefreshing(false);
                    mAdapter.notifySetDataChange(mItems);//设置列表数据
                    // More pages are assumed while a page has at least 10 rows (20 / 2). For
                    // example, a 12-row page keeps load-more on and a 9-row page turns it off.
                    footerLv.setHasMore(mItems.size() >= MSG_DEFAULT_LOAD_COUNT / 2);
                    checkEmptyPage();
                    break;
                case MSG_LOAD_MORE_DATA_SUCCESS://加载更多数据，成功
                    // Appends the last parsed page after the rows already shown.
                    mAdapter.notifyMoreData(mItems);
                    footerLv.setHasMore(mItems.size() >= MSG_DEFAULT_LOAD_COUNT / 2);
                    break;
                case MSG_REFRESH_FAIL://刷新失败
                    swipe.setRefreshing(false);
                    ToastUtils.show("获取数据失败");
                    break;
                case MSG_LOAD_MORE_DATA_FAIL:
                    // Puts the footer into its error state; onClickFooter moves it back to loading
                    // when it is tapped.
                    footerLv.setLoadError();
                    break;
            }
        }
    };
}
