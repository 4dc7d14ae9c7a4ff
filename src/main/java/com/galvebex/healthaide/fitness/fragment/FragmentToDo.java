/*
 * Shows a paged to-do list of club members inside a host activity, with one instance per page type
 * created through the static factory. onCreateView builds the views and sets the default sort, and
 * onStart, pull-to-refresh, the search button and the filter drawer all call getDataFromServer,
 * which fetches the first page of 20. Scrolling to the end calls getMoreDataFromServer, which
 * appends the next page from the adapter's current count. Both requests answer through mHandler,
 * so list and view updates run on the handler's thread in the order the messages arrive. Sort,
 * filter and page type live in fields read by both request builders, so every page of one list
 * uses the same query.
 */
package com.galvebex.healthaide.fitness.fragment;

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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityAddTodo;
import com.galvebex.healthaide.fitness.activity.ActivityPotential;
import com.galvebex.healthaide.fitness.adapter.AdapterToDo;
import com.galvebex.healthaide.fitness.model.ItemMemberToDo;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.view.CustomDrawerPopupView;
import com.galvebex.healthaide.widget.FooterListView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupPosition;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as its own listener for clicks, refresh, load-more, list items and adapter call events, so
 * all callbacks share the fields below.
 */
public class FragmentToDo extends Fragment implements
        View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        FooterListView.OnLoadMoreListener,
        AdapterView.OnItemClickListener,
        AdapterToDo.OnItemCallListener
{
    FooterListView footerListView;
    LinearLayout lyEmpty;
    TextView tvLoadingStatus;
    SwipeRefreshLayout swipe;

    TextView tvUserType, tvSearch, tvFilter;
    ImageView ivUserType, ivSearch, ivFilter;
    LinearLayout lyUserType, lySearch, lyFilter, lyCondition, lyCondition1, lyCondition2, lySearchInput;
    TextView tvCondition1, tvCondition2;
    ImageView ivCondition1, ivCondition2;
    EditText etSearchInput;
    TextView tvSearchInput;

    View viewBelowFooterLv;

    /**
     * Which header control is open: 0 none, 1 the sort dropdown, 2 the search input row, 3 the
     * filter drawer.
     */
    private int selectIndex;

    private List<ItemMemberToDo> mItems;

    private static final String INTENT_TYPE_PAGE = "type_page";
    /**
     * Page type read from the fragment arguments; it picks the vipUserType sent to the server and
     * is passed on to the adapter and to ActivityAddTodo.
     */
    private int mPageType;

    /**
     * Sort code sent as "sort"; 1 is chosen in bindData and by the first condition row, 0 by the
     * second.
     */
    private int mTimeSortType;
    /**
     * Becomes 0 for page type 0 and 1 for any other page type, so page type 2 also sends
     * vipUserType=1.
     */
    private int mToDoType;

    private String mUrl, mMemberName;
    private View mView;
    private Activity mActivity;
    private RequestQueue mQueue;

    private AdapterToDo mAdapter;
    /**
     * Page size passed to the footer list; both requests send the same 20 as "limit".
     */
    private static final int MSG_DEFAULT_COUNT = 20;
    /**
     * Filter choices from the drawer, with -1 meaning none; no filter parameter is sent while
     * mSecondType is -1.
     */
    private int mFirstType = -1;
    private int mSecondType = -1;

    private String mCallPhone;
    private int mCallVipUserId;

    /**
     * Stores the page type in the arguments bundle, which initVariable reads back; a fragment made
     * without this factory has no arguments, and getArguments().getInt fails there.
     */
    public static FragmentToDo setFragmentArguments(int pageType) {
        FragmentToDo ftd = new FragmentToDo();
        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_TYPE_PAGE, pageType);
        ftd.setArguments(bundle);
        return ftd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The calls below must keep this order: views are looked up only after inflation, and
        // bindData calls setmTimeSortType, which writes to views that initView has just found.
        mView = inflater.inflate(R.layout.fragment_to_do, container, false);
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the list is fetched again whenever the fragment comes back into
        // view, for example after returning from ActivityAddTodo.
        getDataFromServer();
    }

    private void initVariable() {
        selectIndex = 0;
        mActivity = getActivity();
        // An existing queue is kept if the fragment instance outlives a destroyed view and
        // onCreateView runs again.
        if (mQueue == null) {
            mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        }
        mPageType = getArguments().getInt(INTENT_TYPE_PAGE);

        mAdapter = new AdapterToDo(mActivity, 1, mPageType, this);
        mUrl = "club/membership/maintainV2/get-todo-list";
        mToDoType = mPageType == 0 ? 0 : 1;
    }


    private void initView() {
        tvUserType = (TextView) mView.findViewById(R.id.tv_user_type);
        ivUserType = (ImageView) mView.findViewById(R.id.iv_user_type);
        lyUserType = (LinearLayout) mView.findViewById(R.id.ly_user_type);

        tvSearch = (TextView) mView.findViewById(R.id.tv_search);
        ivSearch = (ImageView) mView.findViewById(R.id.iv_search);
        lySearch = (LinearLayout) mView.findViewById(R.id.ly_search);

        tvFilter = (TextView) mView.findViewById(R.id.tv_filter);
        ivFilter = (ImageView) mView.findViewById(R.id.iv_filter);
        lyFilter = (LinearLayout) mView.findViewById(R.id.ly_filter);

        swipe = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh);

        footerListView = (FooterListView) mView.findViewById(R.id.foot_lv);
        // Sets the footer list's page size to 20, with this fragment as load-more listener and the
        // swipe layout passed along.
        footerListView.initVariable(MSG_DEFAULT_COUNT, 3, this, swipe);
        lyEmpty = (LinearLayout) mView.findViewById(R.id.ry_empty);
        tvLoadingStatus = (TextView) mView.findViewById(R.id.tv_loading_status);
        viewBelowFooterLv = mView.findViewById(R.id.view_below_lv);

        lyCondition = (LinearLayout) mView.findViewById(R.id.ly_condition);
        tvCondition1 = (TextView) mView.findViewById(R.id.tv_condition1);
        tvCondition2 = (TextView) mView.findViewById(R.id.tv_condition2);
        lyCondition1 = (LinearLayout) mView.findViewById(R.id.ly_condition1);
        lyCondition2 = (LinearLayout) mView.findViewById(R.id.ly_condition2);
        ivCondition1 = (ImageView) mView.findViewById(R.id.iv_condition1);
        ivCondition2 = (ImageView) mView.findViewById(R.id.iv_condition2);
        lySearchInput = (LinearLayout) mView.findViewById(R.id.ly_search_input);
        etSearchInput = (EditText) mView.findViewById(R.id.et_search_input);
        tvSearchInput = (TextView) mView.findViewById(R.id.tv_search_input);
    }

    private void initListener() {
        lyUserType.setOnClickListener(this);
        lySearch.setOnClickListener(this);
        lyFilter.setOnClickListener(this);
        swipe.setOnRefreshListener(this);
        footerListView.setOnItemClickListener(this);
        lyCondition1.setOnClickListener(this);
        lyCondition2.setOnClickListener(this);
        lyCondition.setOnClickListener(this);
        lySearchInput.setOnClickListener(this);
        tvSearchInput.setOnClickListener(this);
    }

    private void bindData() {
        footerListView.setAdapter(mAdapter);
        setmTimeSortType(1);
    }

    /**
     * Highlights the arrow and text of the chosen condition row, relabels the sort header and
     * closes any open control through setSelectIndex(0). It sends no request; the new sort goes
     * out with the next getDataFromServer.
     */
    public void setmTimeSortType(int timeSortType) {
        this.mTimeSortType = timeSortType;
        setSelectIndex(0);

        ivCondition1.setVisibility(timeSortType == 1 ? View.VISIBLE : View.INVISIBLE);
        tvCondition1.setTextColor(timeSortType == 1 ? getResources().getColor(R.color.member_main_yellow) : getResources().getColor(R.color.txt_gray_99));
        ivCondition2.setVisibility(timeSortType == 0 ? View.VISIBLE : View.INVISIBLE);
        tvCondition2.setTextColor(timeSortType == 0 ? getResources().getColor(R.color.member_main_yellow) : getResources().getColor(R.color.txt_gray_99));
        tvUserType.setText(timeSortType == 1 ? "最近待办" : "最新添加");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels in-flight requests and drops queued messages, so that no response reaches views
        // that no longer exist.
        mQueue.cancelAll(VOLLEY_TAG_TO_DO);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Updates icons, colours and the visibility of the sort row and the search row from one index,
     * so any value other than 1 or 2 hides both.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        ivUserType.setImageResource(selectIndex == 1 ? R.drawable.ic_membership_up_selected : R.drawable.ic_membership_down_unselected);
        ivSearch.setImageResource(selectIndex == 2 ? R.drawable.ic_membership_search_selected : R.drawable.ic_mall_goods_detail_add_attribute);

        tvUserType.setTextColor(selectIndex == 1 ? getResources().getColor(R.color.member_main_yellow) : getResources().getColor(R.color.txt_gray_99));
        tvSearch.setTextColor(selectIndex == 2 ? getResources().getColor(R.color.member_main_yellow) : getResources().getColor(R.color.txt_gray_99));

        lyCondition.setVisibility(selectIndex == 1 ? View.VISIBLE : View.INVISIBLE);
        lySearchInput.setVisibility(selectIndex == 2 ? View.VISIBLE : View.INVISIBLE);

        // Each call with 3 opens a new drawer seeded with the current mFirstType and mSecondType,
        // so earlier choices show again.
        if (selectIndex == 3) {
            String[] groups = new String[]{"事项状态", "待办时间"};
            String[][] contents = new String[][]{{"待办", "已办"}, {"今天", "3天内", "7天内", "30天内"}};
            CustomDrawerPopupView customDrawerPopupView = new CustomDrawerPopupView(getContext(), groups, contents, mFirstType, mSecondType);
            customDrawerPopupView.setCallBack(new CustomDrawerPopupView.DrawerPopupCallBack() {
                @Override
                public void execute(int firstSelectIndex, int secondSelectIndex) {
                    // Stores the drawer result; the filter header turns highlighted only when
                    // mSecondType is above -1, and the list is fetched again with the new filter.
                    mFirstType = firstSelectIndex;
                    mSecondType = secondSelectIndex;
                    if (mSecondType > -1) {
                        tvFilter.setTextColor(getResources().getColor(R.color.member_main_yellow));
                        ivFilter.setImageResource(R.drawable.ic_membership_screen_selected);
                    } else {
                        tvFilter.setTextColor(getResources().getColor(R.color.txt_gray_99));
                        ivFilter.setImageResource(R.drawable.ic_membership_screen);
                    }
                    getDataFromServer();
                }
            });
            new XPopup.Builder(getContext())
                    .popupPosition(PopupPosition.Right)
                    .hasStatusBarShadow(true) //启用状态栏阴影
                    .asCustom(customDrawerPopupView)
                    .show();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The search row button and its text both read the member name from the input, close the
        // row and refetch, while the ly_search header opens ActivityAddTodo with the page type.
        switch (v.getId()) {
            case R.id.ly_condition:
                setSelectIndex(0);
                break;
            case R.id.ly_search_input:
                setSelectIndex(0);
                mMemberName = etSearchInput.getText().toString();
                getDataFromServer();
                break;
            case R.id.ly_condition1:
                setmTimeSortType(1);
                break;
            case R.id.ly_condition2:
                setmTimeSortType(0);
                break;
            case R.id.ly_filter:
                setSelectIndex(3);
                break;
            case R.id.ly_search:
                intent = new Intent(getContext(), ActivityAddTodo.class);
                intent.putExtra("PAGE_TYPE", mPageType);
                getContext().startActivity(intent);
                break;
            case R.id.ly_user_type:
                // Toggles the sort dropdown: from 1 to 0, and from any other index, 3 included, to
                // 1.
                setSelectIndex(selectIndex == 1 ? 0 : 1);
                break;
            case R.id.tv_search_input:
                setSelectIndex(0);
                mMemberName = etSearchInput.getText().toString();
                getDataFromServer();
                break;
        }
    }

    @Override
    public void onRefresh() {
        getDataFromServer();
    }

    @Override
    public void onLoadMore() {
        getMoreDataFromServer();
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        if (status != FooterListView.FooterStatus.LOADING) {
            footerListView.setFooterLoading();
        }
    }


    /**
     * 从服务端获取待办事项
     */
    private static final String VOLLEY_TAG_TO_DO = "volley_tag_to_do";

    public void getDataFromServer() {
        // Cancels any pending refresh so a slower, older response cannot overwrite a newer one.
        // Load-more requests carry the same tag, so they are cancelled here too.
        mQueue.cancelAll(VOLLEY_TAG_TO_DO);
        // Drops any load-more batch already queued on the handler, so it cannot be appended after
        // this refresh has replaced the list.
        mHandler.removeMessages(MESSAGE_LOAD_MORE_SUCCESS);
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("vipUserType", String.valueOf(mToDoType));
        params.put("sort", String.valueOf(mTimeSortType));
        // Always asks for the first page: start 0, limit 20.
        params.put("start", String.valueOf(0));
        params.put("limit", "20");
        // The filter is sent only when mSecondType is above -1. With mFirstType 0 and mSecondType
        // 1 the request carries status=1; with mFirstType 1 and mSecondType 2 it carries
        // remindTimeModel=3, the index plus one. Any other mFirstType sends no filter.
        if (mSecondType > -1) {
            if (mFirstType == 0) {
                params.put("status", String.valueOf(mSecondType));
            } else if (mFirstType == 1) {
                params.put("remindTimeModel", String.valueOf(mSecondType + 1));
            }
        }

        VolleyUtils.post(mQueue, Constant.ROOT_URL + mUrl, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase it = ItemResponseBase.parserBaseResponse(response);
                    // Each batch travels with its own message, and the handler stores it in
                    // mItems when the message arrives.
                    mHandler.obtainMessage(MESSAGE_REFRESH_SUCCESS, ItemMemberToDo.parserToDoData(it.data)).sendToTarget();
                } catch (JSONException e) {
                    // A response that fails to parse is treated like a network error: the spinner
                    // stops and a failure toast is shown.
                    mHandler.sendEmptyMessage(MESSAGE_REFRESH_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MESSAGE_REFRESH_FAIL);
            }

        }, VOLLEY_TAG_TO_DO);
    }

    /**
     * Builds the same query as getDataFromServer but starts at the adapter's current count, so
     * with 20 rows shown the request asks for start=20, limit=20. It cancels nothing first, and a
     * refresh cancels it through the shared tag.
     */
    private void getMoreDataFromServer() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("sort", "" + mTimeSortType);
        params.put("start", mAdapter.getCount() + "");
        params.put("limit", "20");
        params.put("vipUserType", String.valueOf(mToDoType));
        if (mSecondType > -1) {
            if (mFirstType == 0) {
                params.put("status", String.valueOf(mSecondType));
            } else if (mFirstType == 1) {
                params.put("remindTimeModel", String.valueOf(mSecondType + 1));
            }
        }
        VolleyUtils.post(mQueue, Constant.ROOT_URL + mUrl, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase it = ItemResponseBase.parserBaseResponse(response);
                    mHandler.obtainMessage(MESSAGE_LOAD_MORE_SUCCESS, ItemMemberToDo.parserToDoData(it.data)).sendToTarget();
                } catch (JSONException e) {
                    mHandler.sendEmptyMessage(MESSAGE_LOAD_MORE_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MESSAGE_LOAD_MORE_FAIL);
            }
        }, VOLLEY_TAG_TO_DO);
    }

    /**
     * Message codes through which both requests hand their results to mHandler.
     */
    private static final int MESSAGE_REFRESH_SUCCESS = 101;
    private static final int MESSAGE_REFRESH_FAIL = 102;
    private static final int MESSAGE_LOAD_MORE_SUCCESS = 103;
    private static final int MESSAGE_LOAD_MORE_FAIL = 104;

    /**
     * Created without a looper argument, so it runs on the thread that builds the fragment and
     * every list and view update goes through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_REFRESH_SUCCESS:
                    // A refresh batch replaces the adapter content and stops the spinner.
                    mItems = (List<ItemMemberToDo>) msg.obj;
                    swipe.setRefreshing(false);
                    mAdapter.notifyDataChange(mItems);
                    checkIsEmptyPage();
                    break;
                case MESSAGE_REFRESH_FAIL:
                    swipe.setRefreshing(false);
                    ToastUtils.show("获取数据失败");
                    break;
                case MESSAGE_LOAD_MORE_SUCCESS:
                    // A load-more batch is handed to notifyMoreDataChange, while mItems keeps only
                    // this batch, which checkIsEmptyPage then reads.
                    mItems = (List<ItemMemberToDo>) msg.obj;
                    mAdapter.notifyMoreDataChange(mItems);
                    checkIsEmptyPage();
                    break;
                case MESSAGE_LOAD_MORE_FAIL:
                    // On load-more failure only the footer changes; the rows already shown stay.
                    footerListView.setLoadError();
                    break;
            }
        }
    };


    /**
     * Turns on further loading when the last batch held at least 10 items: 20 gives true, 9 gives
     * false. The empty view depends on the adapter's total count instead, so an empty load-more
     * batch after earlier rows keeps the list shown.
     */
    private void checkIsEmptyPage() {
        if (mItems.size() >= 10) {
            footerListView.setHasMore(true);
        } else {
            footerListView.setHasMore(false);
        }
        if (mAdapter.getCount() == 0) {
            // With nothing in the adapter, the swipe layout and the view below the list are hidden
            // and the empty panel shows its no-data text.
            lyEmpty.setVisibility(View.VISIBLE);
            tvLoadingStatus.setText("暂无数据");
            swipe.setVisibility(View.GONE);
            viewBelowFooterLv.setVisibility(View.GONE);
        } else {
            lyEmpty.setVisibility(View.GONE);
            swipe.setVisibility(View.VISIBLE);
            viewBelowFooterLv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks up the tapped row and does nothing more with it.
        mAdapter.getItem(position);
    }


    /**
     * Called by the adapter through OnItemCallListener; it asks the host activity to reload its
     * counts. This cast needs the host activity to be ActivityPotential.
     */
    @Override
    public void onCallListener(ItemMemberToDo item) {
        ((ActivityPotential) mActivity).getCountFromServer();
    }
}
