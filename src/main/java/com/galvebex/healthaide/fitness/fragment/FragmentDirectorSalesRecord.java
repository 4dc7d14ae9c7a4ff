/*
 * Shows one tab of a sales-record list for a given role and page index: filter tags for
 * receptionist, membership or coach, and month sit above a paged list and two total labels. The
 * role and page index fixed at creation drive matching switch blocks in initView,
 * loadDataFromServer, refreshUI, onClick and onSelectSubTagInfo. Together these decide the
 * endpoint, the visible tags and the filter fields that are sent. A tag click opens the shared
 * popup with a list kind stored in mCurrentSubTagPageType, and the pick comes back through
 * onSelectSubTagInfo, which updates the matching filter and reloads from offset zero. Server
 * replies reach the views through mHandler, where pull-to-refresh results are held until at least
 * 1.5 s after the pull began and load-more results are appended.
 */
package com.galvebex.healthaide.fitness.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterSalesRecord;
import com.galvebex.healthaide.fitness.inter.OnSalesRecordSubTagItemCallBack;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.model.ItemSalesRecord;
import com.galvebex.healthaide.fitness.view.PopWindowSalesRecordSubTag;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 销售记录
 */
public class FragmentDirectorSalesRecord extends Fragment implements FooterListView.OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        OnSalesRecordSubTagItemCallBack {

    /**
     * 私教卡
     */
    private long mPeronTrainMonth;//私教卡 日期
    /**
     * Only the month and id fields that match this instance's role and page index are read by
     * loadDataFromServer. initView sets all four month fields to the same starting timestamp.
     */
    private long mTimeCardMonth;//时间卡 日期
    private long mTimesCardMonth;//次数卡 日期
    private long mSavingCardMonth;//储值卡 日期
    /**
     * Timestamps from the popup's month list, indexed by the position passed to
     * onSelectSubTagInfo, so their order must match the rows the popup shows for the date tag.
     */
    private List<Long> mMonthData;//日期数据
    /**
     * Reuses the card constants as popup list kinds: TYPE_TIMES_CARD for the month list,
     * TYPE_PERSONAL_TRAIN_CARD for the membership list, TYPE_PERSONAL_TRAIN_CARD - 1 for the coach
     * list and TYPE_TIME_CARD for the receptionist list.
     */
    private int mCurrentSubTagPageType;//当前点击的列表item分类
    /**
     * The id fields start at 0 and are posted as "0" until the user picks an entry from the popup.
     */
    private int mPersonTrainCoachId;//私教卡 教练id
    private int mTimeCardMemberId;//会员id
    private int mTimesCardMemberId;//会员id
    private int mSavingCardMemberId;//会员id
    /**
     * Posted as receptionId, and only on stored-value card pages.
     */
    private int mReceptionistsId;// 前台 ID

    private Activity mActivity;
    /**
     * Tab position from getFragment; its meaning depends on mRoleType. DIRECTOR pages 0-3 are
     * time, personal-training, times and stored-value cards; MEMBERSHIP pages 0-2 are time, times
     * and stored-value cards; COACH and RECEPTIONISTS ignore it.
     */
    private int mPageIndex;
    /**
     * Argument keys written by getFragment and read back in initVariable.
     */
    private static final String BUNDLE_PAGE_INDEX = "bundle_page_index";
    private static final String BUNDLE_ROLE_TYPE = "bundle_role_type";
    private SwipeRefreshLayout swipeSalesRecord;
    /**
     * Latest parsed response. A load-more replaces it with just the new page, so its totals and
     * allSalesRecords describe the last reply rather than the whole list.
     */
    private ItemSalesRecord mItem;
    private AdapterSalesRecord mAdapter;
    /**
     * Shown in place of the swipe layout by checkIsEmptyPage when the adapter holds no rows.
     */
    private View emptyPage;
    /**
     * Background shown while a tag popup is open and hidden again in onPopWindowDismiss.
     */
    private View popWindowBg;
    private FooterListView footerLv;
    private PopWindowSalesRecordSubTag mPopupWindowSalesRecordSubTag;
    /**
     * Sent as pageSize on every request and also handed to the footer list.
     */
    private static final int DEFAULT_MSG_LOAD_COUNT = 20;
    /**
     * Index 0 is the receptionist tag, 1 is the membership or coach tag and 2 is the month tag;
     * changeSubTagBg uses the same indexes.
     */
    private LinearLayout[] lyMainTags; // 子标签容器
    private TextView[] tvMainTags; // 子标签
    private ImageView[] ivMainTags; // 箭头

    private TextView tvTotalCount; // 售出总次数
    private TextView tvTotalCountValue; // 售出总次数值
    private TextView tvTotalMoney; // 售出总额
    private TextView tvTotalMoneyValue;// 售出总额值

