/*
 * Shows one tab of a plan's action list in a FooterListView; the tab is chosen by a position index
 * into parallel type-name and type-id arrays. The first load posts any cached page (skipped for
 * type id 3), then fetches page 0 from the server. Pull-to-refresh refetches page 0, and the
 * list's load-more callback fetches from the adapter's count. Results reach the views through
 * mHandler as message objects, with a minimum delay after a refresh, and images are loaded for the
 * visible rows whenever scrolling stops. Tapping a row opens a reused action-detail dialog, whose
 * confirm button hands the tapped action to the host activity.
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

public class FragmentActionList extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, ItemLoadImage.OnLoadImagesListener, FooterListView.OnLoadMoreListener, DialogActionDetail.OnConfirmClick {

    private ActivityPlanActionList mActivity;
    private View mView;
    private FooterListView mListView;
    private AdapterListPlanAction mAdapter;
    private RequestQueue mQueue;
    private List<ItemAction> mItems;

    private static final String ARGS_POSITION = "";

    /**
     * Both arrays are indexed by mPosition, so the position must be 0, 1 or 2. TYPE_NAME labels
     * the parsed actions, and TYPE_ID is sent as the server's type parameter.
     */
    private static final String[] TYPE_NAME = {"noweapon", "weapon", "mymotion"};
    private static final int[] TYPE_ID = {2, 1, 3};

    private int mPosition;
    private SwipeRefreshLayout swipe;

    private final int MSG_GET_DATA_SUCCESS = 1001;
    private final int MSG_GET_DATA_FAIL = 1002;
    private final int MSG_GET_MORE_DATA_SUCCESS = 1003;
    private final int MSG_GET_MORE_DATA_FAIL = 1004;
    private final int MSG_LOAD_IMAGES = 1005;

    /**
     * Page size sent as limit; half of it, 10, is the has-more threshold.
     */
    private int mDefaultLoadCount = 20;


    public static FragmentActionList getFragment(int position) {
        FragmentActionList fragment = new FragmentActionList();
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_POSITION, position);
        fragment.setArguments(bundle);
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
        mActivity = (ActivityPlanActionList) getActivity();
        mQueue = mActivity.getRequestQueue();
        // mPosition indexes the type arrays and forms the cache key. For example, position 1 reads
        // and writes "action_list1" and requests type 1.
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
        // The footer is added before setAdapter, since older ListView versions accept footers only
        // before an adapter is set.
        mListView.addFooterView(View.inflate(mActivity, R.layout.view_action_list_footer, null));
        mListView.setAdapter(mAdapter);
    }

    private void initListener() {
        mListView.setOnItemClickListener(this);
        swipe.setOnRefreshListener(this);
        mListView.setOnScrollListener(this);
    }

    private void bindData() {
        // Type id 3 is never shown from the cache, though its successful first pages are still
        // saved there.
        if (TYPE_ID[mPosition] != 3) {
            getDataFromCache();
        }
        getDataFromService(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog exists only after the first row tap, so resume and pause are forwarded to it
        // only from then on.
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
        DBCacheUtils.getData("action_list" + mPosition, new GetDbData() {
            @Override
            public void getData(String content) {
                if (content != null && !content.isEmpty()) {
                    try {
                        ItemResponseBase actionMine = ItemResponseBase.parserBaseResponse(content);
                        // Cached content is parsed without a cn check; any exception is printed
                        // and nothing is posted.
                        mItems = ItemAction.parserActions(actionMine.data, TYPE_NAME[mPosition]);
                        sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 从服务器获取数据
     */
    private void getDataFromService(final boolean isLoadMore) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        if (isLoadMore) {
            // The adapter count excludes ListView footers, so load more starts right after the
            // last loaded action.
            params.put("start", mAdapter.getCount() + "");
            params.put("limit", mDefaultLoadCount + "");
        } else {
            params.put("start", "0");
            params.put("limit", mDefaultLoadCount + "");
        }
        params.put("type", TYPE_ID[mPosition] + "");

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "customplan/get-motion-list", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String content) {
                try {
                    ItemResponseBase actionMine = ItemResponseBase.parserBaseResponse(content);
                    mItems = ItemAction.parserActions(actionMine.data, TYPE_NAME[mPosition]);
                    if (isLoadMore) {
                        sendHandlerMSGWithDelay(MSG_GET_MORE_DATA_SUCCESS);
                    } else {
                        sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
                        DBCacheUtils.saveData("action_list" + mPosition, content);
                    }
                    // Has-more is set when the response arrives, not in the handler, so the footer
                    // state can change up to 1000 ms before the rows appear. Ten or fewer items
                    // (half of 20) ends paging; 11 or more keeps it on.
                    if (mItems.size() <= mDefaultLoadCount / 2) {
                        mListView.setHasMore(false);
                    } else {
                        mListView.setHasMore(true);
                    }
                } catch (Exception e) {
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
        });
    }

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
                case MSG_GET_DATA_FAIL:
                    swipe.setRefreshing(false);
                    ToastUtils.show("数据加载失败");
                    break;
                case MSG_GET_MORE_DATA_FAIL:
                    // Unlike a first-page failure, this shows no toast; the list view switches to
                    // its load-error state instead.
                    swipe.setRefreshing(false);
                    mListView.setLoadError();
                    break;
                case MSG_LOAD_IMAGES:
                    // Loads images only for the rows on screen, bounded by the first and last
                    // visible positions.
                    mAdapter.loadImages(mListView.getFirstVisiblePosition(), mListView.getLastVisiblePosition());
                    break;
            }
        }
    };

    private long mRefreshStartTime;
    private int mDefaultLoadTime = 1000;

    /**
     * 发送消息，按照预定延迟进行发送
     */
    private void sendHandlerMSGWithDelay(int msgTag) {
        // mRefreshStartTime stays 0 until the first pull-to-refresh, so earlier loads post
        // immediately. After a refresh, a response at 300 ms is held another 700 ms, so the
        // indicator stays up for 1000 ms.
        if (System.currentTimeMillis() - mRefreshStartTime > mDefaultLoadTime) {
            mHandler.sendMessage(mHandler.obtainMessage(msgTag, mItems));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(msgTag, mItems), mDefaultLoadTime - (System.currentTimeMillis() - mRefreshStartTime));
        }
    }

    @Override
    public void onRefresh() {
        mRefreshStartTime = System.currentTimeMillis();
        getDataFromService(false);
    }

    @Override
    public void onLoadImage() {
        mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
    }

    private DialogActionDetail dialogAction;

    private ItemAction mClickedItem;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions below the adapter count are actions. The position equal to the count is the
        // first row after them and opens the create-action screen with the activity's request
        // code. Later positions do nothing.
        if (position < mAdapter.getCount()) {
            // The dialog is built once and reused, so its confirm listener is registered only
            // once.
            if (dialogAction == null) {
                dialogAction = new DialogActionDetail(mActivity, mQueue, DialogActionDetail.TYPE_PLAN_ACITON_LIST);
                dialogAction.setOnConfirmClick(this);
            }
            // The item is stored before the dialog shows, so onConfirmClick reports the action
            // whose details are open.
            mClickedItem = mAdapter.getItem(position);
            dialogAction.startShowAction(mClickedItem);
        } else if (position == mAdapter.getCount()) {
            ActivityMakeAction.redirectToActivity(mActivity, ActivityPlanActionList.REQUEST_CODE_CREATE_ACTION);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image loading waits until scrolling is idle, so rows passing by during a fling trigger
        // no loads.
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
        // Taps are ignored while the footer is already loading, so repeated taps don't reset the
        // loading state.
        if (status != FooterListView.FooterStatus.LOADING) {
            mListView.setFooterLoading();
        }
    }

    @Override
    public void onConfirmClick() {
        mActivity.onClick(mClickedItem);
    }
}
