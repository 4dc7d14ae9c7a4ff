/*
 * Shows a coach's pending-member list as a pull-to-refresh, paged list, with a cached first page
 * when the list is the signed-in user's own. Creating the view wires the list, adapter and
 * listeners, then fills the list from the local cache. Refresh, search and becoming visible post
 * the first page to the server, and scrolling to the footer posts the next page. Every network or
 * cache result lands in a shared field (mItems) and is then applied by a Handler message, which
 * updates the adapter, the spinner, the footer and the empty layout. Tapping a row opens that
 * member's detail screen.
 */
package com.galvebex.healthaide.fitness.fragment;

import android.app.Activity;
import android.graphics.Point;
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
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityCoachToStudentDetail;
import com.galvebex.healthaide.fitness.activity.ActivityCoachToStudentList;
import com.galvebex.healthaide.fitness.adapter.AdapterCoachToStudentListToDo;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemMemberToDo;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.FooterListView;
import com.galvebex.healthaide.widget.customview.CheckEditTextBgView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 教练 -- 待处理 列表
 */
public class FragmentCoachToStudentListToDo extends Fragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, FooterListView.OnLoadMoreListener, AdapterView.OnItemClickListener {

    /**
     * Bundle keys written by setFragmentArguments and read back in initVariable; both sides must
     * use the same constants.
     */
    private static final String ARGS_COACH_ID = "args_coach_id";
    private static final String ARGS_IS_POTENTIAL = "args_is_potential";
    // 每页默认大小
    private static final int MSG_DEFAULT_COUNT = 20;

    private static final String VOLLEY_TAG_TO_DO = "volley_tag_to_do";

    /**
     * Handler message codes; the two refresh codes come from refreshes or the cache, and the
     * load-more codes from paging requests.
     */
    private static final int MSG_REFRESH_SUCCESS = 101;
    private static final int MSG_REFRESH_FAIL = 102;
    private static final int MSG_LOAD_MORE_SUCCESS = 103;
    private static final int MSG_LOAD_MORE_FAIL = 104;

    /**
     * Minimum time in milliseconds the pull-to-refresh spinner stays up, enforced by sendMsgDelay.
     */
    private static final int DEFAULT_LOAD_TIME = 1500;
    private static final String DB_CACHE_COACH_TO_DO = "db_cache_coach_to_do123";
    /**
     * True only when no coach id was passed (id 0); only then is the local cache read and written.
     */
    private boolean isCurrentUserDo = true;

    /***********UI View**********/
    private View mView;
    private TextView tvNote;
    private FooterListView footerListView;
    private SwipeRefreshLayout swipeRefresh;
    private TextView tvLoadingStatus;
    private CheckEditTextBgView noteBg;

    private View ryEmpty;

    /***********Data**********/
    private Activity mActivity;
    private RequestQueue mQueue;
    private AdapterCoachToStudentListToDo mAdapter;

    private int mCoachId;
    private boolean mIsPotential;
    /**
     * Holds the most recently parsed page only, not the whole list: after a load-more it contains
     * just the new rows.
     */
    private List<ItemMemberToDo> mItems;
    /**
     * Set only when the user pulls to refresh; it stays 0 for refreshes started another way, so
     * those results are posted at once.
     */
    private long mRefreshTime;
    private String mSearchContent;

    /**
     * Factory that stores the coach id and list kind as arguments, so they are kept when the
     * system re-creates the fragment.
     */
    public static FragmentCoachToStudentListToDo setFragmentArguments(int coachId, boolean isPotential) {
        FragmentCoachToStudentListToDo fragment = new FragmentCoachToStudentListToDo();
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_COACH_ID, coachId);
        bundle.putBoolean(ARGS_IS_POTENTIAL, isPotential);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps below must run in this order: initVariable builds the adapter that bindData
        // attaches, and initView finds the views that initListener and bindData use.
        mView = inflater.inflate(R.layout.fragment_member_to_do, null);
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getDataFromServer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化变量
     */
    private void initVariable() {
        mActivity = getActivity();
        // All requests go through the shared Volley queue and are tagged, so getDataFromServer can
        // cancel them as a group.
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        mCoachId = getArguments().getInt(ARGS_COACH_ID);
        mIsPotential = getArguments().getBoolean(ARGS_IS_POTENTIAL);
        // An id of 0 means the list belongs to the current user; in that case the request also
        // leaves out the "id" parameter.
        isCurrentUserDo = mCoachId == 0;
        mAdapter = new AdapterCoachToStudentListToDo(mActivity, mCoachId, mIsPotential);
    }

    /**
     * 初始化view
     */
    private void initView() {
        swipeRefresh = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh_to_do);
        swipeRefresh.setColorSchemeResources(R.color.refresh);