    private ItemSalesRecord.RoleType mRoleType; // 角色类型

    private RequestQueue mQueue;
    /**
     * Relative path chosen in initView and appended to Constant.ROOT_URL for every request.
     */
    private String mUrl;
    // 卡类型
    public static final int TYPE_PERSONAL_TRAIN_CARD = 104;// 私教卡
    /**
     * Besides choosing the adapter's card type, these values also serve as popup list kinds (see
     * mCurrentSubTagPageType), so changing one changes both meanings.
     */
    public static final int TYPE_TIME_CARD = 105; // 时间卡
    public static final int TYPE_TIMES_CARD = 106; // 次卡
    public static final int TYPE_SAVING_CARD = 107; // 储值卡
    private TextView tvLoadingStatus;//提示信息

    /**
     * Time the last pull-to-refresh started. It stays 0 for the first load, so sendMsgDelay never
     * holds that load back.
     */
    private long mRefreshTime;

    /**
     * Minimum milliseconds between a pull and showing its result, so the refresh spinner does not
     * just flash.
     */
    private static final int DEFAULT_REFRESH_TIME = 1500;

    /**
     * Puts the page index and role into the arguments bundle, which the fragment framework keeps
     * when it recreates the fragment; initVariable reads both back.
     */
    public static FragmentDirectorSalesRecord getFragment(int pageIndex, ItemSalesRecord.RoleType type) {
        FragmentDirectorSalesRecord fragment = new FragmentDirectorSalesRecord();
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_PAGE_INDEX, pageIndex);
        bundle.putSerializable(BUNDLE_ROLE_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. initVariable creates the tag arrays and the popup that initView
        // fills; initView picks mUrl and mAdapter, which bindData needs; initListener walks the
        // filled tag array.
        View view = inflater.inflate(R.layout.fragment_director_sales_record, null);
        initVariable();
        initView(view);
        initListener();
        bindData();
        return view;
    }

    /**
     * Reads both arguments without a null check, so the fragment must be created through
     * getFragment.
     */
    private void initVariable() {
        mActivity = getActivity();
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        mPageIndex = getArguments().getInt(BUNDLE_PAGE_INDEX);
        mRoleType = (ItemSalesRecord.RoleType) getArguments().getSerializable(BUNDLE_ROLE_TYPE);
        // Passes this fragment as the popup's callback, so picks arrive in onSelectSubTagInfo and
        // closing arrives in onPopWindowDismiss.
        mPopupWindowSalesRecordSubTag = new PopWindowSalesRecordSubTag(mActivity, mRoleType, this);
        lyMainTags = new LinearLayout[3];
        tvMainTags = new TextView[3];
        ivMainTags = new ImageView[3];
    }

