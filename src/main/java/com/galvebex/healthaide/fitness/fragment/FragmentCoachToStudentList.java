/*
 * Shows a coach's paged list of members, either the current user's own list or another coach's,
 * with pull-to-refresh, load-more and an optional name filter. onCreateView wires the views, the
 * adapter and the listeners, then replays any cached first page. getDataFromServer reloads that
 * page when the fragment is shown, refreshed or given new sort or search settings, and it also
 * loads further pages. Each server response is parsed into mItems and posted to mHandler, which
 * either replaces or appends the adapter data. Dialling a member from a row records the phone
 * number, member id and start time, and onResume then offers to log that call to the server.
 */
package com.galvebex.healthaide.fitness.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityCoachToStudentDetail;
import com.galvebex.healthaide.fitness.adapter.AdapterCoachToStudentList;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemMemberDetailToGetContactRecord;
import com.galvebex.healthaide.fitness.model.ItemMemberShipMaintenance;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class FragmentCoachToStudentList extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, FooterListView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener,
        AdapterCoachToStudentList.OnItemCallListener {

    /**
     * Bundle keys written by setFragmentArguments and read back in initVariable.
     */
    private static final String ARGS_COACH_ID = "args_coach_id";
    private static final String ARGS_IS_POTENTIAL = "args_is_potential";

    /**
     * Page size handed to FooterListView; the request itself sends a literal "20" as its limit.
     */
    private final int MSG_DEFAULT_COUNT = 20;//默认获取的条目数量是20条
    private final int MSG_LOAD_DATA_SUCCESS = 0x0065;
    private final int MSG_LOAD_DATA_FAIL = 0x0066;
    private final int MSG_LOAD_MORE_SUCCESS = 0x0067;
    private final int MSG_LOAD_MORE_FAIL = 0x0068;
    /**
     * Prefix of the cache key, which is completed with user id, sort type and list kind.
     */
    private final String DB_CACHE = "db_cache_coach_to_student_list";
    private final int TYPE_TIME_SORT_DOWN = 0;//最近维护排序
    /**
     * Tag on every list request, so that a new request cancels any that are still in flight.
     */
    private static final String VOLLEY_TAG_MAINTENANCE = "volley_tag_maintenance";
    private View lyEmpty;
    private TextView tvLoadingStatus;
    private View viewBelowFooterLv;
    private View viewTopFooterLv;
    private View mView;
    private Activity mActivity;
    private RequestQueue mQueue;
    private AdapterCoachToStudentList mAdapter;
    private FooterListView footerListView;
    private SwipeRefreshLayout swipe;
    /**
     * Holds only the most recently parsed page, not everything shown; the adapter keeps the
     * accumulated rows.
     */
    private List<ItemMemberShipMaintenance> mItems;
    /**
     * Zero means the current user's own list; any other value is sent as "id" to ask for that
     * coach's list.
     */
    private int mCoachId;//教练id
    private boolean mIsPotential;//是否是潜在会员

    private String mMemberName;//要搜索的会员名称
    private int mTimeSortType = TYPE_TIME_SORT_DOWN;//时间排序，默认按照最近维护降序排列
    /**
     * Recomputed in initVariable as mCoachId == 0; it gates both reading and writing the cache.
     */
    private boolean isCurrentUserDo = true;//当前用户是否是在操作

    /**
     * Call state set by onCallListener and consumed by onResume when the user comes back from the
     * dialer.
     */
    public boolean mIsCall;//是否拨打了电话
    public int mCallVipUserId;//打电话给的vipUserId
    public String mCallPhone;//点击拨打的电话号码
    public long mCallTime;

    /**
     * The returned fragment must be created through this method, because initVariable reads both
     * arguments without a null check and getArguments returns null when none were set.
     */
    public static FragmentCoachToStudentList setFragmentArguments(int coachID, boolean isPotential) {
        FragmentCoachToStudentList fragment = new FragmentCoachToStudentList();
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_COACH_ID, coachID);
        bundle.putBoolean(ARGS_IS_POTENTIAL, isPotential);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout params on the layout's root are ignored.
        mView = inflater.inflate(R.layout.fragment_member_list_main_part, null);
        // Order matters: initVariable creates the adapter and initView finds the list, and
        // bindData needs both of them.
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only true after a dial started from a row; cleared right after show(), so the prompt
        // appears once per call whichever button is pressed.
        if (mIsCall) {
            DialogUtils.createConfirmDialogHasDividerLine(mActivity,
                    "提示", "健身助手将读取您的通话记录写入维护记录?",
                    "拒绝", "允许",
                    new DialogUtils.OnDialogButtonClickListener() {
                        @Override
                        public void onConfirm() {
                            ItemMemberDetailToGetContactRecord record = ItemMemberDetailToGetContactRecord.getContactTime(mActivity, mCallPhone, mCallTime);
                            // A request is posted only when the returned record reports a call;
                            // its duration, converted to a string, becomes the record content.
                            if (record.userHasCall) {
                                String content = "" + record.callDuration;
                                sendRecordDataToServer(content, (int) (mCallTime / 1000));
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
            mIsCall = false;
        }
    }

    /**
     * Posts a maintenance record for mCallVipUserId with isTodo fixed at "0".
     */
    private void sendRecordDataToServer(String recordContent, int callTime) {//发送通话记录给服务器
        HashMap<String, String> maps = VolleyUtils.getBaseHttpParams();
        maps.put("vipUserId", "" + mCallVipUserId);
        maps.put("content", recordContent);
        maps.put("isTodo", "0");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/add-vip-user-record", maps, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The success toast appears only when parsing does not throw a JSONException.
                    ItemResponseBase.parserBaseResponse(response);
                    ToastUtils.show("电话维护记录提交成功");
                } catch (JSONException e) {
                    ToastUtils.show("提交失败，请稍后重试");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show("提交失败，请稍后重试");
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again, the first page is fetched afresh.
        if (!hidden) {//fragment可见的时候
            getDataFromServer(false);
        }
    }

    private void initVariable() {
        mActivity = getActivity();
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        mCoachId = getArguments().getInt(ARGS_COACH_ID);
        mIsPotential = getArguments().getBoolean(ARGS_IS_POTENTIAL);
        mItems = new ArrayList<>();
        mAdapter = new AdapterCoachToStudentList(mActivity, this);
        // An id of 0 selects the user's own list, which enables the cache.
        isCurrentUserDo = mCoachId == 0 ? true : false;
    }

    private void initView() {
        lyEmpty = mView.findViewById(R.id.ry_empty);
        tvLoadingStatus = (TextView) mView.findViewById(R.id.tv_loading_status);
        viewBelowFooterLv = mView.findViewById(R.id.view_below_lv);
        viewTopFooterLv = mView.findViewById(R.id.view_top_lv);
        swipe = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh);
        swipe.setColorSchemeResources(R.color.refresh);
        footerListView = (FooterListView) mView.findViewById(R.id.foot_lv);
        footerListView.initVariable(MSG_DEFAULT_COUNT, 3, this, swipe);
    }

    private void initListener() {
        footerListView.setOnItemClickListener(this);
        swipe.setOnRefreshListener(this);
    }

    private void bindData() {
        footerListView.setAdapter(mAdapter);
        getDataFromCache();
    }

    /**
     * 从缓存中获取数据
     */
    private void getDataFromCache() {
        // Other coaches' lists are never read from the cache.
        if (!isCurrentUserDo) {
            return;
        }
        // Example: user id 42, sort 0 and a potential-member list give
        // "db_cache_coach_to_student_list420_potential".
        String cache = DB_CACHE + SPUtils.getInstance().getCurrentUser().id + mTimeSortType + (mIsPotential ? "_potential" : "");
        DBCacheUtils.getData(cache, new GetDbData() {
            @Override
            public void getData(String data) {
                // A null or empty cache does nothing; if parsing throws, the message is still sent
                // and the adapter receives whatever mItems already held.
                if (data != null && data.length() > 0) {
                    try {
                        ItemResponseBase base = ItemResponseBase.parserBaseResponse(data);
                        mItems = ItemMemberShipMaintenance.parserMembershipMaintenanceData(base.data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Posted through mHandler so that the adapter and views are updated on the
                    // handler's thread and not inside the cache callback.
                    mHandler.sendEmptyMessage(MSG_LOAD_DATA_SUCCESS);
                }
            }
        });
    }

    public void getDataFromServer(final boolean isLoadMore) {
        // Drops any earlier list request, so a slow response cannot overwrite the results of a
        // newer query or sort.
        mQueue.cancelAll(VOLLEY_TAG_MAINTENANCE);
        HashMap<String, String> maps = VolleyUtils.getBaseHttpParams();
        maps.put("realname", TextUtils.isEmpty(mMemberName) ? "" : mMemberName);
        maps.put("orderType", "" + mTimeSortType);
        // Load-more continues from the number of rows already shown: with 40 rows the request asks
        // from offset 40, while a reload always starts at 0.
        maps.put("start", String.valueOf(isLoadMore ? mAdapter.getCount() : 0));
        maps.put("limit", "20");
        if (mCoachId != 0)
            maps.put("id", String.valueOf(mCoachId));
        if (mIsPotential) {
            maps.put("type", "potentialuser");
        }
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/get-coach-vip-user-list", maps,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                            mItems = ItemMemberShipMaintenance.parserMembershipMaintenanceData(base.data);
                            // The message is sent before the cache write, so the list updates even
                            // if caching is skipped.
                            mHandler.sendEmptyMessage(isLoadMore ? MSG_LOAD_MORE_SUCCESS : MSG_LOAD_DATA_SUCCESS);

                            // Only cache the first page of the current user's own list with no
                            // name filter. The cache key holds only user id, sort type and list kind, so
                            // search results or another coach's list would be replayed later as
                            // the default list.
                            if (!isLoadMore && TextUtils.isEmpty(mMemberName) && isCurrentUserDo) {//保存数据到数据库
                                String cache = DB_CACHE + SPUtils.getInstance().getCurrentUser().id + mTimeSortType + (mIsPotential ? "_potential" : "");
                                DBCacheUtils.saveData(cache, response);
                            }
                        } catch (JSONException e) {
                            // A parse failure is reported the same way as a network error.
                            mHandler.sendEmptyMessage(isLoadMore ? MSG_LOAD_MORE_FAIL : MSG_LOAD_DATA_FAIL);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mHandler.sendEmptyMessage(isLoadMore ? MSG_LOAD_MORE_FAIL : MSG_LOAD_DATA_FAIL);
                    }
                }, VOLLEY_TAG_MAINTENANCE);
    }

    /**
     * 根据数据更新加载更多状态和空页面显示
     */
    private void checkIsEmptyPage() {
        // Any page with at least 10 items enables load-more: a page of 20 keeps it on, while a
        // page of 7 turns it off.
        if (mItems.size() >= 10)
            footerListView.setHasMore(true);
        else
            footerListView.setHasMore(false);

        // Emptiness is judged on the adapter's total row count, so an empty load-more page does
        // not hide rows that are already shown.
        if (mAdapter.getCount() == 0) {
            lyEmpty.setVisibility(View.VISIBLE);
            swipe.setVisibility(View.GONE);
            viewBelowFooterLv.setVisibility(View.GONE);
            viewTopFooterLv.setVisibility(View.GONE);
        } else {
            lyEmpty.setVisibility(View.GONE);
            swipe.setVisibility(View.VISIBLE);
            viewBelowFooterLv.setVisibility(View.VISIBLE);
            viewTopFooterLv.setVisibility(View.VISIBLE);
        }
        tvLoadingStatus.setText(mAdapter.getCount() == 0 ? "暂无数据" : "数据加载中...");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the member detail screen with the row's vipUserId, passing mCoachId along
        // unchanged.
        ItemMemberShipMaintenance item = mAdapter.getItem(position);
        ActivityCoachToStudentDetail.redirectToActivity(mActivity, item.vipUserId, mCoachId);
    }

    @Override
    public void onLoadMore() {
        getDataFromServer(true);
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus footerStatus) {
        // Taps while loading are ignored; in any other state the footer is switched to its loading
        // look.
        switch (footerStatus) {
            case LOADING:
                break;
            default:
                footerListView.setFooterLoading();
                break;
        }
    }

    @Override
    public void onRefresh() {
        getDataFromServer(false);
    }

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A first page replaces the adapter contents and stops the refresh spinner.
                case MSG_LOAD_DATA_SUCCESS:
                    swipe.setRefreshing(false);
                    mAdapter.notifyDataChange(mItems, mTimeSortType);
                    checkIsEmptyPage();
                    break;
                // A later page is appended; the spinner is not involved in load-more.
                case MSG_LOAD_MORE_SUCCESS:
                    mAdapter.notifyMoreDataChange(mItems, mTimeSortType);
                    checkIsEmptyPage();
                    break;
                // On failure the rows already shown stay as they are.
                case MSG_LOAD_DATA_FAIL:
                    swipe.setRefreshing(false);
                    ToastUtils.show("获取数据失败");
                    break;
                case MSG_LOAD_MORE_FAIL:
                    footerListView.setLoadError();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCallListener(int position) {
        ItemMemberShipMaintenance item = mAdapter.getItem(position);
        mCallPhone = item.userPhone;
        if (TextUtils.isEmpty(mCallPhone)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + mCallPhone));
        mActivity.startActivity(intent);

        // Set after the dialer is launched, so the next onResume sees the flag and prompts;
        // mCallTime marks the moment of dialling and is later used to look up the call.
        mIsCall = true;
        mCallVipUserId = mAdapter.getItem(position).vipUserId;
        mCallTime = System.currentTimeMillis();
    }

    /**
     * A change of sort type also changes the cache key used for later cache reads and writes.
     */
    public void setParams(int timeSortType, String memberName) {
        this.mTimeSortType = timeSortType;
        this.mMemberName = memberName;
        getDataFromServer(false);
    }

    /**
     * Only the first page is reloaded, and a non-empty search term stops the response from being
     * cached.
     */
    public void setSearchContent(String searchContent) {
        this.mMemberName = searchContent;
        getDataFromServer(false);
    }
}
