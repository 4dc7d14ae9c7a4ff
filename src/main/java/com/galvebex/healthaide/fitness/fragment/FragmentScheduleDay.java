/*
 * Shows one day of a schedule inside a parent pager fragment and, on coach pages, lets the coach
 * drag bookings or students onto time slots. setTime stores the day start and posts MSG_SET_TIME,
 * which waits until the views exist, shows cached JSON, and fetches from the server only for the
 * page at position 1. Load results and edit outcomes reach the views through mHandler. One touch
 * listener, shared by the rows and the student list, starts a 500 ms long-press timer; a drag then
 * moves a floating label and, on release, adds, moves or cancels a booking by POST. Vertical
 * scrolling is mirrored between the time column and the rows.
 */
package com.galvebex.healthaide.fitness.fragment;

import android.app.Dialog;
import android.graphics.Rect;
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
import com.galvebex.healthaide.fitness.model.ItemVipUser;
import com.galvebex.healthaide.mine.model.JsonParserBase;
import com.galvebex.healthaide.widget.schedulescrollview.ObservableScrollView;
import com.galvebex.healthaide.widget.schedulescrollview.ScheduleDayRowScrollView;
import com.galvebex.healthaide.widget.schedulescrollview.ScheduleTimeDayScrollView;
import com.galvebex.healthaide.widget.schedulescrollview.ViewScheduleDayStudentSearch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the row view's DragCallBack, as the scroll listener of both scroll views, and as the
 * click listener of the status overlay, which retries a failed load.
 */
public class FragmentScheduleDay extends Fragment implements ScheduleDayRowScrollView.DragCallBack, ObservableScrollView.ScrollListener, View.OnClickListener {
    /**
     * Parent fragment that holds the half-hour time range, controls whether the pager may scroll,
     * and relays scroll positions.
     */
    private FragmentScheduleDays mParent;
    private ActivitySchedule mActivity;
    private View mView;
    private LinearLayout layStatus;
    private View tvStatusLoading;
    private View tvStatusError;
    private TextView tvDirector;
    private Dialog dialogWait;

    private ScheduleDayRowScrollView svSchedule;
    private ScheduleTimeDayScrollView svTime;
    private ViewScheduleDayStudentSearch layStudentList;
    private View layDraggingStudent;
    private TextView tvDraggingStudent;

    /**
     * Index read from the arguments; value 1 is the only one that triggers a server load when the
     * day changes, and it is also handed to the student list.
     */
    private int mPosition;

    private static final String ARG_POSITION = "arg_start_time";
    private RequestQueue mQueue;
    private View.OnTouchListener mOnDragTouchListener;

    /**
     * Rows of the current day; each successful parse replaces the whole list, and MSG_EDIT_FAIL
     * redraws from it to undo a drag preview.
     */
    private List<ItemScheduleRow> mItems;
    private PageStatus mPageStatus;
    /**
     * Day start in milliseconds; sent to the server in seconds, e.g. 86400000 becomes "86400".
     */
    private long mThisDayStartTimeMillis;

    /**
     * Cache key prefix; the key is prefix + day millis + coach id with no separator, e.g. day
     * 86400000 and id 7 give "db_cache_schedule_day_list864000007".
     */
    private final String DB_CACHE_SCHEDULE_DAY_LIST = "db_cache_schedule_day_list";
    /**
     * Tag on the day-load request, so each new load cancels any earlier one still in flight.
     */
    private final String VOLLEY_TAG_GET_DATA = "volley_tag_get_data_day_schedule";

    /**
     * Item under the finger since the last long press; for a student it is a new Confirmed row
     * holding only the student. Network callbacks read it when their reply arrives.
     */
    private ItemScheduleRow mDraggingItem;
    /**
     * A single Timer reused by every press; it is cancelled only in onDestroy.
     */
    private Timer mLongClickTimer;
    private TimerTask mLongClickTimerTask;
    /**
     * Raw screen coordinates of ACTION_DOWN, used as the long-press point, the tap point and the
     * origin for move distance.
     */
    private int mOnLongClickStartX;
    private int mOnLongClickStartY;

    /**
     * Time of ACTION_DOWN; reset to 0 once the finger moves more than 20 px, so ACTION_UP no
     * longer counts the gesture as a tap.
     */
    private long mStartTouchTimeMillis;

