/*
 * A started service that wakes every five seconds and checks three kinds of reminder: the weekly
 * training-day time, today's coach bookings, and courses booked in the schedule table.
 * onStartCommand calls initVariable, which loads the reminder settings from the cache, applies any
 * intent extras, deletes old booking rows and restarts the Timer. The TimerTask only posts
 * MSG_TIMER_REFRESH, so every check runs in the handler. The handler sets mCalendar before the
 * other checks run, and showOrderCoachToast reads it. Alerts are sound notifications, or a
 * system-alert dialog whose confirm button fetches the start plan and posts
 * MSG_START_TRAINING_PLAN.
 */
package com.galvebex.healthaide.fitness.service;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.activity.ActivityScheduleTable;
import com.galvebex.healthaide.club.model.ItemCourseTimeTable;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.db.DBCoachOrderUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.WarnCoachOrderTime;
import com.galvebex.healthaide.mine.model.ItemPlan;
import com.galvebex.healthaide.mine.model.ItemSettingTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 训练日、预约教练及日程表课程提醒的Service
 */
public class ServiceRemindsMessage extends Service {
    /**
     * Extra key holding an "HH:mm" remind time; it is applied only when mTrainingDays has already
     * been loaded.
     */
    public static final String INTENT_TRAINING_DAY_TIME = "time";
    /**
     * Extra key; any non-empty value clears the cached coach list, so the next tick reloads it
     * from the database.
     */
    public static final String INTENT_ORDER_COACH = "newOrderTime";
    private static final int MSG_TIMER_REFRESH = 100;
    private static final int MSG_START_TRAINING_PLAN = 101;
    /**
     * Compared against DAY_OF_WEEK - 1, so 0 is Sunday and 6 is Saturday; while it is null the
     * training-day check is skipped.
     */
    private Set<Integer> mTrainingDays;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private int mTrainingDayRemindHour;
    private int mTrainingDayRemindMinute;
    /**
     * The training-day alert fires only when this equals 1.
     */
    private int mTrainingDayIsRemind;
    private Calendar mCalendar;
    /**
     * Counts consecutive ticks inside the remind minute. Only the tick where it reaches 1 alerts,
     * so about twelve ticks in that minute give one alert.
     */
    private int mNotificationCounts;
    /**
     * Assigned by the network callback just before MSG_START_TRAINING_PLAN is posted.
     */
    private ItemPlan mStartItemPlan;
    /**
     * Supplies both the PendingIntent request code and the notification id, and is raised twice
     * per course notification.
     */
    private int mOrderedCourseTag;

    private RequestQueue mQueue;


    /**
     * Today's coach bookings, taken from the head one at a time; null forces a reload.
     */
    private List<WarnCoachOrderTime> mOrderCoachWarnList;
    private WarnCoachOrderTime mItemWarnCoachOrderTime;
    /**
     * The "yyyy-MM-dd" day the list was loaded for; when the date changes at midnight, the list is
     * reloaded.
     */
    private String mOrderListDay;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the service (the main
     * thread), so dialogs and toasts run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMER_REFRESH:
                    mCalendar = Calendar.getInstance();

                    // Example: Sunday gives 1 - 1 = 0, and Saturday gives 7 - 1 = 6.
                    Integer realToDay = mCalendar.get(Calendar.DAY_OF_WEEK)-1;//Calendar.DAY_OF_WEEK 从1开始的;1~7
                    int hourOfDay = mCalendar.get(Calendar.HOUR_OF_DAY);
                    int minute = mCalendar.get(Calendar.MINUTE);

                    //到开始训练的日期,且开启提醒的状态 进行提醒;
                    if (mTrainingDays != null && mTrainingDays.contains(realToDay)) {
                        if (mTrainingDayRemindHour == hourOfDay && mTrainingDayRemindMinute == minute && mTrainingDayIsRemind == 1) {
                            mNotificationCounts++;
                            showTrainingPlanToast();
                        } else {
                            // The reset happens on training days outside the remind minute, so the
                            // next remind minute alerts again.
                            mNotificationCounts = 0;
                        }
                    }

                    // The coach order list is loaded once per day and then cached; initVariable sets it
                    // back to null to force a reload.
                    String today = new SimpleDateFormat("yyyy-MM-dd").format(mCalendar.getTime());
                    // On the tick that loads the list, no booking is checked; checking starts on
                    // the next tick, five seconds later.
                    if (mOrderCoachWarnList == null || !today.equals(mOrderListDay)) {
                        getTodayOrderTime();
                    } else {
                        showOrderCoachToast();
                    }