    private void initView(View view) {
        emptyPage = view.findViewById(R.id.lay_empty_page);
        popWindowBg = view.findViewById(R.id.sales_tag_pop_window_bg);

        swipeSalesRecord = (SwipeRefreshLayout) view.findViewById(R.id.swipe_sales_record);
        swipeSalesRecord.setColorSchemeResources(R.color.refresh);

        footerLv = (FooterListView) view.findViewById(R.id.foot_lv_sales_record);
        // The footer list reports onLoadMore and onClickFooter back to this fragment.
        footerLv.initVariable(DEFAULT_MSG_LOAD_COUNT, 5, this, swipeSalesRecord);

        lyMainTags[0] = (LinearLayout) view.findViewById(R.id.ly_sub_tag_role_receptionists);// 前台

        lyMainTags[1] = (LinearLayout) view.findViewById(R.id.ly_sub_tag_role);// 会员

        lyMainTags[2] = (LinearLayout) view.findViewById(R.id.ly_sub_tag_date);// 日期

        tvMainTags[0] = (TextView) view.findViewById(R.id.tv_sub_tag_role_receptionists);
        tvMainTags[1] = (TextView) view.findViewById(R.id.tv_sub_tag_role);
        tvMainTags[2] = (TextView) view.findViewById(R.id.tv_sub_tag_date);

        ivMainTags[0] = (ImageView) view.findViewById(R.id.iv_sub_tag_role_receptionists);
        ivMainTags[1] = (ImageView) view.findViewById(R.id.iv_sub_tag_role);
        ivMainTags[2] = (ImageView) view.findViewById(R.id.iv_sub_tag_date);

        tvLoadingStatus = (TextView) view.findViewById(R.id.tv_load_status);

        tvTotalCount = (TextView) view.findViewById(R.id.tv_sales_total_count);
        tvTotalCountValue = (TextView) view.findViewById(R.id.tv_sales_total_count_value);
        tvTotalMoney = (TextView) view.findViewById(R.id.tv_sales_total_money);
        tvTotalMoneyValue = (TextView) view.findViewById(R.id.tv_sales_total_money_value);
        tvTotalMoney.setText("    售额:");

        // Today's date at 01:00:00, in the same unit as System.currentTimeMillis: it is later
        // formatted with getStringByFormat and divided by 1000 for startTime. The month tags show
        // its year and month.
        long time = DateUtils.stingIntoTimestamp(DateUtils.getStringByFormat(System.currentTimeMillis(), "yyyy-MM-dd") + " 01:00:00");
        mPeronTrainMonth = time;
        mTimeCardMonth = time;
        mTimesCardMonth = time;
        mSavingCardMonth = time;

        // Each branch sets the endpoint, the visible tags, the default tag texts, zeroed totals
        // and the adapter's card type. The same role and page mapping has to be kept in
        // loadDataFromServer, refreshUI, onClick and onSelectSubTagInfo.
        if (mRoleType == ItemSalesRecord.RoleType.DIRECTOR) {
            switch (mPageIndex) {
                case 0:// 时间卡
                    mUrl = "club/TimeCard/getTimeCardList";
                    lyMainTags[0].setVisibility(View.GONE);
                    tvMainTags[1].setText("所有会籍");
                    tvMainTags[2].setText(DateUtils.getStringByFormat(mTimeCardMonth, "yyyy年MM月"));
                    tvTotalCount.setText("售出总数:");
                    tvTotalCountValue.setText("0张");
                    tvTotalMoneyValue.setText("￥0");
                    mAdapter = new AdapterSalesRecord(mActivity, TYPE_TIME_CARD);
                    break;
                case 1:// 私教卡
                    mUrl = "club/personal-trainer-card/get-personal-trainer-card-list";
                    lyMainTags[0].setVisibility(View.GONE);
                    tvMainTags[1].setText("所有教练");
                    tvMainTags[2].setText(DateUtils.getStringByFormat(mPeronTrainMonth, "yyyy年MM月"));
                    tvTotalCount.setText("私教卡售课总数:");
                    tvTotalCountValue.setText("0节");
                    tvTotalMoneyValue.setText("￥0");
                    mAdapter = new AdapterSalesRecord(mActivity, TYPE_PERSONAL_TRAIN_CARD);
                    break;
                case 2:// 次卡
                    mUrl = "club/OneCard/getOneCardList";
                    lyMainTags[0].setVisibility(View.GONE);
                    tvMainTags[1].setText("所有会籍");
                    tvMainTags[2].setText(DateUtils.getStringByFormat(mTimesCardMonth, "yyyy年MM月"));
                    tvTotalCount.setText("售出总次数:");
                    tvTotalCountValue.setText("0次");
                    tvTotalMoneyValue.setText("￥0");
                    mAdapter = new AdapterSalesRecord(mActivity, TYPE_TIMES_CARD);
                    break;
                // The director's stored-value page is the only director page that keeps all three
                // tags visible.
                case 3:// 储值卡
                    mUrl = "club/StoredValueCard/getStoredValueCardList";
                    tvMainTags[0].setText("所有前台");
                    tvMainTags[1].setText("所有会籍");
                    tvMainTags[2].setText(DateUtils.getStringByFormat(mSavingCardMonth, "yyyy年MM月"));
                    tvTotalCount.setText("售出总储值:");
                    tvTotalCountValue.setText("0");
                    tvTotalMoneyValue.setText("￥0");
                    mAdapter = new AdapterSalesRecord(mActivity, TYPE_SAVING_CARD);
                    break;
            }
        } else if (mRoleType == ItemSalesRecord.RoleType.MEMBERSHIP) {
            switch (mPageIndex) {
                case 0:// 时间卡
                    mUrl = "club/TimeCard/getTimeCardList";
                    lyMainTags[0].setVisibility(View.GONE);
                    lyMainTags[1].setVisibility(View.GONE);
                    tvMainTags[2].setText(DateUtils.getStringByFormat(mTimeCardMonth, "yyyy年MM月"));
                    tvTotalCount.setText("售出总数:");
                    tvTotalCountValue.setText("0张");
                    tvTotalMoneyValue.setText("￥0");
                    mAdapter = new AdapterSalesRecord(mActivity, TYPE_TIME_CARD);
                    break;
                case 1:// 次卡
                    mUrl = "club/OneCard/getOneCardList";
                    lyMainTags[0].setVisibility(View.GONE);
                    lyMainTags[1].setVisibility(View.GONE);
                    tvMainTags[2].setText(DateUtils.getStringByFormat(mTimesCardMonth, "yyyy年MM月"));
                    tvTotalCount.setText("售出总次数:");
                    tvTotalCountValue.setText("0次");
                    tvTotalMoneyValue.setText("￥0");
                    mAdapter = new AdapterSalesRecord(mActivity, TYPE_TIMES_CARD);
                    break;
                case 2:// 储值卡
                    // The membership stored-value page keeps the receptionist and month tags and
                    // hides the membership tag.
                    mUrl = "club/StoredValueCard/getStoredValueCardList";
                    lyMainTags[1].setVisibility(View.GONE);
                    tvMainTags[0].setText("所有前台");
                    tvMainTags[2].setText(DateUtils.getStringByFormat(mSavingCardMonth, "yyyy年MM月"));
                    tvTotalCount.setText("售出总储值:");
                    tvTotalCountValue.setText("0");
                    tvTotalMoneyValue.setText("￥0");
                    mAdapter = new AdapterSalesRecord(mActivity, TYPE_SAVING_CARD);
                    break;
            }
        } else if (mRoleType == ItemSalesRecord.RoleType.COACH) {
            // Coach has a single page, showing the personal-training list with only the month tag.
            mUrl = "club/personal-trainer-card/get-personal-trainer-card-list";
            lyMainTags[0].setVisibility(View.GONE);
            lyMainTags[1].setVisibility(View.GONE);
            tvMainTags[2].setText(DateUtils.getStringByFormat(mPeronTrainMonth, "yyyy年MM月"));
            tvTotalCount.setText("私教卡售课总数:");
            tvTotalCountValue.setText("0节");
            tvTotalMoneyValue.setText("￥0");
            mAdapter = new AdapterSalesRecord(mActivity, TYPE_PERSONAL_TRAIN_CARD);
        } else if (mRoleType == ItemSalesRecord.RoleType.RECEPTIONISTS) {
            // Receptionists get the stored-value list with the membership and month tags.
            mUrl = "club/StoredValueCard/getStoredValueCardList";
            lyMainTags[0].setVisibility(View.GONE);
            tvMainTags[1].setText("所有会籍");
            tvMainTags[2].setText(DateUtils.getStringByFormat(mSavingCardMonth, "yyyy年MM月"));
            tvTotalCount.setText("售出总储值:");
            tvTotalCountValue.setText("0");
            tvTotalMoneyValue.setText("￥0");
            mAdapter = new AdapterSalesRecord(mActivity, TYPE_SAVING_CARD);
        }
    }


