/*
 * Shows one coach's half-hour timetable for a single day, next to a matching column of hour
 * labels. getFragment stores the day offset and the coach as arguments, and onCreateView reads
 * them back and wires two RecyclerViews to their adapters. getDataFromServer posts the coach id
 * and a target timestamp. Its callbacks only send a message to mHandler, which then runs refreshUI
 * on success or showErrorPage on failure. refreshUI sorts the parsed orders, builds the label list
 * and a gap-free list of cells from club opening to closing, and hands both lists to the adapters,
 * while scrolling the content list moves the label list by the same amount.
 */
package com.galvebex.healthaide.fitness.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.model.ItemCoach;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityCoachOrder;
import com.galvebex.healthaide.fitness.adapter.AdapterCoachOrderContent;
import com.galvebex.healthaide.fitness.adapter.AdapterCoachOrderTime;
import com.galvebex.healthaide.fitness.model.ItemBaseOrder;
import com.galvebex.healthaide.fitness.model.ItemBaseOrderTime;
import com.galvebex.healthaide.fitness.model.ItemCoachOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

//教练对应日期的课程表
public class FragmentCoachOrder extends Fragment implements View.OnClickListener {

    private static final String KEY_CURRENT_DAY = "currentDay";

    private View mView;
    private Activity mActivity;

    private LinearLayoutManager mLayoutManagerContent;
    private LinearLayoutManager mLayoutManagerTime;

    private RecyclerView recyclerViewContent;
    private RecyclerView recycleViewTime;

    private AdapterCoachOrderContent mAdapterContent;
    private AdapterCoachOrderTime mAdapterTime;

    private View emptyView;
    private TextView tvEmptyPrompt;
    private View loadingView;

    private List<ItemBaseOrder> mItems;
    private List<ItemBaseOrderTime> mTimes;

    private ItemCoach mItemCoach;
    private RequestQueue mQueue;

    private RecycleViewScrollListener mRecycleViewScrollListener;

    /**
     * Days after today, read from the arguments with 0 meaning today; it shifts the request
     * timestamp and is also passed to the content adapter.
     */
    private int mCurrentDay;

    /**
     * Last parsed server response; refreshUI and refreshAdapter both read it, so they need a
     * successful parse first.
     */
    private ItemCoachOrder mItemCoachOrder;

    private String mCoachId;

    //防止按钮两次点击事件
    private long mClickTime;

    private static final int MSG_REFRESH_SUCCESS = 100;
    private static final int MSG_REFRESH_FAIL = 101;

