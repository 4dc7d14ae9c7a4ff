/*
 * Shows one tab of a member list (maintained members, potential members, or a coach's students),
 * with the variant chosen by the page type, page position and item mode stored in the fragment
 * arguments. initVariable turns those arguments into an endpoint, sort order, request tag and
 * membership id. bindData first shows any cached list for the current user and then asks the
 * server. Every server or cache result is parsed into mItems, and mHandler then pushes it into the
 * adapter, either replacing the list (refresh) or appending to it (load more). In normal mode a
 * tap opens the member detail page, and a call button opens the dialer; when the fragment resumes
 * after that call, it offers to post the call duration as a maintenance record. In group SMS mode
 * a tap toggles the member's selection through the host activity.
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
import com.galvebex.healthaide.fitness.activity.ActivityMemberDetail;
import com.galvebex.healthaide.fitness.activity.ActivityMemberMaintenance;
import com.galvebex.healthaide.fitness.activity.ActivityMemberPotential;
import com.galvebex.healthaide.fitness.activity.ActivitySendGroupSmsToMember;
import com.galvebex.healthaide.fitness.activity.ActivitySendGroupSmsToPotentialMember;
import com.galvebex.healthaide.fitness.adapter.AdapterMemberShipMaintenance;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemMemberDetailToGetContactRecord;
import com.galvebex.healthaide.fitness.model.ItemMemberShipMaintenance;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.model.ItemSendGroupSms;
import com.galvebex.healthaide.widget.FooterListView;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class FragmentMemberList extends Fragment implements AdapterView.OnItemClickListener, FooterListView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener,
        AdapterMemberShipMaintenance.OnItemCallListener {
    /**
     * Argument keys written by setFragmentArguments and read back in initVariable.
     */
    private static final String INTENT_PAGE_POSITION = "intent_page_position";
    private static final String INTENT_TYPE_ADAPTER_ITEM = "type_item";
    private static final String INTENT_TYPE_PAGE = "member_type_page";

    /**
     * Page size for the list footer: 20 rows in normal mode, or 1000 in group SMS mode so that the
     * whole list can be selected at once.
     */
    private static final int MSG_MAX_COUNT = 1000;
    private static final int MSG_DEFAULT_COUNT = 20;

    /**
     * Page types that choose the list endpoint, the record endpoint, and which id field (vipUserId
     * or potentialUserId) is used for each row.
     */
    public static final int TYPE_PAGE_MAINTENANCE = 105;
    public static final int TYPE_PAGE_POTENTIAL = 106;
    public static final int TYPE_PAGE_DIRECTOR_SHOW_ALL_MEMBER = 107;
    public static final int TYPE_PAGE_COACH_TO_POTENTIAL = 108;
    public static final int TYPE_PAGE_DIRECTOR_TO_COACH_POTENTIAL = 109;
    public static final int TYPE_PAGE_COACH_TO_STUDENT = 110;
    public static final int TYPE_PAGE_COACH_TO_POTENTIAL_STUDENT = 111;

    /**
     * Cache key prefix; the full key appends the user id, page type and sort type with no
     * separators.
     */
    private final String DB_CACHE_MEMBER_LIST = "db_cache_member_list";

    /**
     * Message codes handled by mHandler; the REFRESH codes replace the adapter contents, and the
     * LOAD_MORE codes append to them.
     */
    private static final int MESSAGE_REFRESH_SUCCESS = 101;
    private static final int MESSAGE_REFRESH_FAIL = 102;
    private static final int MESSAGE_LOAD_MORE_SUCCESS = 103;
    private static final int MESSAGE_LOAD_MORE_FAIL = 104;

    /**
     * Sent as orderType. Tab 0 uses 0 and every other tab uses 2, unless refreshPageData sets
     * another value.
     */
    private static final int TYPE_SORT_BY_MAINTENANCE_TIME_DOWN = 0;
    private static final int TYPE_SORT_BY_NOT_MAINTENANCE_CURRENT_MONTH = 2;
    private static final String VOLLEY_TAG_MAINTENANCE = "volley_tag_maintenance";
    private static final String VOLLEY_TAG_NOT_MAINTENANCE = "volley_tag_not_maintenance";
    /**
     * Adapter item modes; 1 turns row taps into group SMS selection instead of navigation.
     */
    private static final int TYPE_LIST_ITEM_GROUP_SMS = 1;
    private static final int TYPE_LIST_ITEM_NORMAL = 0;

    private View mView;
    private Activity mActivity;
    private String mUrl;

    private RequestQueue mQueue;
    private List<ItemMemberShipMaintenance> mItems;

    private int mItemType;
    private int mPagePosition;
    private String mVolleyTag;
    private int mTimeSortType;
    private int mPageType;
    private String mMemberName;
    private AdapterMemberShipMaintenance mAdapter;
    private int mMemberShipId;
    private String mAddRecordUrl;
    /**
     * True only when mMemberShipId is 0, meaning no membership id came from the host or page type;
     * it gates both reading and writing the list cache.
     */
    private boolean isCurrentUserDo = true;
    /**
     * Call state: set by onCallListener before the dialer opens, and read by onResume when the
     * user comes back.
     */
    public String mCallPhone;
    public boolean mIsCall;
    private int mUserId;
    public long mCallTime;
    /**
     * Sent as isTodo; insertTime is added to the record only when this equals 1.
     */
    private int mToDo;
    public int mCallVipUserId;

    private FooterListView footerListView;
    private SwipeRefreshLayout swipe;
    private View lyEmpty, viewBelowFooterLv, viewTopFooterLv;
    private TextView tvLoadingStatus;

    /**
     * Uses normal item mode, so row taps open the member detail page.
     */
    public static FragmentMemberList setFragmentArguments(int typePage, int pagePosition) {
        return setFragmentArguments(typePage, pagePosition, TYPE_LIST_ITEM_NORMAL);
    }

    /**
     * Stores all three values in the argument bundle so they survive fragment re-creation;
     * initVariable reads them back.
     */
    public static FragmentMemberList setFragmentArguments(int typePage, int pagePosition, int typeItem) {
        FragmentMemberList fragment = new FragmentMemberList();
        Bundle arg = new Bundle();
        arg.putInt(INTENT_TYPE_PAGE, typePage);
        arg.putInt(INTENT_PAGE_POSITION, pagePosition);
        arg.putInt(INTENT_TYPE_ADAPTER_ITEM, typeItem);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_member_list_main_part, null);
        // Order matters: initVariable creates mAdapter and sets mItemType, which initView (page
        // size) and bindData (setAdapter) both depend on.
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mIsCall is true only after onCallListener opened the dialer, so the prompt appears on
        // the return from that call. It is reset right after the dialog is shown, so the prompt
        // appears once per call.
        if (mIsCall) {
            DialogUtils.createConfirmDialogHasDividerLine(mActivity, "提示", "健身助手将读取您的通话记录写入维护记录?", "拒绝", "允许", new
                    DialogUtils.OnDialogButtonClickListener() {

                        @Override
                        public void onConfirm() {
                            // Looks up the call using the dialled number and the time the dialer
                            // was opened; a record is sent only if that lookup reports that a call
                            // took place.
                            ItemMemberDetailToGetContactRecord callDetail = ItemMemberDetailToGetContactRecord.getContactTime(mActivity, mCallPhone, mCallTime);
                            if (callDetail.userHasCall) {
                                String duration = callDetail.callDuration + "";
                                // The time is converted from milliseconds to whole seconds for
                                // insertTime, for example 5000999 ms becomes 5000.
                                sendRecordDataToServer(duration, (int) (mCallTime / 1000));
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
     * Posts one call record. COACH_TO_STUDENT and all other types not named above share the coach
     * endpoint. The call duration goes in content, and a toast reports the outcome.
     */
    private void sendRecordDataToServer(final String duration, int time) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        if (mPageType == TYPE_PAGE_MAINTENANCE) {
            mAddRecordUrl = "club/membership/maintain/add-vip-user-record";
        } else if (mPageType == TYPE_PAGE_POTENTIAL) {
            mAddRecordUrl = "club/membership/maintain/add-potential-user-record";
        } else if (mPageType == TYPE_PAGE_COACH_TO_STUDENT) {
            mAddRecordUrl = "club/coache/add-potential-user-record";
        } else {
            mAddRecordUrl = "club/coache/add-potential-user-record";
        }

        // Maintenance and coach-potential-student pages send the id as vipUserId; potential (also the
        // coach's ones) and coach-student pages send it as potentialUserId. Other page types send neither.
        if (mPageType == TYPE_PAGE_MAINTENANCE || mPageType == TYPE_PAGE_COACH_TO_POTENTIAL_STUDENT) {
            params.put("vipUserId", mCallVipUserId + "");
        } else if (mPageType == TYPE_PAGE_POTENTIAL || mPageType == TYPE_PAGE_COACH_TO_STUDENT
                || mPageType == TYPE_PAGE_COACH_TO_POTENTIAL || mPageType == TYPE_PAGE_DIRECTOR_TO_COACH_POTENTIAL) {
            params.put("potentialUserId", mCallVipUserId + "");
        }
        params.put("content", duration);
        params.put("isTodo", mToDo + "");
        if (mToDo == 1) {
            params.put("insertTime", time + "");
        }
        // Sent only when a membership id exists. Coach student pages name it id and other pages
        // name it membershipId; on the director-all page the value is -1.
        if (mMemberShipId != 0) {
            params.put((mPageType == TYPE_PAGE_COACH_TO_POTENTIAL_STUDENT || mPageType == TYPE_PAGE_COACH_TO_STUDENT) ? "id" : "membershipId",
                    String.valueOf(mMemberShipId));
        }
        VolleyUtils.post(mQueue, Constant.ROOT_URL + mAddRecordUrl, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String memberListStr) {
                try {
                    // The parsed result is not used. Reaching the success toast only requires the
                    // response to parse without a JSONException.
                    ItemResponseBase.parserBaseResponse(memberListStr);
                    ToastUtils.show("电话维护记录提交成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show("提交失败，请稍后重试");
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
    }

    /**
     * Runs on every onCreateView. mQueue is kept if already set, while mItems is always replaced
     * with an empty list.
     */
    private void initVariable() {
        mActivity = getActivity();
        if (mQueue == null) {
            mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        }
        mItems = new ArrayList<ItemMemberShipMaintenance>();
        mPageType = getArguments().getInt(INTENT_TYPE_PAGE);
        mItemType = getArguments().getInt(INTENT_TYPE_ADAPTER_ITEM);
        mPagePosition = getArguments().getInt(INTENT_PAGE_POSITION);
        // Built once: cancelAll matches tags by identity, so every request must carry this object.
        mVolleyTag = (mPageType == TYPE_PAGE_MAINTENANCE || mPageType == TYPE_PAGE_DIRECTOR_SHOW_ALL_MEMBER ? VOLLEY_TAG_MAINTENANCE : VOLLEY_TAG_NOT_MAINTENANCE) + mPagePosition;
        // For example, position 0 gives order 0 and position 1 gives order 2. With
        // TYPE_PAGE_MAINTENANCE, position 1 also gives the tag "volley_tag_maintenance1".
        mTimeSortType = mPagePosition == 0 ? TYPE_SORT_BY_MAINTENANCE_TIME_DOWN : TYPE_SORT_BY_NOT_MAINTENANCE_CURRENT_MONTH;
        if (mPageType == TYPE_PAGE_MAINTENANCE) {
            mUrl = "club/membership/maintain/get-vip-user-list";
            // The id comes from the host activity only when the host is of the matching type;
            // otherwise it is 0, which makes this the current user's own list.
            mMemberShipId = mActivity instanceof ActivityMemberMaintenance ? ((ActivityMemberMaintenance) mActivity).mMemberShipId : 0;
        } else if (mPageType == TYPE_PAGE_POTENTIAL) {
            mUrl = "club/membership/maintain/get-potential-user-list";
            mMemberShipId = mActivity instanceof ActivityMemberPotential ? ((ActivityMemberPotential) mActivity).mMemberShipId : 0;
        } else if (mPageType == TYPE_PAGE_DIRECTOR_SHOW_ALL_MEMBER) {
            mUrl = "Club/Charge/getAllVipUser";
            // -1 is nonzero, so the id is sent with requests and caching is turned off for this
            // page.
            mMemberShipId = -1;
        } else if (mPageType == TYPE_PAGE_COACH_TO_POTENTIAL || mPageType == TYPE_PAGE_DIRECTOR_TO_COACH_POTENTIAL) {
            mUrl = "club/coache/get-potential-user-list";
            mMemberShipId = mActivity instanceof ActivityMemberPotential ? ((ActivityMemberPotential) mActivity).mMemberShipId : 0;
        } else if (mPageType == TYPE_PAGE_COACH_TO_STUDENT) {
            // Both coach student page types use the same endpoint; getDataFromServer adds
            // type=potentialuser for the potential-student one. Neither sets mMemberShipId, so it
            // stays at its field default of 0.
            mUrl = "club/coache/get-coach-vip-user-list";
        } else if (mPageType == TYPE_PAGE_COACH_TO_POTENTIAL_STUDENT) {
            mUrl = "club/coache/get-coach-vip-user-list";
        }
        mAdapter = new AdapterMemberShipMaintenance(mActivity, this, mItemType);
        isCurrentUserDo = mMemberShipId == 0;
    }

    private void initView() {
        lyEmpty = mView.findViewById(R.id.ry_empty);
        viewBelowFooterLv = mView.findViewById(R.id.view_below_lv);
        viewTopFooterLv = mView.findViewById(R.id.view_top_lv);
        swipe = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh);
        swipe.setColorSchemeResources(R.color.refresh);
        footerListView = (FooterListView) mView.findViewById(R.id.foot_lv);
        // The footer is given the page size for the current item mode.
        footerListView.initVariable(mItemType == TYPE_LIST_ITEM_NORMAL ? MSG_DEFAULT_COUNT : MSG_MAX_COUNT, 3, this, swipe);
        tvLoadingStatus = (TextView) mView.findViewById(R.id.tv_loading_status);
    }

    private void initListener() {
        footerListView.setOnItemClickListener(this);
        swipe.setOnRefreshListener(this);
    }

    private void bindData() {
        footerListView.setAdapter(mAdapter);
        // The cached list is requested before the server request goes out, so earlier data can
        // appear while the network is slow.
        getDataFromCache();
        getDataFromServer(false);
    }

    /**
     * Reads the list stored by a previous unfiltered server load. For example, user id 7, page 105
     * and sort 0 give the key "db_cache_member_list71050".
     */
    private void getDataFromCache() {
        if (!isCurrentUserDo) {
            return;
        }
        DBCacheUtils.getData(DB_CACHE_MEMBER_LIST + SPUtils.getInstance().getCurrentUser().id + mPageType + mTimeSortType, new GetDbData() {
            @Override
            public void getData(String memberListStr) {
                // A null or empty cache entry is ignored. If parsing fails, REFRESH_SUCCESS is
                // still sent and the adapter shows whatever mItems held before.
                if (memberListStr != null && memberListStr.length() > 0) {
                    try {
                        ItemResponseBase baseResponse = ItemResponseBase.parserBaseResponse(memberListStr);
                        mItems = ItemMemberShipMaintenance.parserMembershipMaintenanceData(baseResponse.data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mHandler.sendEmptyMessage(MESSAGE_REFRESH_SUCCESS);
                }
            }
        });
    }

    /**
     * Reloads from row 0. With isLoadMore it asks for the adapter count plus one, for example 41
     * rows when 40 are shown, so the rows already loaded come back under the new sort or search.
     * Otherwise it asks for 20 rows in normal mode or 0 in group SMS mode. Any result replaces the
     * adapter contents.
     */
    public void getDataFromServer(boolean isLoadMore) {
        // Any pending list request on mQueue with the same tag is cancelled first, so an older,
        // slower response cannot overwrite mItems after a newer one. The tag is built from the page
        // type group and the page position, so tabs of one page type do not cancel each other.
        mQueue.cancelAll(mVolleyTag);
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("realname", TextUtils.isEmpty(mMemberName) ? "" : mMemberName);
        params.put("orderType", String.valueOf(mTimeSortType));
        params.put("start", String.valueOf(0));
        if (isLoadMore) {
            params.put("limit", String.valueOf(mAdapter.getCount() + 1));
        } else {
            params.put("limit", mItemType == TYPE_LIST_ITEM_NORMAL ? String.valueOf(MSG_DEFAULT_COUNT) : String.valueOf(0));
        }
        if (mMemberShipId != 0) {
            params.put("id", String.valueOf(mMemberShipId));
        }
        if (mPageType == TYPE_PAGE_COACH_TO_POTENTIAL_STUDENT) {
            params.put("type", "potentialuser");
        }
        VolleyUtils.post(mQueue, Constant.ROOT_URL + mUrl, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String memberListStr) {
                try {
                    ItemResponseBase baseResponse = ItemResponseBase.parserBaseResponse(memberListStr);
                    mItems = ItemMemberShipMaintenance.parserMembershipMaintenanceData(baseResponse.data);
                    mHandler.sendEmptyMessage(MESSAGE_REFRESH_SUCCESS);
                    // Only unfiltered results for the current user's own list are cached, so a
                    // search result never replaces the cached full list.
                    if (TextUtils.isEmpty(mMemberName) && isCurrentUserDo) {
                        DBCacheUtils.saveData(DB_CACHE_MEMBER_LIST + SPUtils.getInstance().getCurrentUser().id + mPageType + mTimeSortType, memberListStr);
                    }
                } catch (JSONException e) {
                    CrashReport.postCatchedException(e);
                    mHandler.sendEmptyMessage(MESSAGE_REFRESH_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                CrashReport.postCatchedException(error);
                mHandler.sendEmptyMessage(MESSAGE_REFRESH_FAIL);
            }
        }, mVolleyTag);
    }

    /**
     * Fetches the next page of 20 starting after the rows already shown, for example start 20 when
     * 20 rows are loaded. It does not cancel earlier requests, but it uses the same tag, so a
     * later refresh cancels it.
     */
    private void getMoreDataFromServer() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("realname", TextUtils.isEmpty(mMemberName) ? "" : mMemberName);
        params.put("orderType", mTimeSortType + "");
        params.put("start", mAdapter.getCount() + "");
        params.put("limit", "20");
        if (mMemberShipId != 0) {
            params.put("id", String.valueOf(mMemberShipId));
        }
        if (mPageType == TYPE_PAGE_COACH_TO_POTENTIAL_STUDENT) {
            params.put("type", "potentialuser");
        }
        VolleyUtils.post(mQueue, Constant.ROOT_URL + mUrl, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String memberListStr) {
                try {
                    ItemResponseBase baseResponse = ItemResponseBase.parserBaseResponse(memberListStr);
                    // mItems now holds only this page; the adapter appends it instead of replacing
                    // its list.
                    mItems = ItemMemberShipMaintenance.parserMembershipMaintenanceData(baseResponse.data);
                    mHandler.sendEmptyMessage(MESSAGE_LOAD_MORE_SUCCESS);
                } catch (JSONException e) {
                    mHandler.sendEmptyMessage(MESSAGE_LOAD_MORE_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MESSAGE_LOAD_MORE_FAIL);
            }
        }, mVolleyTag);
    }

    /**
     * Decides whether to offer more rows from the size of the last batch alone. A batch of 10 or
     * more, for example 15 of a requested 20, keeps load-more on. The empty view depends on the
     * adapter's full count.
     */
    private void checkIsEmptyPage() {
        if (mItems.size() >= 10) {
            footerListView.setHasMore(true);
        } else {
            footerListView.setHasMore(false);
        }
        if (mAdapter.getCount() == 0) {
            lyEmpty.setVisibility(View.VISIBLE);
            tvLoadingStatus.setText("暂无数据");
            swipe.setVisibility(View.GONE);
            viewBelowFooterLv.setVisibility(View.GONE);
            viewTopFooterLv.setVisibility(View.GONE);
        } else {
            lyEmpty.setVisibility(View.GONE);
            swipe.setVisibility(View.VISIBLE);
            viewBelowFooterLv.setVisibility(View.VISIBLE);
            viewTopFooterLv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every response path updates the UI through these messages. A failed refresh only stops the
     * spinner and shows a toast, so the rows already shown stay in place.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case MESSAGE_REFRESH_SUCCESS:
                    swipe.setRefreshing(false);
                    mAdapter.notifyDataChange(mItems, mTimeSortType);
                    checkIsEmptyPage();
                    break;
                case MESSAGE_REFRESH_FAIL:
                    swipe.setRefreshing(false);
                    ToastUtils.show("获取数据失败");
                    break;
                case MESSAGE_LOAD_MORE_SUCCESS:
                    mAdapter.notifyMoreDataChange(mItems, mTimeSortType);
                    checkIsEmptyPage();
                    break;
                case MESSAGE_LOAD_MORE_FAIL:
                    // A failed load-more leaves the adapter unchanged and only puts the footer
                    // into its error state.
                    footerListView.setLoadError();
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
        if (mItemType == TYPE_LIST_ITEM_NORMAL) {
            final ItemMemberShipMaintenance item = mAdapter.getItem(position);
            // member detail page type: 101 maintained member, 103 coach potential, 102 other potential
            if (mPageType == TYPE_PAGE_MAINTENANCE || mPageType == TYPE_PAGE_DIRECTOR_SHOW_ALL_MEMBER) {
                ActivityMemberDetail.redirectToActivity(mActivity, item.vipUserId, ActivityMemberDetail.TYPE_MAINTENANCE, mMemberShipId);
            } else {
                int memberType = mPageType == TYPE_PAGE_COACH_TO_POTENTIAL || mPageType == TYPE_PAGE_DIRECTOR_TO_COACH_POTENTIAL ?
                        ActivityMemberDetail.TYPE_POTENTIAL_COACH : ActivityMemberDetail.TYPE_POTENTIAL;
                ActivityMemberDetail.redirectToActivity(mActivity, item.potentialUserId, memberType, mMemberShipId);
            }
        } else if (mItemType == TYPE_LIST_ITEM_GROUP_SMS) {
            // The host activity updates its selection and returns the new list, which the adapter
            // uses to redraw the ticks. Any host other than ActivitySendGroupSmsToMember is cast
            // to the potential-member activity.
            if (mActivity instanceof ActivitySendGroupSmsToMember) {
                mAdapter.updateItemStatus(((ActivitySendGroupSmsToMember) mActivity).update(mAdapter.getItem(position)));
            } else {
                mAdapter.updateItemStatus(((ActivitySendGroupSmsToPotentialMember) mActivity).update(mAdapter.getItem(position)));
            }

        }
    }

    @Override
    public void onLoadMore() {
        getMoreDataFromServer();
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus footerStatus) {
        if (footerStatus != FooterListView.FooterStatus.LOADING) {
            footerListView.setFooterLoading();
        }
    }

    @Override
    public void onRefresh() {
        getDataFromServer(false);
    }

    @Override
    public void onCallListener(int position) {
        mCallPhone = mAdapter.getItem(position).userPhone;
        mUserId = mAdapter.getItem(position).vipUserId;
        if (TextUtils.isEmpty(mCallPhone)) {
            return;
        }
        Intent intent = new Intent();
        // ACTION_DIAL only opens the dialer with the number filled in, so the user places the
        // call.
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + mCallPhone));
        mActivity.startActivity(intent);
        // Uses the same id choice as onItemClick, and sendRecordDataToServer later sends this id.
        mCallVipUserId = mPageType == TYPE_PAGE_MAINTENANCE || mPageType == TYPE_PAGE_DIRECTOR_SHOW_ALL_MEMBER ?
                mAdapter.getItem(position).vipUserId : mAdapter.getItem(position).potentialUserId;
        mIsCall = true;
        // Recorded after the dialer starts; onResume passes it to the call log lookup and sends it
        // in seconds.
        mCallTime = System.currentTimeMillis();
    }

    /**
     * A sortType of -1 keeps the current order. The search text is always replaced, and a null or
     * empty value searches with an empty realname, which also lets the result be cached again.
     */
    public void refreshPageData(int sortType, String searchContent) {
        if (sortType != -1) {
            mTimeSortType = sortType;
        }
        mMemberName = searchContent;
        getDataFromServer(false);
    }

    /**
     * Reloads as many rows as are already shown, under the given sort and search, instead of
     * dropping back to the first page.
     */
    public void loadCurrentAdapterCountData(int sortType, String searchContent) {
        mTimeSortType = sortType;
        mMemberName = searchContent;
        getDataFromServer(true);
    }

    public void setSearchContent(String contentSearch) {
        refreshPageData(-1, contentSearch);
    }

    /**
     * Passes the flag straight to the adapter, which decides which rows to return.
     */
    public List<ItemMemberShipMaintenance> getAdapterAllItems(boolean isSelect) {
        return mAdapter.getAllItems(isSelect);
    }

    public void selectAllItem(List<ItemSendGroupSms> items) {
        mAdapter.updateItemStatus(items);
    }
}