                    //计划日程表的弹窗
                    setOrderScheduleRemind();

                    break;
                case MSG_START_TRAINING_PLAN:
                    int type = mStartItemPlan.type;
                    String title = mStartItemPlan.title;
                    int planId = mStartItemPlan.planId;
                    // Any type other than 1 opens the plan page with the parsed url, title and id.
                    if (type == 1) { // type: 1;代表过期
                        ToastUtils.show("此计划已过期");
                    } else {
                        ActivityWeb.redirectToActivityPlan(ServiceRemindsMessage.this, mStartItemPlan.url, title, planId, type, true);
                    }
                    break;
            }
        }
    };

    /**
     * Each call delivers onStartCommand again, which reruns initVariable and restarts the timer.
     */
    public static void startTimeService(Context context) {
        context.startService(new Intent(context, ServiceRemindsMessage.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart can deliver a null intent; an empty one is used then so the
        // settings are reloaded and the timer restarted.
        if (intent == null) {
            intent = new Intent(this, ServiceRemindsMessage.class);
        }
        initVariable(intent);
        // START_STICKY lets the system recreate the service after it is killed, which is where the
        // null intent comes from.
        return START_STICKY;
    }

    private void initVariable(Intent intent) {
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        getSettingTimeFromCache();
        String timeString = intent.getStringExtra(INTENT_TRAINING_DAY_TIME);
        // Example: "07:45" sets hour 7 and minute 45, overriding the cached time until the cache
        // is parsed again.
        if (!TextUtils.isEmpty(timeString) && mTrainingDays != null) {
            String[] split = timeString.split(":");
            mTrainingDayRemindHour = Integer.parseInt(split[0]);
            mTrainingDayRemindMinute = Integer.parseInt(split[1]);
        }

        String orderTime = intent.getStringExtra(INTENT_ORDER_COACH);
        if (!TextUtils.isEmpty(orderTime)) {
            mOrderCoachWarnList = null;
        }

        // The old timer is stopped first; otherwise each onStartCommand would add another
        // five-second schedule.
        if (mTimer != null) {
            stopTimer();
        }
        //清空其他天的
        int todayStartTime = (int) (DateUtils.getTodayStartTimeMillis() / 1000);
        DBCoachOrderUtils.deleteOrderCourseTimeBeforeToday(todayStartTime);
        startTimer();
    }


    // 开启定时器，每隔5秒刷新一次
    private void startTimer() {
        // After stopTimer both fields are null, so fresh objects are built; a cancelled Timer or
        // TimerTask cannot be scheduled again.
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {

                @Override
                public void run() {
                    mHandler.sendEmptyMessage(MSG_TIMER_REFRESH);
                }
            };
        }

        // The first tick comes after one second, then one every five seconds.
        mTimer.schedule(mTimerTask, 1000, 1000 * 5);//隔多少秒刷新
    }

    // 停止定时器
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Replaces the cached list with the database rows for today's date and records that date.
     */
    private void getTodayOrderTime() {
        String format = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        mOrderCoachWarnList = DBCoachOrderUtils.getDatasByFromTime(format);
        mOrderListDay = format;
    }

    private void getSettingTimeFromCache() {
        // The cache is read only while no training days are known, so later restarts keep the
        // values already parsed.
        if (mTrainingDays == null) {
            DBCacheUtils.getData("my_plan_setting", new GetDbData() {
                @Override
                public void getData(String response) {
                    // A null or empty cached value leaves all the settings unchanged.
                    if (response != null && response.length() > 0) {
                        parserSettingTime(response);
                    }
                }
            });
        }
    }

    /**
     * Takes the remind switch, the "HH:mm" time (split on ':') and the training-day set from the
     * cached JSON. A JSONException is only logged, and the fields keep their earlier values.
     */
    private void parserSettingTime(String response) {
        try {
            ItemSettingTime itemSettingTime = ItemSettingTime.parserSettingTime(response);
            mTrainingDayIsRemind = itemSettingTime.isRemind;
            String[] split = itemSettingTime.remindTime.split(":");
            mTrainingDayRemindHour = Integer.parseInt(split[0]);
            mTrainingDayRemindMinute = Integer.parseInt(split[1]);
            mTrainingDays = itemSettingTime.trainingDays;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取计划数据
     */
    private void getPlanDataFromServer() {
        // Posts the base request parameters; the reply is parsed into the plan to open.
        HashMap params = VolleyUtils.getBaseHttpParams();
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "posts/home2", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // If parsing throws, the error is only logged and no message is posted, so
                    // tapping "start" shows nothing.
                    mStartItemPlan = ItemPlan.parserStartPlan(response);
                    mHandler.sendEmptyMessage(MSG_START_TRAINING_PLAN);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show(R.string.toast_network_error);
            }
        });
    }

    private void showTrainingPlanToast() {
        // Only the first tick of the remind minute reaches here with a count of 1.
        if (mNotificationCounts == 1) {
            //弹窗
            boolean isRun = DateUtils.isRunningForeground(this);
            // In the background the user gets a sound notification; in the foreground, a dialog.
            if (!isRun) {
                playSound("训练时间到了，快去训练吧！");
            } else {
                Dialog confirmDialog = DialogUtils.createConfirmDialogHasLocalImage(this, R.drawable.ic_dialog_title, "该健身啦！", "立即开始你的健身计划", "下次吧", "开始锻炼", new DialogUtils.OnDialogButtonClickListener() {

                    @Override
                    public void onConfirm() {
                        getPlanDataFromServer();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                // The system-alert window type lets the service show a dialog without an activity.
                confirmDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                confirmDialog.show();
            }
        }
    }

    /**
     * Takes the next booking time in "HH:mm" and compares it with the hour and minute in
     * mCalendar, which the handler has just set.
     */
    private void showOrderCoachToast() {
        // Only the head of the list is checked each tick; later entries are reached only after it
        // fires or has passed and is removed.
        if (mOrderCoachWarnList.size() > 0) {
            mItemWarnCoachOrderTime = mOrderCoachWarnList.get(0);

            String fromTime = mItemWarnCoachOrderTime.getFromTime();

            String[] split = fromTime.split(":");
            int hour = Integer.parseInt(split[0]);
            int minute = Integer.parseInt(split[1]);

            int currentHour = mCalendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = mCalendar.get(Calendar.MINUTE);

            // Compared as minutes since midnight. A 09:30 booking is 570 and 09:45 now is 585, so
            // that booking is past and dropped without an alert. A later booking stays at the
            // head.
            if (hour * 60 + minute < currentHour * 60 + currentMinute) {
                mOrderCoachWarnList.remove(mItemWarnCoachOrderTime);
            } else if (hour == currentHour && minute == currentMinute) {
                playSound("你在这个时候预约了教练！");
                // The row is marked as warned in the database before it leaves the in-memory list.
                DBCoachOrderUtils.alreadyWarnOrderTime(mItemWarnCoachOrderTime.getId());
                mOrderCoachWarnList.remove(mItemWarnCoachOrderTime);
            }

        }
    }

    /**
     * 只显示声音，不弹出来界面
     */
    public int playSound(String tip) {
        Notification notification;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, ActivityMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
        // PendingIntent.
        PendingIntent p = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification = new Notification.Builder(this)
                .setContentTitle("提醒")
                .setContentText(tip)
                .setContentIntent(p)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .getNotification();

        notification.defaults = Notification.DEFAULT_SOUND;
        Random rand = new Random(System.currentTimeMillis());
        // A fresh random id per call keeps a new notification from replacing earlier ones.
        int id = rand.nextInt(Integer.MAX_VALUE);
        notificationManager.notify(id, notification);

        return id;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any foreground notification; stopping the timer ends the ticks.
        stopForeground(true);
        stopTimer();
    }

    /**
     * Looks up booked schedule-table courses between now and the start of tomorrow, and handles
     * the first one that falls in its reminder window.
     */
    private void setOrderScheduleRemind() {
        long currentTimeMillis = System.currentTimeMillis();
        int startTime = (int) (currentTimeMillis / 1000);
        // Example: at 22:00 the window runs from now to tomorrow 00:00, both in epoch seconds.
        int endTime = (int) (DateUtils.getDayStartTimeMillis(currentTimeMillis + 24 * 3600 * 1000) / 1000);

        final SharedPreferences sharedPreferences = getSharedPreferences();
        // How many hours before a course starts its reminder window opens; the default is 1.
        final int advanceTime = sharedPreferences.getInt("schedule_table_remind_advance_hour", 1);

        DBCoachOrderUtils.getScheduleTableOrderedCourseInToDay(startTime, endTime, new DBCoachOrderUtils.OnScheduleTableOrderedCourseListener() {
            @Override
            public void backOrderedCourse(List<ItemCourseTimeTable> response) {
                // Only the first course returned is considered on each tick.
                if (response.size() > 0) {
                    ItemCourseTimeTable itemCourseTimeTable = response.get(0);
                    int courseStartTime = Integer.parseInt(itemCourseTimeTable.courseStartTime);
                    int courseEndTime = Integer.parseInt(itemCourseTimeTable.courseEndTime);
                    // Example: a course from 10:00 to 11:00 with an advance of 1 is remindable
                    // from 09:00 until 11:00.
                    long startRemindTime = courseStartTime * 1000L - advanceTime * 3600L * 1000L;
                    long currentTimeMillis = System.currentTimeMillis();
                    long endRemindTime = courseEndTime * 1000L;
                    if (currentTimeMillis >= startRemindTime && currentTimeMillis <= endRemindTime) {
                        boolean isRemindOn = sharedPreferences.getBoolean("schedule_table_remind_switch", true);
                        if (isRemindOn) {
                            // The key is courseId followed by "&&1" for a group course or "&&0"
                            // otherwise. An empty stored value cancels the database booking
                            // instead of notifying.
                            String key = String.format("%d&&%d", itemCourseTimeTable.courseId, itemCourseTimeTable.isGroupCourse ? 1 : 0);
                            String string = getSharedPreferences().getString(key, "");
                            if (TextUtils.isEmpty(string)) {
                                DBCoachOrderUtils.cancelScheduleTableOrderedCourse(itemCourseTimeTable.courseId);
                            } else {
                                showCourseOrderedNotification(itemCourseTimeTable);
                            }
                        } else {
                            // With reminders switched off, the course is still marked as warned,
                            // just with no notification.
                            DBCoachOrderUtils.updateScheduleTableAlreadyWarnOrderedCourseTime(itemCourseTimeTable.courseId, Integer.parseInt(itemCourseTimeTable.courseStartTime), Integer.parseInt(itemCourseTimeTable.courseEndTime), itemCourseTimeTable.isGroupCourse);
                        }
                    }
                }
            }
        });
    }

    private void showCourseOrderedNotification(ItemCourseTimeTable course) {
        String courseName = course.courseName;
        String startTime = course.courseStartTime;
        String endTime = course.courseEndTime;
        String teacherName = course.coachName;
        int weekIndex = course.courseWeekIndex;
        // The course is marked as warned in the database before the notification is built.
        DBCoachOrderUtils.updateScheduleTableAlreadyWarnOrderedCourseTime(course.courseId, Integer.parseInt(startTime), Integer.parseInt(endTime), course.isGroupCourse);

        // The start time is in epoch seconds; multiplying by 1000 gives the milliseconds that the
        // "HH:mm" formatting takes.
        String contentText = String.format("今日 %s  %s教练<%s>,一起去吧。", DateUtils.getStringByFormat(Integer.parseInt(startTime) * 1000L, "HH:mm"), teacherName, courseName);

        Bitmap bigPic = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_notification);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("健身助手")
                .setContentText(contentText);
        builder.setTicker("");
        builder.setLargeIcon(bigPic);
        builder.setAutoCancel(true);
        //跳转点击后的类
        Intent intent = new Intent(this, ActivityScheduleTable.class);
        // The week index is passed as a String extra.
        intent.putExtra("index", weekIndex + "");
        // Starting from 0, the request code is 0, the notification id is 1, and the counter ends
        // at 2.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, mOrderedCourseTag++, intent, PendingIntent.
                FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification n = builder.build();
        manager.notify(mOrderedCourseTag++, n);
        // The counter stays even and reaches 256 after 128 notifications. Then ids start again
        // from 0, so old notifications with the same id are replaced.
        if (mOrderedCourseTag >= 256) {
            mOrderedCourseTag = 0;
        }
    }

    private SharedPreferences getSharedPreferences() {
        // MODE_MULTI_PROCESS makes getSharedPreferences reload the file if another process changed
        // it.
        return getSharedPreferences("courseRemind", Context.MODE_MULTI_PROCESS);
    }
}
