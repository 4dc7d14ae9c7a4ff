/*
 * Fetches statistics for a selected day from a server endpoint and lists them as rows, one per
 * entry of the first parsed item's singleList. onCreate sets today as the search date and requests
 * it. The Volley callback parses the reply into mItems and posts a message to mHandler, which
 * calls refreshUI to rebuild the rows. Tapping the date row opens a DatePickerDialog, and
 * onDateSet stores the new date, replaces a future date with today, and requests again.
 * mSearchDate and the year, month and day fields describe the same day and are updated together.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemDirectorCoachManage;
import com.galvebex.healthaide.fitness.model.ItemDirectorStoreStatisticsSingleData;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ActivityMyCoachToMyData extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so that a context which is not an Activity can also start this
     * screen.
     */
    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityMyCoachToMyData.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private View backView;
    private TextView tvTitle;
    private TextView tvContentTitleName;
    private LinearLayout lyContentTitle;
    private LinearLayout lyContent;
    private View searchDate;
    private TextView tvSearchDate;
    private ImageView ivTriangle;
    private TextView tvItemToday;
    private TextView tvItemCurrentMonth;
    private Activity mActivity;
    private RequestQueue mQueue;
    private Dialog mWaitDialog;
    /**
     * Natural pixel height of tvContentTitleName; it sets both the header's top margin and the
     * last row's bottom margin.
     */
    private int mTargetTextHeight;
    /**
     * Start of the selected day in epoch milliseconds; getDataFromServer sends it in seconds.
     */
    private long mSearchDate;
    private int mSearchYear;
    /**
     * Month kept 1-based for display, while DatePickerDialog works 0-based, so onClick subtracts 1
     * and onDateSet adds 1.
     */
    private int mSearchMonth;
    private int mSearchDay;
    /**
     * Replaced on each successful response; refreshUI reads only its first element.
     */
    private List<ItemDirectorCoachManage> mItems;
    private static final int MSG_REFRESH_UI_SUCCESS = 100;
    private static final int MSG_REFRESH_UI_FAIL = 101;
    private long mTomorrowDate;
    /**
     * Created during construction on the main thread, so the network callbacks reach the views
     * through this Handler's messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_UI_SUCCESS:
                    //更新界面
                    refreshUI();
                    break;
                case MSG_REFRESH_UI_FAIL:
                    ToastUtils.show("获取数据失败，请重试");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coach_to_my_data);
        // Order matters: initView needs mActivity for dip2px, and bindData needs mQueue and the
        // views before it sends the first request.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        // The first load in bindData never shows this dialog; only onDateSet does, but both
        // callbacks dismiss it either way.
        mWaitDialog = DialogUtils.createWaitProgressDialog(mActivity, null);

    }

    private void initView() {
        backView = findViewById(R.id.lay_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContentTitleName = (TextView) findViewById(R.id.tv_height);
        lyContentTitle = (LinearLayout) findViewById(R.id.ly_first_part);
        lyContent = (LinearLayout) findViewById(R.id.ly_second_part);
        searchDate = findViewById(R.id.ly_my_coach_search_date);
        tvSearchDate = (TextView) findViewById(R.id.tv_date);
        ivTriangle = (ImageView) findViewById(R.id.iv_triangle);
        tvItemToday = (TextView) findViewById(R.id.tv_item_today);
        tvItemCurrentMonth = (TextView) findViewById(R.id.tv_item_current_month);
        //获取高度
        mTargetTextHeight = getViewMeasureHeight(tvContentTitleName);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lyContentTitle.getLayoutParams();
        // Top margin is 11dp minus (half of 24dp minus half the text height); at density 2 with a
        // 30px text this is 22 - (24 - 15) = 13px, and the halves use integer division.
        layoutParams.setMargins(0, ScreenUtils.dip2px(mActivity, 11) - (ScreenUtils.dip2px(mActivity, 24) / 2 - mTargetTextHeight / 2), 0, 0);
        lyContentTitle.setLayoutParams(layoutParams);
    }

    private void initListener() {
        backView.setOnClickListener(this);
        searchDate.setOnClickListener(this);
    }

    private void bindData() {
        tvSearchDate.setText(String.format("今日(%s)", DateUtils.getStringByFormat(System.currentTimeMillis(), "yyyy年MM月dd日")));
        mSearchDate = DateUtils.getTodayStartTimeMillis();
        mSearchYear = Calendar.getInstance().get(Calendar.YEAR);
        mSearchMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // Each of these reads takes a new Calendar, so all three describe the current day in local
        // time.
        mSearchDay = Calendar.getInstance().get(Calendar.DATE);
        tvTitle.setText("我的数据");
        getDataFromServer();
    }

    /**
     * 刷新界面
     */
    private void refreshUI() {
        tvItemToday.setText(String.format("%s", DateUtils.getStringByFormat(mSearchDate, "MM-dd")));
        tvItemCurrentMonth.setText(String.format("%s", DateUtils.getStringByFormat(mSearchDate, "MM月")));
        // mItems must hold at least one item here, because only index 0 is read.
        List<ItemDirectorStoreStatisticsSingleData> singleDataList = mItems.get(0).singleList;
        // Removing the old rows first stops a second refresh from appending a duplicate set.
        lyContent.removeAllViews();
        for (int i = 0; i < singleDataList.size(); i++) {
            ItemDirectorStoreStatisticsSingleData singleData = singleDataList.get(i);
            View viewItemDirectorCoachManageSingleData = View.inflate(mActivity, R.layout.item_director_coach_manage_single_data, null);
            LinearLayout llAllItem = (LinearLayout) viewItemDirectorCoachManageSingleData.findViewById(R.id.ly_all_item);
            TextView tvFirstData = (TextView) viewItemDirectorCoachManageSingleData.findViewById(R.id.tv_first_data);
            TextView tvSecondData = (TextView) viewItemDirectorCoachManageSingleData.findViewById(R.id.tv_second_data);
            TextView tvThirdData = (TextView) viewItemDirectorCoachManageSingleData.findViewById(R.id.tv_third_data);
            TextView tvLastData = (TextView) viewItemDirectorCoachManageSingleData.findViewById(R.id.tv_last_data);
            tvFirstData.setText(singleData.projectName);
            tvSecondData.setText(singleData.todayCount);
            // The color from the data goes only on the three count columns; the project name keeps
            // its layout color.
            tvSecondData.setTextColor(singleData.textColor);
            tvThirdData.setText(singleData.currentMonthCount);
            tvThirdData.setTextColor(singleData.textColor);
            tvLastData.setText(singleData.totalCount);
            tvLastData.setTextColor(singleData.textColor);
            // Only the last row gets a bottom margin, using the same formula as the header's top
            // margin so the list is spaced evenly at both ends.
            if (i == singleDataList.size() - 1) {
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) llAllItem.getLayoutParams();
                layoutParams1.setMargins(0, 0, 0, ScreenUtils.dip2px(mActivity, 11) - (ScreenUtils.dip2px(mActivity, 24) / 2 - mTargetTextHeight / 2));
                llAllItem.setLayoutParams(layoutParams1);
            }
            lyContent.addView(viewItemDirectorCoachManageSingleData);
        }
    }

    /**
     * 从后台中获取数据
     */
    private void getDataFromServer() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("type", String.valueOf(1));
        // The server takes seconds, so 1,700,000,000,000 ms is sent as "1700000000".
        params.put("time", String.valueOf(mSearchDate / 1000));
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/charge/getSomeCoache", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                // Dismissed before parsing, so the dialog closes whether parsing succeeds or
                // throws JSONException.
                mWaitDialog.dismiss();
                try {
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
                    // The server payload goes through ItemResponseBase first; only its data field
                    // reaches ItemDirectorCoachManage.parserData.
                    mItems = ItemDirectorCoachManage.parserData(itemResponseBase.data);
                    mHandler.sendEmptyMessage(MSG_REFRESH_UI_SUCCESS);
                } catch (JSONException e) {
                    // A parse failure shows the same retry toast as a network error and leaves the
                    // previous rows on screen.
                    mHandler.sendEmptyMessage(MSG_REFRESH_UI_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mWaitDialog.dismiss();
                mHandler.sendEmptyMessage(MSG_REFRESH_UI_FAIL);
            }
        });
    }


    /**
     * 获取View测量高度
     */
    private int getViewMeasureHeight(View view) {
        // A zero size with UNSPECIFIED mode sets no limit, so the view reports its preferred
        // height.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        return view.getMeasuredHeight();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_my_coach_search_date:
                // The arrow image shows the expanded state while the picker is open, and the
                // dismiss listener below restores it on both confirm and cancel.
                ivTriangle.setImageResource(R.drawable.ic_maintenance_expand_pop);
                // Opens on the currently selected day, not on today, so a second pick starts where
                // the first ended.
                DatePickerDialog pickerDialog = new DatePickerDialog(mActivity, this, mSearchYear, mSearchMonth - 1, mSearchDay);
                pickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ivTriangle.setImageResource(R.drawable.ic_maintenance_not_selected);
                    }
                });
                pickerDialog.show();
                break;
            case R.id.lay_title_back:
                finish();
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        mSearchYear = year;
        mSearchMonth = monthOfYear + 1;
        mSearchDay = dayOfMonth;
        // The string carries no zero-padding, for example "2024-3-5 00:00:00" form, and parses to
        // the start of that day.
        mSearchDate = DateUtils.stingIntoTimestamp(String.format("%s-%s-%s 00:00:00", year, mSearchMonth, mSearchDay));
        long todayStartTimeMillis = DateUtils.getTodayStartTimeMillis();
        // A date after today is not allowed: the year, month, day and mSearchDate are all reset to
        // today and a toast tells the user.
        if (mSearchDate > todayStartTimeMillis) {
            ToastUtils.show("已切换到今日");
            mSearchYear = Calendar.getInstance().get(Calendar.YEAR);
            mSearchMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
            mSearchDay = Calendar.getInstance().get(Calendar.DATE);
            mSearchDate = DateUtils.getTodayStartTimeMillis();
            tvSearchDate.setText(String.format("今日(%s)", DateUtils.getStringByFormat(mSearchDate, "yyyy年MM月dd日")));
        } else {
            // The "今日" prefix is added only when the chosen day equals today's start; any earlier
            // day shows the plain formatted date.
            tvSearchDate.setText(String.format(mSearchDate == DateUtils.getTodayStartTimeMillis() ? "今日(%s)" : "%s", DateUtils.getStringByFormat(mSearchDate, "yyyy年MM月dd日")));
        }
        // The dialog is shown before the request, and both onSuccess and onError dismiss it.
        mWaitDialog.show();
        getDataFromServer();
    }
}
