/*
 * Shows one tab of the question list. The position from the arguments picks a cache key and, on
 * every tab but the first, a tag sent to the server. On creation the tab's cached reply is shown
 * if there is one, and a fresh first page is requested in all cases. Refresh replies reach
 * mHandler through sendMsgDelay, which can hold them back after a pull, while load-more replies
 * are posted at once. FooterListView reports the end of the list through onLoadMore and footer
 * taps through onClickFooter, and the handler tells it whether more pages exist or that loading
 * failed.
 */
package com.galvebex.healthaide.behave.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.behave.activity.ActivityAskDetail;
import com.galvebex.healthaide.behave.adapter.AdapterListQuestion;
import com.galvebex.healthaide.behave.model.EntityQuestion;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 问答页面 - 知识
 *
 */
public class FragmentQuestionPager extends Fragment implements AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener,
        FooterListView.OnLoadMoreListener {

    private View mView;

    //list
    private SwipeRefreshLayout mSwipeRefresh;
    private FooterListView footerLv;

    //data
    private Activity mActivity;
    private AdapterListQuestion mAdapter;
    private RequestQueue mQueue;
    private List<EntityQuestion> mListData;
    /**
     * Set only in onRefresh. sendMsgDelay measures its minimum wait of 1000 ms from it, and before
     * any pull it is zero, so replies go out at once.
     */
    private long mRefreshTime;//刷新时间
    /**
     * Indexed by mPosition to get the server tag. Entry 0 is never sent, because the first tab
     * asks without a tag.
     */
    private String[] tag;//标签

    //data int
    private static final String QUESTION_PAGER_ID = "question_id";
    /**
     * Tab index from the arguments, expected in the range 0–4. It picks the cache key and indexes
     * tag.
     */
    private int mPosition;

    //data string
    private static final String QUESTION_DATA_ALL = "questionAllData";
    private static final String QUESTION_DATA_REDUCE_FIT = "questionReduceFit";
    private static final String QUESTION_DATA_ADD_MUSCLE = "questionAddMuscle";
    private static final String QUESTION_DATA_SHAPE = "questionShape";
    private static final String QUESTION_DATA_HEALTH = "questionHealth";

    //data constant
    private static final int MSG_DEFAULT_LOAD_TIME = 1000;//加载默认时间
    public static final int GET_DATA_FAIL = 1001;//网络出错
    public static final int REFRESH_SUCCESS = 1002;//刷新成功
    public static final int REFRESH_FAIL = 1003;//刷新失败
    private static final int LOAD_MORE_SUCCESS = 105;//加载更多成功
    private static final int LOAD_MORE_FAIL = 106;//加载更多失败

    private static final int FIRST_PAGE = 0;
    private static final int SECOND_PAGE = 1;
    private static final int THIRD_PAGE = 2;
    private static final int FOURTH_PAGE = 3;
    private static final int FIFTH_PAGE = 4;
    /**
     * Page size for both requests and the base of the more-pages test, which needs more than 10
     * items.
     */
    private static final int DEFAULT_LOAD_COUNT = 20;

    /**
     * 获取Fragment实例
     */
    public static FragmentQuestionPager setFragmentArguments(int position) {
        // initVariable reads the position back from these arguments, so instances are made through
        // this factory.
        FragmentQuestionPager fragmentQuestionPager = new FragmentQuestionPager();
        Bundle bundle = new Bundle();
        bundle.putInt(QUESTION_PAGER_ID, position);
        fragmentQuestionPager.setArguments(bundle);
        return fragmentQuestionPager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_discover_question_page, null);
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    private void initVariable() {
        mActivity = getActivity();
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        mPosition = getArguments().getInt(QUESTION_PAGER_ID);
        mListData = new ArrayList<EntityQuestion>();
        mAdapter = new AdapterListQuestion(mActivity, mListData);
        tag = new String[]{"", "减脂", "增肌", "塑形", "健康"};
    }

    private void initView() {
        mSwipeRefresh = (SwipeRefreshLayout) mView.findViewById(R.id.ly_refresh_question_answer);
        mSwipeRefresh.setColorSchemeResources(R.color.refresh);
        footerLv = (FooterListView) mView.findViewById(R.id.lv_question_answer);
        footerLv.initVariable(DEFAULT_LOAD_COUNT, 3, this, mSwipeRefresh);
    }

    private void initListener() {
        footerLv.setAdapter(mAdapter);
        mSwipeRefresh.setOnRefreshListener(this);
        footerLv.setOnScrollListener(this);
        footerLv.setOnItemClickListener(this);
    }

    private void bindData() {
        getDataFromCache();
    }

    /**
     * 从缓存获取数据
     */
    private void getDataFromCache() {
        String key = QUESTION_DATA_ALL;
        // A position outside 0–4 keeps the all-questions key.
        if (mPosition == FIRST_PAGE) {
            key = QUESTION_DATA_ALL;
        } else if (mPosition == SECOND_PAGE) {
            key = QUESTION_DATA_REDUCE_FIT;
        } else if (mPosition == THIRD_PAGE) {
            key = QUESTION_DATA_ADD_MUSCLE;
        } else if (mPosition == FOURTH_PAGE) {
            key = QUESTION_DATA_SHAPE;
        } else if (mPosition == FIFTH_PAGE) {
            key = QUESTION_DATA_HEALTH;
        }
        DBCacheUtils.getData(key, new GetDbData() {
            @Override
            public void getData(String string) {
                if (string != null && !string.isEmpty()) {
                    try {
                        mListData = EntityQuestion.parseQuestion(string);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mAdapter.notifyDataSetChanged(mListData);
                }
                // Runs whether or not the cache held data, so the network refresh always follows
                // the cache read and any cached list stays shown until the reply arrives.
                getRefreshDataFromServer();
            }
        });
    }

    /**
     * 获取刷新服务器数据
     */
    private void getRefreshDataFromServer() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("start", "0");
        params.put("count", DEFAULT_LOAD_COUNT + "");
        // The first tab sends no tag.
        if (mPosition != FIRST_PAGE)
            params.put("tag", tag[mPosition]);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "asks/questions-list", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            mListData = EntityQuestion.parseQuestion(result);
                            sendMsgDelay(REFRESH_SUCCESS);
                            // Only a refresh reply that parses is cached, and load-more pages
                            // never are, so each tab's cache holds just its first page.
                            saveDataToCache(result);
                        } catch (Exception e) {
                            sendMsgDelay(REFRESH_FAIL);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        sendMsgDelay(GET_DATA_FAIL);
                    }
                });
    }

    /**
     * 获取更多的服务器数据
     */
    private void getMoreDataFromServer() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // The next page begins after the rows already in the adapter; with 20 shown, start is 20.
        params.put("start", mAdapter.getCount() + "");
        params.put("count", DEFAULT_LOAD_COUNT + "");
        if (mPosition != FIRST_PAGE)
            params.put("tag", tag[mPosition]);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "asks/questions-list", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            mListData = EntityQuestion.parseQuestion(result);
                            // A null parse result sends no message at all, so the footer keeps
                            // whatever state it is in.
                            if (mListData != null) {
                                // The new page waits in mListData, which the handler reads,
                                // because this message carries no object.
                                mHandler.sendEmptyMessage(LOAD_MORE_SUCCESS);
                            }
                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // A network error on load more goes through GET_DATA_FAIL. That stops the
                        // swipe indicator and shows the network toast, and LOAD_MORE_FAIL marks the
                        // footer.
                        mHandler.sendEmptyMessage(GET_DATA_FAIL);
                        mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
                    }
                });
    }

    /**
     * 保存数据到缓存
     */
    private void saveDataToCache(String result) {
        if (mPosition == FIRST_PAGE) {
            DBCacheUtils.saveData(QUESTION_DATA_ALL, result);
        } else if (mPosition == SECOND_PAGE) {
            DBCacheUtils.saveData(QUESTION_DATA_REDUCE_FIT, result);
        } else if (mPosition == THIRD_PAGE) {
            DBCacheUtils.saveData(QUESTION_DATA_ADD_MUSCLE, result);
        } else if (mPosition == FOURTH_PAGE) {
            DBCacheUtils.saveData(QUESTION_DATA_SHAPE, result);
        } else if (mPosition == FIFTH_PAGE) {
            DBCacheUtils.saveData(QUESTION_DATA_HEALTH, result);
        }
    }

    /**
     * 延时发送handler消息
     */
    private void sendMsgDelay(int msg) {
        // Holds the reply until 1000 ms after the pull. Example: pull at t, reply at t+300 ms,
        // message delayed 700 ms; a reply at t+1200 ms goes at once. mListData is attached as it
        // is when the message is sent.
        if (System.currentTimeMillis() - mRefreshTime > MSG_DEFAULT_LOAD_TIME) {
            mHandler.sendMessage(mHandler.obtainMessage(msg, mListData));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(msg, mListData), MSG_DEFAULT_LOAD_TIME - (System.currentTimeMillis() - mRefreshTime));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap at the position equal to the adapter count, one past the last question, opens
        // nothing. Any other row passes its question id as a string extra.
        if (position != mAdapter.getCount()) {
            Intent intent = new Intent(mActivity, ActivityAskDetail.class);
            intent.putExtra("id", Integer.toString(mAdapter.mList.get(position).id));
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        mRefreshTime = System.currentTimeMillis();
        getRefreshDataFromServer();
    }

    /**
     * Reloads the first page without resetting mRefreshTime, so any wait is counted from the last
     * pull.
     */
    public void refresh() {
        getRefreshDataFromServer();
    }

    /**
     * Bound to the looper of the thread that builds the fragment. Every reply reaches the list,
     * the swipe indicator and the footer only through here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REFRESH_SUCCESS:
                    mListData = (List<EntityQuestion>) msg.obj;
                    mSwipeRefresh.setRefreshing(false);
                    mAdapter.notifyDataSetChanged(mListData);
                    // More pages are expected only when the reply holds more than half a page: 11
                    // items yes, 10 no. A null list also counts as no more.
                    if (mListData != null && mListData.size() > DEFAULT_LOAD_COUNT / 2) {
                        footerLv.setHasMore(true);
                    } else {
                        footerLv.setHasMore(false);
                    }
                    break;
                case REFRESH_FAIL:
                    mSwipeRefresh.setRefreshing(false);
                    ToastUtils.show("刷新失败，请稍后重试");
                    break;
                case GET_DATA_FAIL:
                    mSwipeRefresh.setRefreshing(false);
                    ToastUtils.show(R.string.toast_network_break);
                    break;
                case LOAD_MORE_SUCCESS:
                    // Reads the field rather than msg.obj, since load-more messages carry no
                    // object, and passes this page to the adapter's load-more update.
                    mAdapter.notifyDataSetchangedMore(mListData);
                    if (mListData != null && mListData.size() > DEFAULT_LOAD_COUNT / 2) {
                        footerLv.setHasMore(true);
                    } else {
                        footerLv.setHasMore(false);
                    }
                    break;
                case LOAD_MORE_FAIL:
                    footerLv.setLoadError();
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    @Override
    public void onLoadMore() {
        // Called by FooterListView to fetch the next page.
        getMoreDataFromServer();
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus footerStatus) {
        // A tap on the footer while it is already loading does nothing; in any other state the
        // footer is set back to loading.
        if (footerStatus != FooterListView.FooterStatus.LOADING) {
            footerLv.setFooterLoading();
        }
    }
}
