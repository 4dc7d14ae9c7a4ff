/*
 * Runs a keyword search over actions. Each edit of the search box, the keyboard's Done key and the
 * search label all call startSearch, which stores a non-empty keyword and asks getDataFromService
 * for the first page. That method cancels any earlier request under the shared Volley tag, posts
 * title, start and limit, parses the reply into filter rows and action rows, and passes the
 * outcome to sendHandlerMSGWithDelay. The delay helper sends the result to mHandler, holding it
 * until at least mDefaultLoadTime has passed since the last pull-to-refresh began. The handler
 * then replaces or appends adapter data and stops the spinner, while swipe refresh reloads from
 * start 0 and the list footer asks for the next page with the same keyword.
 */
package com.galvebex.healthaide.mine.activity;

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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mine.adapter.AdapterListAction;
import com.galvebex.healthaide.mine.model.ItemAction;
import com.galvebex.healthaide.mine.model.ItemActionFilter;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityActionSearch extends BaseActivity implements View.OnClickListener,
        FooterListView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
        TextWatcher, TextView.OnEditorActionListener {
    /**
     * Tag set on every search request so cancelAll can drop whichever one is still pending before
     * the next one starts.
     */
    private static final String VOLLEY_TAG = "volley_tag_action_search";

    /**
     * What-codes for mHandler; first-page and load-more outcomes are kept apart so a success
     * either replaces or appends adapter rows.
     */
    private final int MSG_GET_DATA_SUCCESS = 1001;
    private final int MSG_GET_DATA_FAIL = 1002;
    private final int MSG_GET_MORE_DATA_SUCCESS = 1003;
    private final int MSG_GET_MORE_DATA_FAIL = 1004;
    private View layEmpty;
    private Activity mActivity;
    /**
     * Last non-empty text that was searched; refresh and load-more reuse it instead of reading the
     * box again.
     */
    private String mKeyWord;
    private RequestQueue mQueue;
    private AdapterListAction mAdapter;
    /**
     * Page size sent as limit, and also the base of the threshold that decides whether more pages
     * exist.
     */
    private int mDefaultLoadCount = 20;
    /**
     * Minimum time in milliseconds between a refresh starting and its result being shown.
     */
    private int mDefaultLoadTime = 1000;
    private SwipeRefreshLayout swipe;
    private FooterListView mListView;
    /**
     * Set only by onRefresh; it stays 0 for typed searches, so their results are never held back.
     */
    private long mRefreshStartTime;
    private EditText etSearch;
    private TextView tvSearch;
    /**
     * Hold the most recently parsed reply and are replaced on every success, including load-more
     * pages, so they are not the full list on screen.
     */
    private List<ItemActionFilter> mFilterItems;
    private List<ItemAction> mItems;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from any Context, not only from an Activity.
     */
    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityActionSearch.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_search);


        // Order matters: initView binds mAdapter, which initVariable creates, and initListener
        // needs the views that initView finds.
        initVariable();

        initView();

        initListener();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();

        mAdapter = new AdapterListAction(mActivity);
        mFilterItems = new ArrayList<>();
        mItems = new ArrayList<>();
    }

    private void initView() {
        etSearch = (EditText) findViewById(R.id.et_action_search);
        tvSearch = (TextView) findViewById(R.id.tv_action_search);
        layEmpty = findViewById(R.id.lay_action_search_empty);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_action_search);
        swipe.setColorSchemeResources(R.color.refresh);
        mListView = (FooterListView) findViewById(R.id.lv_action_search);
        mListView.setAdapter(mAdapter);
    }

    private void initListener() {
        etSearch.setOnEditorActionListener(this);
        etSearch.addTextChangedListener(this);
        tvSearch.setOnClickListener(this);
        swipe.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        // Hands the page size, this load-more callback and the swipe layout to the footer list.
        mListView.initVariable(mDefaultLoadCount, 3, this, swipe);
    }

    /**
     * Empty text is ignored, so clearing the box leaves the last keyword and results in place.
     */
    private void startSearch() {
        String s = etSearch.getText().toString();

        if (!TextUtils.isEmpty(s)) {
            mKeyWord = s;

            getDataFromService(false);
        }
    }

    private void getDataFromService(final boolean isLoadMore) {
        // Typing fires a search on each keystroke; cancelling pending requests keeps a slower,
        // older reply from overwriting newer results.
        mQueue.cancelAll(VOLLEY_TAG);
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();


        params.put("title", mKeyWord);

        if (isLoadMore) {
            // A load-more request continues from the number of action rows the adapter already
            // holds. A first load or refresh always restarts at 0.
            params.put("start", "" + mAdapter.getActionCount());
            params.put("limit", "" + mDefaultLoadCount);
        } else {
            params.put("start", "0");
            params.put("limit", "" + mDefaultLoadCount);
        }

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "motion/get-motion-list", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            ItemResponseBase res = ItemResponseBase.parserBaseResponse(response);

                            // Both lists come from the same data payload. They are stored in
                            // fields before the message is sent, and the handler reads
                            // mFilterItems when the message is delivered.
                            mFilterItems = ItemActionFilter.parserSearchList(res.data);
                            mItems = ItemAction.parserActions(res.data, "");


                            if (isLoadMore) {
                                sendHandlerMSGWithDelay(MSG_GET_MORE_DATA_SUCCESS);
                            } else {
                                sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
                            }

                            // With a page size of 20, a reply of 10 or fewer actions marks the
                            // list as exhausted, and 11 or more keeps load-more enabled. This runs
                            // at once, before the delayed message updates the adapter.
                            if (mItems.size() <= (mDefaultLoadCount / 2)) {
                                mListView.setHasMore(false);
                            } else {
                                mListView.setHasMore(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            if (isLoadMore) {
                                sendHandlerMSGWithDelay(MSG_GET_MORE_DATA_FAIL);
                            } else {
                                sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (isLoadMore) {
                            sendHandlerMSGWithDelay(MSG_GET_MORE_DATA_FAIL);
                        } else {
                            sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                        }
                    }
                }, VOLLEY_TAG);
    }

    @Override
    public void onClick(View v) {
        // Only the search label is registered with this listener.
        if (v == tvSearch) {
            startSearch();
        }
    }

    @Override
    public void onLoadMore() {
        getDataFromService(true);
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

    /**
     * Runs after every edit, so each keystroke that leaves non-empty text starts a fresh
     * first-page search.
     */
    @Override
    public void afterTextChanged(Editable s) {
        startSearch();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action is consumed; returning false leaves every other IME action to its
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            startSearch();

            return true;
        }

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // view type 0: filter header, 1: action
        if (mAdapter.getItemViewType(position) == mAdapter.TYPE_FILTER) {
            ItemActionFilter item = (ItemActionFilter) mAdapter.getItem(position);

            ActivityActionList.redirectToActivity(mActivity, item.filterType, item.name, item.headerImage, item.headerLink);
        } else if (mAdapter.getItemViewType(position) == mAdapter.TYPE_ACTION
                && position < mAdapter.getCount()) {
            ItemAction item = (ItemAction) mAdapter.getItem(position);

            ActivityWeb.redirectToActivity(mActivity, item.url, null);
        }
    }

    @Override
    public void onRefresh() {
        // Starting the clock here makes sendHandlerMSGWithDelay keep the spinner visible for at
        // least mDefaultLoadTime.
        mRefreshStartTime = System.currentTimeMillis();

        getDataFromService(false);
    }

    public RequestQueue getRequestQueue() {
        return mQueue;
    }

    /**
     * Example: a refresh starts at time T and the reply arrives at T+300. Elapsed is 300, which is
     * not above 1000, so the message is posted with a delay of about 700 ms. A reply at T+1500, or
     * any typed search where the start time is 0, is sent at once. The current mItems list travels
     * as the message object.
     */
    private void sendHandlerMSGWithDelay(int what) {
        long elapsed = System.currentTimeMillis() - mRefreshStartTime;

        if (elapsed > mDefaultLoadTime) {
            mHandler.sendMessage(mHandler.obtainMessage(what, mItems));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(what, mItems), mDefaultLoadTime - (System.currentTimeMillis() - mRefreshStartTime));
        }
    }

    /**
     * Created with the default constructor during field setup, so messages are handled on the
     * looper of the thread that built the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_GET_DATA_SUCCESS:
                    // A first-page success replaces all adapter data. With zero actions the list
                    // is hidden and the empty layout is shown, even if filter rows were parsed.
                    mItems = (List<ItemAction>) msg.obj;
                    swipe.setRefreshing(false);
                    mAdapter.notifyDataSetChanged(mFilterItems, mItems);
                    if (mItems.size() == 0) {
                        mListView.setVisibility(View.GONE);
                        layEmpty.setVisibility(View.VISIBLE);
                    } else {
                        mListView.setVisibility(View.VISIBLE);
                        layEmpty.setVisibility(View.GONE);
                    }
                    break;

                case MSG_GET_DATA_FAIL:
                    swipe.setRefreshing(false);
                    ToastUtils.show("数据加载失败");
                    break;

                case MSG_GET_MORE_DATA_SUCCESS:
                    // Appends the new page through notifyDataSetChangedMore instead of replacing
                    // the data.
                    mItems = (List<ItemAction>) msg.obj;
                    swipe.setRefreshing(false);
                    mAdapter.notifyDataSetChangedMore(mFilterItems, mItems);
                    break;

                case MSG_GET_MORE_DATA_FAIL:
                    swipe.setRefreshing(false);
                    // Puts the footer into its error state; onClickFooter then treats a tap like
                    // any status other than loading.
                    mListView.setLoadError();
                    break;

                default:
                    break;
            }
        }
    };
}