        footerListView = (FooterListView) mView.findViewById(R.id.foot_lv_to_do);
        footerListView.initVariable(MSG_DEFAULT_COUNT, 3, this, swipeRefresh);

        ryEmpty = mView.findViewById(R.id.ry_empty);
        tvNote = (TextView) mView.findViewById(R.id.tv_empty_note);
        tvLoadingStatus = (TextView) mView.findViewById(R.id.tv_loading_status);
        noteBg = (CheckEditTextBgView) mView.findViewById(R.id.note_bg);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        swipeRefresh.setOnRefreshListener(this);
        footerListView.setOnItemClickListener(this);
    }

    /**
     * 绑定数据到视图上
     */
    private void bindData() {
        footerListView.setAdapter(mAdapter);
        getDataFromCache();
    }

    private void getDataFromCache() {
        if (!isCurrentUserDo) return;
        // The key joins user id, the constant, the club id and the list kind, so lists of other
        // users, clubs or kinds are never shown. It must stay identical to the key built when
        // saving.
        String cache_key = SPUtils.getInstance().getCurrentUser().id + DB_CACHE_COACH_TO_DO + SPUtils.getInstance().getInt("user_club_id") + (mIsPotential ? "_potential" : "");
        DBCacheUtils.getData(cache_key, new GetDbData() {
            @Override
            public void getData(String data) {
                // A missing or empty cache entry leaves the list untouched and shows no error.
                if (data == null || data.length() <= 0) return;
                try {
                    ItemResponseBase responseBase = ItemResponseBase.parserBaseResponse(data);
                    mItems = ItemMemberToDo.parserToDoData(responseBase.data);
                    // The message carries no object, so the handler keeps the mItems parsed here
                    // from the cache.
                    mHandler.sendEmptyMessage(MSG_REFRESH_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 从服务器获取数据（刷新）
     */
    public void getDataFromServer() {
        // Drops any refresh or load-more still in flight, so an answer for an older search term
        // cannot arrive later and overwrite or extend the list.
        mQueue.cancelAll(VOLLEY_TAG_TO_DO);

        // The first page always starts at 0 with a limit of 20, the same size as
        // MSG_DEFAULT_COUNT.
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("start", "0");
        params.put("limit", "20");
        if (mCoachId != 0) {
            params.put("id", String.valueOf(mCoachId));
        }
        params.put("type", "11");
        // An empty string is sent when no search is active, so the parameter is always present.
        params.put("content", TextUtils.isEmpty(mSearchContent) ? "" : mSearchContent);
        params.put("personVip", String.valueOf(mIsPotential ? 1 : 0));

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/get-todo-record", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase responseBase = ItemResponseBase.parserBaseResponse(response);
                    mItems = ItemMemberToDo.parserToDoData(responseBase.data);
                    // The parsed list goes through sendMsgDelay, so a pulled refresh keeps its
                    // spinner visible for at least DEFAULT_LOAD_TIME.
                    sendMsgDelay(MSG_REFRESH_SUCCESS);
                    // Only unfiltered results for the current user are cached, so the cache always
                    // holds the plain first page rather than a search result.
                    if (isCurrentUserDo && TextUtils.isEmpty(mSearchContent)) {
                        DBCacheUtils.saveData(SPUtils.getInstance().getCurrentUser().id + DB_CACHE_COACH_TO_DO + SPUtils.getInstance().getInt("user_club_id") + (mIsPotential ? "_potential" : ""), response);
                    }
                    ((ActivityCoachToStudentList) mActivity).loadToDoCountFromServer();
                } catch (JSONException e) {
                    sendMsgDelay(MSG_REFRESH_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                sendMsgDelay(MSG_REFRESH_FAIL);
            }
        }, VOLLEY_TAG_TO_DO);
    }

    /**
     * 从服务器获取更多数据
     */
    public void getMoreDataFromServer() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // The offset is the number of rows already shown; with 20 rows listed, the next request
        // asks for start 20 and limit 20.
        int start = mAdapter.getCount();
        params.put("start", start + "");
        params.put("limit", "20");
        if (mCoachId != 0) {
            params.put("id", String.valueOf(mCoachId));
        }
        params.put("type", "11");
        params.put("content", TextUtils.isEmpty(mSearchContent) ? "" : mSearchContent);
        params.put("personVip", String.valueOf(mIsPotential ? 1 : 0));

        // Uses the same tag as a refresh, so starting a refresh cancels a page request that is
        // still running.
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/get-todo-record", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase responseBase = ItemResponseBase.parserBaseResponse(response);
                    // Overwrites mItems with just this page; the handler appends it through
                    // notifyMoreDataChange instead of replacing the list.
                    mItems = ItemMemberToDo.parserToDoData(responseBase.data);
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
        }, VOLLEY_TAG_TO_DO);
    }

    /**
     * Created without a Looper argument, so it runs on the thread that creates the fragment, where
     * all view updates are made.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_SUCCESS:
                    // A list passed in the message takes precedence; cache results send none, and
                    // then mItems is used as it is.
                    if (msg.obj != null) {
                        mItems = (List<ItemMemberToDo>) msg.obj;
                    }
                    mAdapter.notifyDataChange(mItems);
                    swipeRefresh.setRefreshing(false);
                    checkIsEmptyPage();
                    break;
                case MSG_REFRESH_FAIL:
                    // A failed refresh keeps the rows already shown and only stops the spinner and
                    // shows a toast.
                    swipeRefresh.setRefreshing(false);
                    ToastUtils.show("获取数据失败，请稍后重试");
                    break;
                case MSG_LOAD_MORE_SUCCESS:
                    mAdapter.notifyMoreDataChange(mItems);
                    checkIsEmptyPage();
                    break;
                case MSG_LOAD_MORE_FAIL:
                    // A failed page request leaves the rows in place and switches the footer to
                    // its error state.
                    footerListView.setLoadError();
                    break;
            }
        }
    };

    /**
     * 检查是否是空页面，如果数据为空，则展示空页面相关布局
     */
    private void checkIsEmptyPage() {
        // Judged on the last page only: a page of 10 or more rows keeps load-more enabled, while a
        // page of 7 turns it off.
        if (mItems.size() >= 10) {
            footerListView.setHasMore(true);
        } else {
            footerListView.setHasMore(false);
        }
        // The status text reads "no data" when the adapter is empty and "loading" otherwise.
        String emptyNote = mAdapter.getCount() == 0 ? "暂无数据" : "数据加载中...";
        tvLoadingStatus.setText(emptyNote);
        // With no rows the empty layout replaces the list, and the note background is redrawn to
        // fit it.
        if (mAdapter.getCount() == 0) {
            ryEmpty.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE);
            correctImportActionsView();
        } else {
            ryEmpty.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
        }
    }

    private void correctImportActionsView() {
        // Builds a rectangle the width of the screen minus 10 dp on each side and as tall as the
        // note text, inset by 1 dp on every edge, as the outline passed to the background view.
        int constantWidth = ScreenUtils.getScreenWidth(mActivity) - ScreenUtils.dip2px(mActivity, 10 * 2);
        int heightBg = tvNote.getMeasuredHeight();
        int margin = ScreenUtils.dip2px(mActivity, 1);

        List<Point> formPoints = new ArrayList<>();
        formPoints.add(new Point(margin, margin));
        formPoints.add(new Point(constantWidth - margin, margin));
        formPoints.add(new Point(constantWidth - margin, heightBg - margin));
        formPoints.add(new Point(margin, heightBg - margin));
        noteBg.resetView(formPoints, new Point(constantWidth, heightBg));
    }

    private void sendMsgDelay(int status) {
        // Posts at once if more than DEFAULT_LOAD_TIME has passed since the pull; otherwise waits
        // out the rest, so a reply 400 ms after the pull is posted after another 1100 ms.
        if (System.currentTimeMillis() - mRefreshTime > DEFAULT_LOAD_TIME) {
            mHandler.sendMessage(mHandler.obtainMessage(status, mItems));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(status, mItems), DEFAULT_LOAD_TIME - (System.currentTimeMillis() - mRefreshTime));
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRefresh() {
        // The pull time is recorded before the request so that sendMsgDelay can measure from it.
        mRefreshTime = System.currentTimeMillis();
        getDataFromServer();
    }

    @Override
    public void onLoadMore() {
        getMoreDataFromServer();
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus currentStatus) {
        // Taps on the footer while it is already loading are ignored; in any other state the
        // footer is switched to loading.
        if (currentStatus != FooterListView.FooterStatus.LOADING) {
            footerListView.setFooterLoading();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the detail screen for the tapped row's member, keyed by the member's vip user id.
        ItemMemberToDo item = mAdapter.getItem(position);
        ActivityCoachToStudentDetail.redirectToActivity(mActivity, item.user.vipUserId, 0);
    }

    /**
     * Stores the search text and reloads from the first page, which cancels requests for the
     * previous search.
     */
    public void setParams(String content) {
        mSearchContent = content;
        getDataFromServer();
    }

    /**
     * Does the same as setParams: sets the search text and restarts the first-page request.
     */
    public void setSearchContent(String searchContent) {
        mSearchContent = searchContent;
        getDataFromServer();
    }
}
