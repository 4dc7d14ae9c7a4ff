/*
 * Lets a coach pick a member, either from a recent-members list shown while the search box is
 * empty or from a name search, and passes the choice plus the schedule item from the Intent to the
 * add-to-order screen. Recent members come from getLatestEliminateCourseMemberFromServer. Searches
 * use searchMembersFromService for the first page and getMoreMembersDataFromService for later
 * pages, chosen by whether the box holds text. Each callback stores its parsed page in the shared
 * mItems field and posts a message; mHandler then replaces or appends adapter rows and
 * checkIsEmptyPage updates the footer and empty view. First-page results wait until at least one
 * second has passed since the last pull-down.
 */
package com.galvebex.healthaide.fitness.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterMembersSearch;
import com.galvebex.healthaide.fitness.model.ItemVipUser;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.model.ItemTimeSchedule;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 模糊查询学员
 *
 */
public class ActivityMembersSearch extends BaseActivity implements View.OnClickListener, FooterListView.OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, TextWatcher, TextView.OnEditorActionListener {
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_USER_HEAD = "user_head";
    /**
     * Extra key for the schedule item put in by redirectToActivity and read back in initVariable.
     */
    private static final String INTENT_ITEM_TIME_SCHEDULE = "time_schedule";
    /**
     * Set only on search requests, so cancelAll(VOLLEY_TAG) drops an older search without touching
     * recent-member requests.
     */
    private static final String VOLLEY_TAG = "volley_tag_members_search";
    private static final int MSG_DEFAULT_LOAD_COUNT = 20;
    /**
     * Message codes for mHandler: first-page outcomes go through sendHandlerMSGWithDelay,
     * later-page outcomes are sent at once.
     */
    private final int MSG_GET_DATA_SUCCESS = 1001;
    private final int MSG_GET_DATA_FAIL = 1002;
    private final int MSG_GET_MORE_DATA_SUCCESS = 1003;
    private final int MSG_GET_MORE_DATA_FAIL = 1004;

    private Activity mActivity;
    private RequestQueue mQueue;
    private AdapterMembersSearch mAdapter;

    /**
     * Holds the last parsed page, written by every success callback and read by mHandler; it
     * starts as the empty list handed to the adapter.
     */
    private List<ItemVipUser> mItems;

    /**
     * Schedule item from the Intent; here it is only forwarded when a member is picked.
     */
    private ItemTimeSchedule mItemTimeSchedule;

    private View initStatusSearchView;
    private ImageView ivSearchIcon;
    private ImageView ivSearchCancelIcon;
    private EditText etSearch;
    private View layEmpty;

    private SwipeRefreshLayout swipe;
    private FooterListView mListView;

    /**
     * Keyword of the current search, set only by startSearch for a non-empty box, so later pages
     * and pull-downs ask for the same name.
     */
    private String mKeyWord;

    public static void redirectToActivity(Context context, ItemTimeSchedule item) {
        Intent intent = new Intent(context, ActivityMembersSearch.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Stored as a Serializable extra, matching getSerializableExtra in initVariable.
        intent.putExtra(INTENT_ITEM_TIME_SCHEDULE, item);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_members_search);

        initVariable();
        initView();
        initListener();
        bindData();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // A filter accepting every request cancels all pending calls, tagged or not, before the
        // queue stops, so their responses are not delivered.
        mQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        mQueue.stop();
        super.onDestroy();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = Volley.newRequestQueue(mActivity);

        // Null if the screen was started without the extra; the value is only passed on.
        mItemTimeSchedule = (ItemTimeSchedule) getIntent().getSerializableExtra(INTENT_ITEM_TIME_SCHEDULE);

        mItems = new ArrayList<>();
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
        // The list gets the page size of 20, this activity as its load-more listener and the swipe
        // layout it works with.
        mListView.initVariable(MSG_DEFAULT_LOAD_COUNT, 5, this, swipe);

        mListView.setAdapter(mAdapter);

        ((TextView) findViewById(R.id.tv_title)).setText("选择学员");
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
        getLatestEliminateCourseMemberFromServer(true);
    }

    /*****
     * 获取最近刚上过课的会员;
     */

    private void getLatestEliminateCourseMemberFromServer(final boolean isRefresh) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        if (isRefresh) {
            params.put("start", "0");
        } else {
            // Later recent pages start after the rows already shown, e.g. start 20 after one full
            // page.
            params.put("start", mAdapter.getCount()+"");
        }
        params.put("limit", MSG_DEFAULT_LOAD_COUNT + "");

