/*
 * Shows a month's appointment records as a paged, pull-to-refresh list, along with three totals
 * for that month. onCreateView builds the views and fills the month lists, then sends one request
 * for the first page and one for the totals. List responses go through mHandler, which updates the
 * adapter, the load-more footer and the empty page. Picking a month or pulling to refresh resends
 * both requests, and scrolling to the end fetches the next page. A per-row dialog posts a new
 * status for that appointment and then reloads the totals.
 */
package com.galvebex.healthaide.fitness.fragment;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityCoachEliminateCourseRecord;
import com.galvebex.healthaide.fitness.activity.ActivityMemberDetail;
import com.galvebex.healthaide.fitness.adapter.AdapterAppointment;
import com.galvebex.healthaide.fitness.model.AppointmentCount;
import com.galvebex.healthaide.fitness.model.ItemMemberToDo;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.FooterListView;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as the listener for its own list, footer, refresh gesture, adapter row buttons and clicks.
 * One onClick therefore serves both the month button and the two rows of the status dialog.
 */
public class FragmentAppointment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AdapterAppointment.OnItemCallListener, FooterListView.OnLoadMoreListener, AdapterView.OnItemClickListener {
    /**
     * First-page and load-more requests share this tag, so cancelling it in getDataFromServer
     * drops both kinds.
     */
    private static final String VOLLEY_TAG_APPOINTMENT = "volley_tag_appointment";
    /**
     * Page size given to the footer list; the requests themselves send a fixed "20".
     */
    private static final int MSG_DEFAULT_COUNT = 20;
    /**
     * Message codes the network callbacks post to mHandler; each one maps to a UI update there.
     */
    private static final int MESSAGE_REFRESH_SUCCESS = 101;
    private static final int MESSAGE_REFRESH_FAIL = 102;
    private static final int MESSAGE_LOAD_MORE_SUCCESS = 103;
    private static final int MESSAGE_LOAD_MORE_FAIL = 104;
    private Activity mActivity;
    private View mView;
    private RequestQueue mQueue;
    /**
     * Holds only the last parsed page: the whole first page after a refresh, or just the new rows
     * after a load-more.
     */
    private List<ItemMemberToDo> mItems;
    private AdapterAppointment mAdapter;
    SwipeRefreshLayout swipe;
    FooterListView footerListView;
    private String mUrl;
    LinearLayout lyEmpty;
    TextView tvLoadingStatus;
    View viewBelowFooterLv;
    Dialog mAppointmentStatusDialog;
    private String mCallPhone;
    private int mCallVipUserId;
    /**
     * Adapter position whose status dialog is open; setAppointmentStatus reads it once a dialog
     * row is tapped.
     */
    private int selectedPosition;
    private AppointmentCount appointmentCount;
    /**
     * Parallel to mMonthsString: the millisecond timestamp and the label at the same index
     * describe the same month.
     */
    private List<Long> mMonths;
    private List<String> mMonthsString;
    /**
     * Stays -1 until setMonthData finds the current month in the list.
     */
    private int mMonthIndex = -1;
    /**
     * Wheel position that has not been confirmed yet; it becomes mMonthIndex only in onConfirm.
     */
    private int selectIndex;
    //弹窗的背景
    private View popWindowBg;
    //选择月份的按钮
    View lyMonthSelect;
    //显示月份的textView
    TextView tvMonth;
    //已约
    TextView tvNormal;
    //已到
    TextView tvCome;
    //已购买
    TextView tvBuy;

