/*
 * Shows the group-course list for the signed-in user in a paged list with pull-to-refresh, as a
 * coach or, with the director flag, as a director. On create it first replays the last refresh
 * response stored through DBCacheUtils, then asks the server for the first page. Cache and server
 * results are parsed into mItems and reach the views only through mHandler. The handler replaces
 * the adapter contents on a refresh and hands the page over as extra rows on a load-more.
 * mRefreshTime, stamped by each pull, lets sendMsgDelay hold refresh results until 1500 ms after
 * the pull.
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
import android.widget.LinearLayout;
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
import com.galvebex.healthaide.fitness.adapter.AdapterCoachToOrderGroupCourse;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemGroupCourseOrderInfo;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 教练订团课页面
 */
public class ActivityCoachToOrderGroupCourse extends BaseActivity implements
		View.OnClickListener,
		FooterListView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    private FooterListView footerLvOrderGroupCourse;
    private SwipeRefreshLayout swipeOrderGroupCourse;
    private AdapterCoachToOrderGroupCourse mAdapter;
    /**
     * Holds only the most recently parsed page or cached response, not every row the adapter
     * shows; checkIsEmptyPage bases its has-more decision on its size.
     */
    private List<ItemGroupCourseOrderInfo> mItems;
    private RequestQueue mQueue;
    private Activity mActivity;
    private TextView tvLoadingStatus;
    private LinearLayout lyEmptyPage;
    private TextView tvTitle;//标题
    /**
     * True only when started through redirectToActivityByDirector; it adds type=charge to each
     * request and is part of the cache key, so coach and director lists are cached apart.
     */
    private boolean mIsDirector;

    private static final String INTENT_IS_DIRECTOR = "intent_is_director";

    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityCoachToOrderGroupCourse.class);
        // NEW_TASK lets this be started from a non-Activity context such as the application
        // context.
        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 以总监角色跳转页面
     * @param context
     */
    public static void redirectToActivityByDirector(Context context) {
        Intent intent = new Intent(context, ActivityCoachToOrderGroupCourse.class);
        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_IS_DIRECTOR, true);
        context.startActivity(intent);
    }

    /**
     * 每次加载20条
     */
    private final static int DEFAULT_LOAD_COUNT = 20;

    /**
     * 下拉刷新成功
     */
    private final static int MSG_REFRESH_SUCCESS = 100;
    /**
     * 下拉刷新失败
     */
    private final static int MSG_REFRESH_FAIL = 101;
    /**
     * 底部加载更多成功
     */
    private final static int MSG_LOAD_MORE_SUCCESS = 102;
    /**
     * 底部加载更多失败
     */
    private final static int MSG_LOAD_MORE_FAIL = 103;

    /**
     * 下拉刷新结果的最短显示延迟
     */
    private final static int DEFAULT_LOAD_TIME = 1500;
    /**
     * 保存在数据库中的key值
     */
    private final static String KEY_GROUP_COURSE_SAVE_IN_CACHE = "key_group_course_save_in_cache";

    /**
     * Time of the last pull-to-refresh gesture; it stays 0 until the first pull, so results of the
     * initial load are never held back by sendMsgDelay.
     */
    private long mRefreshTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_to_order_group_course);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    /**
     * 初始化变量
     */
    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mAdapter = new AdapterCoachToOrderGroupCourse(mActivity);
        mIsDirector = getIntent().getBooleanExtra(INTENT_IS_DIRECTOR, false);
    }

    private void initView() {
        tvLoadingStatus = (TextView) findViewById(R.id.tv_loading_status);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        swipeOrderGroupCourse = (SwipeRefreshLayout) findViewById(R.id.swipe_order_group_course);
        swipeOrderGroupCourse.setColorSchemeResources(R.color.refresh);
        footerLvOrderGroupCourse = (FooterListView) findViewById(R.id.fv_order_group_course);
        // Gives the list its page size of 20, this listener and the swipe layout; the 5 is passed
        // through as given.
        footerLvOrderGroupCourse.initVariable(DEFAULT_LOAD_COUNT, 5, this, swipeOrderGroupCourse);
        lyEmptyPage = (LinearLayout) findViewById(R.id.ly_order_group_course_empty_page);
    }

    private void initListener() {
        findViewById(R.id.lay_title_back).setOnClickListener(this);
        swipeOrderGroupCourse.setOnRefreshListener(this);
        footerLvOrderGroupCourse.setOnItemClickListener(this);
    }

    private void bindData() {
        footerLvOrderGroupCourse.setAdapter(mAdapter);
        tvTitle.setText("团课预约");
        // The cache read is issued before the network request, so the last saved first page can
        // show while the server is asked.
        getDataFromCache();
        getDataFromServer(true);
    }

    /**
     * 从数据库中获取数据
     */
    private void getDataFromCache() {
        // The key is the constant plus the current user id plus the director flag, e.g. user 42 as
        // director ends in 42true, so each user and role reads its own copy.
        DBCacheUtils.getData(KEY_GROUP_COURSE_SAVE_IN_CACHE + SPUtils.getInstance().getCurrentUserId()+ mIsDirector,
                new GetDbData() {
                    @Override
                    public void getData(String data) {
                        // With nothing cached yet for this user and role, the list is left as it
                        // is and the server result fills it.
                        if (TextUtils.isEmpty(data)) {
                            return;
                        }
                        try {
                            ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(data);
                            mItems = ItemGroupCourseOrderInfo.parserGroupCourseInfo(itemResponseBase.data);
                            // Sent with no object, so the handler keeps the mItems just parsed;
                            // the cached copy is only ever written from a response whose cn was 0.
                            mHandler.sendEmptyMessage(MSG_REFRESH_SUCCESS);
                        } catch (JSONException e) { e.printStackTrace(); }
                    }
                });
    }


    /**
     * @param isRefresh 是否是下拉刷新
     */
    private void getDataFromServer(final boolean isRefresh) {
        HashMap params = VolleyUtils.getBaseHttpParams();
        // A refresh always asks from offset 0; load-more starts at the number of rows the adapter
        // already holds, e.g. 40 rows shown gives start=40, limit=20.
        params.put("start", String.valueOf(isRefresh ? 0 : mAdapter.getCount()));
        params.put("limit", String.valueOf(DEFAULT_LOAD_COUNT));
        if(mIsDirector){
            params.put("type","charge");
        }
        VolleyUtils.post(mQueue,
                Constant.ROOT_URL + "club/coache/getSyllabusGroupList",
                params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(json);
                            // cn == 0 is treated as success; any other code takes the same failure
                            // path as a network error.
                            if (itemResponseBase.cn == 0) {
                                mItems = ItemGroupCourseOrderInfo.parserGroupCourseInfo(itemResponseBase.data);
                                if (isRefresh) {
                                    sendMsgDelay(MSG_REFRESH_SUCCESS);
                                    // Only a refresh response, the first page, is saved, so the
                                    // cache never holds an appended page.
                                    DBCacheUtils.saveData(KEY_GROUP_COURSE_SAVE_IN_CACHE + SPUtils.getInstance().getCurrentUserId()+ mIsDirector, json);
                                } else {
                                    mHandler.sendEmptyMessage(MSG_LOAD_MORE_SUCCESS);
                                }
                            } else {// 数据获取失败
                                // Both failure kinds go through sendMsgDelay; a load-more failure
                                // is usually sent at once because the last pull is normally more
                                // than 1500 ms back.
                                sendMsgDelay(!isRefresh ? MSG_LOAD_MORE_FAIL : MSG_REFRESH_FAIL);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendMsgDelay(!isRefresh ? MSG_LOAD_MORE_FAIL : MSG_REFRESH_FAIL);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        sendMsgDelay(!isRefresh ? MSG_LOAD_MORE_FAIL : MSG_REFRESH_FAIL);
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
			case MSG_REFRESH_SUCCESS:
                // Delayed server results carry mItems as their object while the cache path sends
                // none; either way mItems ends up as the page to show.
                if (msg.obj != null) {
                    mItems = (List<ItemGroupCourseOrderInfo>) msg.obj;
                }
                swipeOrderGroupCourse.setRefreshing(false);
                // Replaces the adapter contents with this page.
                mAdapter.notifyDataSetChange(mItems);
				checkIsEmptyPage();
				break;

			case MSG_REFRESH_FAIL:
                swipeOrderGroupCourse.setRefreshing(false);
                ToastUtils.show("获取数据失败，请稍后再试");
				break;

			case MSG_LOAD_MORE_SUCCESS:
                // Hands only the newly loaded page to the adapter to add to the rows it already
                // shows.
                mAdapter.notifyMoreDataSetChange(mItems);
				checkIsEmptyPage();
				break;

			case MSG_LOAD_MORE_FAIL:// 获取数据失败
                // Puts the footer into its load-failed state; rows already shown stay.
                footerLvOrderGroupCourse.setLoadError();

				break;
			}
		}
	};

    /**
     * 检测当前页面是空页面
     */
    private void checkIsEmptyPage() {
        // Has-more is judged from the latest page only: with 20 per page, 12 returned rows keep
        // loading enabled and 9 stop it.
        if (mItems.size() >= DEFAULT_LOAD_COUNT / 2) {
            footerLvOrderGroupCourse.setHasMore(true);// 加载更多
        } else {
            footerLvOrderGroupCourse.setHasMore(false);// 没有更多加载
        }

        // Emptiness uses the adapter count, so an empty load-more page after earlier rows still
        // leaves the list visible.
        if (mAdapter.getCount() == 0) {// 数据为空
            lyEmptyPage.setVisibility(View.VISIBLE);
            swipeOrderGroupCourse.setVisibility(View.GONE);
        } else {
            lyEmptyPage.setVisibility(View.GONE);
            swipeOrderGroupCourse.setVisibility(View.VISIBLE);
        }
        tvLoadingStatus.setText(mAdapter.getCount() == 0 ? "暂无数据"
                : "数据加载中...");
    }

    private void sendMsgDelay(int what) {
        // Holds the message until 1500 ms after the last pull: a response 600 ms after the pull
        // waits 900 ms, one after 2000 ms goes out at once. The object sent is mItems as it is
        // when the message is built.
        if (System.currentTimeMillis() - mRefreshTime > DEFAULT_LOAD_TIME) {
            mHandler.sendMessage(mHandler.obtainMessage(what, mItems));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(what, mItems), DEFAULT_LOAD_TIME
                    - (System.currentTimeMillis() - mRefreshTime));
        }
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
    public void onLoadMore() {
        getDataFromServer(false);
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        // Tapping the footer in any state other than LOADING puts it back into the loading state.
        if (status != FooterListView.FooterStatus.LOADING) {
            footerLvOrderGroupCourse.setFooterLoading();
        }
    }

    @Override
    public void onRefresh() {
        // Stamped before the request so sendMsgDelay measures from the pull.
        mRefreshTime = System.currentTimeMillis();
        getDataFromServer(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ItemGroupCourseOrderInfo item = mAdapter.getItem(position);
        // Opens the detail screen with the course id, name and coach id, and passes the director
        // flag on.
        ActivityCoachToGroupCourseDetail.redirectToActivity(mActivity, item.id,item.name,item.coachId,mIsDirector);
    }


}