    /**
     * Only stored and returned for the row view through DragCallBack.
     */
    private boolean mIsCreatingCourse;

    /**
     * True from a long press until ACTION_UP.
     */
    private boolean mIsDragging;
    /**
     * True when a student from the list is dragged, which leads to an add; false for an existing
     * row, which leads to a move or a cancel.
     */
    private boolean mIsDraggingStudent;
    /**
     * Pixel sizes from 44 dp and 120 dp, used to centre the floating label on the finger.
     */
    private int mStudentViewHeight;
    private int mStudentViewWidth;

    private static final int MSG_SET_TIME = 100;
    private static final int MSG_LOAD_DATA_SUCCESS = 101;
    private static final int MSG_LOAD_DATA_FAIL = 102;
    private static final int MSG_SV_LONG_CLICK = 103;
    private static final int MSG_EDIT_SUCCESS = 104;
    private static final int MSG_EDIT_FAIL = 105;

    private enum PageStatus {
        Loading, Fail, Success
    }

    /**
     * Uses the looper of the thread that builds the fragment, so the Timer thread and network
     * callbacks post here to change views on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_TIME:
                    // setTime may run before onCreateView; the message re-posts itself every 300
                    // ms until svSchedule exists.
                    if (svSchedule == null) {
                        mHandler.sendEmptyMessageDelayed(MSG_SET_TIME, 300);
                    } else {
                        // The day is set on the view first, cached rows are shown at once, and
                        // only the page at position 1 reports the day to the parent and fetches
                        // fresh data.
                        svSchedule.changeDayStartTimeMillis(mThisDayStartTimeMillis);
                        getDataFromCache();
                        if (mPosition == 1) {
                            mParent.changedPageDay(mThisDayStartTimeMillis);
                            getDataFromService();
                        }
                    }
                    break;
                case MSG_LOAD_DATA_SUCCESS:
                    // Both loaders call setScheduleHalfHourTime before posting this message, so
                    // the range the parent refreshes already matches the new rows.
                    mParent.refreshTimeRange();
                    setDataToList();
                    break;
                case MSG_LOAD_DATA_FAIL:
                    setPageStatus(PageStatus.Fail);
                    ToastUtils.show(R.string.toast_network_error);
                    break;
                case MSG_SV_LONG_CLICK:
                    // Runs on the handler's thread 500 ms after ACTION_DOWN, at the stored press
                    // point.
                    svSchedule.onLongClick(mOnLongClickStartX, mOnLongClickStartY);
                    break;
                case MSG_EDIT_SUCCESS:
                    // The wait dialog is still shown; getDataFromService then skips the loading
                    // overlay and dismisses the dialog when its reply arrives.
                    svSchedule.onTouchUp();
                    getDataFromService();
                    break;
                case MSG_EDIT_FAIL:
                    dialogWait.dismiss();
                    svSchedule.onTouchUp();
                    // Redrawing from mItems drops the drag preview and puts rows back where the
                    // server last had them.
                    svSchedule.notifyDataSetChanged(mItems);
                    layStudentList.finishDragging();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The position travels in the arguments so initVariable can read it back.
     */
    public static FragmentScheduleDay getFragment(int position) {
        FragmentScheduleDay fragment = new FragmentScheduleDay();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initVariable must run before initView, which needs mActivity and mPosition, and
        // initListener needs the views found by initView.
        mView = inflater.inflate(R.layout.fragment_schedule_day, null);
        initVariable();
        initView();
        initListener();
        return mView;
    }


    private void initVariable() {
        // Both casts require the host to be ActivitySchedule and the parent fragment to be
        // FragmentScheduleDays, or they throw ClassCastException.
        mActivity = (ActivitySchedule) getActivity();
        mParent = (FragmentScheduleDays) getParentFragment();
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        mOnDragTouchListener = new OnDragTouchListener();
        mItems = new ArrayList<>();
        mPosition = getArguments().getInt(ARG_POSITION);
        mPageStatus = PageStatus.Success;
    }