    /**
     * Turns each network result into a UI update, chosen by msg.what.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_REFRESH_SUCCESS:
                    swipe.setRefreshing(false);
                    // A refresh replaces the adapter contents with the first page.
                    mAdapter.notifyDataChange(mItems);
                    checkIsEmptyPage();
                    break;
                case MESSAGE_REFRESH_FAIL:
                    swipe.setRefreshing(false);
                    ToastUtils.show("获取数据失败");
                    break;
                case MESSAGE_LOAD_MORE_SUCCESS:
                    // A load-more appends only the rows that just arrived.
                    mAdapter.notifyMoreDataChange(mItems);
                    checkIsEmptyPage();
                    break;
                case MESSAGE_LOAD_MORE_FAIL:
                    footerListView.setLoadError();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_appointment, container, false);
        // Variables come first because initView and bindData use the adapter and request queue
        // created there.
        initVariable();
        initView();
        initListener();
        // Runs last, since it needs every view found in initView.
        bindData();
        return mView;
    }

    private void initVariable() {
        selectIndex = 0;
        mActivity = getActivity();
        // Reuses the app-wide Volley queue instead of making a new one for each view.
        if (mQueue == null) {
            mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        }
        mAdapter = new AdapterAppointment(mActivity, this);
        // Path relative to Constant.ROOT_URL, shared by the first-page and load-more requests.
        mUrl = "club/membership/maintain/get-appoint-record";
    }

    private void initView() {
        swipe = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh);
        footerListView = (FooterListView) mView.findViewById(R.id.foot_lv);
        // Links the footer to this load-more listener and to the swipe layout.
        footerListView.initVariable(MSG_DEFAULT_COUNT, 3, this, swipe);
        lyEmpty = (LinearLayout) mView.findViewById(R.id.ry_empty);
        tvLoadingStatus = (TextView) mView.findViewById(R.id.tv_loading_status);
        viewBelowFooterLv = mView.findViewById(R.id.view_below_lv);
        popWindowBg = mView.findViewById(R.id.view_pop_window_bg);
        lyMonthSelect = mView.findViewById(R.id.ly_select_month);
        tvMonth = (TextView) mView.findViewById(R.id.tv_month);
        tvNormal = (TextView) mView.findViewById(R.id.tv_normal);
        tvCome = (TextView) mView.findViewById(R.id.tv_come);
        tvBuy = (TextView) mView.findViewById(R.id.tv_buy);
    }

    private void initListener() {
        swipe.setOnRefreshListener(this);
        footerListView.setOnItemClickListener(this);
        lyMonthSelect.setOnClickListener(this);
    }

    private void bindData() {
        footerListView.setAdapter(mAdapter);

        // Must run before the two requests, because both read mMonths at mMonthIndex.
        setMonthData();
        getDataFromServer();
        getCountFromServer();
    }

    /**
     * 设置月份的数据
     */
    private void setMonthData() {
        mMonthsString = new ArrayList<>();
        mMonths = new ArrayList<>();
        //设置显示当前月
        String currentTime = DateUtils.getStringByFormat(System.currentTimeMillis(), "yyyy年MM月");
        tvMonth.setText(currentTime);

        //设置月份的集合，从2017年1月至今年12月
        Calendar calendar = Calendar.getInstance();
        // 年
        int year = calendar.get(Calendar.YEAR);
        calendar.get(Calendar.MONTH);

        // Filled only when the current year is after 2017. It then holds the months from 2017-01 to
        // December of the current year, each at 01:00 on the first day. Otherwise both lists stay empty.
        if (year - 2017 > 0) {
            for (int i = 2017; i <= year; i++) {
                for (int j = 1; j <= 12; j++) {
                    //传入String类型的时间，字符串的长度必须满足条件，！！
                    long longs;
                    if(j < 10){
                        // Pads one-digit months, so year 2018 and j=3 give "2018-03-01 01:00:00".
                        longs = DateUtils.stingIntoTimestamp(i + "-0"+ j +"-01 01:00:00");
                    }else {
                        longs = DateUtils.stingIntoTimestamp(i + "-"+ j +"-01 01:00:00");
                    }
                    // The label uses the same "yyyy年MM月" pattern as currentTime, so the two can be
                    // compared directly.
                    String timeStr = DateUtils.getStringByFormat(longs, "yyyy年MM月");
                    mMonthsString.add(timeStr);
                    mMonths.add(longs);
                }
            }
        }
        // Locates the current month by comparing labels. If it is March 2019, the list holds 36
        // months (2017–2019) and mMonthIndex becomes 26.
        for (int i = 0; i< mMonthsString.size(); i++){
            if(mMonthsString.get(i).equals(currentTime)){
                mMonthIndex = i;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // These two ids come from the rows of the status dialog built in
            // createAppointmentStatusDialog.
            case R.id.ly_appointment_status_none:
                // The "none" row sends status 1 and the "come" row sends status 2.
                setAppointmentStatus(1);
                break;
            case R.id.ly_appointment_status_come:
                setAppointmentStatus(2);
                break;
            case R.id.ly_select_month:
                //未找到当前月时默认选中最后一个月
                if(mMonthIndex == -1){
                    mMonthIndex = mMonthsString.size()-1;
                }
                // Starting from the shown month means a confirm without scrolling keeps the same
                // month.
                selectIndex = mMonthIndex;
                // The popup gets the labels and the current index so the wheel opens on the month
                // now shown.
                DialogUtils.createEliminateCourseWheelViewPopWindow(mActivity,mView, popWindowBg, mMonthsString, mMonthIndex, new ActivityCoachEliminateCourseRecord.OnEliminateCourseRecordWindow() {
                    @Override
                    public void onSelectedItem(int index) {
                        // The index is kept aside as the wheel moves and only applied on confirm.
                        selectIndex = index;
                    }

                    @Override
                    public void onConfirm() {
                        //显示选中的月份并重新加载数据
                        mMonthIndex = selectIndex;
                        tvMonth.setText(mMonthsString.get(mMonthIndex));
                        getDataFromServer();
                        getCountFromServer();
                    }
                });
                break;

        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads both the first page and the totals for the month already chosen.
        getDataFromServer();
        getCountFromServer();
    }

    @Override
    public void onLoadMore() {
        getMoreDataFromServer();
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus footerStatus) {
        // Puts the footer into its loading state only if it is not already loading.
        if (footerStatus != FooterListView.FooterStatus.LOADING) {
            footerListView.setFooterLoading();
        }
    }

    public void getDataFromServer() {
        //先取消队列中的请求
        mQueue.cancelAll(VOLLEY_TAG_APPOINTMENT);
        HashMap<String, String> parameter = VolleyUtils.getBaseHttpParams();
        // The month start is sent in seconds: 1500000000000 ms goes out as "1500000000".
        parameter.put("startTime",mMonths.get(mMonthIndex)/1000+"");
        // Offset 0 asks for the first page.
        parameter.put("start", String.valueOf(0));
        parameter.put("limit", "20");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + mUrl, parameter, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                    // A parse failure is reported to Bugly and ends the refresh spinner through
                    // MESSAGE_REFRESH_FAIL.
                    mItems = ItemMemberToDo.parserToDoData(base.data);
                    mHandler.sendEmptyMessage(MESSAGE_REFRESH_SUCCESS);
                } catch (JSONException e) {
                    CrashReport.postCatchedException(e);
                    mHandler.sendEmptyMessage(MESSAGE_REFRESH_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network errors take the same failure path as parse errors.
                CrashReport.postCatchedException(error);
                mHandler.sendEmptyMessage(MESSAGE_REFRESH_FAIL);
            }
        }, VOLLEY_TAG_APPOINTMENT);
    }


