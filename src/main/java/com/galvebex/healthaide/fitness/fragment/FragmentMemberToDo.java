/*
 * Shows a paged list of member to-do records, picking the endpoint and membership id from the page
 * type it was created with. On creation it shows any cached reply first and then asks the server
 * for the first 20 rows. Network and cache callbacks only store the parsed list in mRefreshItems
 * or mItems and post a message; mHandler then applies it to the adapter, stops the spinner and
 * switches between list and empty view. Pull to refresh, load more and the two public search
 * methods all feed this same path, sharing one Volley tag so a new refresh cancels older requests.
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
import com.galvebex.healthaide.fitness.activity.ActivityMemberMaintenance;
import com.galvebex.healthaide.fitness.activity.ActivityMemberPotential;
import com.galvebex.healthaide.fitness.adapter.AdapterMemberToDo;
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
 * 描述：会员关怀待办
 */

public class FragmentMemberToDo extends Fragment implements SwipeRefreshLayout.OnRefreshListener, FooterListView.OnLoadMoreListener {

    /**
     * Bundle keys written by setFragmentArguments and read back in initVariable; both sides must
     * use the same key.
     */
    private static final String INTENT_TO_DO_TYPE = "toDoType";
    private static final String INTENT_TYPE = "pageType";
    /**
     * 潜在会员待办模块
     */
    public static final int TYPE_POTENTIAL_TO_DO = 22;

    /**
     * 会员维护模块
     */
    public static final int TYPE_MAINTENANCE_TO_DO = 11;

    /**
     * Shortest time, in milliseconds, the refresh spinner stays up after a pull; sendMsgDelay
     * holds back replies that arrive sooner.
     */
    private static final int DEFAULT_LOAD_TIME = 1500;

    /**
     * Message codes handled by mHandler; refresh codes replace the list, load-more codes hand over
     * one further page.
     */
    private static final int MSG_REFRESH_SUCCESS = 101;
    private static final int MSG_REFRESH_FAIL = 102;
    private static final int MSG_LOAD_MORE_SUCCESS = 103;
    private static final int MSG_LOAD_MORE_FAIL = 104;


    private FooterListView footerListView;
    private SwipeRefreshLayout swipeRefresh;

    private CheckEditTextBgView noteBg;
    private TextView tvNote;
    private TextView tvLoadingStatus;
    private View ryEmpty;

    private int mPageType;
    private int mToDoType;
    private int mMemberShipId;

    private RequestQueue mQueue;
    private static final String VOLLEY_TAG_TO_DO ="volley_tag_to_do";
    /**
     * Holds the most recent batch from either a refresh or a load more; checkIsEmptyPage reads its
     * size to decide whether more pages may exist.
     */
    private List<ItemMemberToDo> mItems;
    /**
     * Parsed rows from the cache or a refresh, kept apart until MSG_REFRESH_SUCCESS copies them
     * into mItems on the handler's thread.
     */
    private List<ItemMemberToDo> mRefreshItems;
    private AdapterMemberToDo mAdapter;
    private boolean isDirectorShowAllMember;

    private View mView;
    private Activity mActivity;
    private String mUrl;
    private long mRefreshTime;
    private String mSearchContent;



