/*
 * Searches actions by keyword on the server and lets the user pick one. A pick is returned as
 * RESULT_OK with the ItemAction under INTENT_ITEM; tapping the footer row returns
 * RESULT_MAKE_ACTION instead. Edits to the box, the IME done key, the search button, refresh and
 * load-more all call getDataFromService, which posts a Volley request under one tag and cancels
 * any still pending. Responses replace mItems, and the adapter gets them through mHandler after
 * the wait set by sendHandlerMSGWithDelay. Tapping a row opens DialogActionDetail, whose confirm
 * returns mClickedItem; the dialog is paused and resumed along with this activity.
 */
package com.galvebex.healthaide.mine.activity;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.model.ItemLoadImage;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mine.adapter.AdapterListPlanAction;
import com.galvebex.healthaide.mine.model.ItemAction;
import com.galvebex.healthaide.widget.FooterListView;
import com.galvebex.healthaide.widget.actionimagedownload.DialogActionDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 计划基础动作搜索
 */
public class ActivityPlanActionSearch extends BaseActivity
        implements View.OnClickListener,
        AdapterListPlanAction.OnAddButtonClickListener,
        TextView.OnEditorActionListener,
        AdapterView.OnItemClickListener,
        TextWatcher,
        FooterListView.OnLoadMoreListener,
        ItemLoadImage.OnLoadImagesListener,
        AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener,
        DialogActionDetail.OnConfirmClick {

    /**
     * Result that asks ActivityPlanActionList to open the make-action screen; it carries no intent
     * data.
     */
    public static final int RESULT_MAKE_ACTION = 5001;

    private static final String INTENT_ITEM = "INTENT_ITEM";
    /**
     * The same tag is used to send and to cancel, so a new request drops any earlier pending one.
     */
    private static final String VOLLEY_TAG = "volley_tag_plan_action_search";

    private EditText etSearch;
    private TextView tvSearch;
    private FooterListView mListView;

    private Activity mActivity;
    private RequestQueue mQueue;
    private AdapterListPlanAction mAdapter;
    private List<ItemAction> mItems;

    private TextView tvFooter;
    private View footer;

    // 刷新进度条
    private SwipeRefreshLayout swipe;
    private DialogActionDetail dialogAction;
    /**
     * Set only in onRefresh; while it is still 0, sendHandlerMSGWithDelay sends at once.
     */
    private long mRefreshStartTime;
    /**
     * The action shown in the detail dialog; onConfirmClick returns it.
     */
    private ItemAction mClickedItem;

    private final int MSG_GET_DATA_SUCCESS = 1001;
    private final int MSG_GET_DATA_FAIL = 1002;
    private final int MSG_GET_MORE_DATA_SUCCESS = 1003;
    private final int MSG_GET_MORE_DATA_FAIL = 1004;
    private final int MSG_LOAD_IMAGES = 1005;

    private String mKeyWord = "";

    /**
     * Page size asked of the server, also used for the has-more threshold; mDefaultLoadTime is the
     * minimum wait in milliseconds counted from onRefresh.
     */
    private  int mDefaultLoadCount = 20;
    private int mDefaultLoadTime = 1000;

    /**
     * Response results are applied to the views here.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_GET_DATA_SUCCESS:
                    swipe.setRefreshing(false);
                    // A fresh search replaces the adapter's data; the no-result text in the footer
                    // shows only when the list is empty.
                    mAdapter.notifyDataSetChanged(mItems);
                    if(mItems.size() == 0){
                        tvFooter.setVisibility(View.VISIBLE);
                    }else{
                        tvFooter.setVisibility(View.GONE);
                    }
                    break;
                case MSG_GET_DATA_FAIL:
                    swipe.setRefreshing(false);
                    ToastUtils.show("数据加载失败");
                    break;
                case MSG_GET_MORE_DATA_SUCCESS:
                    swipe.setRefreshing(false);
                    // mItems holds only the page just fetched, and it is handed to
                    // notifyDataSetChangedMore rather than replacing the list.
                    mAdapter.notifyDataSetChangedMore(mItems);
                    break;
                case MSG_GET_MORE_DATA_FAIL:
                    swipe.setRefreshing(false);
                    mListView.setLoadError();
                    break;
                case MSG_LOAD_IMAGES:
                    // Loads images only for the rows now on screen.
                    mAdapter.loadImages(mListView.getFirstVisiblePosition(), mListView.getLastVisiblePosition());
                    break;
            }
        }
    };

    /***
     * 跳转到计划动作搜索界面
     */
    public static void redirectToActivity(Activity activity,
                                          int requestCode) {
        activity.startActivityForResult(new Intent(activity,
                        ActivityPlanActionSearch.class),
                requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_action_search);

        initVariable();
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(dialogAction != null){
            dialogAction.resume();
        }
    }

    @Override
    protected void onPause() {
        if(dialogAction != null){
            dialogAction.pause();
        }
        super.onPause();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mItems = new ArrayList<ItemAction>();
        mAdapter = new AdapterListPlanAction(mActivity, mQueue, this, this);
    }

    private void initView() {
        etSearch = (EditText) this.findViewById(R.id.et_action_search);
        tvSearch = (TextView) this.findViewById(R.id.tv_action_search);

        swipe = (SwipeRefreshLayout) this
                .findViewById(R.id.swipe_action_search);
        swipe.setColorSchemeResources(R.color.refresh);
        swipe.setEnabled(false);

        mListView = (FooterListView) this.findViewById(R.id.lv_action_search);
        mListView.initVariable(mDefaultLoadCount,3,this,swipe);

        footer = View.inflate(mActivity, R.layout.view_action_list_footer,
                null);
        tvFooter = (TextView) footer
                .findViewById(R.id.tv_action_list_footer_no_result);
        this.mListView.addFooterView(footer);

        mListView.setAdapter(mAdapter);
    }

    private void initListener() {
        this.etSearch.setOnEditorActionListener(this);
        this.etSearch.addTextChangedListener(this);
        this.tvSearch.setOnClickListener(this);
        this.mListView.setOnItemClickListener(this);

        mListView.setOnScrollListener(this);
        swipe.setOnRefreshListener(this);
    }

    /**
     * 开始搜索
     */
    private void startSearch() {
        String keyWord = etSearch.getText().toString();
        // Empty text is ignored, so clearing the box keeps the previous results and mKeyWord.
        if (!TextUtils.isEmpty(keyWord)) {
            mKeyWord = keyWord;
            swipe.setRefreshing(true);
            getDataFromService(false);
        }
    }

    private void getDataFromService(final boolean isLoadMore) {
        mQueue.cancelAll(VOLLEY_TAG);
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("title", mKeyWord);
        if (isLoadMore) {
            // The offset is the number of rows already in the adapter: with 20 loaded, start is 20
            // and limit is 20.
            params.put("start", "" + mAdapter.getCount());
            params.put("limit", "" + mDefaultLoadCount);
        } else {
            params.put("start", "0");
            params.put("limit", "" + mDefaultLoadCount);
        }
        params.put("type", "0");
        params.put("title", mKeyWord);

        VolleyUtils.post(mQueue, Constant.ROOT_URL
                        + "customplan/get-motion-list", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        try{
                            ItemResponseBase baseItem = ItemResponseBase
                                    .parserBaseResponse(response);
                            // mItems is replaced by the actions parsed from this response's data,
                            // under the three group keys given.
                            mItems = ItemAction
                                    .parserActions(baseItem.data, new String[]{
                                            "noweapon",
                                            "weapon",
                                            "mymotion"
                                    });

                            if (isLoadMore) {
                                sendHandlerMSGWithDelay(MSG_GET_MORE_DATA_SUCCESS);
                            } else {
                                sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
                            }
                            // Paging stops once a response has half a page or less: with 20, 10
                            // items end it and 11 keep it on. This runs at once, even when the
                            // message is delayed.
                            if (mItems.size() <= mDefaultLoadCount / 2) {
                                mListView.setHasMore(false);
                            } else {
                                mListView.setHasMore(true);
                            }
                        }catch(Exception e){
                            // A parse failure is reported like a network error for the same mode.
                            e.printStackTrace();
                            if(isLoadMore){
                                sendHandlerMSGWithDelay(MSG_GET_MORE_DATA_FAIL);
                            }else{
                                sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError e) {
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
        switch (v.getId()) {
            case R.id.tv_action_search:
                startSearch();
                break;
        }
    }

    /**
     * 动作数据点击后回调，可能是引用公共的模型动作，也可能是引用自己的动作
     *
     * @param item
     *            公共模型动作或者自己做的动作
     * @see ActivityPlanActionList#onClick(ItemAction)
     */
    @Override
    public void onClick(ItemAction item) {
        // An add-button pick returns at once, without the detail dialog.
        Intent intent = new Intent();
        intent.putExtra(INTENT_ITEM, item);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void onRefresh() {
        mRefreshStartTime = System.currentTimeMillis();
        getDataFromService(false);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the done action is consumed; returning true stops the default IME handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.startSearch();
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions below the count are actions; the position equal to the count is the footer
        // added in initView.
        if (position < mAdapter.getCount()) {
            // 引用模型动作
            if(dialogAction == null){
                dialogAction = new DialogActionDetail(mActivity,mQueue,DialogActionDetail.TYPE_PLAN_ACITON_LIST);
                dialogAction.setOnConfirmClick(this);
            }
            mClickedItem = mAdapter.getItem(position);
            dialogAction.startShowAction(mClickedItem);
        } else if (position == mAdapter.getCount()) {
            // 制作动作
            this.setResult(RESULT_MAKE_ACTION);
            this.finish();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Images load only when scrolling stops, not while the list moves.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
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
        // Every edit searches again; each call cancels the pending request, so fast typing keeps
        // only the last request.
        this.startSearch();
    }

    @Override
    public void onLoadImage() {
        mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onLoadMore() {
        getDataFromService(true);
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        // A tap on the footer switches it to loading unless it is already loading.
        if (status != FooterListView.FooterStatus.LOADING) {
            mListView.setFooterLoading();
        }
    }

    @Override
    public void onConfirmClick() {
        Intent intent = new Intent();
        intent.putExtra(INTENT_ITEM,mClickedItem);
        this.setResult(RESULT_OK,intent);
        this.finish();
    }

    private void sendHandlerMSGWithDelay(int what){
        // The wait is mDefaultLoadTime minus the time since onRefresh: a response 300 ms after it
        // is held 700 ms, and one after 1200 ms is sent at once.
        if( System.currentTimeMillis() - mRefreshStartTime > mDefaultLoadTime){
            mHandler.sendEmptyMessage(what);
        }else{
            mHandler.sendEmptyMessageDelayed(what, mDefaultLoadTime - (System.currentTimeMillis() - mRefreshStartTime));
        }
    }
}