    /**
     * 获取已约  已到  已购买
     */
    public void getCountFromServer() {
        // This request has its own tag, so getDataFromServer does not cancel it.
        HashMap<String, String> parameter = VolleyUtils.getBaseHttpParams();
        parameter.put("startTime",mMonths.get(mMonthIndex)/1000+"");

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/membership/maintain/get-appointment-count", parameter, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {

                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                    // The totals are written to the views straight from the callback, not through
                    // mHandler.
                    appointmentCount = AppointmentCount.parseData(base.data);
                    //赋值
                    tvNormal.setText(appointmentCount.normal + "");
                    tvCome.setText(appointmentCount.come + "");
                    tvBuy.setText(appointmentCount.buy + "");
                } catch (JSONException e) {
                    // A parse failure leaves the old totals on screen and shows a toast.
                    ToastUtils.show("获取数据失败");

                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

                ToastUtils.show("获取数据失败");
            }
        }, "APPOINTMENT_COUNT");
    }

    /**
     * Fetches the page after the rows already shown, for the same month as the first page.
     */
    private void getMoreDataFromServer() {
        HashMap<String, String> parameter = VolleyUtils.getBaseHttpParams();
        parameter.put("startTime",mMonths.get(mMonthIndex)/1000+"");
        // The adapter row count is the offset: with 20 rows shown, start is "20" and the server
        // returns the rows after them.
        parameter.put("start", "" + mAdapter.getCount());
        parameter.put("limit", "20");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + mUrl, parameter, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                    // mItems now holds only this page, which the handler appends.
                    mItems = ItemMemberToDo.parserToDoData(base.data);
                    mHandler.sendEmptyMessage(MESSAGE_LOAD_MORE_SUCCESS);
                } catch (JSONException e) {
                    // On failure the footer switches to its error state, and the rows already
                    // shown stay.
                    mHandler.sendEmptyMessage(MESSAGE_LOAD_MORE_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MESSAGE_LOAD_MORE_FAIL);
            }
        }, VOLLEY_TAG_APPOINTMENT);
    }

    /**
     * 设置是否可加载更多，并根据有无数据切换空页面显示
     */
    private void checkIsEmptyPage() {
        // Paging continues only while the last fetched page had at least 10 rows: a page of 20
        // keeps it on, a page of 7 turns it off.
        if (mItems.size() >= 10) {
            footerListView.setHasMore(true);
        } else {
            footerListView.setHasMore(false);
        }
        // The empty page is based on the adapter's total rows, not the last page. A load-more that
        // returns nothing still leaves the list visible.
        if (mAdapter.getCount() == 0) {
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

    //拨打电话
    @Override
    public void onCallListener(int position) {
        // Rows without a phone number do nothing, so no dial screen opens.
        mCallPhone = mAdapter.getItem(position).user.memberPhone;
        if (TextUtils.isEmpty(mCallPhone)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Uri data = Uri.parse("tel:" + mCallPhone);
        intent.setData(data);
        mActivity.startActivity(intent);
        // Saved only after the dialer has been launched.
        mCallVipUserId = mAdapter.getItem(position).user.potentialUserId;
    }

    //修改已约状态
    @Override
    public void changAppointmentStatusListener(int position) {
        // The position must be saved before the dialog opens, because the dialog's clicks do not
        // carry it.
        selectedPosition = position;
        // A new dialog is built each time, replacing the previous one.
        mAppointmentStatusDialog = createAppointmentStatusDialog();
        mAppointmentStatusDialog.show();
    }

    //创建修改预约状态的Dialog
    private Dialog createAppointmentStatusDialog() {
        // 将自定义的布局文件设置给dialog
        mAppointmentStatusDialog = new Dialog(mActivity, R.style.CustomDialog);
        // The dialog rows send their clicks back to this fragment's onClick.
        View view = View.inflate(mActivity,
                R.layout.dialog_appointment_status, null);
        LinearLayout lyStatusNone = (LinearLayout) view.findViewById(R.id.ly_appointment_status_none);
        LinearLayout lyStatusCome = (LinearLayout) view.findViewById(R.id.ly_appointment_status_come);
        lyStatusNone.setOnClickListener(this);
        lyStatusCome.setOnClickListener(this);
        mAppointmentStatusDialog.setContentView(view);
        return mAppointmentStatusDialog;
    }

    private void setAppointmentStatus(final int status) {
        // The dialog closes before the request is sent, whatever the outcome.
        mAppointmentStatusDialog.dismiss();
        final ItemMemberToDo item = mAdapter.getItem(selectedPosition);
        HashMap<String, String> parameter = VolleyUtils.getBaseHttpParams();
        parameter.put("appointmentStatus", "" + status);
        // The server finds the record by recordId, not by its list position.
        parameter.put("appointmentRecordId", "" + item.recordId);
        // For items not marked as appointments nothing is sent: the dialog just closes.
        if(item.isAppointment){
            VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/membership/maintain/set-appointment-record", parameter, new VolleyUtils.OnResponseListener() {
                @Override
                public void onSuccess(String response) {
                    try {
                        //修改状态
                        ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                        // cn 0 means the server accepted the change; any other value shows the
                        // server's message.
                        if (base.cn == 0) {
                            // Updates the row in place and redraws it, instead of reloading the
                            // list, then refreshes the totals.
                            item.appointmentStatus = status;
                            getCountFromServer();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.show(base.message);
                        }
                    } catch (JSONException e) {
                        ToastUtils.show("修改状态失败");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // Network failures leave the row's status unchanged.
                    ToastUtils.show("修改状态失败");
                }
            });
        }

    }

    //点击跳转到会员详情
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is passed straight to the adapter to get the row.
        ItemMemberToDo item = mAdapter.getItem(position);
        // Opens the member detail screen for this row's potentialUserId, as the potential-member
        // type.
        ActivityMemberDetail.redirectToActivity(mActivity,item.user.potentialUserId,ActivityMemberDetail.TYPE_POTENTIAL, 0);
    }
}
