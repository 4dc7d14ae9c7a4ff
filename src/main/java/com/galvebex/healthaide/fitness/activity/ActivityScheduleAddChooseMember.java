/*
 * Shows the coach's members as a paged list with pull-to-refresh and an optional name search, and
 * returns the tapped member to the caller as the activity result. searchMembersFromService loads
 * the first page on startup, on refresh and when the keyword changes.
 * getMoreMembersDataFromService fetches the next page, starting at the adapter's current count.
 * Both cancel earlier requests under one tag, parse the reply into mItems and pass the outcome to
 * mHandler as a message code. mHandler then updates the adapter, the refresh indicator and the
 * footer, and checkIsEmptyPage decides whether more pages may exist and whether to show the empty
 * layout.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterMembersSearch;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.model.ItemVipUser;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ActivityScheduleAddChooseMember extends BaseActivity implements View.OnClickListener,
        FooterListView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, TextWatcher, TextView.OnEditorActionListener {

    private Activity mActivity;
    private EditText etSearch;
    private View initStatusSearchView;
    private ImageView ivSearchIcon, ivSearchCancelIcon;
    private SwipeRefreshLayout swipe;
    private FooterListView mListView;
    private View layEmpty;
    private AdapterMembersSearch mAdapter;
    private List<ItemVipUser> mItems;
    private RequestQueue mQueue;
    /**
     * Tag on every list request, so cancelAll can drop an older request before a new one is sent.
     */
    private static final String VOLLEY_TAG = "volley_tag_members_search";
    //缓存的 搜索关键字
    private String mKeyWord;
    //刷新的开始时间
    private long mRefreshStartTime;
    /**
     * Page size: it is sent as the limit and used as the threshold for assuming that more pages
     * exist.
     */
    private static final int MSG_DEFAULT_LOAD_COUNT = 20;

    private final int MSG_GET_DATA_SUCCESS = 1001;//下拉刷新

    private final int MSG_GET_DATA_FAIL = 1002;//下拉刷新失败

    private final int MSG_GET_MORE_DATA_SUCCESS = 1003;//加载更多

    private final int MSG_GET_MORE_DATA_FAIL = 1004;//加载更多失败

    /**
     * The caller receives the chosen member in onActivityResult under requestCode.
     */
    public static void redirectToActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ActivityScheduleAddChooseMember.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_add_choose_member);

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
        mItems = new ArrayList<>();
        // The adapter starts with the empty list. Later pages reach it only through
        // notifyChangeData and notifyMoreData, because every reply reassigns mItems.
        mAdapter = new AdapterMembersSearch(mActivity, mQueue, mItems);
    }

    private void initView() {
        etSearch = (EditText) findViewById(R.id.et_search);
        initStatusSearchView = findViewById(R.id.ry_init_search_status);
        ivSearchIcon = (ImageView) findViewById(R.id.iv_coach_search_icon);
        ivSearchCancelIcon = (ImageView) findViewById(R.id.iv_coach_search_cancel_icon);
        layEmpty = findViewById(R.id.lay_members_search_empty);

        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_members_search);
        swipe.setColorSchemeResources(R.color.refresh);

        mListView = (FooterListView) findViewById(R.id.lv_members_search);
        // The page size is passed to the list, and this activity receives its onLoadMore and
        // onClickFooter callbacks.
        mListView.initVariable(MSG_DEFAULT_LOAD_COUNT, 5, this, swipe);
        mListView.setAdapter(mAdapter);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("选择学员");
    }

    private void initListener() {
        findViewById(R.id.lay_title_back).setOnClickListener(this);
        etSearch.setOnEditorActionListener(this);
        etSearch.addTextChangedListener(this);
        swipe.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        initStatusSearchView.setOnClickListener(this);
        ivSearchCancelIcon.setOnClickListener(this);
    }

    private void bindData() {
        // mKeyWord is still null here, so the first load asks for the coach's full member list.
        searchMembersFromService();
    }

    //检测是否需要 展示空页面
    private void checkIsEmptyPage() {
        // mItems holds only the last page received, so a full page of 20 is taken to mean more may
        // follow; a reply of 7, for example, turns loading more off.
        if (mItems.size() >= MSG_DEFAULT_LOAD_COUNT) {
            mListView.setHasMore(true);
        } else {
            mListView.setHasMore(false);
        }
        // Emptiness is judged on everything in the adapter, not on the last page alone.
        if (mAdapter.getCount() == 0) {
            swipe.setVisibility(View.GONE);
            layEmpty.setVisibility(View.VISIBLE);
        } else {
            swipe.setVisibility(View.VISIBLE);
            layEmpty.setVisibility(View.GONE);
        }
    }

    //检测是否需要 搜索 如果搜索关键字有变化 则直接开始搜索.
    private void startSearch() {
        String keyWord = etSearch.getText().toString();
        // Requests only when the text differs from the cached keyword. Because mKeyWord starts
        // null, the first change always searches. Repeated triggers for the same text, from typing
        // and from the Done key, send nothing.
        if (mKeyWord == null || !mKeyWord.equals(keyWord)) {
            mKeyWord = keyWord;
            searchMembersFromService();
        }
    }

    //搜索 或 刷新时使用, 从第一条开始加载
    private void searchMembersFromService() {
        //0.取消可能正在请求的
        mQueue.cancelAll(VOLLEY_TAG);
        //1.拼接参数
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // True when a keyword is set; it adds the realname filter and is passed on to the parser.
        final boolean isSearchAll = !TextUtils.isEmpty(mKeyWord);
        if (isSearchAll) {
            params.put("realname", mKeyWord);
        }
        params.put("start", "0");
        params.put("limit", "" + MSG_DEFAULT_LOAD_COUNT);
        //2.发起请求
        String rootUrl = Constant.ROOT_URL + (!TextUtils.isEmpty(mKeyWord) ? "club/coache/search-vip-user" : "club/coache/get-coach-vip-user-list");
        VolleyUtils.post(mQueue, rootUrl, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    ItemResponseBase item = ItemResponseBase.parserBaseResponse(result);
                    if (item.cn == 0) {
                        // Parsing runs in the response callback, and the list then travels to
                        // mHandler as msg.obj through sendHandlerMSGWithDelay.
                        mItems = ItemVipUser.parserSearchList(item.data, isSearchAll);
                        sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
                    } else {
                        sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                }
            }

            @Override
            public void onError(VolleyError error) {
                sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
            }
        }, VOLLEY_TAG);
    }

    //加载更多时调用
    private void getMoreMembersDataFromService() {
        //0.取消可能正在请求的
        mQueue.cancelAll(VOLLEY_TAG);
        //1.拼接参数
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        final boolean isSearchAll = !TextUtils.isEmpty(mKeyWord);
        if (isSearchAll) {
            params.put("realname", mKeyWord);
        }
        // Offset paging: with 20 rows already shown, the next request asks for rows starting at
        // 20.
        params.put("start", "" + mAdapter.getCount());
        params.put("limit", "" + MSG_DEFAULT_LOAD_COUNT);
        //2.发起请求
        String rootUrl = Constant.ROOT_URL + (!TextUtils.isEmpty(mKeyWord) ? "club/coache/search-vip-user" : "club/coache/get-coach-vip-user-list");
        VolleyUtils.post(mQueue, rootUrl, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    ItemResponseBase item = ItemResponseBase.parserBaseResponse(result);
                    if (item.cn == 0) {
                        // mItems now holds only this new page, which the handler passes to
                        // notifyMoreData.
                        mItems = ItemVipUser.parserSearchList(item.data, isSearchAll);
                        // Load-more results are sent without the minimum delay used for first-page
                        // loads.
                        mHandler.sendEmptyMessage(MSG_GET_MORE_DATA_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(MSG_GET_MORE_DATA_FAIL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_GET_MORE_DATA_FAIL);
                }
            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MSG_GET_MORE_DATA_FAIL);
            }
        }, VOLLEY_TAG);
    }

    //区分响应码处理 UI
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The Handler was created on the thread that built the activity, so views can be
            // updated here.
            switch (msg.what) {
                case MSG_GET_DATA_SUCCESS:
                    // Takes the page that was captured in the message when it was built.
                    mItems = (List<ItemVipUser>) msg.obj;
                    swipe.setRefreshing(false);
                    mAdapter.notifyChangeData(mItems);
                    checkIsEmptyPage();
                    break;
                case MSG_GET_MORE_DATA_SUCCESS:
                    mAdapter.notifyMoreData(mItems);
                    checkIsEmptyPage();
                    break;
                case MSG_GET_DATA_FAIL:
                    swipe.setRefreshing(false);
                    ToastUtils.show("数据加载失败");
                    break;
                case MSG_GET_MORE_DATA_FAIL:
                    // A load-more failure only marks the footer; rows already shown stay.
                    mListView.setLoadError();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back:
                finish();
                break;
            case R.id.iv_coach_search_cancel_icon:
                // Restores the collapsed search bar. Clearing the text fires afterTextChanged, so
                // a non-empty previous keyword is replaced by an empty one and the full list
                // reloads.
                initStatusSearchView.setVisibility(View.VISIBLE);
                ivSearchCancelIcon.setVisibility(View.GONE);
                ivSearchIcon.setVisibility(View.GONE);
                etSearch.setVisibility(View.GONE);
                etSearch.setText("");
                break;
            case R.id.ry_init_search_status:
                // Opens the search field, focuses it and toggles the soft keyboard. The empty
                // setText also runs startSearch, so while mKeyWord is still null this reloads the
                // full list once.
                initStatusSearchView.setVisibility(View.GONE);
                ivSearchCancelIcon.setVisibility(View.VISIBLE);
                ivSearchIcon.setVisibility(View.VISIBLE);
                etSearch.setVisibility(View.VISIBLE);
                etSearch.setText("");
                initStatusSearchView.setFocusable(false);
                etSearch.setEnabled(true);
                etSearch.requestFocus();

                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        getMoreMembersDataFromService();
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus footerStatus) {
        // A footer tap switches the footer to its loading state unless it is already loading.
        if (footerStatus != FooterListView.FooterStatus.LOADING) {
            mListView.setFooterLoading();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        startSearch();
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        // Only the Done action is consumed; any other action is left to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            startSearch();
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The member goes back under ActivityScheduleAdd.INTENT_ITEM, the key its onActivityResult
        // reads.
        ItemVipUser item = mAdapter.getItem(position);
        Intent data = new Intent();
        data.putExtra(ActivityScheduleAdd.INTENT_ITEM, item);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onRefresh() {
        // Records when the pull started, for sendHandlerMSGWithDelay.
        mRefreshStartTime = System.currentTimeMillis();
        searchMembersFromService();
    }

    /**
     * Delivers a first-page result no sooner than one second after the last pull-to-refresh began.
     * A reply 300 ms after the pull is posted 700 ms later. A reply 1,200 ms after it, or a search
     * long after the last refresh, is posted at once. The message carries mItems as it is at the
     * moment of sending.
     */
    private void sendHandlerMSGWithDelay(int what) {
        int useDelay = 1000;
        if (System.currentTimeMillis() - mRefreshStartTime > useDelay) {
            mHandler.sendMessage(mHandler.obtainMessage(what, mItems));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(what, mItems), useDelay - (System.currentTimeMillis() - mRefreshStartTime));
        }
    }
}
