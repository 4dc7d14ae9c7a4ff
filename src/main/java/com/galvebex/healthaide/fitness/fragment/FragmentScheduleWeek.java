/*
 * Shows one week of a schedule grid inside a FragmentScheduleWeeks parent, filling it first from a
 * local cache and then from the server, and lets a coach drag a booking to a new slot or drop it
 * to cancel. setTime stores the week start and posts MSG_SET_TIME, and mHandler then sets up the
 * day header and grid, reads the cache, and, only for position 1, tells the parent and fetches
 * from the server. Network callbacks and the long-click timer post message codes to mHandler,
 * which makes the view changes. On a coach page, touch events on the grid start a 500 ms
 * long-click timer, moves after a long click carry a floating item, and the release either moves
 * the booking or offers to cancel it. The time column and grid scroll positions are kept equal
 * through scrollTo.
 */
package com.galvebex.healthaide.fitness.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.utils.EaseSendMsgUtils;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivitySchedule;
import com.galvebex.healthaide.fitness.activity.ActivityScheduleAddRest;
import com.galvebex.healthaide.fitness.activity.ActivityScheduleEdit;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.model.ItemScheduleConfirming;
import com.galvebex.healthaide.fitness.model.ItemScheduleRow;
import com.galvebex.healthaide.mine.model.JsonParserBase;
import com.galvebex.healthaide.widget.schedulescrollview.ObservableScrollView;
import com.galvebex.healthaide.widget.schedulescrollview.ScheduleDayOfWeekView;
import com.galvebex.healthaide.widget.schedulescrollview.ScheduleTimeWeekScrollView;
import com.galvebex.healthaide.widget.schedulescrollview.ScheduleWeekScrollView;
import com.hyphenate.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentScheduleWeek extends Fragment implements ScheduleWeekScrollView.DragCallBack, View.OnClickListener,
        ObservableScrollView.ScrollListener {

    /**
     * Prefix of the cache key; the full key appends the week start millis and the coach id, so
     * week start 1500000000000 and coach id 7 give "db_cache_schedule_week_list15000000000007".
     */
    private final String DB_CACHE_SCHEDULE_WEEK_LIST = "db_cache_schedule_week_list";
    /**
     * Tag on the week request so getDataFromService can cancel a pending one in this queue before
     * posting a new one.
     */
    private final String VOLLEY_TAG_GET_DATA = "volley_tag_get_data_week_schedule";

    /**
     * Bundle key under which getFragment stores the page position.
     */
    private final static String ARG_POSITION = "arg_start_time";

    /**
     * Message codes handled by mHandler.handleMessage.
     */
    private static final int MSG_SET_TIME = 100;
    private static final int MSG_LOAD_DATA_SUCCESS = 101;
    private static final int MSG_LOAD_DATA_FAIL = 102;
    private static final int MSG_SV_LONG_CLICK = 103;
    private static final int MSG_EDIT_SUCCESS = 104;
    private static final int MSG_EDIT_FAIL = 105;

    private View mView;
    private ActivitySchedule mActivity;
    private FragmentScheduleWeeks mParent;
    private RequestQueue mQueue;
    private LinearLayout layStatus;
    private View tvStatusLoading, tvStatusError;
    private ScheduleDayOfWeekView layDayOfWeek;
    private ScheduleTimeWeekScrollView svTime;
    private ScheduleWeekScrollView svSchedule;
    private View layDraggingItem;
    private TextView tvDraggingItem;
    /**
     * Last status passed to setPageStatus; onClick retries the load only while it is Fail.
     */
    private PageStatus mPageStatus;
    private Dialog dialogWait;
    /**
     * Start of the shown week in millis; the server and the rest calls receive times divided by
     * 1000, in seconds.
     */
    private long mThisWeekStartTimeMillis;
    /**
     * Only position 1 reports its week to the parent and loads from the server when MSG_SET_TIME
     * is handled.
     */
    private int mPosition;
    private View.OnTouchListener mOnDragTouchListener;

    /**
     * Rows parsed from the latest cache or server response; redrawn into the grid to undo a drag
     * that failed or was cancelled.
     */
    private List<List<ItemScheduleRow>> mWeekItems;
    /**
     * Floating item size in pixels; width is (screen width − 40 dp) / 7, e.g. 1080 px at density 3
     * gives (1080 − 120) / 7 = 137.
     */
    private int mDraggingItemHeight, mDraggingItemWidth;
    /**
     * Booking picked up by the last long click; removeSchedule sends its id and both edit calls
     * read its times and student.
     */
    private ItemScheduleRow mDraggingItem;

    /**
     * Raw screen coordinates of the last ACTION_DOWN, used as origin for the move distance, the
     * long click and the tap.
     */
    private int mOnLongClickStartX, mOnLongClickStartY;
    /**
     * True from onItemLongClick until ACTION_UP or ACTION_CANCEL ends the drag.
     */
    private boolean mIsDragging;
    private Timer mLongClickTimer;
    private TimerTask mLongClickTimerTask;
    /**
     * Time of ACTION_DOWN; set to 0 once the finger moves more than 20 px, so the following
     * ACTION_UP is not taken as a tap.
     */
    private long mStartTouchTimeMillis;
    /**
     * Receives messages from network callbacks and from the Timer thread, so every view change
     * below runs on the thread that created this handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_TIME:
                    // The cache is read for every page, while only position 1 informs the parent
                    // of its week and asks the server.
                    layDayOfWeek.initDate(mThisWeekStartTimeMillis);
                    svSchedule.setWeekStartTime(mThisWeekStartTimeMillis);
                    getDataFromCache();
                    if (mPosition == 1) {
                        mParent.changedPageWeek(mThisWeekStartTimeMillis);
                        getDataFromService();
                    }
                    break;

                // The parent refreshes the time range before the rows are pushed to the grid.
                case MSG_LOAD_DATA_SUCCESS:
                    mParent.refreshTimeRange();
                    setDataToList();
                    break;

                case MSG_LOAD_DATA_FAIL:
                    setPageStatus(PageStatus.Fail);
                    ToastUtils.show(R.string.toast_network_error);
                    break;

                // Posted by the long-click TimerTask, which runs on the Timer's own thread, so the
                // grid is touched here instead.
                case MSG_SV_LONG_CLICK:
                    svSchedule.onLongClick(mOnLongClickStartX, mOnLongClickStartY);
                    break;

                // The wait dialog is still showing, so getDataFromService skips the Loading
                // overlay and its callback dismisses the dialog.
                case MSG_EDIT_SUCCESS:
                    svSchedule.onTouchUp();
                    getDataFromService();
                    break;

                // Redrawing from mWeekItems puts the dragged booking back where it was before the
                // drag.
                case MSG_EDIT_FAIL:
                    dialogWait.dismiss();
                    svSchedule.onTouchUp();
                    svSchedule.notifyDataSetChanged(mWeekItems);
                    ToastUtils.show(R.string.toast_network_error);
                    break;
            }
        }
    };

    /**
     * Creating the page through this factory is required: initVariable reads the position from the
     * arguments and would throw on null arguments.
     */
    public static FragmentScheduleWeek getFragment(int position) {
        FragmentScheduleWeek fragment = new FragmentScheduleWeek();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView needs mActivity from initVariable for dp conversions, and
        // initListener needs the views.
        mView = inflater.inflate(R.layout.fragment_schedule_week, null);
        initVariable();
        initView();
        initListener();
        return mView;
    }

    private void initVariable() {
        // The host must be an ActivitySchedule and the parent a FragmentScheduleWeeks, or these
        // casts throw ClassCastException.
        mActivity = (ActivitySchedule) getActivity();
        mParent = (FragmentScheduleWeeks) getParentFragment();
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        mOnDragTouchListener = new OnDragTouchListener();
        mWeekItems = new ArrayList<>();
        mPosition = getArguments().getInt(ARG_POSITION);
    }

    private void initView() {
        layStatus = (LinearLayout) mView.findViewById(R.id.lay_schedule_week_status);
        tvStatusLoading = mView.findViewById(R.id.tv_schedule_week_status_loading);
        tvStatusError = mView.findViewById(R.id.tv_schedule_week_status_load_error);
        layDayOfWeek = (ScheduleDayOfWeekView) mView.findViewById(R.id.lay_main_schedule_week_day_of_week);
        svTime = (ScheduleTimeWeekScrollView) mView.findViewById(R.id.sv_main_schedule_week_time);
        svSchedule = (ScheduleWeekScrollView) mView.findViewById(R.id.sv_main_schedule_week_days);
        layDraggingItem = mView.findViewById(R.id.lay_schedule_week_dragging_item);
        tvDraggingItem = (TextView) mView.findViewById(R.id.tv_schedule_week_dragging_item);

        // The floating item is 44 dp tall; the grid receives half of that, and this fragment as
        // its DragCallBack.
        mDraggingItemHeight = DensityUtil.dip2px(mActivity, 44);
        mDraggingItemWidth = (ScreenUtils.getScreenWidth(mActivity) - DensityUtil.dip2px(mActivity, 40f)) / 7;

        layDraggingItem.getLayoutParams().width = mDraggingItemWidth;
        svSchedule.init(0, mDraggingItemHeight / 2, this);

        // Created once; whether it is showing also decides whether getDataFromService shows the
        // Loading overlay.
        dialogWait = DialogUtils.createWaitProgressDialog(mActivity, null);
    }

    private void initListener() {
        layStatus.setOnClickListener(this);
        svTime.setOnScrollChangedListener(this);
        svSchedule.setOnScrollChangedListener(this);
        //只有教练是否可以拖动预约
        if (mActivity.isPageTypeCoach())
            svSchedule.setOnTouchListener(mOnDragTouchListener);
    }

    /**
     * Success hides the overlay and returns early; Loading and Fail show just their own text, and
     * gravity is CENTER when no rows are loaded yet and TOP when rows are already on the grid.
     */
    private void setPageStatus(PageStatus status) {
        mPageStatus = status;
        if (mPageStatus == PageStatus.Success) {
            layStatus.setVisibility(View.GONE);
            return;
        } else {
            layStatus.setVisibility(View.VISIBLE);
        }
        if (mPageStatus == PageStatus.Loading) {
            tvStatusLoading.setVisibility(View.VISIBLE);
            tvStatusError.setVisibility(View.GONE);
        } else if (mPageStatus == PageStatus.Fail) {
            tvStatusLoading.setVisibility(View.GONE);
            tvStatusError.setVisibility(View.VISIBLE);
        }
        if (mWeekItems.size() == 0) {
            layStatus.setGravity(Gravity.CENTER);
        } else {
            layStatus.setGravity(Gravity.TOP);
        }
    }

    /**
     * A null or empty list clears the grid instead of notifying it.
     */
    private void setDataToList() {
        if (mWeekItems == null || mWeekItems.size() == 0) {
            svSchedule.clearItems();
            return;
        }
        svSchedule.notifyDataSetChanged(mWeekItems);
    }

    public void clearData() {
        svSchedule.clearItems();
    }

    /**
     * If the views are not created yet (svSchedule null), the message is delayed by 500 ms;
     * otherwise it is sent at once.
     */
    public void setTime(long timeMillis) {
        this.mThisWeekStartTimeMillis = timeMillis;
        if (svSchedule == null)
            mHandler.sendEmptyMessageDelayed(MSG_SET_TIME, 500);
        else
            mHandler.sendEmptyMessage(MSG_SET_TIME);
    }

    /**
     * Cached JSON is handled like a server reply: it is used only when cn is 0, the "periods"
     * from/to seconds become millis (28800 → 28800000) for the parent, and rows are parsed for
     * this week; an empty cache clears the grid and a JSON error only logs, leaving the grid as it
     * was.
     */
    private void getDataFromCache() {
        DBCacheUtils.getData(DB_CACHE_SCHEDULE_WEEK_LIST + mThisWeekStartTimeMillis + mActivity.getCoachItem().id, new GetDbData() {
            @Override
            public void getData(String json) {
                if (!TextUtils.isEmpty(json)) {
                    try {
                        ItemResponseBase item = ItemResponseBase.parserBaseResponse(json);
                        if (item.cn == 0) {
                            JSONObject jsonTime = JsonParserBase.getJSONObject(item.data, "periods");
                            mParent.setScheduleHalfHourTime(mThisWeekStartTimeMillis,
                                    JsonParserBase.getLong(jsonTime, "from") * 1000,
                                    JsonParserBase.getLong(jsonTime, "to") * 1000);
                            mWeekItems = ItemScheduleRow.parserWeekRow(item.data, mThisWeekStartTimeMillis);
                            mHandler.sendEmptyMessage(MSG_LOAD_DATA_SUCCESS);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    clearData();
                }
            }
        });
    }

    private void getDataFromService() {
        // Edit flows keep the wait dialog open while reloading, so the Loading overlay is shown
        // only when no dialog is up.
        if (!dialogWait.isShowing()) {
            setPageStatus(PageStatus.Loading);
        }
        mQueue.cancelAll(VOLLEY_TAG_GET_DATA);
        Map<String, String> params = VolleyUtils.getBaseHttpParams();
        String url = Constant.ROOT_URL + "club/coache/coach-time-week-table";
        // Seconds, e.g. week start 1500000000000 ms is sent as 1500000000.
        params.put("startTime", String.valueOf(mThisWeekStartTimeMillis / 1000));
        // The coach id is added only when the page is not the coach's own.
        if (!mActivity.isPageTypeCoach()) {
            params.put("coachId", String.valueOf(mActivity.getCoachItem().id));
        }
        VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String json) {
                // The wait dialog is closed on every success path, including a non-zero cn or a
                // parse error.
                dialogWait.dismiss();
                try {
                    ItemResponseBase item = ItemResponseBase.parserBaseResponse(json);
                    if (item.cn == 0) {
                        JSONObject jsonTime = JsonParserBase.getJSONObject(item.data, "periods");
                        mParent.setScheduleHalfHourTime(mThisWeekStartTimeMillis,
                                JsonParserBase.getLong(jsonTime, "from") * 1000,
                                JsonParserBase.getLong(jsonTime, "to") * 1000);
                        mWeekItems = ItemScheduleRow.parserWeekRow(item.data, mThisWeekStartTimeMillis);
                        // The grid update runs later through the handler, while the overlay is
                        // hidden at once; the confirming list is refreshed and the raw reply is
                        // saved under the same key getDataFromCache reads.
                        mHandler.sendEmptyMessage(MSG_LOAD_DATA_SUCCESS);
                        setPageStatus(PageStatus.Success);

                        mActivity.refreshConfirmingList(ItemScheduleConfirming.parserList(item.data));

                        DBCacheUtils.saveData(DB_CACHE_SCHEDULE_WEEK_LIST + mThisWeekStartTimeMillis + mActivity.getCoachItem().id, json);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached when cn is not 0 or the reply cannot be parsed.
                mHandler.sendEmptyMessage(MSG_LOAD_DATA_FAIL);
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                dialogWait.dismiss();
                mHandler.sendEmptyMessage(MSG_LOAD_DATA_FAIL);
            }
        }, VOLLEY_TAG_GET_DATA);
    }

    @Override
    public void onItemClick(ItemScheduleRow item) {
        if (item.type == ItemScheduleRow.Type.Rest)
            showRemoveRestDialog(item);
        else
            ActivityScheduleEdit.redirectToActivityEdit(mActivity, item,
                    mParent.getScheduleHalfHourTime()[0], mParent.getScheduleHalfHourTime()[1]);
    }

    @Override
    public void onEmptyItemClick(long startTime) {
        ActivityScheduleAddRest.redirectToActivity(mActivity, startTime,
                mParent.getScheduleHalfHourTime()[0], mParent.getScheduleHalfHourTime()[1]);
    }

    private void showRemoveRestDialog(final ItemScheduleRow item) {
        // The message shows the rest period as HH:mm-HH:mm, e.g. 09:00-10:00; confirming calls
        // removeRest, cancelling does nothing.
        DialogUtils.createConfirmDialogHasDividerLine(mActivity, "取消休息", "是否要取消"
                        + DateUtils.formatDate(item.startTime, "HH:mm")
                        + "-"
                        + DateUtils.formatDate(item.endTime, "HH:mm")
                        + "时段的休息?", "关闭",
                "确定", new DialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onConfirm() {
                        removeRest(item);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    @Override
    public void onItemLongClick(ItemScheduleRow item, int index) {
        mDraggingItem = item;
        mParent.setViewPagerScrollable(false);
        mIsDragging = true;
        layDraggingItem.post(new Runnable() {
            @Override
            public void run() {
                layDraggingItem.setX(mOnLongClickStartX - mDraggingItemWidth / 2);
                layDraggingItem.setY(mOnLongClickStartY - mDraggingItemHeight / 2 - ScreenUtils.getStatusBarHeight(mActivity) - ScreenUtils.dip2px(mActivity, 40));
                layDraggingItem.setVisibility(View.VISIBLE);
            }
        });
        if (!TextUtils.isEmpty(mDraggingItem.student.realName))
            tvDraggingItem.setText(mDraggingItem.student.realName);
        else if (!TextUtils.isEmpty(mDraggingItem.student.nickname))
            tvDraggingItem.setText(mDraggingItem.student.nickname);
        else
            tvDraggingItem.setText("");
    }

    @Override
    public ItemScheduleRow getDraggingItem() {
        return mDraggingItem;
    }

    /**
     * Straight-line distance from the down point, e.g. (100,100) to (112,116) is sqrt(144 + 256) =
     * 20, which does not pass the > 20 checks.
     */
    private int getMoveDistance(int x, int y) {
        return (int) Math.sqrt((mOnLongClickStartX - x) * (mOnLongClickStartX - x) + (mOnLongClickStartY - y)
                * (mOnLongClickStartY - y));
    }

    /**
     * Records the down time and point, reuses one Timer for all touches, and schedules a fresh
     * task that posts MSG_SV_LONG_CLICK after 500 ms.
     */
    private void startLongClickTimer(int x, int y) {
        mStartTouchTimeMillis = System.currentTimeMillis();
        mOnLongClickStartX = x;
        mOnLongClickStartY = y;
        if (mLongClickTimer == null) {
            mLongClickTimer = new Timer();
        }
        mLongClickTimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_SV_LONG_CLICK);
            }
        };
        mLongClickTimer.schedule(mLongClickTimerTask, 500);
    }

    /**
     * Cancels only the pending task; the Timer is kept for the next touch and is stopped in
     * onDestroy.
     */
    private void cancelLongClickTimer() {
        if (mLongClickTimerTask != null) {
            mLongClickTimerTask.cancel();
            mLongClickTimerTask = null;
        }
    }

    @Override
    public void onDestroy() {
        // Stopping the Timer ends its thread, so no long-click message is posted after the
        // fragment is destroyed.
        if (mLongClickTimer != null) {
            mLongClickTimer.cancel();
            mLongClickTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Tapping the status overlay retries only after a failed load, not while loading.
        if (v == layStatus && mPageStatus == PageStatus.Fail)
            getDataFromService();
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y) {
        mParent.scrollTo(scrollView, x);
    }

    /**
     * Turns the grid's raw touch stream into tap, long-click and drag handling; returning false
     * lets the scroll view process the event itself.
     */
    class OnDragTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Moving more than 20 px rules out a tap; before a drag starts it also cancels
                    // the long click and lets the grid scroll.
                    if (getMoveDistance((int) event.getRawX(), (int) event.getRawY()) > 20) {
                        mStartTouchTimeMillis = 0;
                    }
                    if (!mIsDragging) {
                        if (getMoveDistance((int) event.getRawX(), (int) event.getRawY()) > 20) {
                            cancelLongClickTimer();
                        }
                        return false;
                    }
                    // The item stays centred under the finger: 22 dp is half its 44 dp height, and
                    // the status bar and 40 dp offsets match onItemLongClick.
                    float mx = event.getRawX() - mDraggingItemWidth / 2;
                    float my = event.getRawY() - DensityUtil.dip2px(mActivity, 22) - ScreenUtils.getStatusBarHeight(mActivity) - ScreenUtils.dip2px(mActivity, 40);
                    layDraggingItem.setX(mx);
                    layDraggingItem.setY(my);
                    svSchedule.onMove((int) event.getRawX(), (int) event.getRawY());
                    return true;
                case MotionEvent.ACTION_DOWN:
                    // Returns false after break, so the scroll view still sees the down event.
                    startLongClickTimer((int) event.getRawX(), (int) event.getRawY());
                    break;
                case MotionEvent.ACTION_UP:
                    // A drop on a valid slot moves the booking, a drop elsewhere offers to cancel
                    // it; without a drag, an up within 250 ms of an unmoved down is a tap on the
                    // grid.
                    cancelLongClickTimer();
                    if (mIsDragging) {
                        ItemScheduleRow insertItem = svSchedule.getInsertItem();
                        if (insertItem != null) {
                            updateSchedule(insertItem);
                        } else {
                            showRemoveScheduleDialog();
                        }
                        layDraggingItem.setVisibility(View.GONE);
                        mIsDragging = false;
                        mParent.setViewPagerScrollable(true);
                    } else if (mStartTouchTimeMillis + 250 > System.currentTimeMillis()) {
                        svSchedule.onItemClick(mOnLongClickStartX, mOnLongClickStartY);
                    }
                    break;
                // A cancelled gesture ends any drag and redraws the saved rows, leaving the
                // booking unchanged.
                case MotionEvent.ACTION_CANCEL:
                    cancelLongClickTimer();
                    if (mIsDragging) {
                        layDraggingItem.setVisibility(View.GONE);
                        mIsDragging = false;
                        mParent.setViewPagerScrollable(true);
                        svSchedule.onTouchUp();
                        svSchedule.notifyDataSetChanged(mWeekItems);
                    }
                    return true;
                // Other actions, such as extra pointers, are consumed.
                default:
                    return true;
            }
            return false;
        }
    }

    /**
     * Sends the rest start in seconds; the server message is shown, and on cn 0 the week reloads
     * with the dialog still open so getDataFromService dismisses it.
     */
    private void removeRest(final ItemScheduleRow item) {
        dialogWait.show();
        Map<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("dayFromTime", String.valueOf(item.startTime / 1000));

        String url = Constant.ROOT_URL + "club/coache/cancel-rest";
        VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    ItemResponseBase item = ItemResponseBase.parserBaseResponse(json);
                    ToastUtils.show(item.message);
                    if (item.cn == 0) {
                        getDataFromService();
                    } else {
                        dialogWait.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialogWait.dismiss();
                    ToastUtils.show(R.string.toast_network_error);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                dialogWait.dismiss();
                ToastUtils.show(R.string.toast_network_error);
            }
        });
    }

    private void showRemoveScheduleDialog() {
        // The negative button ends the drag and redraws the saved rows; confirming cancels the
        // dragged booking.
        DialogUtils.createConfirmDialogHasDividerLine(mActivity, "取消预约", "确认取消此预约?",
                "不取消", "取消预约", new DialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onConfirm() {
                        removeSchedule();
                    }

                    @Override
                    public void onCancel() {
                        svSchedule.onTouchUp();
                        svSchedule.notifyDataSetChanged(mWeekItems);
                    }
                }).show();
    }

    /**
     * Cancels mDraggingItem by id; on cn 0 it reloads and messages the student with the booking
     * time as yyyy-MM-dd HH:mm, a non-zero cn restores the grid here, and parse or network errors
     * post MSG_EDIT_FAIL.
     */
    private void removeSchedule() {
        dialogWait.show();
        Map<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("scheduleId", String.valueOf(mDraggingItem.id));

        String url = Constant.ROOT_URL + "club/coache/cancel-schedule";
        VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    ItemResponseBase item = ItemResponseBase.parserBaseResponse(json);
                    ToastUtils.show(item.message);
                    if (item.cn == 0) {
                        mHandler.sendEmptyMessage(MSG_EDIT_SUCCESS);
                        EaseSendMsgUtils.sendMessage(mDraggingItem.student.id + "", " 我取消了您" + DateUtils.formatDate(mDraggingItem.startTime, "yyyy-MM-dd HH:mm") + "的私课预约。");
                        return;
                    }
                    dialogWait.dismiss();
                    svSchedule.onTouchUp();
                    svSchedule.notifyDataSetChanged(mWeekItems);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_EDIT_FAIL);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                mHandler.sendEmptyMessage(MSG_EDIT_FAIL);
            }
        });
    }

    /**
     * The item is the drop target from the grid, carrying the booking id and new start time; on
     * success the student message pairs the old times from mDraggingItem with the new ones, and a
     * non-zero cn or any error posts MSG_EDIT_FAIL.
     */
    private void updateSchedule(final ItemScheduleRow item) {
        dialogWait.show();
        Map<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("scheduleId", String.valueOf(item.id));
        params.put("dayFromTime", String.valueOf(item.startTime / 1000));

        String url = Constant.ROOT_URL + "club/coache/coach-update-schedule";

        VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    ItemResponseBase response = ItemResponseBase.parserBaseResponse(json);
                    ToastUtils.show(response.message);
                    if (response.cn == 0) {
                        mHandler.sendEmptyMessage(MSG_EDIT_SUCCESS);
                        String oldStartTime = DateUtils.getStringByFormat(mDraggingItem.startTime, "yyyy-MM-dd HH:mm");
                        String oldEndTime = DateUtils.getStringByFormat(mDraggingItem.endTime, "yyyy-MM-dd HH:mm");
                        String newStartTime = DateUtils.getStringByFormat(item.startTime, "yyyy-MM-dd HH:mm");
                        String newEndTime = DateUtils.getStringByFormat(item.endTime, "yyyy-MM-dd HH:mm");

                        EaseSendMsgUtils.sendMessage(item.student.id + "", " 您预约的" + oldStartTime + "~" + oldEndTime + "时段的私教课程，时间已更改到 " + newStartTime + "~" + newEndTime + "。");
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(MSG_EDIT_FAIL);
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                mHandler.sendEmptyMessage(MSG_EDIT_FAIL);
            }
        });
    }

    /**
     * States shown by the status overlay.
     */
    private enum PageStatus {
        Loading, Success, Fail
    }

    /**
     * Applies the parent's two half-hour range values to both the time column and the grid.
     */
    public void refreshTimeRange() {
        svTime.init(mParent.getScheduleHalfHourTime()[0], mParent.getScheduleHalfHourTime()[1]);
        svSchedule.changeTimeRange(mParent.getScheduleHalfHourTime()[0], mParent.getScheduleHalfHourTime()[1]);
    }

    /**
     * Scrolls the view or views other than the one passed; each listener is removed during the
     * programmatic scroll so it does not fire onScrollChanged back to the parent again.
     */
    public void scrollTo(ScrollView view, int scrollY) {
        if (view != svTime) {
            svTime.setOnScrollChangedListener(null);
            svTime.scrollTo(0, scrollY);
            svTime.setOnScrollChangedListener(this);
        }
        if (view != svSchedule) {
            svSchedule.setOnScrollChangedListener(null);
            svSchedule.scrollTo(0, scrollY);
            svSchedule.setOnScrollChangedListener(this);
        }
    }
}