        // This request has no tag, so a new search cannot cancel it; the text check below covers
        // that case instead.
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "Club/Coache/get-vip-user-spend-class-list", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                // If the user has typed by the time this answers, the recent list is dropped so it
                // cannot overwrite search results.
                if (!TextUtils.isEmpty(etSearch.getText().toString())) {
                    return;
                }
                try {
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
                    if (itemResponseBase.cn == 0) {
                        mItems = ItemVipUser.parserSearchList(itemResponseBase.data, true);
                        if (isRefresh) {
                            sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(MSG_GET_MORE_DATA_SUCCESS);
                        }
                    } else {
                        // When cn is not 0, a toast is shown and the fail message is sent.
                        ToastUtils.show(itemResponseBase.message);
                        if (isRefresh) {
                            sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                        } else {
                            mHandler.sendEmptyMessage(MSG_GET_MORE_DATA_FAIL);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body on a first page only stops the spinner, with no failure
                    // message; on a later page the footer is marked failed.
                    swipe.setRefreshing(false);
                    if (!isRefresh) {
                        mHandler.sendEmptyMessage(MSG_GET_MORE_DATA_FAIL);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (isRefresh) {
                    sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                } else {
                    mHandler.sendEmptyMessage(MSG_GET_MORE_DATA_FAIL);
                }
            }
        });
    }

    /**
     * 搜索
     */
    private void startSearch() {
        // Runs on every edit and on the Done key; an empty box ends here, so clearing the text
        // leaves the current rows in place.
        String keyWord = etSearch.getText().toString();

        if (TextUtils.isEmpty(keyWord)) {
            return;
        }

        // Saved so getMoreMembersDataFromService and a pull-down ask for the same name.
        this.mKeyWord = keyWord;

        searchMembersFromService();
    }

