/*
 * Shows one day of a coach's timetable as two lists that scroll together: a left column of hour
 * labels and a right column of half-hour cells holding bookings, rest periods and empty slots. A
 * request starts when the fragment is shown again or when the error page is tapped. The network
 * callback parses the reply and posts a message to mHandler, which on the main thread either shows
 * the error page or rebuilds both lists. The rebuild sorts the orders by start time, builds the
 * label column from the club's opening and closing times, fills the gaps around the orders with
 * empty half-hour cells and hands both lists to the adapters.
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

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityCoachManageCourse;
import com.galvebex.healthaide.fitness.adapter.AdapterCoachOrderTime;
import com.galvebex.healthaide.fitness.adapter.AdapterOrderManageContent;
import com.galvebex.healthaide.fitness.model.ItemBaseOrder;
import com.galvebex.healthaide.fitness.model.ItemBaseOrderTime;
import com.galvebex.healthaide.fitness.model.ItemCoachOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class FragmentOrderedManage extends Fragment implements View.OnClickListener {

    /**
     * Message codes that the network callbacks post to mHandler; the fail code is derived from the
     * success code so the two values always differ.
     */
    private static final int MSG_REFRESH_SUCCESS = 100;
    private static final int MSG_REFRESH_FAIL = MSG_REFRESH_SUCCESS + 1;
    /**
     * Argument key for the day offset; getFragment writes it and initVariable reads it back, with
     * 0 as the default.
     */
    private static final String KEY_CURRENT_DAY = "current_day";

    private View mView;

    private Activity mActivity;
    private RequestQueue mQueue;
    private LinearLayoutManager mLayoutManagerContent;
    private LinearLayoutManager mLayoutManagerTime;

    private int mCurrentDay;
    /**
     * Replaced on each successful parse and read by refreshUI on the handler's thread; null until
     * the first reply has been parsed.
     */
    private ItemCoachOrder mItemCoachOrder;      //获取服务器数据

    private List<ItemBaseOrder> mItems;          //适配器1数据
    private List<ItemBaseOrderTime> mTimes;      //适配器2数据
    private AdapterCoachOrderTime mAdapterTime;
    private AdapterOrderManageContent mAdapterContent;

    private RecyclerView recyclerViewContent;
    private RecyclerView recycleViewTime;
    private View loadingView;
    private View errorView;
    private View rightOfRecycleViewContent;

    private RecycleViewScrollListener mRecycleViewScrollListener;
    /**
     * Time in milliseconds of the last tap on the error page, used by onClick to drop taps that
     * come within 1.5 seconds.
     */
    private long mClickTime;

    /**
     * Created without a Looper, so it is bound to the thread that builds the fragment; network
     * results arrive here, so views are only touched on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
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
     * Stores the day offset in the arguments bundle instead of a constructor parameter, so the
     * value is still there when the system re-creates the fragment.
     */
    public static FragmentOrderedManage getFragment(int day) {
        FragmentOrderedManage f = new FragmentOrderedManage();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CURRENT_DAY, day);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads each time the fragment is shown again through show/hide; onCreateView starts no
        // request, so the lists stay empty until this or a tap on the error page.
        if (!hidden) {
            getDataFromServer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of calls matters: initVariable creates the lists and adapters, initView finds
        // the views, and initListener and bindData need both.
        mView = inflater.inflate(R.layout.fragment_ordered_manage_content, null);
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
        // Offset in days from now; 0 is today. The same value goes to the content adapter and, in
        // refreshUI, to the activity's message count.
        mCurrentDay = getArguments().getInt(KEY_CURRENT_DAY, 0);
        mAdapterContent = new AdapterOrderManageContent(mActivity, mQueue, mItems, mCurrentDay);
        mAdapterTime = new AdapterCoachOrderTime(mActivity, mTimes);
        mRecycleViewScrollListener = new RecycleViewScrollListener();
    }

    private void initView() {
        recyclerViewContent = (RecyclerView) mView.findViewById(R.id.recycle_view_content);
        recycleViewTime = (RecyclerView) mView.findViewById(R.id.recycle_view_time);
        recyclerViewContent.setOverScrollMode(View.OVER_SCROLL_NEVER);

        loadingView = mView.findViewById(R.id.ly_loading_page);
        errorView = mView.findViewById(R.id.ly_error_page);
        rightOfRecycleViewContent = mView.findViewById(R.id.right_of_recycle_view_content);
    }

    private void initListener() {
        //联动
        recyclerViewContent.addOnScrollListener(mRecycleViewScrollListener);

        //点击事件
        errorView.setOnClickListener(this);
    }

    private void bindData() {
        recyclerViewContent.setLayoutManager(mLayoutManagerContent);
        recyclerViewContent.setAdapter(mAdapterContent);

        recycleViewTime.setLayoutManager(mLayoutManagerTime);
        recycleViewTime.setAdapter(mAdapterTime);
    }

    /**
     * 从服务器获取当天的教练课表数据
     */
    private void getDataFromServer() {
        // Current clock time shifted by mCurrentDay days, in seconds; for example an offset of 2
        // adds 172800000 ms before the division by 1000.
        final int currentTime = (int) ((System.currentTimeMillis() + mCurrentDay * 24 * 60 * 60 * 1000) / 1000);
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("currentDay", currentTime + "");
        // Both outcomes are posted to mHandler instead of touching views inside the callback, and
        // a JSONException while parsing is handled the same way as a network error.
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/coach-time-table", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    mItemCoachOrder = ItemCoachOrder.parseCoachData(response);
                    // Sent only after mItemCoachOrder has been assigned, so refreshUI reads the
                    // new data.
                    mHandler.sendEmptyMessage(MSG_REFRESH_SUCCESS);
                } catch (JSONException e) {
                    mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError e) {
                mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
            }
        });
    }

    /**
     * 刷新界面
     */
    private void refreshUI() {
        ((ActivityCoachManageCourse) mActivity).refreshMessageCount(mCurrentDay, mItemCoachOrder.orderedMessagesCounts);

        // Club hours are epoch seconds, so they are multiplied by 1000L for formatting; these
        // strings become the timeExtra of the first and last label rows.
        String clubStartTime = DateUtils.getStringByFormat(mItemCoachOrder.clubStartWorkTime * 1000L, "HH:mm");
        String clubEndTime = DateUtils.getStringByFormat(mItemCoachOrder.clubEndWorkTime * 1000L, "HH:mm");

        //按开始时间排序，防止数据乱序
        Collections.sort(mItemCoachOrder.itemOrderInfo, new Comparator<ItemBaseOrder>() {
            @Override
            public int compare(ItemBaseOrder lhs, ItemBaseOrder rhs) {
                // Compares with < and > instead of returning a difference, so the long start times
                // need no narrowing cast to int.
                if (lhs.taskStartTime < rhs.taskStartTime)
                    return -1;
                else if (lhs.taskStartTime > rhs.taskStartTime)
                    return 1;
                else
                    return 0;
            }
        });
        //        对于时间的处理逻辑 begin
        List<ItemBaseOrderTime> itemTimes = new ArrayList<>();
        itemTimes.clear();
        // The label column is built in one of four ways, depending on whether opening and closing
        // fall on a whole hour of the epoch-seconds count (remainder of 3600 is zero or not).
        long startTime = mItemCoachOrder.clubStartWorkTime;
        long endTime = mItemCoachOrder.clubEndWorkTime;
        long startSecondsPastHour = startTime % 3600;
        long endSecondsPastHour = endTime % 3600;

        // Both on the hour: one timeType 1 label per hour, closing hour included; for 09:00 to
        // 21:00, count is 12, giving 13 labels from 09:00 to 21:00.
        if (startSecondsPastHour == 0 && endSecondsPastHour == 0) {
            //开始和结束都是整点
            int count = (int) ((endTime - startTime) / 3600);
            for (int index = 0; index < (count + 1); index++) {
                ItemBaseOrderTime time = new ItemBaseOrderTime();
                time.timeType = 1;
                time.time = DateUtils.getStringByFormat((startTime + 3600 * index) * 1000, "HH:mm");
                itemTimes.add(time);
            }
        } else if (startSecondsPastHour != 0 && endSecondsPastHour == 0) {
            //开始是半点，结束是整点
            int count = (int) ((endTime - startTime - 3600 / 2) / 3600);
            itemTimes.clear();
            ItemBaseOrderTime time = null;
            time = new ItemBaseOrderTime();
            time.timeType = 0;
            time.timeExtra = clubStartTime;
            // The first row object is created before the loop so that it can carry the opening
            // time; later rows are fresh timeType 1 objects.
            for (int index = 0; index < (count + 1); index++) {
                long timesContentLong = 3600 / 2 + startTime + 3600 * index;
                String timesContent = DateUtils.getStringByFormat(timesContentLong * 1000, "HH:mm");
                if (index == 0) {
                    time.time = timesContent;
                    itemTimes.add(time);
                } else {
                    time = new ItemBaseOrderTime();
                    time.timeType = 1;
                    time.time = timesContent;
                    itemTimes.add(time);
                }
            }
        } else if (startSecondsPastHour == 0 && endSecondsPastHour != 0) {
            //开始是整点，结束是半点
            int end = (int) ((endTime - 3600 / 2 - startTime) / 3600);
            itemTimes.clear();
            String s = "";
            for (int t = 0; t < (end + 1); t++) {
                long timesContentLong = startTime + 3600 * t;
                String timesContent = DateUtils.getStringByFormat(timesContentLong * 1000, "HH:mm");

                if (t == end) {
                    s = timesContent;
                } else {
                    ItemBaseOrderTime time = new ItemBaseOrderTime();
                    time.timeType = 1;
                    time.time = timesContent;
                    itemTimes.add(time);
                }
            }
            // The closing row is always appended after the loop, pairing the last whole hour with
            // the closing time as timeExtra.
            ItemBaseOrderTime t = new ItemBaseOrderTime();
            t.timeType = 0;
            t.time = s;
            t.timeExtra = clubEndTime;
            itemTimes.add(t);
        } else if (startSecondsPastHour != 0 && endSecondsPastHour != 0) {
            //开始和结束都是半点
            int end = (int) ((endTime - startTime - 3600) / 3600);
            ItemBaseOrderTime time = null;

            time = new ItemBaseOrderTime();
            time.timeType = 0;
            time.timeExtra = clubStartTime;

            itemTimes.clear();
            String s = "";
            for (int t = 0; t < (end + 1); t++) {
                long timesContentLong = 3600 / 2 + startTime + 3600 * t;
                String timesContent = DateUtils.getStringByFormat(timesContentLong * 1000, "HH:mm");


                // The t == 0 test comes first, so when end is 0 the single computed time goes to
                // the opening row.
                if (t == 0) {                     //第一个位置
                    time.time = timesContent;
                    itemTimes.add(time);
                } else if (t == end) {              //最后一个位置
                    s = timesContent;
                } else {                            //其他位置
                    time = new ItemBaseOrderTime();
                    time.timeType = 1;
                    time.time = timesContent;
                    itemTimes.add(time);
                }
            }

            ItemBaseOrderTime endTime2 = new ItemBaseOrderTime();
            endTime2.timeType = 0;
            endTime2.timeExtra = clubEndTime;
            endTime2.time = s;
            itemTimes.add(endTime2);
        }

        //        对于时间的处理逻辑 end
        List<ItemBaseOrder> itemOrderInfo = mItemCoachOrder.itemOrderInfo;

        // Content cells are assembled in order: leading empty half-hours, then each order followed
        // by the empty half-hours up to the next order, then trailing empty half-hours.
        List<ItemBaseOrder> itemCoaches = new ArrayList<>();
        itemCoaches.clear();
        //检查开头是否有无内容的cell begin
        if (itemOrderInfo != null && itemOrderInfo.size() > 0) {
            // Whole half-hours between opening and the first order, with any remainder dropped;
            // opening 09:00 and a first order at 10:15 gives 4500 / 1800 = 2 empty cells, 09:00 to
            // 10:00.
            int count = (int) ((itemOrderInfo.get(0).taskStartTime - startTime) / (3600 / 2));
            for (int i = 0; i < count; i++) {
                ItemBaseOrder child_new = new ItemBaseOrder();
                child_new.taskStartTime = startTime + i * (3600 / 2);
                child_new.taskEndTime = startTime + (i + 1) * (3600 / 2);
                child_new.itemType = AdapterOrderManageContent.TYPE_ITEM_VIEW_EMPTY_HALF;
                itemCoaches.add(child_new);
            }
        } else {
            // With no orders the day is all empty cells, count + 1 of them; 09:00 to 21:00 gives
            // 25 cells, the last from 21:00 to 21:30.
            int count = (int) ((endTime - startTime) / (3600 / 2));
            for (int i = 0; i < (count + 1); i++) {
                ItemBaseOrder child_new = new ItemBaseOrder();
                child_new.taskStartTime = startTime + i * (3600 / 2);
                child_new.taskEndTime = startTime + (i + 1) * (3600 / 2);
                child_new.itemType = AdapterOrderManageContent.TYPE_ITEM_VIEW_EMPTY_HALF;
                itemCoaches.add(child_new);
            }
        }
        //        检查开头是否有无内容的cell end

        //取出已有cell的开始时间，结束时间，前后的cell数目 begin
        for (int run = 0; run < itemOrderInfo.size(); run++) {
            // Each server order keeps its own times; only its itemType is set here, before it is
            // added.
            ItemBaseOrder cellContent = itemOrderInfo.get(run);
            long cellContentStartTime = cellContent.taskStartTime;
            long cellContentEndTime = cellContent.taskEndTime;
            int orderType = cellContent.orderType;
            int orderSchedule = cellContent.orderSchedule;
            int finishStatus = cellContent.finishStatus;
            //根据订单类型、进度和完成状态确定条目类型
            if (orderType == 2) {
                if (orderSchedule == 1) {
                    cellContent.itemType = AdapterOrderManageContent.TYPE_ITEM_VIEW_WAIT_CONFIRM;
                } else if (orderSchedule == 2) {
                    cellContent.itemType = AdapterOrderManageContent.TYPE_ITEM_VIEW_HAS_CONFIRM;
                    if (finishStatus == 1) {
                        cellContent.itemType = AdapterOrderManageContent.TYPE_ITEM_VIEW_HAS_FINISH;
                    }
                }
            } else if (orderType == 1) {
                if ((cellContentEndTime - cellContentStartTime) == 3600 / 2) {
                    cellContent.itemType = AdapterOrderManageContent.TYPE_ITEM_VIEW_COACH_REST_HALF;
                } else {
                    cellContent.itemType = AdapterOrderManageContent.TYPE_ITEM_VIEW_COACH_REST;
                }
            }
            itemCoaches.add(cellContent);

            if (run + 1 < itemOrderInfo.size()) {
                ItemBaseOrder nextCoachRun = itemOrderInfo.get(run + 1);
                long nextCoachRunStartTime = nextCoachRun.taskStartTime;
                // Empty cells that fit between this order's end and the next order's start; an end
                // at 11:00 and a next start at 12:00 give 2 cells, and touching or overlapping
                // orders give none.
                int nilCellNum = (int) ((nextCoachRunStartTime - cellContentEndTime) / (3600 / 2));
                for (int i = 0; i < nilCellNum; i++) {
                    ItemBaseOrder child_new = new ItemBaseOrder();
                    child_new.taskStartTime = cellContentEndTime + i * (3600 / 2);
                    child_new.taskEndTime = cellContentEndTime + (i + 1) * (3600 / 2);
                    child_new.itemType = AdapterOrderManageContent.TYPE_ITEM_VIEW_EMPTY_HALF;
                    itemCoaches.add(child_new);
                }
            }

        }
        //取出已有cell的开始时间，结束时间，前后的cell数目 end

        //检查结尾是否有无内容的cell begin
        if (itemOrderInfo != null && itemOrderInfo.size() > 0) {
            ItemBaseOrder coach = itemOrderInfo.get(itemOrderInfo.size() - 1);
            long itemCoach_endTime = coach.taskEndTime;
            // Trailing cells run from the last order's end, count + 1 of them; an end at 20:00
            // with closing at 21:00 gives 3 cells, up to 21:30, and one cell is added even when
            // the last order ends at closing.
            int count = (int) ((endTime - itemCoach_endTime) / (3600 / 2));
            for (int i = 0; i < (count + 1); i++) {
                ItemBaseOrder child_new = new ItemBaseOrder();
                child_new.taskStartTime = itemCoach_endTime + i * (3600 / 2);
                child_new.taskEndTime = itemCoach_endTime + (i + 1) * (3600 / 2);
                child_new.itemType = AdapterOrderManageContent.TYPE_ITEM_VIEW_EMPTY_HALF;
                itemCoaches.add(child_new);
            }
        }
        //        检查结尾是否有无内容的cell end

        refreshAdapter(itemCoaches, itemTimes);
    }

    @Override
    public void onClick(View v) {     //错误的界面点击这里
        // Taps within 1.5 s of the previous tap are ignored, and each ignored tap also resets the
        // timer, so rapid tapping is ignored until a 1.5 s pause.
        if (System.currentTimeMillis() - mClickTime < 1500) {
            mClickTime = System.currentTimeMillis();
            return;
        }
        mClickTime = System.currentTimeMillis();

        // Swaps the error page for the loading page before the request, so the user sees that a
        // retry is under way.
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        getDataFromServer();
        return;
    }

    /**
     * Hides both lists and the loading view and whitens the background strip, leaving only the
     * tappable error page that triggers onClick.
     */
    private void showErrorPage() {
        errorView.setVisibility(View.VISIBLE);
        errorView.setBackgroundColor(Color.parseColor("#ffffff"));
        rightOfRecycleViewContent.setBackgroundColor(Color.parseColor("#ffffff"));
        recyclerViewContent.setVisibility(View.GONE);
        recycleViewTime.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Either way both lists become visible and the error and loading views are hidden. When
     * closed, both adapters are told to use their closed background and the side strip turns grey;
     * when open, they are reset and the strip is white.
     */
    public void showCloseSwitchPage(boolean isClosed) {
        if (isClosed) {
            mAdapterTime.notifyItemBackground(true);
            mAdapterContent.notifyItemBackground(true);
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            recyclerViewContent.setVisibility(View.VISIBLE);
            recycleViewTime.setVisibility(View.VISIBLE);
            rightOfRecycleViewContent.setBackgroundColor(Color.parseColor("#f2f2f2"));
        } else {
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            recyclerViewContent.setVisibility(View.VISIBLE);
            recycleViewTime.setVisibility(View.VISIBLE);
            mAdapterContent.notifyItemBackground(false);
            mAdapterTime.notifyItemBackground(false);
            rightOfRecycleViewContent.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * 刷新适配器
     *
     * @param orders
     * @param times
     */
    public void refreshAdapter(List<ItemBaseOrder> orders, List<ItemBaseOrderTime> times) {
        // The label and content lists are built separately in refreshUI and replace the contents
        // of both adapters here.
        mAdapterContent.notifyData(orders);
        mAdapterTime.notifyData(times);
    }

    /**
     * 主内容recycleView滚动监听，目的是联动左边rv
     */
    private class RecycleViewScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Applies only the vertical delta of the content list to the label list; the label
            // list has no listener of its own, so dragging it does not move the content list.
            recycleViewTime.scrollBy(0, dy);
        }
    }
}