    private void initView() {

        layStatus = (LinearLayout) mView.findViewById(R.id.lay_schedule_day_status);
        tvStatusLoading = mView.findViewById(R.id.tv_schedule_day_status_loading);
        tvStatusError = mView.findViewById(R.id.tv_schedule_day_status_load_error);
        layStudentList = (ViewScheduleDayStudentSearch) mView.findViewById(R.id.lay_schedule_day_students_list);
        tvDirector = (TextView) mView.findViewById(R.id.tv_schedule_day_director);
        // Coach pages show the draggable student list; other pages show only a label with the
        // coach's nickname and get no drag listener.
        if (mActivity.isPageTypeCoach()) {
            layStudentList.setVisibility(View.VISIBLE);
            tvDirector.setVisibility(View.GONE);
            layStudentList.init(new OnStudentListCallBack(), mOnDragTouchListener, mPosition);
        } else {
            layStudentList.setVisibility(View.GONE);
            tvDirector.setVisibility(View.VISIBLE);
            tvDirector.setText(String.format("%s教练\n\n排课记录", mActivity.getCoachItem().nickname));
        }

        svTime = (ScheduleTimeDayScrollView) mView.findViewById(R.id.sv_schedule_day_time);
        svSchedule = (ScheduleDayRowScrollView) mView.findViewById(R.id.sv_schedule_day);
        // The day start may still be 0 here; MSG_SET_TIME later sets the real day through
        // changeDayStartTimeMillis.
        svSchedule.initContainer(0, mThisDayStartTimeMillis, this);

        layDraggingStudent = mView.findViewById(R.id.lay_schedule_day_dragging_student);
        tvDraggingStudent = (TextView) mView.findViewById(R.id.tv_schedule_day_dragging_student);

        mStudentViewHeight = ScreenUtils.dip2px(mActivity, 44);
        mStudentViewWidth = ScreenUtils.dip2px(mActivity, 120);

        // Besides blocking input during edits, whether this dialog is showing decides if
        // getDataFromService shows the loading overlay.
        dialogWait = DialogUtils.createWaitProgressDialog(mActivity, null);
    }

    private void initListener() {
        layStatus.setOnClickListener(this);
        svTime.setOnScrollChangedListener(this);
        svSchedule.setOnScrollChangedListener(this);
        if (mActivity.isPageTypeCoach()) {
            // The same listener instance goes to the student list in initView, so drag state
            // carries over when a finger moves from the list onto the rows.
            svSchedule.setOnTouchListener(mOnDragTouchListener);
        }
    }

    /**
     * Success hides the overlay; Loading and Fail show it with one of the two labels, centred when
     * there are no rows and at the top otherwise.
     */
    private void setPageStatus(PageStatus pageStatus) {
        mPageStatus = pageStatus;
        if (mPageStatus == PageStatus.Success) {
            layStatus.setVisibility(View.GONE);
        } else {
            layStatus.setVisibility(View.VISIBLE);
            if (mPageStatus == PageStatus.Loading) {
                tvStatusLoading.setVisibility(View.VISIBLE);
                tvStatusError.setVisibility(View.GONE);
            } else if (mPageStatus == PageStatus.Fail) {
                tvStatusLoading.setVisibility(View.GONE);
                tvStatusError.setVisibility(View.VISIBLE);
            }
            if (mItems.size() == 0) {
                layStatus.setGravity(Gravity.CENTER);
            } else {
                layStatus.setGravity(Gravity.TOP);
            }
        }
    }

    private void setDataToList() {
        // An empty list clears the view instead of passing it an empty list.
        if (mItems.size() == 0) {
            svSchedule.clearItems();
        } else {
            svSchedule.notifyDataSetChanged(mItems);
        }
    }

    public void clearData() {
        svSchedule.clearItems();
    }

    //   切换页面时同时切换课程表的日期
    public void setTime(long timeMillis) {
        // The day is stored first so that the handler, which may run later, reads the new value.
        this.mThisDayStartTimeMillis = timeMillis;
        if (svSchedule == null) {
            mHandler.sendEmptyMessageDelayed(MSG_SET_TIME, 300);
        } else {
            mHandler.sendEmptyMessage(MSG_SET_TIME);
        }
    }