    /**
     * Factory that stores both ints as arguments, so they survive the fragment being recreated and
     * are read in initVariable.
     */
    public static FragmentMemberToDo setFragmentArguments(int pageType, int toDoType) {
        FragmentMemberToDo fragment = new FragmentMemberToDo();
        Bundle args = new Bundle();
        args.putInt(INTENT_TYPE, pageType);
        args.putInt(INTENT_TO_DO_TYPE,toDoType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mView = inflater.inflate(R.layout.fragment_member_to_do, null);
        // Order matters: initVariable builds the adapter and URL, initView finds the list, and
        // bindData needs both before it can attach the adapter and start loading.
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void initVariable(){
        // Sets mActivity inside the call, so later casts and screen measurements in this fragment
        // rely on this line having run.
        mQueue = VolleySingleton.getInstance(mActivity = getActivity()).getRequestQueue();
        mPageType = getArguments().getInt(INTENT_TYPE);
        mToDoType = getArguments().getInt(INTENT_TO_DO_TYPE);

        mUrl = "club/membership/maintain/get-todo-record";

        // Page type picks the host activity to read the membership id from, so the host must
        // really be the activity cast here or this throws ClassCastException. An unmatched page
        // type keeps the default URL and an id of 0, which later leaves out the "id" parameter.
        if (mPageType == AdapterMemberToDo.RECORD_TYPE_TO_DO_IN_POTENTIAL_PAGE){
            mMemberShipId = ((ActivityMemberPotential)mActivity).mMemberShipId;
        }else if (mPageType == AdapterMemberToDo.RECORD_TYPE_TO_DO_IN_MAINTENANCE_PAGE){
            mMemberShipId = ((ActivityMemberMaintenance)mActivity).mMemberShipId;
        }else if (mPageType == AdapterMemberToDo.RECORD_TYPE_TO_DO_IN_DIRECTOR_SHOW_ALL_MEMBER){
            //总监查看所有的待办数据，而不是当前私教的待办数据
            mUrl = "Club/Charge/getTodoRecord";
            // Also makes both request builders leave out the "type" parameter.
            isDirectorShowAllMember = true;
        }else if (mPageType == AdapterMemberToDo.RECORD_TYPE_TO_DO_IN_COACH_TO_POTENTIAL_PAGE || mPageType == AdapterMemberToDo.RECORD_TYPE_TO_DO_IN_DIRECTOR_TO_COACH_POTENTIAL_PAGE){
            //教练的待办数据
            mUrl = "club/coache/get-todo-record";
            mMemberShipId = ((ActivityMemberPotential)mActivity).mMemberShipId;
        }
        mAdapter = new AdapterMemberToDo(mActivity, mPageType, mMemberShipId);
    }

    private void initView(){
        swipeRefresh = (SwipeRefreshLayout)mView.findViewById(R.id.swipe_refresh_to_do);
        swipeRefresh.setColorSchemeResources(R.color.refresh);

        footerListView = (FooterListView) mView.findViewById(R.id.foot_lv_to_do);
        // 20 matches the page size used for every "limit" below.
        footerListView.initVariable(20, 3, this, swipeRefresh);
        ryEmpty = mView.findViewById(R.id.ry_empty);
        tvNote = (TextView) mView.findViewById(R.id.tv_empty_note);
        noteBg = (CheckEditTextBgView)mView.findViewById(R.id.note_bg);
        tvLoadingStatus = (TextView) mView.findViewById(R.id.tv_loading_status);
    }

    private void initListener() {
        swipeRefresh.setOnRefreshListener(this);
    }

    private void bindData(){
        footerListView.setAdapter(mAdapter);
        getDataFromCache();
        // The server call runs right after the cache lookup, so a fresh reply can replace cached
        // rows.
        getDataFromServer(false);
    }

    private void getDataFromCache(){
        StringBuffer stringBuffer = new StringBuffer();
        // Cache key is user id + url + club id + to-do type + membership id + page type. It must
        // match the key built in getDataFromServer or cached data is never found.
        stringBuffer.append(String.valueOf(SPUtils.getInstance().getCurrentUser().id)).append(mUrl)
                .append(String.valueOf(SPUtils.getInstance().getInt("user_club_id")))
                .append(String.valueOf(mToDoType))
                .append("_").append(String.valueOf(mMemberShipId))
                .append("_").append(String.valueOf(mPageType));

        DBCacheUtils.getData(stringBuffer.toString(), new GetDbData() {
            @Override
            public void getData(String responseBody) {
                // A null or empty cache entry is ignored, and a parse failure is only logged, so
                // the server request alone fills the list.
                if (responseBody != null && responseBody.length()>0){
                    try {
                        ItemResponseBase baseData = ItemResponseBase.parserBaseResponse(responseBody);
                        mRefreshItems = ItemMemberToDo.parserToDoData(baseData.data);
                        // Sent without the spinner delay because mRefreshTime is still 0 here.
                        mHandler.sendEmptyMessage(MSG_REFRESH_SUCCESS);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    public void getDataFromServer(final boolean isLoadAll) {

        // Drops any earlier refresh or load-more still in flight, so an older reply cannot
        // overwrite or extend a newer search.
        mQueue.cancelAll(VOLLEY_TAG_TO_DO);
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // Always starts at row 0. With isLoadAll true the limit is the adapter's current count, so
        // with 45 rows shown it asks for rows 0 to 44 and keeps the visible amount after a change.
        params.put("start", String.valueOf(0));
        params.put("limit", String.valueOf(isLoadAll ? mAdapter.getCount() : 20));
        params.put("content",TextUtils.isEmpty(mSearchContent) ? "" : mSearchContent);
        if (!isDirectorShowAllMember){
            params.put("type", String.valueOf(mToDoType));
        }

        // An id of 0 means no membership was set, so the parameter is left out.
        if (mMemberShipId != 0){
            params.put("id", String.valueOf(mMemberShipId));
        }

        VolleyUtils.post(mQueue, Constant.ROOT_URL + mUrl, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    ItemResponseBase baseData = ItemResponseBase.parserBaseResponse(responseBody);
                    mRefreshItems = ItemMemberToDo.parserToDoData(baseData.data);
                    sendMsgDelay(MSG_REFRESH_SUCCESS);

                    // The reply is cached only when no search text is set, so a filtered result
                    // never replaces the unfiltered list stored under the same key.
                    if (TextUtils.isEmpty(mSearchContent)){
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append(String.valueOf(SPUtils.getInstance().getCurrentUser().id)).append(mUrl)
                                .append(String.valueOf(SPUtils.getInstance().getInt("user_club_id")))
                                .append(String.valueOf(mToDoType))
                                .append("_").append(String.valueOf(mMemberShipId))
                                .append("_").append(String.valueOf(mPageType));
                        DBCacheUtils.saveData(stringBuffer.toString(), responseBody);
                    }

                } catch (JSONException e) {
                    // A reply that fails to parse is treated like a network error: the spinner
                    // stops and a toast is shown.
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
     * Not cancelled before sending, but it shares the tag, so a later refresh still cancels it.
     */
    public void getMoreDataFromServer() {

        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // Offset is the number of rows already shown. With 20 shown it asks for start 20, limit
        // 20.
        params.put("start", String.valueOf(mAdapter.getCount()));
        params.put("limit", String.valueOf(20));
        params.put("content",TextUtils.isEmpty(mSearchContent) ? "" : mSearchContent);

        if(!isDirectorShowAllMember){
            params.put("type", String.valueOf(mToDoType));
        }

        if (mMemberShipId != 0){
            params.put("id", String.valueOf(mMemberShipId));
        }

        VolleyUtils.post(mQueue, Constant.ROOT_URL + mUrl, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    ItemResponseBase baseData = ItemResponseBase.parserBaseResponse(responseBody);
                    mItems = ItemMemberToDo.parserToDoData(baseData.data);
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
     * No-argument Handler, so messages run on the looper of the thread that constructs the
     * fragment; this lets the Volley callbacks and DBCacheUtils callbacks hand work to that
     * thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_REFRESH_SUCCESS:
                    // The refresh batch becomes mItems, so the next checkIsEmptyPage measures this
                    // batch.
                    mItems = mRefreshItems;
                    mAdapter.notifyDataChange(mItems);
                    swipeRefresh.setRefreshing(false);
                    checkIsEmptyPage();
                    break;

                case MSG_REFRESH_FAIL:
                    swipeRefresh.setRefreshing(false);
                    ToastUtils.show("获取数据失败，请稍后重试");
                    break;

                case MSG_LOAD_MORE_SUCCESS:
                    // Passes only the new batch; the adapter's notifyMoreDataChange decides how it
                    // joins the rows already shown.
                    mAdapter.notifyMoreDataChange(mItems);
                    checkIsEmptyPage();
                    break;

                case MSG_LOAD_MORE_FAIL:
                    footerListView.setLoadError();
                    break;
            }
        }
    };

    /**
     * 检测当前页面是有数据，做出相应的反应
     */
    private void checkIsEmptyPage() {
        // Decided from the last batch alone, not the adapter total. A load more that returns 7
        // rows sets hasMore to false, while any batch of 10 or more leaves paging on.
        if (mItems.size() >= 10) {
            footerListView.setHasMore(true);
        } else {
            footerListView.setHasMore(false);
        }

        // Empty is judged by the adapter's count, so an empty load more after earlier rows keeps
        // the list visible.
        if (mAdapter.getCount() == 0){
            ryEmpty.setVisibility(View.VISIBLE);
            tvLoadingStatus.setText("暂无待办事项");
            swipeRefresh.setVisibility(View.GONE);
            drawPromptBorderView();
        }
        else {
            ryEmpty.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
        }
    }

    private void drawPromptBorderView(){
        //绘制空白页提示的边框
        int screenWidth = ScreenUtils.getScreenWidth(mActivity)- ScreenUtils.dip2px(mActivity,20f);
        int height = tvNote.getMeasuredHeight();
        // Corners are inset by 1dp. If the width works out to 1020px and 1dp to 3px, the points
        // are (3,3), (1017,3), (1017,h-3) and (3,h-3) inside a 1020 by h box.
        int dcomp = ScreenUtils.dip2px(mActivity, 1f);
        List<Point> points = new ArrayList<>();
        points.add(new Point(dcomp,dcomp));
        points.add(new Point(screenWidth - dcomp,dcomp));
        points.add(new Point(screenWidth - dcomp,height - dcomp));
        points.add(new Point(dcomp,height - dcomp));
        noteBg.resetView(points,new Point(screenWidth,height));

    }
    /**
     * Keeps the spinner visible for at least DEFAULT_LOAD_TIME after a pull. A reply 400ms after
     * onRefresh is delayed a further 1100ms, and one after 2000ms is sent at once. When
     * mRefreshTime is 0, as before any pull, the elapsed time is huge and the message goes out at
     * once.
     */
    private void sendMsgDelay(int msgType){
        long delayTime = System.currentTimeMillis() - mRefreshTime;
        if (delayTime > DEFAULT_LOAD_TIME){
            mHandler.sendEmptyMessage(msgType);
        }else {
            mHandler.sendEmptyMessageDelayed(msgType,DEFAULT_LOAD_TIME -
                    (System.currentTimeMillis() - mRefreshTime));
        }
    }



    @Override
    public void onRefresh() {
        // Must be set before the request so sendMsgDelay measures from the pull.
        mRefreshTime = System.currentTimeMillis();
        getDataFromServer(false);
    }

    @Override
    public void onLoadMore() {
        getMoreDataFromServer();
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus footerStatus) {
        // Switches the footer to loading only when it is not already loading.
        if (footerStatus != FooterListView.FooterStatus.LOADING) {
            footerListView.setFooterLoading();
        }
    }

    /**
     * 刷新指定页面数据
     *
     */
    public void refreshPageData(String searchContent) {
        // The search text is kept in mSearchContent and used by later refreshes and load mores
        // until it is replaced.
        mSearchContent = searchContent;
        getDataFromServer(false);
    }

    /**
     * 按当前Adapter已经显示的数据总数重新加载数据
     */
    public void loadCurrentAdapterCountData(String searchContent) {
        // Uses the new search text but keeps the current row count, as in getDataFromServer with
        // isLoadAll set.
        mSearchContent = searchContent;
        getDataFromServer(true);
    }


}
