/*
 * Shows membership statistics for one chosen day. On create, the search date is set to the start
 * of today, that date is posted to the server, and mHandler draws one row per returned statistic.
 * Tapping the date bar opens a DatePickerDialog. onDateSet stores the chosen day, moves any future
 * day back to today, updates the label and requests the data again. The date is kept in two forms:
 * as year, month and day fields for seeding the picker, and as mSearchDate, a millisecond
 * timestamp of that day's midnight, used for the request and the labels.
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
import com.galvebex.healthaide.fitness.model.ItemDirectorMemberShipManage;
import com.galvebex.healthaide.fitness.model.ItemDirectorStoreStatisticsSingleData;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 意图：我的会籍数据页面
 */

public class ActivityMyMemberShipToMyData extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Message codes sent from the network callbacks to mHandler. Success redraws the rows; failure
     * shows a retry toast.
     */
    private static final int MSG_REFRESH_UI_SUCCESS = 100;
    private static final int MSG_REFRESH_UI_FAIL = 101;
    private View backView;
    private TextView tvTitle;
    private Activity mActivity;
    private TextView tvContentTitleName;
    private LinearLayout lyContentTitle;
    private LinearLayout lyContent;
    /**
     * Measured height in pixels of the content title text. It is used to offset both the title's
     * top margin and the last row's bottom margin.
     */
    private int mTargetTextHeight;
    private RequestQueue mQueue;
    private Dialog mWaitDialog;
    private View searchDate;
    private TextView tvSearchDate;
    private ImageView ivTriangle;
    /**
     * The last chosen date, with a 1-based month. onClick subtracts one before seeding the
     * DatePickerDialog, which expects 0-based months.
     */
    private int mSearchYear;
    private int mSearchMonth;
    private int mSearchDay;
    /**
     * Parsed server result. refreshUI reads only the singleList of its first element.
     */
    private List<ItemDirectorMemberShipManage> mItems;
    private TextView tvItemToday;
    private TextView tvItemCurrentMonth;
    /**
     * Midnight of the selected day in milliseconds. It is sent to the server divided by 1000 and
     * is formatted for the date labels.
     */
    private long mSearchDate;


    /**
     * This handler is created as a field while the activity is constructed, so it is tied to that
     * thread's looper. The view changes asked for by the network callbacks run here.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_UI_SUCCESS:
                    refreshUI();
                    break;
                case MSG_REFRESH_UI_FAIL:
                    ToastUtils.show("获取数据失败，请重试");
                    break;
            }
        }
    };

    /**
     * Starts this screen from any Context. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context
     * start it.
     */
    public static void redirectToActivity(Context context) {

        Intent redirectIntent = new Intent(context, ActivityMyMemberShipToMyData.class);
        redirectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(redirectIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_member_ship_to_my_data);
        // The order matters. initVariable creates the queue and the wait dialog that bindData's
        // first request uses. initView finds the views before initListener attaches to them.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        mWaitDialog = DialogUtils.createWaitProgressDialog(mActivity, null);
    }

    private void initView() {
        backView = findViewById(R.id.lay_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContentTitleName = (TextView) findViewById(R.id.tv_height);
        lyContentTitle = (LinearLayout) findViewById(R.id.ly_first_part);
        lyContent = (LinearLayout) findViewById(R.id.ly_second_part);
        // Measuring with UNSPECIFIED specs gives the text's natural height before any layout pass
        // has run.
        mTargetTextHeight = getViewMeasureHeight(tvContentTitleName);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lyContentTitle.getLayoutParams();
        // The top margin is 11dp minus half of 24dp, plus half the text height. For example, if
        // dip2px gives 22 and 48 and the text is 30px tall, the margin is 22 - (24 - 15) = 13px.
        layoutParams.setMargins(0, ScreenUtils.dip2px(mActivity, 11) - (ScreenUtils.dip2px(mActivity, 24) / 2 - mTargetTextHeight / 2), 0, 0);
        lyContentTitle.setLayoutParams(layoutParams);

        // 选择日期
        searchDate = findViewById(R.id.ly_my_member_search_date);
        tvSearchDate = (TextView) findViewById(R.id.tv_date);
        ivTriangle = (ImageView) findViewById(R.id.iv_triangle);

        // 时间
        tvItemToday = (TextView) findViewById(R.id.tv_item_today);
        tvItemCurrentMonth = (TextView) findViewById(R.id.tv_item_current_month);
    }

    private void initListener() {
        backView.setOnClickListener(this);
        searchDate.setOnClickListener(this);

    }

    private void bindData() {

        // The default search is today. The label shows the full date with a today prefix, while
        // mSearchDate holds today's midnight rather than the current instant.
        tvSearchDate.setText(String.format("今日(%s)", DateUtils.getStringByFormat(System.currentTimeMillis(), "yyyy年MM月dd日")));
        mSearchDate = DateUtils.getTodayStartTimeMillis();
        mSearchYear = Calendar.getInstance().get(Calendar.YEAR);
        mSearchMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        mSearchDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        tvTitle.setText("我的数据");

        getDataFromServer();
    }

    private void refreshUI() {

        // Both column headers are derived from the selected date, so picking an earlier day
        // relabels them with that day and its month.
        tvItemToday.setText(String.format("%s", DateUtils.getStringByFormat(mSearchDate, "MM-dd")));
        tvItemCurrentMonth.setText(String.format("%s", DateUtils.getStringByFormat(mSearchDate, "MM月")));

        List<ItemDirectorStoreStatisticsSingleData> singleList = mItems.get(0).singleList;

        // Old rows are cleared first so that each refresh replaces the list instead of appending
        // to it.
        lyContent.removeAllViews();
        for (int i = 0; i < singleList.size(); i++) {
            ItemDirectorStoreStatisticsSingleData data = singleList.get(i);
            View itemView = View.inflate(mActivity, R.layout.item_director_coach_manage_single_data, null);
            LinearLayout lyAllItem = (LinearLayout) itemView.findViewById(R.id.ly_all_item);
            TextView tvFirstData = (TextView) itemView.findViewById(R.id.tv_first_data);
            TextView tvSecondData = (TextView) itemView.findViewById(R.id.tv_second_data);
            TextView tvThirdData = (TextView) itemView.findViewById(R.id.tv_third_data);
            TextView tvLastData = (TextView) itemView.findViewById(R.id.tv_last_data);

            tvFirstData.setText(data.projectName);
            tvSecondData.setText(data.todayCount);
            // The colour from each data item is applied to the three count columns. The project
            // name keeps the colour set in the layout.
            tvSecondData.setTextColor(data.textColor);
            tvThirdData.setText(data.currentMonthCount);
            tvThirdData.setTextColor(data.textColor);
            tvLastData.setText(data.totalCount);
            tvLastData.setTextColor(data.textColor);

            // Only the last row gets a bottom margin, and it uses the same formula as the title's
            // top margin.
            if (i == singleList.size() - 1) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lyAllItem.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, ScreenUtils.dip2px(mActivity, 11) - (ScreenUtils.dip2px(mActivity, 24) / 2 - mTargetTextHeight / 2));
                lyAllItem.setLayoutParams(layoutParams);
            }
            lyContent.addView(itemView);
        }
    }

    private void getDataFromServer() {
        // The request carries the base parameters, a fixed type of 1 and the selected day's start
        // in seconds. For example, 1700000000000 ms is sent as "1700000000".
        HashMap params = VolleyUtils.getBaseHttpParams();
        params.put("type", String.valueOf(1));
        params.put("time", String.valueOf(mSearchDate / 1000));
        VolleyUtils.post
                (
                        mQueue,
                        Constant.ROOT_URL + "club/charge/getSomeMembership",
                        params,
                        new VolleyUtils.OnResponseListener() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    // The dialog is dismissed before parsing, so it closes whether
                                    // parsing succeeds or throws.
                                    mWaitDialog.dismiss();

                                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
                                    mItems = ItemDirectorMemberShipManage.parserData(itemResponseBase.data);
                                    // mItems is assigned before the message is sent, so refreshUI
                                    // reads the new list.
                                    mHandler.sendEmptyMessage(MSG_REFRESH_UI_SUCCESS);
                                } catch (JSONException e) {
                                    // A JSONException from either parser is reported through the
                                    // same failure message as a network error, and the rows
                                    // already shown stay on screen.
                                    mHandler.sendEmptyMessage(MSG_REFRESH_UI_FAIL);
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {
                                mWaitDialog.dismiss();
                                mHandler.sendEmptyMessage(MSG_REFRESH_UI_FAIL);
                            }
                        }
                );
    }

    /**
     * Measures the view with no size constraint and returns its natural height. Its width result
     * is ignored.
     */
    private int getViewMeasureHeight(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back:
                finish();
                break;

            case R.id.ly_my_member_search_date:
                // The triangle icon switches to its expanded image while the picker is open. The
                // dismiss listener restores it whether a date was set or the dialog was cancelled.
                ivTriangle.setImageResource(R.drawable.ic_maintenance_expand_pop);
                // DatePickerDialog takes a 0-based month, so the stored 1-based month is reduced
                // by one.
                DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, this, mSearchYear, mSearchMonth - 1, mSearchDay);
                datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ivTriangle.setImageResource(R.drawable.ic_maintenance_not_selected);
                    }
                });
                datePickerDialog.show();

                break;
        }
    }


    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        mSearchYear = year;
        // The picker reports a 0-based month. Adding one keeps mSearchMonth 1-based, matching the
        // value bindData stores.
        mSearchMonth = month + 1;
        mSearchDay = day;

        // Rebuilds midnight of the chosen day from a formatted string. The fields are not
        // zero-padded, so month 3 and day 5 appear as "-3-5".
        mSearchDate = DateUtils.stingIntoTimestamp(String.format("%s-%s-%s 00:00:00", mSearchYear, mSearchMonth, mSearchDay));
        // Any day after today is replaced by today and a toast is shown, so the request never asks
        // for a future day. All four date fields are reset together so the picker reopens on
        // today.
        if (mSearchDate > DateUtils.getTodayStartTimeMillis()) {
            ToastUtils.show("已切换到今日");
            mSearchYear = Calendar.getInstance().get(Calendar.YEAR);
            mSearchMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
            mSearchDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            mSearchDate = DateUtils.getTodayStartTimeMillis();
            tvSearchDate.setText(String.format("今日(%s)", DateUtils.getStringByFormat(mSearchDate, "yyyy年MM月dd日")));
        } else {
            // Choosing today itself also gets the today prefix; earlier days show the date alone.
            tvSearchDate.setText(String.format(mSearchDate == DateUtils.getTodayStartTimeMillis() ?
                    "今日(%s)" : "%s", DateUtils.getStringByFormat(mSearchDate, "yyyy年MM月dd日")));
        }
        // A date change shows the wait dialog before requesting, and both network callbacks
        // dismiss it.
        mWaitDialog.show();
        getDataFromServer();

    }


}