    /**
     * Every tag container gets the click listener. Hidden ones never fire, because views set to
     * GONE receive no touches.
     */
    private void initListener() {
        swipeSalesRecord.setOnRefreshListener(this);
        for (LinearLayout layout : lyMainTags) {
            layout.setOnClickListener(this);
        }
    }

    /**
     * mMonthData is fetched before the first load so onSelectSubTagInfo can turn a date position
     * into a timestamp.
     */
    private void bindData() {
        mMonthData = mPopupWindowSalesRecordSubTag.getAllMonthData();
        footerLv.setAdapter(mAdapter);
        loadDataFromServer(true);
    }

    /**
     * Builds the POST body from the base params plus the current page's filters, then routes the
     * parsed reply to mHandler. isRefresh decides the offset, and whether a result goes through
     * sendMsgDelay or straight to the handler.
     */
    private void loadDataFromServer(final boolean isRefresh) {
        HashMap<String, String> hashMap = VolleyUtils.getBaseHttpParams();
        if (mRoleType == ItemSalesRecord.RoleType.DIRECTOR) {
            switch (mPageIndex) {
                case 0:// 时间卡
                    // startTime is posted in seconds: a stored value of 86400000 ms becomes
                    // "86400".
                    hashMap.put("startTime", String.valueOf(mTimeCardMonth / 1000));
                    hashMap.put("membershipId", String.valueOf(mTimeCardMemberId));
                    break;
                case 1:// 私教卡
                    hashMap.put("coachId", String.valueOf(mPersonTrainCoachId));
                    hashMap.put("startTime", String.valueOf(mPeronTrainMonth / 1000));
                    break;
                case 2:// 次卡
                    hashMap.put("startTime", String.valueOf(mTimesCardMonth / 1000));
                    hashMap.put("membershipId", String.valueOf(mTimesCardMemberId));
                    break;
                case 3:// 储值卡
                    hashMap.put("membershipId", String.valueOf(mSavingCardMemberId));
                    hashMap.put("receptionId", String.valueOf(mReceptionistsId));
                    hashMap.put("startTime", String.valueOf(mSavingCardMonth / 1000));

                    break;
            }
        } else if (mRoleType == ItemSalesRecord.RoleType.MEMBERSHIP) {
            switch (mPageIndex) {
                case 0:// 时间卡
                    hashMap.put("startTime", String.valueOf(mTimeCardMonth / 1000));
                    break;
                case 1:// 次卡
                    hashMap.put("startTime", String.valueOf(mTimesCardMonth / 1000));
                    break;
                case 2:// 储值卡
                    hashMap.put("receptionId", String.valueOf(mReceptionistsId));
                    hashMap.put("startTime", String.valueOf(mSavingCardMonth / 1000));
                    break;
            }
        } else if (mRoleType == ItemSalesRecord.RoleType.COACH) {
            // Coach requests filter only by month; no coach id is sent.
            hashMap.put("startTime", String.valueOf(mPeronTrainMonth / 1000));
        } else if (mRoleType == ItemSalesRecord.RoleType.RECEPTIONISTS) {
            hashMap.put("membershipId", String.valueOf(mSavingCardMemberId));
            hashMap.put("startTime", String.valueOf(mSavingCardMonth / 1000));
        }

        // pageIndex is an item offset, not a page number. A refresh sends 0; a load-more sends the
        // number of rows already in the adapter, so after one page of 20 the next request sends
        // 20.
        hashMap.put("pageIndex", String.valueOf(isRefresh ? 0 : mAdapter.getCount()));
        hashMap.put("pageSize", String.valueOf(DEFAULT_MSG_LOAD_COUNT));

        VolleyUtils.post(mQueue, Constant.ROOT_URL + mUrl, hashMap, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                    // cn 0 is the only success code. Any other value, a JSONException or a Volley
                    // error takes the matching fail path for a refresh or a load-more.
                    if (base.cn == 0) {
                        // Assigned in the response callback. sendMsgDelay then captures this
                        // object into the message, which keeps the reply tied to its own message.
                        mItem = ItemSalesRecord.parserSalesRecordData(base.data);
                        if (isRefresh) {
                            sendMsgDelay(MSG_LOAD_SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(MSG_LOAD_MORE_SUCCESS);
                        }
                    } else if (isRefresh) {
                        sendMsgDelay(MSG_LOAD_FAIL);
                    } else {
                        mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (isRefresh) {
                        sendMsgDelay(MSG_LOAD_FAIL);
                    } else {
                        mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
                    }
                }
            }

            @Override
            public void onError(VolleyError e) {
                if (isRefresh) {
                    sendMsgDelay(MSG_LOAD_FAIL);
                } else {
                    mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
                }
            }
        });
    }

    /**
     * Amounts above 9999 are shown in units of ten thousand with two decimals. For example, 12345
     * becomes "￥1.23万" (12345 / 10000 = 1.2345, rounded by %.2f), while 9999 stays "￥9999".
     */
    private void refreshUI() {
        if (mItem.totalMoneyCount > 9999) {
            tvTotalMoneyValue.setText(String.format("￥%.2f万", (double) mItem.totalMoneyCount / 10000));
        } else {
            tvTotalMoneyValue.setText("￥" + mItem.totalMoneyCount);
        }
        // The count suffix is chosen by card type, mapped onto the DIRECTOR page order.
        int cardPage = mRoleType == ItemSalesRecord.RoleType.DIRECTOR ? mPageIndex
                : mRoleType == ItemSalesRecord.RoleType.MEMBERSHIP ? (mPageIndex == 0 ? 0 : mPageIndex + 1)
                : mRoleType == ItemSalesRecord.RoleType.COACH ? 1 : 3;
        // Trace of the mapping: MEMBERSHIP page 0 stays 0, page 1 (times card) becomes 2 and page
        // 2 becomes 3; COACH becomes 1; any other role falls to 3, the stored-value suffix.
        switch (cardPage) {
            case 0:// 时间卡
                tvTotalCountValue.setText(mItem.totalCardCount + "张");
                break;
            case 1:// 私教卡
                tvTotalCountValue.setText(mItem.totalCardCount + "节");
                break;
            case 2:// 次卡
                tvTotalCountValue.setText(mItem.totalCardCount + "次");
                break;
            case 3:// 储值卡
                tvTotalCountValue.setText(String.valueOf(mItem.totalCardCount));
                break;
        }
    }

    /**
     * Message codes handled by mHandler. The two refresh codes come through sendMsgDelay; the two
     * load-more codes are sent at once.
     */
    private static final int MSG_LOAD_SUCCESS = 100;
    private static final int MSG_LOAD_FAIL = 101;
    private static final int MSG_LOAD_MORE_SUCCESS = 102;
    private static final int MSG_LOAD_MORE_FAIL = 103;
    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructs the fragment. Every list and total update in this fragment runs through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    // Takes the item captured when the message was obtained, so a delayed message
                    // shows the reply it was sent for even if a later callback has reassigned
                    // mItem.
                    mItem = (ItemSalesRecord) msg.obj;
                    refreshUI();
                    swipeSalesRecord.setRefreshing(false);
                    // refreshUI runs before the adapter update, and checkIsEmptyPage after it,
                    // because checkIsEmptyPage reads the adapter's new count.
                    mAdapter.notifyDataSetChange(mItem.allSalesRecords);
                    checkIsEmptyPage();
                    break;
                case MSG_LOAD_FAIL:
                    swipeSalesRecord.setRefreshing(false);
                    ToastUtils.show(R.string.toast_network_error);
                    break;
                case MSG_LOAD_MORE_SUCCESS:
                    mAdapter.notifyMoreDataSetChange(mItem.allSalesRecords);
                    // Fewer than 10 new rows turns off further load-more; checkIsEmptyPage uses
                    // the same threshold after a refresh.
                    footerLv.setHasMore(mItem.allSalesRecords.size() >= 10);
                    break;
                case MSG_LOAD_MORE_FAIL:
                    // Only marks the footer as failed. The rows already in the adapter are left as
                    // they are.
                    footerLv.setLoadError();
                    break;
            }
        }
    };

    /**
     * Highlights the tag at index and resets the others. Passing -1 matches no index, so every tag
     * returns to normal, as in onSelectSubTagInfo and onPopWindowDismiss.
     */
    private void changeSubTagBg(int index) {
        for (int i = 0; i < tvMainTags.length; i++) {
            tvMainTags[i].setTextColor(getResources().getColor(index == i ? R.color.item_txt_press_color : R.color.item_txt_normal_color));
            ivMainTags[i].setImageResource(index == i ? R.drawable.ic_maintenance_expand_pop : R.drawable.ic_maintenance_not_selected);
        }
    }

    /**
     * Shows a refresh result no sooner than DEFAULT_REFRESH_TIME after the pull. Example: if the
     * reply arrives 400 ms after onRefresh, it is delayed 1500 - 400 = 1100 ms; after 2000 ms it
     * is sent at once.
     */
    private void sendMsgDelay(int msg) {
        long now = System.currentTimeMillis();
        if (now - mRefreshTime > DEFAULT_REFRESH_TIME) {
            mHandler.sendMessage(mHandler.obtainMessage(msg, mItem));
        } else {// 如果加载太快 延迟加载
            mHandler.sendMessageDelayed(mHandler.obtainMessage(msg, mItem), DEFAULT_REFRESH_TIME - (now - mRefreshTime));
        }
    }

    /**
     * With no rows, the swipe layout is hidden, the empty page is shown and the status text is
     * set. With rows, the list comes back and the empty page is hidden.
     */
    private void checkIsEmptyPage() {
        footerLv.setHasMore(mItem.allSalesRecords.size() >= 10);
        emptyPage.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        swipeSalesRecord.setVisibility(mAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        if (mAdapter.getCount() == 0) {
            tvLoadingStatus.setText("暂无记录");
        }
    }

    @Override
    public void onLoadMore() {
        loadDataFromServer(false);
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus footerStatus) {
        if (footerStatus != FooterListView.FooterStatus.LOADING) {
            footerLv.setFooterLoading();
        }
    }

    @Override
    public void onRefresh() {
        mRefreshTime = System.currentTimeMillis();
        loadDataFromServer(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Every date tag opens the popup with kind TYPE_TIMES_CARD and the timestamp of the
            // page's current month.
            case R.id.ly_sub_tag_date:// 日期
                popWindowBg.setVisibility(View.VISIBLE);
                changeSubTagBg(2);
                mCurrentSubTagPageType = TYPE_TIMES_CARD;
                if (mRoleType == ItemSalesRecord.RoleType.DIRECTOR) {
                    switch (mPageIndex) {
                        case 0:// 时间卡
                        case 1:// 私教卡
                            // Director pages 0 and 1 share this branch and use the page index to
                            // choose between the time-card month and the personal-training month.
                            mPopupWindowSalesRecordSubTag.showSalesRecordSubTagWindow(lyMainTags[2], TYPE_TIMES_CARD, mPageIndex == 0 ? mTimeCardMonth : mPeronTrainMonth);
                            break;
                        case 2:// 次卡
                            mPopupWindowSalesRecordSubTag.showSalesRecordSubTagWindow(lyMainTags[2], TYPE_TIMES_CARD, mTimesCardMonth);
                            break;
                        case 3:// 储值卡
                            mPopupWindowSalesRecordSubTag.showSalesRecordSubTagWindow(lyMainTags[2], TYPE_TIMES_CARD, mSavingCardMonth);
                            break;
                    }
                } else if (mRoleType == ItemSalesRecord.RoleType.MEMBERSHIP) {
                    switch (mPageIndex) {
                        case 0:// 时间卡
                            mPopupWindowSalesRecordSubTag.showSalesRecordSubTagWindow(lyMainTags[2], TYPE_TIMES_CARD, mTimeCardMonth);
                            break;
                        case 1:// 次卡
                            mPopupWindowSalesRecordSubTag.showSalesRecordSubTagWindow(lyMainTags[2], TYPE_TIMES_CARD, mTimesCardMonth);
                            break;
                        case 2:// 储值卡
                            mPopupWindowSalesRecordSubTag.showSalesRecordSubTagWindow(lyMainTags[2], TYPE_TIMES_CARD, mSavingCardMonth);
                            break;
                    }
                } else if (mRoleType == ItemSalesRecord.RoleType.COACH) {
                    mPopupWindowSalesRecordSubTag.showSalesRecordSubTagWindow(lyMainTags[2], TYPE_TIMES_CARD, mPeronTrainMonth);
                } else if (mRoleType == ItemSalesRecord.RoleType.RECEPTIONISTS) {
                    mPopupWindowSalesRecordSubTag.showSalesRecordSubTagWindow(lyMainTags[2], TYPE_TIMES_CARD, mSavingCardMonth);
                }
                break;
            case R.id.ly_sub_tag_role:// 会籍
                popWindowBg.setVisibility(View.VISIBLE);
                changeSubTagBg(1);
                if (mRoleType == ItemSalesRecord.RoleType.DIRECTOR) {
                    switch (mPageIndex) {
                        case 0:// 时间卡
                        case 1:// 私教卡
                            // Page 0 lists membership staff (kind TYPE_PERSONAL_TRAIN_CARD), while
                            // page 1 lists coaches with kind TYPE_PERSONAL_TRAIN_CARD - 1 (103).
                            // onSelectSubTagInfo checks for the same values.
                            mCurrentSubTagPageType = mPageIndex == 0 ? TYPE_PERSONAL_TRAIN_CARD : TYPE_PERSONAL_TRAIN_CARD - 1;
                            mPopupWindowSalesRecordSubTag.showSalesRecordSubTagWindow(lyMainTags[1], mCurrentSubTagPageType, mPageIndex == 0 ? mTimeCardMemberId : mPersonTrainCoachId);
                            break;
                        case 2:// 次卡
                        case 3:// 储值卡
                            mCurrentSubTagPageType = TYPE_PERSONAL_TRAIN_CARD;
                            mPopupWindowSalesRecordSubTag.showSalesRecordSubTagWindow(lyMainTags[1], TYPE_PERSONAL_TRAIN_CARD, mPageIndex == 2 ? mTimesCardMemberId : mSavingCardMemberId);
                            break;
                    }
                } else if (mRoleType == ItemSalesRecord.RoleType.MEMBERSHIP) {
                    // For MEMBERSHIP only page 2 opens a list; other pages stop after the
                    // highlight and background.
                    switch (mPageIndex) {
                        case 2:// 储值卡
                            mCurrentSubTagPageType = TYPE_PERSONAL_TRAIN_CARD;
                            mPopupWindowSalesRecordSubTag.showSalesRecordSubTagWindow(lyMainTags[1], TYPE_PERSONAL_TRAIN_CARD, mSavingCardMemberId);
                            break;
                    }
                } else if (mRoleType == ItemSalesRecord.RoleType.RECEPTIONISTS) {
                    mCurrentSubTagPageType = TYPE_PERSONAL_TRAIN_CARD;
                    mPopupWindowSalesRecordSubTag.showSalesRecordSubTagWindow(lyMainTags[1], TYPE_PERSONAL_TRAIN_CARD, mSavingCardMemberId);
                }
                break;
            case R.id.ly_sub_tag_role_receptionists:// 前台
                // The receptionist tag always uses kind TYPE_TIME_CARD with the current
                // receptionist id.
                mCurrentSubTagPageType = TYPE_TIME_CARD;
                popWindowBg.setVisibility(View.VISIBLE);
                mPopupWindowSalesRecordSubTag.showSalesRecordSubTagWindow(lyMainTags[0], TYPE_TIME_CARD, mReceptionistsId);
                changeSubTagBg(0);
                break;
        }
    }

    @Override
    public void onSelectSubTagInfo(int position, String content) {
        changeSubTagBg(-1);
        if (mRoleType == ItemSalesRecord.RoleType.DIRECTOR) {
            switch (mPageIndex) {
                case 0:// 时间卡
                    if (mCurrentSubTagPageType == TYPE_PERSONAL_TRAIN_CARD) {// 会籍
                        tvMainTags[1].setText(content);
                        // getRoleId is called with the same kind the popup was opened with, so the
                        // position is read against the list that was shown.
                        mTimeCardMemberId = mPopupWindowSalesRecordSubTag.getRoleId(position, TYPE_PERSONAL_TRAIN_CARD);
                    } else if (mCurrentSubTagPageType == TYPE_TIMES_CARD) {
                        tvMainTags[2].setText(content);
                        mTimeCardMonth = mMonthData.get(position);
                    }
                    break;
                case 1:// 私教卡
                    if (mCurrentSubTagPageType == TYPE_PERSONAL_TRAIN_CARD - 1) {// 教练
                        tvMainTags[1].setText(content);
                        mPersonTrainCoachId = mPopupWindowSalesRecordSubTag.getRoleId(position, TYPE_PERSONAL_TRAIN_CARD - 1);
                    } else if (mCurrentSubTagPageType == TYPE_TIMES_CARD) {
                        tvMainTags[2].setText(content);
                        mPeronTrainMonth = mMonthData.get(position);
                    }
                    break;
                case 2:// 次卡
                    if (mCurrentSubTagPageType == TYPE_PERSONAL_TRAIN_CARD) {
                        tvMainTags[1].setText(content);
                        mTimesCardMemberId = mPopupWindowSalesRecordSubTag.getRoleId(position, TYPE_PERSONAL_TRAIN_CARD);
                    } else if (mCurrentSubTagPageType == TYPE_TIMES_CARD) {
                        tvMainTags[2].setText(content);
                        mTimesCardMonth = mMonthData.get(position);
                    }
                    break;
                case 3:// 储值卡
                    // On the director's stored-value page all three kinds can arrive, one per
                    // visible tag.
                    if (mCurrentSubTagPageType == TYPE_TIME_CARD) {// 前台
                        tvMainTags[0].setText(content);
                        mReceptionistsId = mPopupWindowSalesRecordSubTag.getRoleId(position, TYPE_TIME_CARD);
                    } else if (mCurrentSubTagPageType == TYPE_PERSONAL_TRAIN_CARD) {// 会籍
                        tvMainTags[1].setText(content);
                        mSavingCardMemberId = mPopupWindowSalesRecordSubTag.getRoleId(position, TYPE_PERSONAL_TRAIN_CARD);
                    } else if (mCurrentSubTagPageType == TYPE_TIMES_CARD) {
                        tvMainTags[2].setText(content);
                        mSavingCardMonth = mMonthData.get(position);
                    }
                    break;
            }
        } else if (mRoleType == ItemSalesRecord.RoleType.MEMBERSHIP) {
            switch (mPageIndex) {
                // MEMBERSHIP pages 0 and 1 show only the month tag, so the pick is taken as a
                // month without checking the kind.
                case 0:// 时间卡
                    tvMainTags[2].setText(content);
                    mTimeCardMonth = mMonthData.get(position);
                    break;
                case 1:// 次卡
                    tvMainTags[2].setText(content);
                    mTimesCardMonth = mMonthData.get(position);
                    break;
                case 2:// 储值卡
                    if (mCurrentSubTagPageType == TYPE_TIME_CARD) {
                        tvMainTags[0].setText(content);
                        mReceptionistsId = mPopupWindowSalesRecordSubTag.getRoleId(position, TYPE_TIME_CARD);
                    } else if (mCurrentSubTagPageType == TYPE_TIMES_CARD) {
                        tvMainTags[2].setText(content);
                        mSavingCardMonth = mMonthData.get(position);
                    }
                    break;
            }
        } else if (mRoleType == ItemSalesRecord.RoleType.COACH) {
            // Coach has only the month tag, so every pick is treated as a month index.
            tvMainTags[2].setText(content);
            mPeronTrainMonth = mMonthData.get(position);
        } else if (mRoleType == ItemSalesRecord.RoleType.RECEPTIONISTS) {
            if (mCurrentSubTagPageType == TYPE_PERSONAL_TRAIN_CARD) {// 会籍
                tvMainTags[1].setText(content);
                mSavingCardMemberId = mPopupWindowSalesRecordSubTag.getRoleId(position, TYPE_PERSONAL_TRAIN_CARD);
            } else if (mCurrentSubTagPageType == TYPE_TIMES_CARD) {
                tvMainTags[2].setText(content);
                mSavingCardMonth = mMonthData.get(position);
            }
        }
        // mRefreshTime is not updated here, so this reload is delayed only if it lands within 1.5
        // s of the last pull.
        loadDataFromServer(true);
    }

    @Override
    public void onPopWindowDismiss() {
        popWindowBg.setVisibility(View.GONE);
        changeSubTagBg(-1);
    }
}