    /**
     * Network callbacks only send MSG_REFRESH_SUCCESS or MSG_REFRESH_FAIL here, so every view
     * update happens inside handleMessage rather than inside the callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_SUCCESS:
                    refreshUI();
                    break;

                case MSG_REFRESH_FAIL:
                    showErrorPage();
                    break;
            }
        }
    };

    /**
     * Builds the fragment with the day offset and the coach in its arguments. initVariable reads
     * both back, and without a coach argument its id read fails on null.
     */
    public static FragmentCoachOrder getFragment(int day, ItemCoach coach) {
        FragmentCoachOrder fragment = new FragmentCoachOrder();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CURRENT_DAY, day);
        bundle.putSerializable("coach", coach);
        fragment.setArguments(bundle);
        return fragment;
    }

    //核心方法 ,是否显示
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Data loads when the fragment turns visible after being hidden. getDataFromServer has no
        // other caller but onClick, so onCreateView itself requests nothing.
        if (!hidden) {
            getDataFromServer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_coach_order_content, null);
        // The order matters: initVariable creates the adapters and the scroll listener that
        // initListener and bindData attach to the views found by initView.
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    private void initVariable() {
        mActivity = getActivity();
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        mLayoutManagerContent = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mLayoutManagerTime = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        mItems = new ArrayList<>();
        mTimes = new ArrayList<>();

        mCurrentDay = getArguments().getInt(KEY_CURRENT_DAY, 0);
        mItemCoach = (ItemCoach) getArguments().getSerializable("coach");
        // The coach id is sent as a string parameter on every request.
        mCoachId = mItemCoach.id + "";

        mAdapterContent = new AdapterCoachOrderContent(mActivity, mQueue, mItems, mItemCoach, mCurrentDay);
        mAdapterTime = new AdapterCoachOrderTime(mActivity, mTimes);

        mRecycleViewScrollListener = new RecycleViewScrollListener();
    }

    private void initView() {
        recyclerViewContent = (RecyclerView) mView.findViewById(R.id.recycle_view_content);
        recyclerViewContent.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recycleViewTime = (RecyclerView) mView.findViewById(R.id.recycle_view_time);

        emptyView = mView.findViewById(R.id.ry_empty_coach);
        tvEmptyPrompt = (TextView) mView.findViewById(R.id.tv_empty_prompt);
        loadingView = mView.findViewById(R.id.ry_loading_coach);

    }

    private void initListener() {
        //内容列表滑动时同步滑动时间列表
        recyclerViewContent.addOnScrollListener(mRecycleViewScrollListener);

        emptyView.setOnClickListener(this);
    }

    private void bindData() {
        recyclerViewContent.setLayoutManager(mLayoutManagerContent);
        recyclerViewContent.setAdapter(mAdapterContent);
        recycleViewTime.setLayoutManager(mLayoutManagerTime);
        recycleViewTime.setAdapter(mAdapterTime);
    }

    private void getDataFromServer() {
        // Request time in Unix seconds: the day offset is added in milliseconds before dividing,
        // so mCurrentDay = 1 gives a value exactly 86,400 seconds later than now. The result is
        // cast to int.
        int timeCurrent = (int) (((System.currentTimeMillis() + mCurrentDay * 24 * 60 * 60 * 1000)) / 1000);
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("currentDay", timeCurrent + "");
        params.put("coachId", mCoachId);

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/coach-time-table", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            mItemCoachOrder = ItemCoachOrder.parseCoachData(response);
                            // Success is signalled only after parsing completes. A JSONException
                            // goes to the error page instead, and mItemCoachOrder keeps its
                            // previous value because the assignment never happens.
                            mHandler.sendEmptyMessage(MSG_REFRESH_SUCCESS);
                        } catch (JSONException e) {
                            mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
                    }
                }
        );
    }

    /**
     * Turns mItemCoachOrder into two lists: hour labels for the time column and half-hour cells
     * for the content column. All times are Unix seconds and are multiplied by 1000 only for
     * formatting. It also updates the pending-message count on the hosting activity, which must
     * therefore be an ActivityCoachOrder.
     */
    private void refreshUI() {
        //刷新代办页面
        ((ActivityCoachOrder) mActivity).refreshMessageCount(mItemCoachOrder.orderedMessagesCounts);

        //头部的数据
        final String timeStart = DateUtils.getStringByFormat(mItemCoachOrder.clubStartWorkTime * 1000L, "HH:mm");
        final String timeEnd = DateUtils.getStringByFormat(mItemCoachOrder.clubEndWorkTime * 1000L, "HH:mm");
        final long timeStartLong = mItemCoachOrder.clubStartWorkTime;
        final long timeEndLong = mItemCoachOrder.clubEndWorkTime;

        // Orders are sorted in place by start time. The empty-cell filling below assumes this
        // ascending order. Equal start times compare as 0 and keep their order.
        Collections.sort(mItemCoachOrder.itemOrderInfo, new Comparator<ItemBaseOrder>() {
            @Override
            public int compare(ItemBaseOrder o1, ItemBaseOrder o2) {
                if (o1.taskStartTime < o2.taskStartTime) {
                    return -1;
                }
                if (o1.taskStartTime > o2.taskStartTime) {
                    return 1;
                }
                return 0;
            }
        });

        // The label list depends on whether the opening and closing times fall on a whole hour,
        // meaning a multiple of 3600 seconds from the epoch. A type 1 label is a plain hour. A
        // type 0 label also carries the half-hour opening or closing time in timeExtra.
        List<ItemBaseOrderTime> times = new ArrayList<>();
        long leftTime = mItemCoachOrder.clubStartWorkTime % 3600;
        long timeStartLong4Calculate = mItemCoachOrder.clubStartWorkTime;
        long timeEndLong4Calculate = mItemCoachOrder.clubEndWorkTime;
        if ((leftTime == 0) && (timeEndLong4Calculate % 3600) == 0) {
            long timeCount = ((timeEndLong4Calculate - timeStartLong4Calculate) / 3600);

            // Both times on the hour: one label per hour, with both ends included. Example: 09:00
            // to 18:00 gives timeCount 9 and ten labels, 09:00 through 18:00.
            for (int i = 0; i < timeCount + 1; i++) {
                ItemBaseOrderTime itemBaseOrderTime = new ItemBaseOrderTime();
                itemBaseOrderTime.timeType = 1;
                itemBaseOrderTime.time = DateUtils.getStringByFormat((timeStartLong4Calculate + i * 3600) * 1000, "HH:mm");
                times.add(itemBaseOrderTime);
            }

        } else if (leftTime != 0 && timeEndLong4Calculate % 3600 == 0) {
            // Opening on a half hour and closing on the hour: labels start at the first whole
            // hour, and the first one carries the opening time. Example: 08:30 to 18:00 gives
            // (34200 - 1800) / 3600 = 9, so the labels run from 09:00 (with 08:30) through 18:00.
            long timeCount = ((timeEndLong4Calculate - timeStartLong4Calculate - 1800) / 3600);
            times.clear();
            ItemBaseOrderTime itemBaseOrderTimeFirst = new ItemBaseOrderTime();
            itemBaseOrderTimeFirst.timeType = 0;
            itemBaseOrderTimeFirst.timeExtra = timeStart;
            for (int i = 0; i < timeCount + 1; i++) {
                long timeTem = (1800 + timeStartLong4Calculate + i * 3600) * 1000;
                if (i == 0) {
                    itemBaseOrderTimeFirst.time = DateUtils.getStringByFormat(timeTem, "HH:mm");
                    times.add(itemBaseOrderTimeFirst);
                } else {
                    ItemBaseOrderTime itemBaseOrderTime = new ItemBaseOrderTime();
                    itemBaseOrderTime.timeType = 1;
                    itemBaseOrderTime.time = DateUtils.getStringByFormat(timeTem, "HH:mm");
                    times.add(itemBaseOrderTime);
                }
            }
        } else if (leftTime == 0 && timeEndLong4Calculate % 3600 != 0) {
            // Opening on the hour and closing on a half hour: the last whole-hour label is held
            // back in timeTemKey. It is added after the loop as a type 0 label carrying the
            // closing time. Example: 09:00 to 18:30 gives timeCount 9, plain labels 09:00 to
            // 17:00, then 18:00 with 18:30.
            long timeCount = ((timeEndLong4Calculate - 1800 - timeStartLong4Calculate) / 3600);
            times.clear();

            String timeTemKey = "";
            for (int i = 0; i < timeCount + 1; i++) {
                long timeTem = (timeStartLong4Calculate + i * 3600) * 1000;
                if (i == timeCount) {
                    timeTemKey = DateUtils.getStringByFormat(timeTem, "HH:mm");
                } else {
                    ItemBaseOrderTime itemBaseOrderTime = new ItemBaseOrderTime();
                    itemBaseOrderTime.timeType = 1;
                    itemBaseOrderTime.time = DateUtils.getStringByFormat(timeTem, "HH:mm");
                    times.add(itemBaseOrderTime);
                }
            }
            ItemBaseOrderTime itemBaseOrderTime = new ItemBaseOrderTime();
            itemBaseOrderTime.timeType = 0;
            itemBaseOrderTime.time = timeTemKey;
            itemBaseOrderTime.timeExtra = timeEnd;
            times.add(itemBaseOrderTime);
        } else if (leftTime != 0 && timeEndLong4Calculate % 3600 != 0) {
            // Both times on half hours: a type 0 label at each end with plain labels between.
            // Example: 08:30 to 18:30 gives timeCount 9, so the labels are 09:00 with 08:30, then
            // 10:00 to 17:00 plain, then 18:00 with 18:30.
            long timeCount = ((timeEndLong4Calculate - timeStartLong4Calculate - 3600) / 3600);
            ItemBaseOrderTime itemBaseOrderTimeFirst = new ItemBaseOrderTime();
            itemBaseOrderTimeFirst.timeType = 0;
            itemBaseOrderTimeFirst.timeExtra = timeStart;
            times.clear();
            String timeTemKey = "";
            for (int i = 0; i < timeCount + 1; i++) {
                long timeTem = (1800 + timeStartLong4Calculate + i * 3600) * 1000;
                if (i == 0) {
                    itemBaseOrderTimeFirst.time = DateUtils.getStringByFormat(timeTem, "HH:mm");
                    times.add(itemBaseOrderTimeFirst);
                } else if (i != timeCount) {
                    ItemBaseOrderTime itemBaseOrderTime = new ItemBaseOrderTime();
                    itemBaseOrderTime.timeType = 1;
                    itemBaseOrderTime.time = DateUtils.getStringByFormat(timeTem, "HH:mm");
                    times.add(itemBaseOrderTime);
                } else {
                    timeTemKey = DateUtils.getStringByFormat(timeTem, "HH:mm");
                }
            }
            ItemBaseOrderTime itemBaseOrderTimeEnd = new ItemBaseOrderTime();
            itemBaseOrderTimeEnd.timeType = 0;
            itemBaseOrderTimeEnd.timeExtra = timeEnd;
            itemBaseOrderTimeEnd.time = timeTemKey;
            times.add(itemBaseOrderTimeEnd);
        }

        //计算初始时间头部占位
        List<ItemBaseOrder> itemOrderInfo = mItemCoachOrder.itemOrderInfo;
        //开始刷新界面
        List<ItemBaseOrder> items = new ArrayList<>();
        long time;
        // Leading empty half-hour cells fill the time from opening to the first order, which is
        // the earliest one after the sort. Example: opening at 09:00 and a first order at 10:00
        // gives 3600 / 1800 = 2 cells.
        if (itemOrderInfo != null && itemOrderInfo.size() > 0) {
            long startTime = itemOrderInfo.get(0).taskStartTime;
            long i = ((startTime - timeStartLong) / 1800);
            for (int j = 0; j < i; j++) {
                time = (timeStartLong + j * 1800);
                ItemBaseOrder itemBaseOrderCellEmpty = new ItemBaseOrder();
                itemBaseOrderCellEmpty.taskStartTime = time;
                itemBaseOrderCellEmpty.taskEndTime = time + 1800;
                itemBaseOrderCellEmpty.itemType = AdapterCoachOrderContent.TYPE_ITEM_VIEW_EMPTY_HALF;
                items.add(itemBaseOrderCellEmpty);
            }
        } else {
            // With no orders the whole day is empty cells, plus one more cell starting at closing
            // time. Example: 09:00 to 18:00 gives 18 + 1 = 19 cells, the last one from 18:00 to
            // 18:30.
            long i = ((timeEndLong - timeStartLong) / 1800);
            for (int j = 0; j < i + 1; j++) {
                time = (timeStartLong + j * 1800);
                ItemBaseOrder itemBaseOrderCellEmpty = new ItemBaseOrder();
                itemBaseOrderCellEmpty.taskStartTime = time;
                itemBaseOrderCellEmpty.taskEndTime = time + 1800;
                itemBaseOrderCellEmpty.itemType = AdapterCoachOrderContent.TYPE_ITEM_VIEW_EMPTY_HALF;
                items.add(itemBaseOrderCellEmpty);
            }
        }

        // Each order becomes one cell whose display type is chosen from orderType. Orders with any
        // other orderType value keep the itemType they already carry.
        for (int i = 0; i < itemOrderInfo.size(); i++) {
            ItemBaseOrder item = itemOrderInfo.get(i);
            long startTime = item.taskStartTime;
            long endTime = item.taskEndTime;
            int orderType = item.orderType;
            int orderSchedule = item.orderSchedule;
            int finishStatus = item.finishStatus;

            // A booking counts as the user's own only when item.user.id equals the "userid" stored
            // through SPUtils. Schedule 1 waits for confirmation, and schedule 2 is either
            // confirmed or finished depending on finishStatus. Every other booking, including
            // other users' bookings, uses the finished cell type.
            if (orderType == 2)
            {
                //用户预约的数据,未上课
                if (orderSchedule == 1 && item.user.id == SPUtils.getInstance().getInt("userid")) {
                    item.itemType = AdapterCoachOrderContent.TYPE_ITEM_VIEW_WAIT_CONFIRM;
                } else if (orderSchedule == 2 && item.user.id == SPUtils.getInstance().getInt("userid")) {//上课中
                    item.itemType = AdapterCoachOrderContent.TYPE_ITEM_VIEW_HAS_CONFIRM;
                    if (finishStatus == 1) { //已完成
                        item.itemType = AdapterCoachOrderContent.TYPE_ITEM_VIEW_HAS_FINISH;
                    }
                } else {
                    item.itemType = AdapterCoachOrderContent.TYPE_ITEM_VIEW_HAS_FINISH;
                }

            } else if (orderType == 1)
            {
                // Coach rest blocks: half-hour and one-hour blocks map straight to a cell type,
                // and longer blocks are split.
                long duration = endTime - startTime;
                if (duration == 1800) {
                    item.itemType = AdapterCoachOrderContent.TYPE_ITEM_VIEW_COACH_REST_HALF;
                } else if (duration == 3600) {
                    item.itemType = AdapterCoachOrderContent.TYPE_ITEM_VIEW_COACH_REST;
                } else {

                    // A longer rest is split into half-hour rest cells, followed by the order
                    // itself as a one-hour rest cell covering its last hour. Example: 10:00 to
                    // 12:00 gives (7200 - 3600) / 1800 = 2 cells covering 10:00 to 11:00, then the
                    // order shortened to 11:00 to 12:00.
                    long durationRest = (duration - 3600);
                    for (int j = 0; j < durationRest / 1800; j++) {
                        ItemBaseOrder itemBaseOrderCellEmptyTime = new ItemBaseOrder();
                        itemBaseOrderCellEmptyTime.itemType = AdapterCoachOrderContent.TYPE_ITEM_VIEW_COACH_REST_HALF;
                        itemBaseOrderCellEmptyTime.orderType = 1;
                        itemBaseOrderCellEmptyTime.taskStartTime = item.taskStartTime + j * 1800;
                        itemBaseOrderCellEmptyTime.taskEndTime = itemBaseOrderCellEmptyTime.taskStartTime + 1800;
                        items.add(itemBaseOrderCellEmptyTime);
                    }
                    item.itemType = AdapterCoachOrderContent.TYPE_ITEM_VIEW_COACH_REST;
                    // This moves the start time on the object held in itemOrderInfo. The gap
                    // calculation below uses taskEndTime only, so it is not affected.
                    item.taskStartTime = item.taskEndTime - 3600;
                }

            }

            items.add(item);

            //添加底部占位
            if ((i + 1) < itemOrderInfo.size()) {
                // Empty cells fill the gap up to the next order's start. Integer division drops
                // any gap shorter than 1800 seconds. If the next order starts before this one
                // ends, the count is negative and the loop adds nothing.
                long spaceTime = (itemOrderInfo.get(i + 1).taskStartTime - item.taskEndTime) / 1800;
                for (int j = 0; j < spaceTime; j++) {
                    ItemBaseOrder itemBaseOrder4Cell = new ItemBaseOrder();
                    time = (item.taskEndTime + j * 1800);
                    itemBaseOrder4Cell.taskStartTime = time;
                    itemBaseOrder4Cell.taskEndTime = time + 1800;
                    itemBaseOrder4Cell.itemType = AdapterCoachOrderContent.TYPE_ITEM_VIEW_EMPTY_HALF;
                    items.add(itemBaseOrder4Cell);
                }
            }
        }

        if (itemOrderInfo != null && itemOrderInfo.size() > 0) {
            long endTime = itemOrderInfo.get(itemOrderInfo.size() - 1).taskEndTime;
            // Trailing empty cells run from the end of the last sorted order to closing time,
            // again with one extra cell past closing. Example: a last order ending at 17:00 with
            // closing at 18:00 gives 2 + 1 = 3 cells.
            long i = ((timeEndLong - endTime) / 1800);
            for (int j = 0; j < i + 1; j++) {
                time = (endTime + j * 1800);
                ItemBaseOrder itemBaseOrderCellEmpty = new ItemBaseOrder();
                itemBaseOrderCellEmpty.taskStartTime = time;
                itemBaseOrderCellEmpty.taskEndTime = time + 1800;
                itemBaseOrderCellEmpty.itemType = AdapterCoachOrderContent.TYPE_ITEM_VIEW_EMPTY_HALF;
                items.add(itemBaseOrderCellEmpty);
            }
        }

        refreshAdapter(items, times);
    }

    public void refreshAdapter(List<ItemBaseOrder> items, List<ItemBaseOrderTime> times) {
        // The minimum booking time is read from mItemCoachOrder, so this needs a parsed response
        // before it is called.
        mAdapterContent.notifyData(items);
        mAdapterContent.setMinTime(mItemCoachOrder.coachMinSubscribeTime);
        mAdapterTime.notifyData(times);
    }

    // 用于是否显示此日课程
    public void showEmptyPage(boolean isOld) {
        // A true argument shows the rest-day prompt on a grey background in place of both lists,
        // and false shows the lists again. The loading view is hidden in both cases.
        if (isOld) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setBackgroundColor(Color.parseColor("#f2f2f2"));
            recyclerViewContent.setVisibility(View.GONE);
            recycleViewTime.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            recyclerViewContent.setVisibility(View.VISIBLE);
            recycleViewTime.setVisibility(View.VISIBLE);
        }
        // The rest-day text is set in both branches, which replaces any network-error text that
        // showErrorPage left behind.
        tvEmptyPrompt.setText("该日教练休息\n换一天预约吧");
    }

    private void showErrorPage() {
        emptyView.setVisibility(View.VISIBLE);
        // Uses the same layout as the rest-day page, but on white with a tap-to-retry prompt. The
        // empty view's click listener from initListener routes the retry through onClick.
        emptyView.setBackgroundColor(Color.parseColor("#ffffff"));
        recyclerViewContent.setVisibility(View.GONE);
        recycleViewTime.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        tvEmptyPrompt.setText("网络开小差了\n点击页面刷新");
    }

    @Override
    public void onClick(View v) {
        // Taps less than 1500 ms apart are ignored, and an ignored tap still restarts the window,
        // so a retry needs a 1500 ms pause since the last tap. Example: taps at 0, 1000 and 2000
        // ms fetch only on the first.
        if (System.currentTimeMillis() - mClickTime < 1500) {
            mClickTime = System.currentTimeMillis();
            return;
        }
        mClickTime = System.currentTimeMillis();
        getDataFromServer();
    }

    //内容列表滑动时同步滑动时间列表
    private class RecycleViewScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only the vertical offset is copied, and only from the content list to the label
            // list.
            recycleViewTime.scrollBy(0, dy);
        }
    }
}
