/*
 * Shows one page of a paged list of exercise actions, picked by the position given to getFragment,
 * and fills it from a local cache (except for the third type) and then from a server request.
 * Cache and server results are parsed into mItems. sendHandlerMSGWithDelay passes them to
 * mHandler, holding each message until mDefaultLoadTime ms after mRefreshStartTime.
 * Pull-to-refresh reloads from offset 0, and load-more asks for the next page using the adapter's
 * count as the offset. Tapping a row opens a shared detail dialog whose confirm button hands that
 * item to the host activity. Tapping the footer opens the create-action screen.
 */
package com.galvebex.healthaide.mine.fragment;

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
import com.galvebex.healthaide.common.model.ItemLoadImage;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mine.activity.ActivityMakeAction;
import com.galvebex.healthaide.mine.activity.ActivityPlanActionList;
import com.galvebex.healthaide.mine.adapter.AdapterListPlanAction;
import com.galvebex.healthaide.mine.model.ItemAction;
import com.galvebex.healthaide.widget.FooterListView;
import com.galvebex.healthaide.widget.actionimagedownload.DialogActionDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentPlanActionPager extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener, ItemLoadImage.OnLoadImagesListener,
        FooterListView.OnLoadMoreListener, DialogActionDetail.OnConfirmClick {
    private View mView;
    private final int MSG_GET_DATA_SUCCESS = 1001;
    private final int MSG_GET_DATA_FAIL = 1002;
    private final int MSG_GET_MORE_DATA_SUCCESS = 1003;
    private final int MSG_GET_MORE_DATA_FAIL = 1004;
    private final int MSG_LOAD_IMAGES = 1005;
    /**
     * TYPE_NAME and TYPE_ID are parallel arrays indexed by mPosition. Position 0 maps to server
     * type 2 and parse key "noweapon", 1 to type 1 and "weapon", and 2 to type 3 and "mymotion".
     */
    private static final String[] TYPE_NAME = {"noweapon", "weapon", "mymotion"};
    private static final int[] TYPE_ID = {2, 1, 3};
    private static final String ARGS_POSITION = "";
    private SwipeRefreshLayout swipe;
    private FooterListView mListView;
    /**
     * Used as the request limit and also as the has-more threshold. A page of at most half this
     * count (10) ends load-more.
     */
    private int mDefaultLoadCount = 20; // 每次加载的数量
    /**
     * Minimum number of milliseconds between the start of a refresh and the delivery of its result
     * message.
     */
    private int mDefaultLoadTime = 1000;
    private List<ItemAction> mItems;
    private AdapterListPlanAction mAdapter;
    private RequestQueue mQueue;
    private int mPosition;// 0:无器械  1：负重
    /**
     * Set only in onRefresh. Its initial value is 0, so on the first load the elapsed time far
     * exceeds mDefaultLoadTime and results are posted at once.
     */
    private long mRefreshStartTime;
    private ActivityPlanActionList mActivity;
    private DialogActionDetail dialogAction;
    /**
     * Remembers the last tapped row so onConfirmClick can pass it to the activity after the dialog
     * closes.
     */
    private ItemAction mClickedItem;

    /**
     * The position must be 0 to 2 because it indexes TYPE_ID and TYPE_NAME. It is stored in the
     * arguments Bundle so it is kept when the fragment is recreated.
     */
    public static FragmentPlanActionPager getFragment(int position) {
        FragmentPlanActionPager fragment = new FragmentPlanActionPager();
        Bundle args = new Bundle();
        args.putInt(ARGS_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_plan_action_pager, null);
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    private void initVariable() {
        // The host must be an ActivityPlanActionList; any other activity fails this cast.
        mActivity = (ActivityPlanActionList) getActivity();
        mQueue = mActivity.getRequestQueue();
        mPosition = getArguments().getInt(ARGS_POSITION);
        mAdapter = new AdapterListPlanAction(mActivity, mQueue, mActivity.getOnAddButtonClickListener(), this);
        mItems = new ArrayList<>();
    }

    private void initView() {
        swipe = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_action_pager);
        swipe.setColorSchemeResources(R.color.refresh);

        mListView = (FooterListView) mView.findViewById(R.id.lv_action_pager);
        mListView.setTag(mPosition);
        mListView.initVariable(mDefaultLoadCount, 3, this, swipe);
        // The footer is added after the data rows, so its click position equals
        // mAdapter.getCount(), which onItemClick treats as the create-action entry.
        View footer = View.inflate(mActivity, R.layout.view_action_list_footer, null);
        mListView.addFooterView(footer);
        mListView.setAdapter(mAdapter);
    }

    private void initListener() {
        mListView.setOnItemClickListener(this);
        swipe.setOnRefreshListener(this);
        mListView.setOnScrollListener(this);
    }

    private void bindData() {
        // The cache read is skipped for type 3, so that page shows only server data.
        if (TYPE_ID[mPosition] != 3) {
            getDataFromCache();
        }
        getDataFromService(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dialogAction != null) {
            dialogAction.resume();
        }
    }

    @Override
    public void onPause() {
        if (dialogAction != null) {
            dialogAction.pause();
        }
        super.onPause();
    }

    private void getDataFromCache() {
        // Each page has its own cache entry, keyed by position. Only first-page server loads write
        // to it.
        DBCacheUtils.getData("action_list" + mPosition, new GetDbData() {

            @Override
            public void getData(String result) {
                if (result != null && !result.isEmpty()) {
                    try {
                        ItemResponseBase response = ItemResponseBase.parserBaseResponse(result);
                        // Cached responses with a nonzero cn are ignored, and the list stays as it
                        // was.
                        if (response.cn == 0) {
                            mItems = ItemAction.parserActions(response.data, TYPE_NAME[mPosition]);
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
     * 从网络获取数据
     *
     * @param isGetMore true:加载更多 false：第一次加载数据
     */
    @SuppressWarnings("unchecked")
    private void getDataFromService(final boolean isGetMore) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // Example: with 20 rows already in the adapter, load-more sends start=20, limit=20.
        if (isGetMore) {// 如果是加载更多的话，startIndex就是之前加载的条数,limit为最大加载条数
            params.put("start", "" + mAdapter.getCount());
            params.put("limit", "" + mDefaultLoadCount);
        } else {
            params.put("start", "0");
            params.put("limit", "" + mDefaultLoadCount);
        }
        params.put("type", "" + TYPE_ID[mPosition]);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "customplan/get-motion-list", params, new VolleyUtils.OnResponseListener() {

            @Override
            public void onSuccess(String result) {
                try {
                    ItemResponseBase responseBase = ItemResponseBase
                            .parserBaseResponse(result);
                    // mItems holds only this page. For load-more, the handler appends it with
                    // notifyDataSetChangedMore instead of replacing the list.
                    mItems = ItemAction.parserActions(
                            responseBase.data,
                            TYPE_NAME[mPosition]);
                    if (isGetMore) {
                        sendHandlerMSGWithDelay(MSG_GET_MORE_DATA_SUCCESS);
                    } else {
                        sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
                        // The raw response text is cached only for first-page loads, so a later
                        // cache read restores just the first page.
                        DBCacheUtils.saveData("action_list" + mPosition, result);
                    }
                    // Example: the limit is 20 and half is 10. A page of 10 or fewer items turns
                    // load-more off, and 11 or more keeps it on.
                    if (mItems.size() <= mDefaultLoadCount / 2) {
                        mListView.setHasMore(false);
                    } else {
                        mListView.setHasMore(true);
                    }
                } catch (Exception e) {
                    // A parse failure is reported through the same messages as a network error.
                    if (isGetMore) {
                        sendHandlerMSGWithDelay(MSG_GET_MORE_DATA_FAIL);
                    } else {
                        sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (isGetMore) {
                    sendHandlerMSGWithDelay(MSG_GET_MORE_DATA_FAIL);
                } else {
                    sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                }
            }
        });

    }

    /**
     * Bound to the looper of the thread that builds the fragment. Each message's obj is the mItems
     * reference taken when the message was sent.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_DATA_SUCCESS:
                    mItems = (List<ItemAction>) msg.obj;
                    swipe.setRefreshing(false);
                    mAdapter.notifyDataSetChanged(mItems);
                    break;
                case MSG_GET_MORE_DATA_SUCCESS:
                    mItems = (List<ItemAction>) msg.obj;
                    swipe.setRefreshing(false);
                    mAdapter.notifyDataSetChangedMore(mItems);
                    break;
                case MSG_GET_MORE_DATA_FAIL:
                    swipe.setRefreshing(false);
                    mListView.setLoadError();
                    break;
                case MSG_GET_DATA_FAIL:
                    swipe.setRefreshing(false);
                    ToastUtils.show("数据加载失败");
                    break;
                case MSG_LOAD_IMAGES:
                    // Loads images only for the rows visible now. It is triggered when scrolling
                    // stops or when the adapter asks for it.
                    mAdapter.loadImages(mListView.getFirstVisiblePosition(), mListView.getLastVisiblePosition());
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        mRefreshStartTime = System.currentTimeMillis();
        getDataFromService(false);

    }

    @Override
    public void onLoadImage() {
        mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions below the adapter count are data rows, and the position equal to it is the
        // footer.
        if (position < mAdapter.getCount()) {
            // The dialog is created once and reused. onResume and onPause pass lifecycle changes
            // on to it.
            if (dialogAction == null) {
                dialogAction = new DialogActionDetail(mActivity, mQueue, DialogActionDetail.TYPE_PLAN_ACITON_LIST);
                dialogAction.setOnConfirmClick(this);
            }
            mClickedItem = mAdapter.getItem(position);
            dialogAction.startShowAction(mClickedItem);

        } else if (position == mAdapter.getCount()) {// 点击了底部视图，跳转到创建动作页面
            ActivityMakeAction.redirectToActivity(mActivity, ActivityPlanActionList.REQUEST_CODE_CREATE_ACTION);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
        }

    }

    @Override
    public void onLoadMore() {
        getDataFromService(true);

    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        // Only switches the footer to its loading state if it is not already loading. No request
        // is sent from here.
        if (status != FooterListView.FooterStatus.LOADING) {
            mListView.setFooterLoading();
        }

    }

    private void sendHandlerMSGWithDelay(int msgWhat) {
        // Example: if the refresh began 300 ms ago, the message is delayed 700 ms. At 1200 ms it
        // is sent at once.
        long timeUsed = System.currentTimeMillis() - mRefreshStartTime;
        if (timeUsed > mDefaultLoadTime) {
            mHandler.sendMessage(mHandler.obtainMessage(msgWhat, mItems));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(msgWhat, mItems),
                    mDefaultLoadTime - (System.currentTimeMillis() - mRefreshStartTime));
        }
    }

    @Override
    public void onConfirmClick() {
        mActivity.onClick(mClickedItem);
    }
}