    /**
     * Reads the last raw server reply cached for this day and coach and parses it as a server
     * reply would be. An empty result clears the rows; a non-zero cn or a JSON error leaves the
     * view untouched. The period bounds come in seconds and are multiplied by 1000, e.g. from 3600
     * becomes 3600000 ms.
     */
    private void getDataFromCache() {
        String key = DB_CACHE_SCHEDULE_DAY_LIST + mThisDayStartTimeMillis + mActivity.getCoachItem().id;
        DBCacheUtils.getData(key, new GetDbData() {
            @Override
            public void getData(String result) {
                if (TextUtils.isEmpty(result)) {
                    clearData();
                } else {
                    try {
                        ItemResponseBase base = ItemResponseBase.parserBaseResponse(result);
                        if (base.cn == 0) {
                            mItems = ItemScheduleRow.parserDayRows(base.data, mThisDayStartTimeMillis);
                            JSONObject jsonObject = JsonParserBase.getJSONObject(base.data, "periods");
                            mParent.setScheduleHalfHourTime(mThisDayStartTimeMillis, JsonParserBase.getLong(jsonObject, "from") * 1000, JsonParserBase.getLong(jsonObject, "to") * 1000);
                            mHandler.sendEmptyMessage(MSG_LOAD_DATA_SUCCESS);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    private void getDataFromService() {
        // After an edit the wait dialog already blocks the screen, so the overlay is not shown on
        // top of it.
        if (!dialogWait.isShowing()) {
            setPageStatus(PageStatus.Loading);
        }
        mQueue.cancelAll(VOLLEY_TAG_GET_DATA);
        Map<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("currentDay", String.valueOf(mThisDayStartTimeMillis / 1000));
        // Only pages that are not coach pages send a coachId.
        if (!(mActivity.isPageTypeCoach())) {
            params.put("coachId", String.valueOf(mActivity.getCoachItem().id));
        }
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/coach-time-new-table", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                // On cn 0 the rows, time range, page status and the activity's confirming list are
                // updated, then the raw reply is cached under the key getDataFromCache reads. A
                // non-zero cn or a parse error falls through to MSG_LOAD_DATA_FAIL.
                dialogWait.dismiss();
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(result);
                    if (base.cn == 0) {
                        mItems = ItemScheduleRow.parserDayRows(base.data, mThisDayStartTimeMillis);
                        JSONObject jsonObject = JsonParserBase.getJSONObject(base.data, "periods");
                        mParent.setScheduleHalfHourTime(mThisDayStartTimeMillis, JsonParserBase.getLong(jsonObject, "from") * 1000, JsonParserBase.getLong(jsonObject, "to") * 1000);
                        mHandler.sendEmptyMessage(MSG_LOAD_DATA_SUCCESS);
                        setPageStatus(PageStatus.Success);
                        mActivity.refreshConfirmingList(ItemScheduleConfirming.parserList(base.data));
                        DBCacheUtils.saveData(DB_CACHE_SCHEDULE_DAY_LIST + mThisDayStartTimeMillis + mActivity.getCoachItem().id, result);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(MSG_LOAD_DATA_FAIL);
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                dialogWait.dismiss();
                mHandler.sendEmptyMessage(MSG_LOAD_DATA_FAIL);
            }
        }, VOLLEY_TAG_GET_DATA);
    }

    /**
     * 点击排课记录或课程
     */
    @Override
    public void onItemClick(ItemScheduleRow item) {
        // Rest rows offer removal; any other row opens the edit screen with the parent's range,
        // where index 0 is the start and index 1 the end.
        if (item.type == ItemScheduleRow.Type.Rest) {
            showRemoveRestDialog(item);
        } else {
            ActivityScheduleEdit.redirectToActivityEdit(mActivity, item, mParent.getScheduleHalfHourTime()[0], mParent.getScheduleHalfHourTime()[1]);
        }
    }

    @Override
    public void setCreatingCourse(boolean is) {
        mIsCreatingCourse = is;
    }

    @Override
    public boolean getIsCreatingCourse() {
        return mIsCreatingCourse;
    }

    /**
     * 添加排课记录
     */
    @Override
    public void onEmptyItemClick(long startTimeMillis) {
        // A tap on an empty slot opens the add-rest screen at that slot's start time and within
        // the parent's range.
        ActivityScheduleAddRest.redirectToActivity(mActivity, startTimeMillis,
                mParent.getScheduleHalfHourTime()[0], mParent.getScheduleHalfHourTime()[1]);
    }

    private void showRemoveRestDialog(final ItemScheduleRow item) {
        // Title and message name the rest block and its start and end as HH:mm; only the confirm
        // button calls removeRest.
        String title = "取消" + item.content;
        String content = "是否要取消"
                + DateUtils.formatDate(item.startTime, "HH:mm")
                + "-"
                + DateUtils.formatDate(item.endTime, "HH:mm")
                + "时段的" + item.content
                + "?";

        DialogUtils.createConfirmDialogHasDividerLine(mActivity, title, content, "关闭", "确定", new DialogUtils.OnDialogButtonClickListener() {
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
    public void onItemLongClick(ItemScheduleRow item, int pointerId) {
        // Called by the row view once it has started dragging a row; the pending timer is dropped,
        // the pager is locked and a row drag begins.
        cancelLongClickTimer();
        mDraggingItem = item;
        mParent.setViewPagerScrollable(false);
        mIsDragging = true;
        mIsDraggingStudent = false;
    }

    public boolean onItemLongClick(ItemVipUser user, View view) {
        // Refused while the pager is scrolling, so a swipe between days cannot start a drag.
        if (mParent.getIsViewPagerScrolling()) {
            return false;
        }

        mDraggingItem = new ItemScheduleRow();
        mDraggingItem.type = ItemScheduleRow.Type.Confirmed;
        mDraggingItem.student = user;

        Rect outRect = new Rect(0, 0, 0, 0);
        // The floating label starts over the pressed list view, moved up by 40 dp plus the status
        // bar height, the same offset the move handler uses.
        view.getGlobalVisibleRect(outRect);

        layDraggingStudent.setX(outRect.left);
        layDraggingStudent.setY(outRect.top - ScreenUtils.dip2px(mActivity, 40) - ScreenUtils.getStatusBarHeight(mActivity));
        layDraggingStudent.setVisibility(View.VISIBLE);

        // Shows realName if present, else nickname, else an empty string.
        if (!TextUtils.isEmpty(mDraggingItem.student.realName)) {
            tvDraggingStudent.setText(mDraggingItem.student.realName);
        } else if (!TextUtils.isEmpty(mDraggingItem.student.nickname)) {
            tvDraggingStudent.setText(mDraggingItem.student.nickname);
        } else {
            tvDraggingStudent.setText("");
        }

        mParent.setViewPagerScrollable(false);
        mIsDragging = true;
        mIsDraggingStudent = true;

        return true;
    }

    private class OnStudentListCallBack implements ViewScheduleDayStudentSearch.CallBack {

        @Override
        public boolean onStudentLongClick(ItemVipUser student, View view) {
            return onItemLongClick(student, view);
        }
    }

    @Override
    public ItemScheduleRow getDraggingItem() {
        return mDraggingItem;
    }

    /**
     * Straight-line distance from the press point, truncated to int; e.g. a move of 12 and 16 px
     * gives 20, which is not above the 20 px limit.
     */
    private int getMoveDistance(int currentX, int currentY) {
        int moveX = mOnLongClickStartX - currentX;
        int moveY = mOnLongClickStartY - currentY;

        return (int) Math.sqrt(moveX * moveX + moveY * moveY);
    }

    class OnDragTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Each press records the point and time and schedules a long press.
                    startLongClickTimer((int) event.getRawX(), (int) event.getRawY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    int distance = getMoveDistance((int) event.getRawX(), (int) event.getRawY());
                    if (distance > 20) {
                        mStartTouchTimeMillis = 0;
                    }
                    if (mIsDragging) {
                        // Only a drag started from the student list moves the floating label; when
                        // the event comes from the schedule view the row view draws the drag
                        // itself.
                        if (v != svSchedule) {
                            // Centres the label on the finger, e.g. rawX 300 with a 240 px width
                            // gives left 180.
                            float moveLeft = event.getRawX() - mStudentViewWidth / 2;
                            float moveTop = event.getRawY() - mStudentViewHeight / 2 - ScreenUtils.getStatusBarHeight(mActivity) - ScreenUtils.dip2px(mActivity, 40);
                            layDraggingStudent.setX(moveLeft);
                            layDraggingStudent.setY(moveTop);
                        }
                        svSchedule.onMove((int) event.getRawX(), (int) event.getRawY());
                        // Moves are consumed while dragging, so the scroll view does not scroll
                        // under the drag.
                        return true;
                    } else if (distance > 20) {
                        // A move beyond 20 px without a drag cancels the pending long press, so
                        // scrolling does not turn into a drag.
                        cancelLongClickTimer();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    cancelLongClickTimer();
                    if (mIsDragging) {
                        // getInsertItem gives the drop slot; a row dropped nowhere asks to cancel
                        // the booking, while a student dropped nowhere does nothing. Drag state
                        // and pager lock are reset in every case.
                        ItemScheduleRow item = svSchedule.getInsertItem();
                        if (item != null) {
                            if (mIsDraggingStudent) {
                                addSchedule(item);
                            } else {
                                updateSchedule(item);
                            }
                        } else if (!(mIsDraggingStudent)) {
                            showRemoveScheduleDialog();
                        }
                        layDraggingStudent.setVisibility(View.GONE);
                        layStudentList.finishDragging();
                        mIsDragging = false;
                        mParent.setViewPagerScrollable(true);
                    } else if ((mStartTouchTimeMillis + 250) > System.currentTimeMillis()) {
                        svSchedule.onItemClick(mOnLongClickStartX, mOnLongClickStartY);
                    }
                    break;
            }
            // Returning false outside a drag leaves the event to the view, so it can still scroll.
            return false;
        }

    }

    /**
     * Each call schedules a new task on the shared Timer; the task fires on the Timer's thread and
     * only posts a message, so the view is changed on the handler's thread.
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
     * Cancels only the pending task; the Timer stays alive for the next press.
     */
    private void cancelLongClickTimer() {
        if (mLongClickTimerTask != null) {
            mLongClickTimerTask.cancel();
            mLongClickTimerTask = null;
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the Timer stops its thread once the fragment is gone.
        if (mLongClickTimer != null) {
            mLongClickTimer.cancel();
            mLongClickTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Taps on the overlay retry only after a failed load, not while loading.
        if (v == layStatus && mPageStatus == PageStatus.Fail) {
            getDataFromService();
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView view, int x, int y) {
        // The scrolled view and its offset go to the parent, which passes the position to the day
        // pages.
        mParent.scrollTo(view, x);
    }

    /**
     * Sends the rest start in seconds. On cn 0 it reloads the day and the wait dialog stays up
     * until that reply; otherwise the dialog is dismissed and the server message shown.
     */
    private void removeRest(final ItemScheduleRow item) {
        dialogWait.show();
        Map<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("dayFromTime", String.valueOf(item.startTime / 1000));
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/cancel-rest", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    ItemResponseBase respBase = ItemResponseBase.parserBaseResponse(result);
                    ToastUtils.show(respBase.message);
                    if (respBase.cn == 0) {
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
            public void onError(VolleyError error) {
                error.printStackTrace();
                dialogWait.dismiss();
                ToastUtils.show(R.string.toast_network_error);
            }
        });
    }


    /**
     * Books the dragged student at the drop slot's start in seconds. On cn 0 it reloads and sends
     * the student a chat message with the new time; any other outcome posts MSG_EDIT_FAIL, which
     * restores the rows.
     */
    private void addSchedule(final ItemScheduleRow item) {
        dialogWait.show();
        Map<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("realname", mDraggingItem.student.realName);
        params.put("vipUserId", String.valueOf(mDraggingItem.student.vipUserId));
        params.put("dayFromTime", String.valueOf(item.startTime / 1000));
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/add-schedule", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    ItemResponseBase respBase = ItemResponseBase.parserBaseResponse(result);
                    ToastUtils.show(respBase.message);
                    if (respBase.cn == 0) {
                        mHandler.sendEmptyMessage(MSG_EDIT_SUCCESS);
                        String dateStr = DateUtils.getStringByFormat(item.startTime, "yyyy-MM-dd HH:mm");
                        EaseSendMsgUtils.sendMessage(mDraggingItem.student.id + "", "我为您代约了一节私教课：" + dateStr + " 时段的私教课程", "order");
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(MSG_EDIT_FAIL);
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                mHandler.sendEmptyMessage(MSG_EDIT_FAIL);
                ToastUtils.show("请求异常");
            }
        });
    }


    /**
     * Cancelling the dialog ends the drag and redraws mItems, putting the dragged row back.
     */
    private void showRemoveScheduleDialog() {
        String title = "取消预约";
        String content = "确认取消此预约?";
        DialogUtils.createConfirmDialogHasDividerLine(mActivity, title, content, "不取消", "取消预约", new DialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onConfirm() {
                removeSchedule();
            }

            @Override
            public void onCancel() {
                svSchedule.onTouchUp();
                svSchedule.notifyDataSetChanged(mItems);
            }
        }).show();
    }

    /**
     * Cancels by the id of the dragged row, not the drop slot, and on success messages that row's
     * student with its old start time.
     */
    private void removeSchedule() {
        dialogWait.show();
        Map<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("scheduleId", String.valueOf(mDraggingItem.id));
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/cancel-schedule", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    ItemResponseBase respBase = ItemResponseBase.parserBaseResponse(result);
                    ToastUtils.show(respBase.message);
                    if (respBase.cn == 0) {
                        mHandler.sendEmptyMessage(MSG_EDIT_SUCCESS);
                        String dateStr = DateUtils.formatDate(mDraggingItem.startTime, "yyyy-MM-dd HH:mm");

                        EaseSendMsgUtils.sendMessage(mDraggingItem.student.id + "", " 我取消了您" + dateStr + "的私课预约。");
                    } else {
                        mHandler.sendEmptyMessage(MSG_EDIT_FAIL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_EDIT_FAIL);
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                mHandler.sendEmptyMessage(MSG_EDIT_FAIL);
            }
        });
    }


    /**
     * The drop slot carries the booking id and the new times, while mDraggingItem still holds the
     * old ones, so the chat message can show both ranges.
     */
    private void updateSchedule(final ItemScheduleRow item) {
        dialogWait.show();
        Map<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("scheduleId", String.valueOf(item.id));
        params.put("dayFromTime", String.valueOf(item.startTime / 1000));
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/coach-update-schedule", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    ItemResponseBase respBase = ItemResponseBase.parserBaseResponse(result);
                    ToastUtils.show(respBase.message);
                    if (respBase.cn == 0) {
                        mHandler.sendEmptyMessage(MSG_EDIT_SUCCESS);
                        String oldStartTime = DateUtils.getStringByFormat(mDraggingItem.startTime, "yyyy-MM-dd HH:mm");
                        String oldEndTime = DateUtils.getStringByFormat(mDraggingItem.endTime, "yyyy-MM-dd HH:mm");
                        String newStartTime = DateUtils.getStringByFormat(item.startTime, "yyyy-MM-dd HH:mm");
                        String newEndTime = DateUtils.getStringByFormat(item.endTime, "yyyy-MM-dd HH:mm");

                        EaseSendMsgUtils.sendMessage(item.student.id + "",
                                " 您预约的" + oldStartTime + "~" + oldEndTime + "时段的私教课程，时间已更改到 " + newStartTime + "~" + newEndTime + "。");
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(MSG_EDIT_FAIL);
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                mHandler.sendEmptyMessage(MSG_EDIT_FAIL);
            }
        });
    }


    public void refreshTimeRange() {
        // The time column and the rows get the same range from the parent, so their half-hour
        // lines stay aligned.
        svTime.init(mParent.getScheduleHalfHourTime()[0], mParent.getScheduleHalfHourTime()[1]);
        svSchedule.changeTimeRange(mParent.getScheduleHalfHourTime()[0], mParent.getScheduleHalfHourTime()[1]);
    }

    /**
     * The scroll listener is detached during each programmatic scroll so the move does not fire
     * onScrollChanged and bounce back through the parent.
     */
    public void scrollTo(ScrollView sv, int y) {
        if (sv != svTime) {
            svTime.setOnScrollChangedListener(null);
            svTime.scrollTo(0, y);
            svTime.setOnScrollChangedListener(this);
        }
        if (sv != svSchedule) {
            svSchedule.setOnScrollChangedListener(null);
            svSchedule.scrollTo(0, y);
            svSchedule.setOnScrollChangedListener(this);
        }
    }

}
