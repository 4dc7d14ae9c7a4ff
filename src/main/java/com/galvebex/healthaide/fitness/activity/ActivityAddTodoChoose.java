/*
 * Lets the user pick one member (page type 0) or one potential customer (any other page type) from
 * a server list that can be searched and paged, and returns the choice to the caller as an
 * activity result. onCreate reads the page type, wires the views, then runs a first search.
 * Typing, pull-to-refresh and load-more each post a request tagged VOLLEY_TAG, so a newer request
 * cancels an older one still pending. Volley callbacks parse each response and pass it to
 * mHandler, which updates mItems, the adapter, the footer and the empty view. Tapping a row
 * returns that item under "intent_item" and finishes.
 */
package com.galvebex.healthaide.fitness.activity;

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

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterMemberUser;
import com.galvebex.healthaide.fitness.model.ItemMemberShipMaintenance;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 待办 选择会员、潜客
 */
public class ActivityAddTodoChoose extends BaseActivity implements View.OnClickListener, FooterListView.OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, TextWatcher, TextView.OnEditorActionListener,
        AdapterMemberUser.OnItemCallListener
{


    /**
     * Shared by the first-page and load-more requests, so cancelAll on this tag in either method
     * drops whichever request of either kind is still pending.
     */
    private static final String VOLLEY_TAG = "volley_tag_members_search";

    /** 默认每页加载数 **/
    private static final int MSG_DEFAULT_LOAD_COUNT = 20;
    /**
     * Intent extra key for the page type: 0 selects members, any other value selects potential
     * customers.
     */
    private static final String PAGE_TYPE = "PAGE_TYPE";

    private SwipeRefreshLayout swipe;
    private FooterListView mListView;

    private EditText etSearch;

    private View initStatusSearchView;
    private ImageView ivSearchIcon;
    private ImageView ivSearchCancelIcon;

    private View layEmpty;

    private Activity mActivity;
    private RequestQueue mQueue;

    /**
     * Holds only the most recently parsed page, not every row shown. A load-more response replaces
     * it with just the new rows, and checkIsEmptyPage decides from its size whether another page
     * may exist.
     */
    private List<ItemMemberShipMaintenance> mItems;

    private String mKeyWord;//搜索词语

    private AdapterMemberUser mAdapter;

    /**
     * Stays 0 until the first pull-to-refresh, so before then no result is held back by
     * sendHandlerMSGWithDelay. It is not reset when a keyword search starts.
     */
    private long mRefreshStartTime;// 记录刷新开始的时间
    private final int MSG_GET_DATA_SUCCESS = 1001;
    private final int MSG_GET_DATA_FAIL = 1002;
    private final int MSG_GET_MORE_DATA_SUCCESS = 1003;
    private final int MSG_GET_MORE_DATA_FAIL = 1004;

    /**
     * Read once from the intent. It picks both the title and the endpoint used by both requests.
     */
    private int mPageType;


    /**
     * The caller gets RESULT_OK with the tapped item under "intent_item" in onActivityResult.
     * pageType 0 lists members and other values list potential customers.
     */
    public static void redirectToActivityForResult(Activity mActivity, int requestCode, int pageType)
    {
        Intent mIntent = new Intent(mActivity, ActivityAddTodoChoose.class);
        mIntent.putExtra(PAGE_TYPE, pageType);
        mActivity.startActivityForResult(mIntent, requestCode);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_todo_choose);

        // Order matters: initView needs mPageType from initVariable for the title, and the search
        // in bindData needs the queue, adapter and list view already set up.
        initVariable();
        initView();
        initListener();
        bindData();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void initVariable()
    {
        mActivity = this;

        mQueue = VolleySingleton.getInstance(this)
                .getRequestQueue();
        mItems = new ArrayList<>();
        mAdapter = new AdapterMemberUser(mActivity, this);
        mPageType = getIntent().getIntExtra(PAGE_TYPE, 0);
    }

    private void initView()
    {
        etSearch = (EditText) findViewById(R.id.et_search);

        initStatusSearchView = findViewById(R.id.ry_init_search_status);
        ivSearchIcon = (ImageView) findViewById(R.id.iv_coach_search_icon);
        ivSearchCancelIcon = (ImageView) findViewById(R.id.iv_coach_search_cancel_icon);

        layEmpty = findViewById(R.id.lay_members_search_empty);

        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_members_search);
        swipe.setColorSchemeResources(R.color.refresh);

        mListView = (FooterListView) findViewById(R.id.lv_members_search);
        // The page size given here matches the limit of 20 sent to the server. This activity is
        // passed as the list's load-more listener.
        mListView.initVariable(MSG_DEFAULT_LOAD_COUNT, 5, this, swipe);
        mListView.setAdapter(mAdapter);

        ((TextView) findViewById(R.id.tv_title)).setText(mPageType == 0 ? "选择会员" : "选择潜客");

    }


    private void initListener()
    {
        findViewById(R.id.lay_title_back).setOnClickListener(this);
        etSearch.setOnEditorActionListener(this);
        etSearch.addTextChangedListener(this);
        swipe.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        initStatusSearchView.setOnClickListener(this);//点击全状态的搜索时
        ivSearchCancelIcon.setOnClickListener(this);

    }

    private void bindData()
    {
        searchMembersFromService();
    }


    /**
     * A full page means another may follow: 20 rows gives hasMore true, 13 rows gives false. The
     * empty view replaces the list only when the adapter holds no rows at all.
     */
    private void checkIsEmptyPage()
    {

        if (mItems.size() >= MSG_DEFAULT_LOAD_COUNT)
        {
            mListView.setHasMore(true);
        } else
        {
            mListView.setHasMore(false);
        }

        if (mAdapter.getCount() == 0)
        {
            swipe.setVisibility(View.GONE);
            layEmpty.setVisibility(View.VISIBLE);

        } else
        {
            swipe.setVisibility(View.VISIBLE);
            layEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.lay_title_back://返回
                finish();
                break;

            // Turns the idle header into an editable search box and opens the keyboard. Clearing
            // the text fires afterTextChanged, which searches again with an empty keyword if a
            // keyword was in effect.
            case R.id.ry_init_search_status://选择搜索
                initStatusSearchView.setVisibility(View.GONE);
                ivSearchCancelIcon.setVisibility(View.VISIBLE);
                ivSearchIcon.setVisibility(View.VISIBLE);

                etSearch.setVisibility(View.VISIBLE);
                etSearch.setText("");
                initStatusSearchView.setFocusable(false);
                etSearch.setEnabled(true);
                etSearch.requestFocus();
                InputMethodManager m = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;

            // Restores the idle header. Clearing the text goes through afterTextChanged, so a
            // previous keyword search is replaced by one with an empty keyword.
            case R.id.iv_coach_search_cancel_icon://取消搜索
                initStatusSearchView.setVisibility(View.VISIBLE);
                ivSearchCancelIcon.setVisibility(View.GONE);
                ivSearchIcon.setVisibility(View.GONE);
                etSearch.setVisibility(View.GONE);
                etSearch.setText("");
                break;
        }

    }

    @Override
    public void onLoadMore()
    {
        getMoreMembersDataFromService();
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus status)
    {

        // A tap on the footer in any state other than LOADING switches it to loading. A tap while
        // loading is ignored.
        if (status != FooterListView.FooterStatus.LOADING)
        {
            mListView.setFooterLoading();
        }

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    /**
     * 搜索
     */
    private void startSearch()
    {
        // A search runs only when the text differs from the last searched keyword, and the first
        // call always runs because mKeyWord starts null. For example, typing "ab" searches "a"
        // then "ab", and the second request cancels the first.
        String key = etSearch.getText()
                .toString();
        if (mKeyWord == null || !mKeyWord.equals(key))
        {
            this.mKeyWord = key;
            searchMembersFromService();
        }
    }


    @Override
    public void afterTextChanged(Editable s)
    {
        // Runs on every edit, including the setText("") calls in onClick.
        startSearch();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {

        // If afterTextChanged already searched this text, startSearch does nothing here. Returning
        // true consumes only the Done action.
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            startSearch();
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {


        ItemMemberShipMaintenance model = mAdapter.getItem(position);

        Intent mIntent = new Intent();
        mIntent.putExtra("intent_item", model);
        setResult(Activity.RESULT_OK, mIntent);
        finish();

    }


    @Override
    public void onRefresh()
    {
        // Stamping the start time makes sendHandlerMSGWithDelay keep the spinner showing for at
        // least one second.
        mRefreshStartTime = System.currentTimeMillis();
        searchMembersFromService();

    }

    /**
     * 查询会员或潜客
     */
    private void searchMembersFromService()
    {

        // Cancels any pending search or load-more, so a stale Volley response is not delivered
        // over this one.
        mQueue.cancelAll(VOLLEY_TAG);
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // The first page always starts at offset 0; orderType here matches the load-more
        // request.
        params.put("orderType", "1");
        params.put("start", "0");
        params.put("limit", "20");
        // A null or empty keyword is sent as an empty realname.
        params.put("realname", TextUtils.isEmpty(mKeyWord) ? "" : mKeyWord);


        VolleyUtils.post(mQueue, Constant.ROOT_URL + (mPageType == 0 ? "club/membership/maintainV2/get-vip-user-maintain-list" : "club/membership/maintainV2/get-potential-user-maintain-list"), params, new VolleyUtils.OnResponseListener()
        {
            @Override
            public void onSuccess(String result)
            {
                try
                {
                    ItemResponseBase model = ItemResponseBase.parserBaseResponse(result);
                    // The list is updated only when cn is 0; otherwise, or on a JSON error, a
                    // failure message is posted.
                    if (model.cn == 0)
                    {

                        // Stored in the field first because sendHandlerMSGWithDelay attaches
                        // mItems as the message object. The handler reads it back from msg.obj.
                        mItems = ItemMemberShipMaintenance.parserMembershipMaintenanceData(model.data);
                        sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);

                    } else
                    {
                        sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                }

            }

            @Override
            public void onError(VolleyError error)
            {
                sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
            }
        }, VOLLEY_TAG);

    }

    /**
     * 加载更多会员或潜客
     */
    private void getMoreMembersDataFromService()
    {

        mQueue.cancelAll(VOLLEY_TAG);
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("orderType", "1");
        // Continues after the rows already shown: with 20 rows in the adapter, this requests start
        // 20 with limit 20.
        params.put("start", mAdapter.getCount() + "");
        params.put("limit", "20");
        params.put("realname", TextUtils.isEmpty(mKeyWord) ? "" : mKeyWord);


        VolleyUtils.post(mQueue, Constant.ROOT_URL + (mPageType == 0 ? "club/membership/maintainV2/get-vip-user-maintain-list" : "club/membership/maintainV2/get-potential-user-maintain-list"), params, new VolleyUtils.OnResponseListener()
        {
            @Override
            public void onSuccess(String result)
            {
                try
                {
                    ItemResponseBase model = ItemResponseBase.parserBaseResponse(result);
                    if (model.cn == 0)
                    {

                        // Only the new page is kept. These results are posted at once, without the
                        // one-second minimum, and the handler passes them to notifyMoreDataChange.
                        mItems = ItemMemberShipMaintenance.parserMembershipMaintenanceData(model.data);
                        mHandler.sendEmptyMessage(MSG_GET_MORE_DATA_SUCCESS);

                    } else
                    {
                        mHandler.sendEmptyMessage(MSG_GET_MORE_DATA_FAIL);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_GET_MORE_DATA_FAIL);
                }

            }

            @Override
            public void onError(VolleyError error)
            {
                mHandler.sendEmptyMessage(MSG_GET_MORE_DATA_FAIL);

            }
        }, VOLLEY_TAG);

    }


    /**
     * Created with the activity on its thread, so every list and view update below runs on that
     * thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

            super.handleMessage(msg);

            switch (msg.what)
            {

                case MSG_GET_DATA_SUCCESS:
                    // Taken from the message rather than the field, so a delayed message shows the
                    // page it was posted with.
                    mItems = (List<ItemMemberShipMaintenance>) msg.obj;
                    swipe.setRefreshing(false);
                    mAdapter.notifyDataChange(mItems);
                    checkIsEmptyPage();
                    break;

                // The current rows stay. Only the spinner stops and a toast reports the failure.
                case MSG_GET_DATA_FAIL:
                    swipe.setRefreshing(false);
                    ToastUtils.show("数据加载失败");
                    break;

                case MSG_GET_MORE_DATA_SUCCESS:
                    mAdapter.notifyMoreDataChange(mItems);
                    checkIsEmptyPage();
                    break;

                // The rows stay as they are and the footer shows its error state.
                case MSG_GET_MORE_DATA_FAIL:
                    mListView.setLoadError();
                    break;
            }

        }
    };

    /**
     * 数据加载结果至少在刷新开始1秒后回调
     *
     * @param what
     */
    private void sendHandlerMSGWithDelay(int what)
    {

        // Example: a refresh starts at 10000 ms and the response arrives at 10300 ms, so elapsed
        // is 300 and the message is delayed 700 ms. Once more than 1000 ms have passed, it is sent
        // at once.
        long delay = 1000L;
        if (System.currentTimeMillis() - mRefreshStartTime > delay)
        {
            mHandler.sendMessage(mHandler.obtainMessage(what, mItems));
        } else
        {
            long time = System.currentTimeMillis() - mRefreshStartTime;
            mHandler.sendMessageDelayed(mHandler.obtainMessage(what, mItems), delay - time);
        }

    }

    /**
     * Adapter callback; nothing happens here.
     */
    @Override
    public void onCallListener(int position)
    {

    }
}
