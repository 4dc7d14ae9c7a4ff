/*
 * Shows one day's store statistics as groups of rows, one row per item with today, week, month and
 * total counts. On creation it reads a per-user cached response from the database and also
 * requests the chosen day from the server. Both paths parse into mItems and post MSG_FORMAT, and
 * the handler calls refreshUi to rebuild the whole content area. Picking a date in the dialog
 * updates mSearchYear/Month/Day and mSearchDate, turns a future day back into today, shows the
 * wait dialog and requests the server again. mSearchMonth is 1-based, while Calendar and
 * DatePicker months are 0-based.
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
import android.view.ViewGroup;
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
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemDirectorStoreStatistics;
import com.galvebex.healthaide.fitness.model.ItemDirectorStoreStatisticsSingleData;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 店长-全店统计的界面
 */
public class ActivityDirectorStoreStatistics extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * 缓存key
     */
    private static final String KEY_SAVE_STORE_STATISTICS = "DirectorStoreStatistics";
    /**
     * 上下文对象
     */
    private Activity mActivity;
    /**
     * 请求队列
     */
    private RequestQueue mQueue;
    /**
     * 加载框
     */
    private Dialog mWaitDialog;
    /**
     * 返回按钮
     */
    private View backView;
    /**
     * 标题栏的文字
     */
    private TextView tvTitle;
    /**
     * 主界面布局
     */
    private LinearLayout mainView;
    /**
     * 搜索日期布局
     */
    private View searchDate;
    /**
     * 显示搜索日期文字
     */
    private TextView tvSearchDate;
    /**
     * 三角形
     */
    private ImageView ivTriangle;

    /**
     * 数据
     */
    private List<ItemDirectorStoreStatistics> mItems;
    /**
     * 搜索的日期的毫秒值
     */
    private long mSearchDate;
    /**
     * 搜索的日期
     */
    private int mSearchYear;
    /**
     * Holds the month 1-based, for example Calendar.MONTH 2 is stored as 3, so it must be reduced
     * by one before it goes to DatePickerDialog.
     */
    private int mSearchMonth;
    private int mSearchDay;

    /**
     * 跳转到当前界面
     *
     * @param mContext 上下文
     */
    public static void redirectToActivity(Context mContext) {
        // An Activity started from a Context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK,
        // so callers may pass any Context.
        Intent mIntent = new Intent(mContext, ActivityDirectorStoreStatistics.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_director_store_statistics);

        // The order matters: views must be found before listeners are set, and bindData needs the
        // request queue, the views and the dialog created in the earlier steps.
        initVariable();
        initView();
        initListener();
        bindData();
    }


    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        // The dialog is not shown for the first load. onDateSet shows it before each later
        // request, and both server callbacks dismiss it.
        mWaitDialog = DialogUtils.createWaitProgressDialog(mActivity, null);
    }

    private void initView() {
        backView = findViewById(R.id.lay_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        mainView = (LinearLayout) findViewById(R.id.ly_main_content);
        searchDate = findViewById(R.id.ly_director_store_statistics_search_date);
        tvSearchDate = (TextView) findViewById(R.id.tv_date);
        ivTriangle = (ImageView) findViewById(R.id.iv_triangle);
    }

    private void initListener() {
        //返回按钮
        backView.setOnClickListener(this);
        //搜索日期按钮
        searchDate.setOnClickListener(this);
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        //设置显示搜索的日期
        tvSearchDate.setText(String.format("今日(%s)", DateUtils.getStringByFormat(System.currentTimeMillis(), "yyyy年MM月dd日")));
        //记录搜索的时间
        mSearchDate = DateUtils.getTodayStartTimeMillis();
        // Stores the month 1-based to match onDateSet, which also adds one to the picker's month.
        mSearchYear = Calendar.getInstance().get(Calendar.YEAR);
        mSearchMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        mSearchDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        //设置标题
        tvTitle.setText("全店统计");
        //设置数据
        getDataFromCache();
        // The cache read and the server request both write mItems and post the same message, so
        // the screen shows whatever mItems holds when the handler runs.
        getDataFromServer();
    }

    /**
     * 从数据库缓存中获取
     */
    private void getDataFromCache() {
        // Appending the current user id gives each user a separate cache entry for this screen.
        DBCacheUtils.getData(KEY_SAVE_STORE_STATISTICS + SPUtils.getInstance().getCurrentUserId(), new GetDbData() {
            @Override
            public void getData(String data) {
                // A null or empty cache entry is skipped. A parse failure is only printed, so the
                // screen stays empty until the server answers.
                if (data != null && data.length() > 0) {
                    try {
                        //解析并刷新界面
                        mItems = ItemDirectorStoreStatistics.parserData(data,mSearchDate);
                        // mHandler was built on the thread that created the activity, so refreshUi
                        // runs on that thread whichever thread delivers this callback.
                        mHandler.sendEmptyMessage(MSG_FORMAT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 从服务器获取数据
     */
    private void getDataFromServer() {
        //创建请求参数
        HashMap<String, String> baseParams = VolleyUtils.getBaseHttpParams();
        // The server gets seconds, not milliseconds: for example an mSearchDate of 1700000000000
        // is sent as "1700000000".
        baseParams.put("time", String.valueOf(mSearchDate / 1000));
        //发送请求
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/charge/getStatistics", baseParams, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                // The dialog is dismissed before parsing, so it closes even when the response
                // cannot be parsed.
                mWaitDialog.dismiss();
                // The response is cached only after parsing succeeds, so a response that throws
                // JSONException never replaces the stored copy.
                try {
                    //解析服务器数据
                    mItems = ItemDirectorStoreStatistics.parserData(response,mSearchDate);
                    //发送消息更新界面
                    mHandler.sendEmptyMessage(MSG_FORMAT);
                    //保留数据到数据库中
                    DBCacheUtils.saveData(KEY_SAVE_STORE_STATISTICS + SPUtils.getInstance().getCurrentUserId(), response);
                } catch (JSONException e) {
                    // On a parse failure mItems and the screen keep their previous contents.
                    e.printStackTrace();
                    ToastUtils.show("获取数据失败,请稍后重试");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mWaitDialog.dismiss();
                // On a network error nothing is redrawn, so cached or earlier data stays on
                // screen.
                ToastUtils.show("获取数据失败,请稍后重试");
            }
        });
    }

    /**
     * 页面刷新的消息
     */
    private static final int MSG_FORMAT = 0;
    /**
     * 处理消息的Handler
     */
    private Handler mHandler = new Handler() {
        // msg.what is not checked, so any message triggers a full rebuild from mItems.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //刷新页面
            refreshUi();
        }
    };

    /**
     * 刷新页面数据
     */
    private void refreshUi() {
        // All group views are removed first, so each refresh replaces the content rather than
        // adding to it.
        mainView.removeAllViews();
        //循环
        for (int i = 0; i < mItems.size(); i++) {
            //新建这一组的LinearLayout
            LinearLayout mParentLayout = new LinearLayout(mActivity);
            // Each group gets its own vertical container, filled with one inflated row per entry
            // and then added to mainView.
            mParentLayout.setOrientation(LinearLayout.VERTICAL);
            mParentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //获取那一组中的数据的集合
            List<ItemDirectorStoreStatisticsSingleData> mItemChildrens = mItems.get(i).statisticsData;
            //循环布局
            for (int j = 0; j < mItemChildrens.size(); j++) {
                ItemDirectorStoreStatisticsSingleData mItemChildOne = mItemChildrens.get(j);
                //初始化控件
                View mItemView = View.inflate(mActivity, R.layout.item_store_statistics, null);
                View layOutHead = mItemView.findViewById(R.id.ly_item_header);
                //默认是隐藏
                layOutHead.setVisibility(View.GONE);
                TextView tvTargetText = (TextView) mItemView.findViewById(R.id.tv_target_text);
                TextView tvTodayCount = (TextView) mItemView.findViewById(R.id.tv_today_count);
                TextView tvCurrentWeekCount = (TextView) mItemView.findViewById(R.id.tv_current_week_count);
                TextView tvCurrentMonthCount = (TextView) mItemView.findViewById(R.id.tv_current_month_count);
                TextView tvTotalCount = (TextView) mItemView.findViewById(R.id.tv_total_count);
                TextView tvHeaderName = (TextView) mItemView.findViewById(R.id.tv_header_name);
                final LinearLayout lySingleLine = (LinearLayout) mItemView.findViewById(R.id.ly_single_line);
                View viewBottomBlank = mItemView.findViewById(R.id.view_bottom_blank);
                //底部空白
                viewBottomBlank.setVisibility(View.GONE);
                //如果是这一组的第一个,显示标题
                if (j == 0) {
                    layOutHead.setVisibility(View.VISIBLE);
                    tvHeaderName.setText(mItems.get(i).statisticsName);
                    //设置上边距
                    LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) lySingleLine.getLayoutParams();
                    // The first row's top margin is 11dp minus the space left above the text when
                    // it is centred in 24dp. At density 2 with a 34px text height: 22 - (48/2 -
                    // 34/2) = 22 - 7 = 15px.
                    mLayoutParams.setMargins(0, ScreenUtils.dip2px(mActivity, 11) - (ScreenUtils.dip2px(mActivity, 24) / 2 - getViewMeasureHeight(tvTargetText) / 2), 0, 0);
                    lySingleLine.setLayoutParams(mLayoutParams);
                }

                //处理最后一个
                if (j == mItemChildrens.size() - 1) {
                    LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) lySingleLine.getLayoutParams();
                    // The last row gets the same formula as its bottom margin and keeps its
                    // existing top margin. A group with one row is both first and last, so it gets
                    // both margins.
                    mLayoutParams.setMargins(0, mLayoutParams.topMargin, 0, ScreenUtils.dip2px(mActivity, 11) - (ScreenUtils.dip2px(mActivity, 24) / 2 - getViewMeasureHeight(tvTargetText) / 2));
                    lySingleLine.setLayoutParams(mLayoutParams);
                    //设置底部空白
                    if (i == mItems.size() - 1) {
                        // Only the final row of the final group shows the bottom spacer.
                        viewBottomBlank.setVisibility(View.VISIBLE);
                    }
                }

                tvTargetText.setText(mItemChildOne.projectName);
                tvTodayCount.setText(mItemChildOne.todayCount);
                tvCurrentWeekCount.setText(mItemChildOne.currentWeekCount);
                tvCurrentMonthCount.setText(mItemChildOne.currentMonthCount);
                tvTotalCount.setText(mItemChildOne.totalCount);

                //如果不是第一个
                if (j != 0) {
                    // Rows after the first in each group use the item's own colour, fake bold and
                    // 14sp. The first row keeps the styling of the inflated layout.
                    tvTodayCount.setTextColor(mItemChildOne.textColor);
                    tvTodayCount.getPaint().setFakeBoldText(true);
                    tvTodayCount.setTextSize(14);
                    tvCurrentWeekCount.setTextColor(mItemChildOne.textColor);
                    tvCurrentWeekCount.getPaint().setFakeBoldText(true);
                    tvCurrentWeekCount.setTextSize(14);
                    tvCurrentMonthCount.setTextColor(mItemChildOne.textColor);
                    tvCurrentMonthCount.getPaint().setFakeBoldText(true);
                    tvCurrentMonthCount.setTextSize(14);
                    tvTotalCount.setTextColor(mItemChildOne.textColor);
                    tvTotalCount.getPaint().setFakeBoldText(true);
                    tvTotalCount.setTextSize(14);
                }
                //把布局添加到布局中去
                mParentLayout.addView(mItemView);
            }
            //把这一组的布局添加到父布局中去
            mainView.addView(mParentLayout);
        }
    }

    /**
     * 获取控件的测量高度
     */
    private int getViewMeasureHeight(View mView) {
        // The inflated view has not been laid out yet, so it is measured here with an UNSPECIFIED
        // spec to get its natural height.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mView.measure(spec, spec);
        return mView.getMeasuredHeight();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //标题栏返回按钮
            case R.id.lay_title_back:
                finish();
                break;
            //搜索日期按钮
            case R.id.ly_director_store_statistics_search_date:
                //切换三角形图标
                ivTriangle.setImageResource(R.drawable.ic_maintenance_expand_pop);
                //调起系统对话框
                DatePickerDialog mDatePickerDialog = new DatePickerDialog(mActivity, this, mSearchYear, mSearchMonth-1, mSearchDay);
                mDatePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ivTriangle.setImageResource(R.drawable.ic_maintenance_not_selected);
                    }
                });
                mDatePickerDialog.show();
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        mSearchYear = year;
        // The picker gives a 0-based month, so one is added to keep mSearchMonth 1-based.
        mSearchMonth = monthOfYear + 1;
        mSearchDay = dayOfMonth;
        //计算搜索日期的毫秒值
        mSearchDate = DateUtils.stingIntoTimestamp(String.format("%s-%s-%s 00:00:00", year, mSearchMonth, mSearchDay));
        //默认是今天
        String mSearchDateText = "今日(%s)";
        // A chosen day after today's start is replaced by today, with a toast, and all search
        // fields are reset to today.
        if(mSearchDate>DateUtils.getTodayStartTimeMillis()){
            ToastUtils.show("已切换到今日");
            mSearchDateText = "今日(%s)";
            mSearchYear = Calendar.getInstance().get(Calendar.YEAR);
            mSearchMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
            mSearchDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            mSearchDate = DateUtils.getTodayStartTimeMillis();
            //设置显示搜索的日期
            tvSearchDate.setText(String.format("今日(%s)", DateUtils.getStringByFormat(mSearchDate, "yyyy年MM月dd日")));
        }else{
            //判断是否是今天
            if (mSearchDate != DateUtils.getTodayStartTimeMillis()) {
                // Any earlier day drops the "今日" prefix. The prefix stays only when mSearchDate
                // equals today's start exactly.
                mSearchDateText = "%s";
            }
            //设置显示搜索的日期
            tvSearchDate.setText(String.format(mSearchDateText, DateUtils.getStringByFormat(mSearchDate, "yyyy年MM月dd日")));
        }
        //显示进度条
        mWaitDialog.show();
        // A new server request is made for every date set, including one that was turned back into
        // today.
        getDataFromServer();
    }
}