    private void searchMembersFromService() {
        // Cancelling any earlier tagged search first means only the newest keyword's answer
        // arrives, e.g. typing two letters quickly drops the one-letter request.
        mQueue.cancelAll(VOLLEY_TAG);
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("realname", mKeyWord);
        // A new search always restarts at offset 0 and replaces the list via MSG_GET_DATA_SUCCESS.
        params.put("start", "0");
        params.put("limit", MSG_DEFAULT_LOAD_COUNT + "");

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/search-vip-user", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
                    if (itemResponseBase.cn == 0) {
                        mItems = ItemVipUser.parserSearchList(itemResponseBase.data, true);
                        sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
                    } else {
                        ToastUtils.show(itemResponseBase.message);
                        sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                    }
                } catch (JSONException e) {
                    sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
            }
        }, VOLLEY_TAG);
    }

    private void getMoreMembersDataFromService() {
        // Also cancels a first-page search still in flight, since both share the tag.
        mQueue.cancelAll(VOLLEY_TAG);
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("realname", mKeyWord);
        // Offset is the adapter's row count, e.g. start 40 once 40 rows are shown.
        params.put("start", mAdapter.getCount()+"");
        params.put("limit", MSG_DEFAULT_LOAD_COUNT + "");

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/search-vip-user", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
                    if (itemResponseBase.cn == 0) {
                        mItems = ItemVipUser.parserSearchList(itemResponseBase.data, true);
                        // mItems was set just above; for appended pages the handler reads the
                        // field, not the message.
                        mHandler.sendEmptyMessage(MSG_GET_MORE_DATA_SUCCESS);
                    } else {
                        ToastUtils.show(itemResponseBase.message);
                        mHandler.sendEmptyMessage(MSG_GET_MORE_DATA_FAIL);
                    }
                } catch (JSONException e) {
                    mHandler.sendEmptyMessage(MSG_GET_MORE_DATA_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MSG_GET_MORE_DATA_FAIL);
            }
        }, VOLLEY_TAG);
    }

    private void checkIsEmptyPage() {
        // The footer offers more only when the page had more than 10 rows: 11 keeps it on, exactly
        // 10 turns it off.
        if (mItems.size() > 10) {
            mListView.setHasMore(true);
        } else {
            mListView.setHasMore(false);
        }

        // The empty view depends on the adapter's total rows, not on the last page.
        if (mAdapter.getCount() == 0) {
            swipe.setVisibility(View.GONE);
            layEmpty.setVisibility(View.VISIBLE);
        } else {
            swipe.setVisibility(View.VISIBLE);
            layEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back:
                finish();
                break;
            // Tapping the placeholder swaps it for the live search field and raises the keyboard;
            // setText("") triggers afterTextChanged, which stops at startSearch's empty check.
            case R.id.ry_init_search_status:
                initStatusSearchView.setVisibility(View.GONE);
                ivSearchCancelIcon.setVisibility(View.VISIBLE);
                ivSearchIcon.setVisibility(View.VISIBLE);
                etSearch.setVisibility(View.VISIBLE);
                etSearch.setText("");
                initStatusSearchView.setFocusable(false);
                etSearch.setEnabled(true);
                etSearch.requestFocus();
                InputMethodManager ipm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                ipm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            // Cancel restores the placeholder and hides the field and both icons.
            case R.id.iv_coach_search_cancel_icon:
                initStatusSearchView.setVisibility(View.VISIBLE);
                ivSearchCancelIcon.setVisibility(View.GONE);
                ivSearchIcon.setVisibility(View.GONE);
                etSearch.setVisibility(View.GONE);
                // The list is reloaded here with the recent members.
                etSearch.setText("");
                // Clearing the text before this call matters: the recent-members callback drops
                // its answer while the box holds text.
                getLatestEliminateCourseMemberFromServer(true);
                break;

        }
    }

    @Override
    public void onLoadMore() {
        // The next page comes from the same source as the rows shown: recent members when the box
        // is empty, otherwise the saved keyword search.
        if (TextUtils.isEmpty(etSearch.getText().toString())){
            getLatestEliminateCourseMemberFromServer(false);
        }else {
            getMoreMembersDataFromService();
        }
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        if (status != FooterListView.FooterStatus.LOADING) {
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
        // Each edit starts a search, and earlier searches are cancelled through VOLLEY_TAG.
        startSearch();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;

        // Only the Done action is consumed; other actions return false so their default handling
        // still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            startSearch();
            result = true;
        }

        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ItemVipUser itemMemberSearch = mAdapter.getItem(position);
        ActivityCoachAddMemberToOrder.redirectToActivity(mActivity, itemMemberSearch, mItemTimeSchedule, false);
    }

    /***
     * 下拉刷新;
     */
    private long mRefreshStartTime;
    /**
     * Minimum time in milliseconds the pull-down spinner stays up before a first-page result is
     * applied.
     */
    private int mDefaultLoadTime = 1000;
    @Override
    public void onRefresh() {
        // Set before fetching so sendHandlerMSGWithDelay can measure the spinner's time; it stays
        // 0 until the first pull, so earlier results apply at once.
        mRefreshStartTime = System.currentTimeMillis();

        // A pull-down reloads page one of the list that matches the box: recent members when
        // empty, otherwise the saved keyword.
        if (TextUtils.isEmpty(etSearch.getText().toString())){
            getLatestEliminateCourseMemberFromServer(true);
        }else {
            searchMembersFromService();
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_DATA_SUCCESS:
                    mItems = (List<ItemVipUser>) msg.obj;
                    swipe.setRefreshing(false);
                    mAdapter.notifyChangeData(mItems);
                    checkIsEmptyPage();
                    break;
                case MSG_GET_DATA_FAIL:
                    swipe.setRefreshing(false);
                    // On failure the list keeps its previous rows.
                    ToastUtils.show("数据加载失败");
                    break;
                case MSG_GET_MORE_DATA_SUCCESS:
                    // Appends the field mItems, which the callback set just before posting.
                    mAdapter.notifyMoreData(mItems);
                    checkIsEmptyPage();
                    break;
                case MSG_GET_MORE_DATA_FAIL:
                    mListView.setLoadError();
                    break;

            }
        }
    };

    private void sendHandlerMSGWithDelay(int msgWhat) {
        // E.g. a pull at time t answered at t+300 ms waits 700 ms more; an answer after 1000 ms,
        // or with no pull yet, goes out at once.
        if (System.currentTimeMillis() - mRefreshStartTime > mDefaultLoadTime) {
            // mItems is captured as the message object now, so a first page applies as received
            // even if another callback overwrites the field during the wait.
            mHandler.sendMessage(mHandler.obtainMessage(msgWhat, mItems));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(msgWhat, mItems), mDefaultLoadTime - (System.currentTimeMillis() - mRefreshStartTime));
        }
    }
}
