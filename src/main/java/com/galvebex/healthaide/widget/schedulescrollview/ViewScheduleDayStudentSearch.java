/*
 * A searchable, pull-to-refresh list of members that can be long-pressed to start a drag. init
 * loads a cached response from the database first and, for position 1 only, also requests the list
 * from the server. Typing in the search box, pulling to refresh and reaching the list end all go
 * through getDataFromService, which cancels the previous request by tag. Each result is posted as
 * a message to mHandler, delayed so that the refresh indicator shows for at least 1500 ms after a
 * pull. The message carries the list of rows, and the handler applies it to the adapter.
 */
package com.galvebex.healthaide.widget.schedulescrollview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterScheduleDayStudentList;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.model.ItemVipUser;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ViewScheduleDayStudentSearch extends LinearLayout implements View.OnClickListener,
        FooterListView.OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Database key for the last unfiltered first-page server response, which is read back on the
     * next init.
     */
    private static final String DB_CACHE_STUDENT = "schedule_key_cache_student";
    /**
     * Tag on every list request, so cancelAll can drop any earlier request before a new one
     * starts.
     */
    private final String VOLLEY_TAG_LOADING = "loading_students";

    private final int MSG_GET_DATA_SUCCESS = 1001;
    private final int MSG_GET_DATA_FAIL = 1002;
    private final int MSG_GET_MORE_DATA_SUCCESS = 1003;
    private final int MSG_GET_MORE_DATA_FAIL = 1004;
    /**
     * Page size passed to the footer list view; the request itself sends a limit of "100".
     */
    private static final int MSG_DEFAULT_LOAD_COUNT = 100;

    private Context mContext;
    private RequestQueue mQueue;

    private CallBack mCallBack;
    private View.OnTouchListener mOnTouchListener;
    private AdapterScheduleDayStudentList mAdapter;
    private List<ItemVipUser> mItems;
    private String mKey;
    private int mPosition;
    /**
     * Starts at 0, so until a pull or footer retry sets it, results are delivered without delay.
     */
    private long mRefreshStartTime;// 开始刷新的时间

    private EditText etSearch;
    private View ivSearchSearch, ivSearchCancel,laySearchEmpty;
    private SwipeRefreshLayout swipeStudent;
    private FooterListView lvStudent;

    public ViewScheduleDayStudentSearch(Context context) {
        super(context);
    }

    public ViewScheduleDayStudentSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewScheduleDayStudentSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called once before the view is used: initView finds the child views that
     * initListener and bindData then use.
     */
    public void init(CallBack callBack,
                     View.OnTouchListener onTouchListener,
                     int scheduleTypePosition) {
        mContext = getContext();
        mQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
        mCallBack = callBack;
        mOnTouchListener = onTouchListener;
        mPosition = scheduleTypePosition;

        mAdapter = new AdapterScheduleDayStudentList(mContext);
        mItems = new ArrayList<>();

        initView();// View初始化
        initListener();// 初始化监听
        bindData();// 数据绑定
    }

    private void initView() {
        addView(LayoutInflater.from(mContext).inflate(R.layout.view_schedule_day_student_list, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        etSearch = (EditText) findViewById(R.id.et_schedule_day_student_search);
        ivSearchSearch = findViewById(R.id.iv_schedule_day_student_search);
        ivSearchCancel = findViewById(R.id.iv_schedule_day_student_search_cancel);
        laySearchEmpty = findViewById(R.id.lay_schedule_day_student_search_empty);
        swipeStudent = (SwipeRefreshLayout) findViewById(R.id.swipe_schedule_day_student);
        swipeStudent.setColorSchemeResources(R.color.refresh);
        lvStudent = (FooterListView) findViewById(R.id.lv_schedule_day_student);
        lvStudent.initVariable(MSG_DEFAULT_LOAD_COUNT, 5, this, swipeStudent);
        lvStudent.setAdapter(mAdapter);
    }

    private void initListener() {
        etSearch.addTextChangedListener(new OnSearchKeyChangeWatcher());
        swipeStudent.setOnRefreshListener(this);// 下拉刷新监听
        laySearchEmpty.setOnClickListener(this);
        ivSearchCancel.setOnClickListener(this);
        lvStudent.setOnItemLongClickListener(this);
        lvStudent.setOnTouchListener(mOnTouchListener);
    }

    private void bindData() {
        getDataFromCache();// 获取数据库中的缓存数据
        // Other positions show only the cached list until the user searches or pulls to refresh.
        if (mPosition == 1) {
            getDataFromService(false);// 从服务器获取数据
        }
    }

    /**
     * 获取数据库中的缓存
     */
    private void getDataFromCache() {
        DBCacheUtils.getData(DB_CACHE_STUDENT, new GetDbData() {
            @Override
            public void getData(String result) {
                if (!TextUtils.isEmpty(result)) {

                    try {
                        ItemResponseBase responseBase = ItemResponseBase.parserBaseResponse(result);
                        // A cn of 0 means a usable response; any other value, or a parse
                        // exception, leaves the list unchanged.
                        if (responseBase.cn == 0) {
                            mItems = ItemVipUser.parserSearchList(responseBase.data,false);
                            // 刷新页面数据
                            sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }


    /**
     * 从服务器加载数据
     */
    private void getDataFromService(final boolean isLoadMore) {
        // Volley does not deliver responses of cancelled requests, so when the user types quickly
        // only the newest query's result reaches the handler.
        mQueue.cancelAll(VOLLEY_TAG_LOADING);// 取消先前开启的加载请求
        if (!isLoadMore) {
            swipeStudent.setRefreshing(true);
        }
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        if (!TextUtils.isEmpty(mKey)) {
            params.put("realname", mKey);
        }
        if (!isLoadMore) {
            params.put("start", "0");
        } else {
            // The offset is the number of rows the adapter already holds; for example, after one
            // full page of 100 rows the next request asks from start 100.
            params.put("start", mAdapter.getCount() + "");
        }
        params.put("limit", "100");

        VolleyUtils.post(mQueue,
                Constant.ROOT_URL + "club/coache/get-coach-vip-user-list",
                params, new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            ItemResponseBase responseBase = ItemResponseBase.parserBaseResponse(response);
                            if (responseBase.cn == 0) {
                                // mItems holds only this response's rows; for a load-more, that is
                                // only the new page, which the adapter receives through
                                // notifyDataSetChangedMore.
                                mItems = ItemVipUser.parserSearchList(responseBase.data,false);
                                // 不是加载更多时刷新列表，没有搜索关键词时缓存结果
                                if (!isLoadMore) {
                                    sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
                                    // Only an unfiltered first page is cached, so the cache never
                                    // holds search results.
                                    if (TextUtils.isEmpty(mKey)) {
                                        DBCacheUtils.saveData(DB_CACHE_STUDENT, response);
                                    }
                                } else {
                                    sendHandlerMSGWithDelay(MSG_GET_MORE_DATA_SUCCESS);
                                }
                                // The return skips the failure messages below, which are reached
                                // when cn is non-zero or the JSON cannot be parsed.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!isLoadMore) {
                            sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                        } else {
                            sendHandlerMSGWithDelay(MSG_GET_MORE_DATA_FAIL);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (!isLoadMore) {
                            sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                        } else {
                            sendHandlerMSGWithDelay(MSG_GET_MORE_DATA_FAIL);
                        }
                    }
                },VOLLEY_TAG_LOADING);
    }


    /************************************
     *  具体事件
     **************************************/

    /**
     * 按钮单击事件处理
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        if (view == ivSearchCancel) {//清除按钮点击
            // Clearing the text fires OnSearchKeyChangeWatcher, which sets mKey to empty and
            // reloads the unfiltered list.
            etSearch.setText("");
            laySearchEmpty.setVisibility(View.VISIBLE);
            ivSearchSearch.setVisibility(View.GONE);
            etSearch.setVisibility(View.GONE);
            ScreenUtils.closeSoftInput(etSearch,mContext);
        } else if (view == laySearchEmpty) {//搜索按钮点击
            laySearchEmpty.setVisibility(View.GONE);
            ivSearchSearch.setVisibility(View.VISIBLE);
            etSearch.setVisibility(View.VISIBLE);
            // Waits 100 ms after making the field visible before requesting focus and opening the
            // keyboard.
            etSearch.postDelayed(new Runnable() {//延时打开，输入键盘
                @Override
                public void run() {
                    etSearch.requestFocus();
                    ScreenUtils.openSoftInput(etSearch,mContext);
                }
            }, 100);
        }
    }


    /**
     * 搜索框 内容监听器
     */
    private class OnSearchKeyChangeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Every edit, including the clear from the cancel button, starts a new first-page
            // request with the current text as the realname filter.
            mKey = editable.toString();
            if (mKey.length() == 0) {//输入框中没有数据时，不显示清除按钮
                ivSearchCancel.setVisibility(View.GONE);
            } else {
                ivSearchCancel.setVisibility(View.VISIBLE);
            }
            getDataFromService(false);// 有新的搜索关键词时，刷新数据
        }
    }


    /**
     * 刷新监听器
     */
    @Override
    public void onRefresh() {
        // Recording the start time makes sendHandlerMSGWithDelay hold the result until 1500 ms
        // after the pull.
        mRefreshStartTime = System.currentTimeMillis();
        getDataFromService(false);
    }

    /**
     * 加载更多监听器
     */
    @Override
    public void onLoadMore() {
        getDataFromService(true);
    }

    /**
     * 触发重新加载更多
     *
     * @param status
     */
    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        if (status == FooterListView.FooterStatus.ERROR) {
            //应用点击后失败图标重加载
            mRefreshStartTime = System.currentTimeMillis();
            lvStudent.setFooterLoading();
        }
    }


    /**
     * 长按回调处理：
     * 会员
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     * @return
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ItemVipUser item = mAdapter.getItem(position);
        // The callback decides whether a drag starts; only then is the row marked as dragging, and
        // the same boolean is returned so the list treats the long press as consumed.
        boolean isLongClickUsed = mCallBack.onStudentLongClick(item, view);
        if (isLongClickUsed) {
            mAdapter.setDraggingItemPosition(position);
        }
        return isLongClickUsed;
    }

    /**
     * 拖拽结束，取消标识
     */
    public void finishDragging() {
        // Turns pull-to-refresh back on and tells the adapter that dragging has finished.
        swipeStudent.setEnabled(true);
        mAdapter.finishDragging();
    }

    /**
     * 延时发送消息
     *
     * @param what
     */
    private void sendHandlerMSGWithDelay(int what) {
        // For example, a pull at time t and a response at t + 400 ms give a delay of 1100 ms,
        // while a response after 1500 ms is sent at once. The message captures the current mItems
        // list, so later reassignment of the field does not change what is delivered.
        if (System.currentTimeMillis() - mRefreshStartTime > 1500) {//超过1500毫秒时直接发送消息
            mHandler.sendMessage(mHandler.obtainMessage(what, mItems));
        } else {//没超过1500毫秒时，用剩余时间作为延迟时间发送消息
            mHandler.sendMessageDelayed(mHandler.obtainMessage(what, mItems), 1500 - (System.currentTimeMillis() - mRefreshStartTime));
        }
    }

    /**
     * 在主线程中更新界面
     */
    private android.os.Handler mHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_DATA_SUCCESS:
                    // The field is set again from the message, so the list shown matches the one
                    // the message carried even if mItems was replaced after sending.
                    mItems = (List<ItemVipUser>) msg.obj;
                    swipeStudent.setRefreshing(false);
                    mAdapter.notifyDataSetChanged(mItems);
                    break;
                case MSG_GET_DATA_FAIL:
                    swipeStudent.setRefreshing(false);
                    ToastUtils.show("数据加载失败");
                    break;
                case MSG_GET_MORE_DATA_SUCCESS:
                    mItems = (List<ItemVipUser>) msg.obj;
                    mAdapter.notifyDataSetChangedMore(mItems);
                    break;
                case MSG_GET_MORE_DATA_FAIL:
                    // Only the footer shows a load-more failure; unlike a first-page failure, no
                    // toast appears.
                    lvStudent.setLoadError();
                    break;
                default:
                    break;
            }
        }
    };


    /*************************************
     * 内部接口回调
     **********************************************/

    /**
     * 回调
     */
    public interface CallBack {
        /**
         * Returns true when the long press on this member should start a drag; the list then marks
         * that row as dragging.
         */
        boolean onStudentLongClick(ItemVipUser student, View view);
    }

}
