/*
 * Shows the user's plan list together with a reminder setting made of a time, an on/off switch and
 * a set of selected weekday circles. On every resume, each part is read first from the local DB
 * cache and then from the server, and both the cached and the server result are shown. Network and
 * cache callbacks never touch views directly: they post message codes to mHandler, which updates
 * the screen. Deleting a plan goes from a long press to a confirm dialog to a server request, and
 * the row is removed only after the server reports success. When the screen pauses, the reminder
 * service is started or stopped and the setting is uploaded.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.service.ServiceRemindsMessage;
import com.galvebex.healthaide.mine.adapter.AdapterListMyPlan;
import com.galvebex.healthaide.mine.model.ItemPlan;
import com.galvebex.healthaide.mine.model.ItemSettingTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的计划
 */
public class ActivityMyPlan extends BaseActivity implements View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener,
    AdapterView.OnItemClickListener, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener
{
    /**
     * Key under which the raw plan-list response is cached, so the list can be drawn before the
     * server answers.
     */
    private static final String DB_CACHE_KEY_LIST = "my_plan_list";
    /**
     * Key under which the setting JSON is cached; both the get-setting response and the
     * set-setting response are stored here.
     */
    public static final String DB_CACHE_KEY_SETTING = "my_plan_setting";

    /**
     * Message codes handled by mHandler; every view update triggered by a cache or network
     * callback goes through one of these.
     */
    private static final int MSG_GET_DATA_SUCCESS = 1001;
    private static final int MSG_GET_DATA_FAIL = 1002;
    private static final int MSG_SHOW_SWIPE = 1003;
    private static final int MSG_REFRESH_TOP = 1004;
    private static final int MSG_REFRESH_LIST = 1005;
    private static final int MSG_DELETE_ITEM = 1006;
    private static final int MSG_DELETE_FAIL = 1007;

    private static final int MY_PLAN_DAY_TIME = 7;
    /**
     * View ids of the seven day circles; the array index doubles as the day value kept in
     * mSelectedDays, so order here defines that mapping.
     */
    private static final int[] DAYS_RESOURSE = { R.id.tv_my_plan_day0,
            R.id.tv_my_plan_day1, R.id.tv_my_plan_day2, R.id.tv_my_plan_day3,
            R.id.tv_my_plan_day4, R.id.tv_my_plan_day5, R.id.tv_my_plan_day6,
    };

    private Activity mActivity;
    private RequestQueue mQueue;

    private SwipeRefreshLayout swipeMyPlan;
    private View viewFooter;
    private ListView lvMyPlan;
    private View tvFooterEmpty;
    private View layTitleBack;
    private View layTitleAdd;
    private View layRemind;
    private TextView tvRemindTime;
    private ImageView ivRemindSwitch;
    private TextView[] tvDays;

    /**
     * Replaced wholesale by each parse rather than mutated, so the adapter must be handed the new
     * list on every refresh.
     */
    private List<ItemPlan> mItems;
    private AdapterListMyPlan mAdapter;
    /**
     * Holds day indexes 0 to 6 matching DAYS_RESOURSE positions; a loaded setting replaces the set
     * object itself with the parsed one.
     */
    private Set<Integer> mSelectedDays;
    private String mRemindTime;
    /**
     * 0 means reminders off; any other value is treated as on by the switch image, onPause and the
     * toggle.
     */
    private int mIsRemind;
    private int mRemindHour;
    private int mRemindMinute;
    private Dialog dialogAddPlan;
    private Dialog dialogDelete;
    private Dialog dialogWait;
    private TimePickerDialog dialogTime;

    /**
     * Time the refresh spinner was shown; stays 0 if the spinner was never shown, which makes
     * sendHandlerMSGWithDelay deliver at once.
     */
    private long mRefreshStartTime;
    /**
     * Position of the plan chosen for deletion; shared between the reused confirm dialog, the
     * request and the MSG_DELETE_ITEM removal.
     */
    private int mDeletePosition;
    /**
     * Guards sendSetting: true only after a setting came from cache or server, or the user changed
     * one, so defaults are not uploaded over a stored setting.
     */
    private boolean mSettingLoaded;

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may update
     * views posted from background callbacks.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_GET_DATA_FAIL:
                    ToastUtils.show("加载失败，请稍后重试");
                    swipeMyPlan.setRefreshing(false);
                    break;
                case MSG_GET_DATA_SUCCESS:
                    refreshList();
                    swipeMyPlan.setRefreshing(false);
                    break;
                case MSG_SHOW_SWIPE:
                    swipeMyPlan.setRefreshing(true);
                    // Recorded so that a fast response still keeps the spinner visible for at
                    // least 1500 ms (see sendHandlerMSGWithDelay).
                    mRefreshStartTime = System.currentTimeMillis();
                    break;
                case MSG_REFRESH_TOP:
                    refreshTop();
                    // arg1 is 1 only when a real setting was parsed; a plain refresh with arg1 0
                    // redraws without unlocking uploads.
                    if (msg.arg1 == 1)
                    {
                        mSettingLoaded = true;
                    }
                    break;
                case MSG_REFRESH_LIST:
                    refreshList();
                    break;
                case MSG_DELETE_ITEM:
                    // A count of 1 before removal means the list is about to become empty, so the
                    // empty footer is shown first.
                    if (mAdapter.getCount() == 1)
                    {
                        tvFooterEmpty.setVisibility(View.VISIBLE);
                    }
                    mAdapter.notifyDataSetChangedRemove(mDeletePosition);
                    dialogWait.dismiss();
                    break;

                case MSG_DELETE_FAIL:
                    ToastUtils.show("删除失败，请稍后重试");
                    dialogWait.dismiss();
                    break;
            }
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called with a non-Activity context such as a service or
     * application context.
     */
    public static void redirectToActivity(Context from)
    {
        Intent intent = new Intent(from, ActivityMyPlan.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_plan);
        initVariable();
        initView();
        initListener();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloading on each resume makes plans added in the screens opened from the add dialog
        // appear on return.
        bindData();
    }

    /**
     * Leaving the screen applies the reminder. The service is stopped when reminders are off, and
     * otherwise restarted with the time as displayed. Once the setting has loaded or the user has
     * changed it, it is then uploaded on every pause, whether or not it changed.
     */
    @Override
    protected void onPause()
    {
        Intent service = new Intent(mActivity, ServiceRemindsMessage.class);
        if (mIsRemind == 0)
        {
            stopService(service);
        } else
        {
            service.putExtra("time", tvRemindTime.getText().toString());
            startService(service);
        }
        sendSetting();
        super.onPause();
    }

    private void initVariable()
    {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mItems = new ArrayList<ItemPlan>();
        mAdapter = new AdapterListMyPlan(mActivity, mQueue, mItems);
        mSelectedDays = new HashSet<>();
    }

    private void initView()
    {
        layTitleBack = findViewById(R.id.lay_title_back);
        layTitleAdd = findViewById(R.id.lay_title_add);
        layRemind = findViewById(R.id.lay_my_plan_remind);
        tvRemindTime = (TextView) findViewById(R.id.tv_my_plan_remind_time);
        ivRemindSwitch = (ImageView) findViewById(R.id.iv_my_plan_remind_switch);

        // Each circle is sized square: the screen width minus 44dp of padding, split seven ways.
        // For example, a 1080px screen where 44dp is 132px gives (1080 - 132) / 7 = 135px.
        tvDays = new TextView[7];
        int width = (ScreenUtils.getScreenWidth(this) - ScreenUtils.dip2px(this, 44)) / 7;
        for (int i = 0; i < DAYS_RESOURSE.length; i++)
        {
            tvDays[i] = (TextView) findViewById(DAYS_RESOURSE[i]);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvDays[i].getLayoutParams();
            lp.height = width;
            lp.width = width;
            tvDays[i].setLayoutParams(lp);
        }

        swipeMyPlan = (SwipeRefreshLayout) findViewById(R.id.swipe_my_plan);
        swipeMyPlan.setColorSchemeResources(R.color.refresh);
        lvMyPlan = (ListView) findViewById(R.id.lv_my_plan);
        viewFooter = View.inflate(mActivity, R.layout.view_my_plan_footer, null);
        tvFooterEmpty = viewFooter.findViewById(R.id.tv_my_plan_footer_empty);
        lvMyPlan.addFooterView(viewFooter);
        lvMyPlan.setAdapter(mAdapter);
        // 24-hour picker whose initial 0:00 is replaced by updateTime just before each show.
        dialogTime = new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute)
            {
                mRemindHour = hourOfDay;
                mRemindMinute = minute;
                // Only the minute is zero-padded, so 7 h 5 min becomes "7:05" while the hour stays
                // unpadded.
                if (minute < 10)
                {
                    mRemindTime = hourOfDay + ":0" + minute;
                } else
                {
                    mRemindTime = hourOfDay + ":" + minute;
                }
                tvRemindTime.setText(mRemindTime);
                // A picked time counts as a user change, so the next pause uploads it.
                mSettingLoaded = true;
            }
        }, 0, 0, true);
    }

    private void initListener()
    {
        layTitleBack.setOnClickListener(this);
        layTitleAdd.setOnClickListener(this);
        layRemind.setOnClickListener(this);
        ivRemindSwitch.setOnClickListener(this);
        for (int i = 0; i < DAYS_RESOURSE.length; i++)
        {
            tvDays[i].setOnClickListener(this);
        }

        swipeMyPlan.setOnRefreshListener(this);
        lvMyPlan.setOnItemClickListener(this);
        lvMyPlan.setOnItemLongClickListener(this);
        lvMyPlan.setOnScrollListener(this);
    }

    private void bindData()
    {
        // Both loads start from cache and each chains its own server request; the two run
        // independently.
        getSettingFromCache();
        getDataFromCache();
    }

    private void refreshTop()
    {
        // Falls back to "19:00" when no time is known yet. The string must be "H:M" form, since
        // hour and minute are parsed from the two parts around the colon.
        if (TextUtils.isEmpty(mRemindTime))
        {
            mRemindTime = "19:00";
        }
        mRemindHour = Integer.parseInt(mRemindTime.split(":")[0]);
        mRemindMinute = Integer.parseInt(mRemindTime.split(":")[1]);
        // Re-pads a single-digit minute for display, so a stored "8:5" shows as "8:05"; otherwise
        // the stored text is shown as is.
        if (mRemindMinute < 10)
        {
            tvRemindTime.setText(mRemindHour + ":0" + mRemindMinute);
        } else
        {
            tvRemindTime.setText(mRemindTime);
        }
        if (mIsRemind == 0)
        {
            ivRemindSwitch.setImageResource(R.drawable.switch_off);
        } else
        {
            ivRemindSwitch.setImageResource(R.drawable.switch_on);
        }

        // Days in mSelectedDays get the blue circle with white text; the rest get the gray circle
        // with gray text.
        for (int i = 0; i < DAYS_RESOURSE.length; i++)
        {
            if (mSelectedDays.contains(i))
            {
                tvDays[i].setBackgroundResource(R.drawable.shape_blue_circle_text);
                tvDays[i].setTextColor(Color.parseColor("#ffffff"));
            } else
            {
                tvDays[i].setBackgroundResource(R.drawable.shape_gray_circle_text);
                tvDays[i].setTextColor(Color.parseColor("#B7B7B7"));
            }
        }
    }

    private void refreshList()
    {
        // Passes the current mItems because parsing replaces the list object the adapter was built
        // with.
        mAdapter.notifyDataSetChanged(mItems);
        // The footer's empty-text view shows only when there are no plans.
        if (mItems.size() > 0)
        {
            tvFooterEmpty.setVisibility(View.GONE);
        } else
        {
            tvFooterEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void getSettingFromCache()
    {
        DBCacheUtils.getData(DB_CACHE_KEY_SETTING, new GetDbData()
        {
            @Override
            public void getData(String result)
            {
                try
                {
                    // An empty cache leaves the current values untouched but still redraws, with
                    // arg1 0 so uploads stay locked.
                    if (!TextUtils.isEmpty(result))
                    {
                        ItemSettingTime settingTime = ItemSettingTime.parserSettingTime(result);
                        mIsRemind = settingTime.isRemind;
                        mRemindTime = settingTime.remindTime;
                        mSelectedDays.clear();
                        // Clearing first empties the old set object before the parsed set replaces
                        // it.
                        mSelectedDays = settingTime.trainingDays;
                    }
                    mHandler.obtainMessage(MSG_REFRESH_TOP, TextUtils.isEmpty(result) ? 0 : 1, 0)
                            .sendToTarget();
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // Runs after the try/catch, so the server is asked even when the cache was empty
                // or failed to parse.
                getSettingFromService();
            }
        });
    }

    private void getSettingFromService()
    {
        VolleyUtils.post(mQueue,
                Constant.ROOT_URL + "plans/get-setting", null,
                new VolleyUtils.OnResponseListener()
                {
                    @Override
                    public void onSuccess(String response)
                    {
                        try
                        {
                            ItemSettingTime settingTime = ItemSettingTime.parserSettingTime(
                                    response);
                            mIsRemind = settingTime.isRemind;
                            mRemindTime = settingTime.remindTime;
                            mSelectedDays.clear();
                            mSelectedDays = settingTime.trainingDays;
                            // The server result overrides whatever the cache showed, and its raw
                            // text becomes the new cache entry.
                            mHandler.obtainMessage(MSG_REFRESH_TOP, 1, 0).sendToTarget();
                            DBCacheUtils.saveData(DB_CACHE_KEY_SETTING, response);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                            // On a parse failure the top is redrawn from the current state with
                            // arg1 0, leaving mSettingLoaded unchanged.
                            mHandler.sendEmptyMessage(MSG_REFRESH_TOP);
                        }
                    }

                    @Override
                    public void onError(VolleyError error)
                    {
                        // A network error here reuses the list's failure message, so it shows the
                        // load-failed toast and stops the spinner.
                        sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                    }
                });
    }

    private void getDataFromCache()
    {
        DBCacheUtils.getData(DB_CACHE_KEY_LIST, new GetDbData()
        {
            @Override
            public void getData(String result)
            {
                // Empty or absent cache skips the early draw; a parse failure keeps the previous
                // mItems but still redraws.
                if (result != null && !result.isEmpty())
                {
                    try
                    {
                        mItems = ItemPlan.parserMyPlans(result);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                }
                // The server request is chained after the cache read whether or not the cache had
                // data.
                getDataFromService();
            }
        });

    }

    private void getDataFromService()
    {
        // The spinner is shown only when there is nothing on screen yet; with cached plans the
        // refresh happens silently.
        if (mItems.size() == 0)
        {
            mHandler.sendEmptyMessage(MSG_SHOW_SWIPE);
        }
        VolleyUtils.post(mQueue,
                Constant.ROOT_URL + "plans/get-records", null,
                new VolleyUtils.OnResponseListener()
                {
                    @Override
                    public void onSuccess(String response)
                    {
                        try
                        {
                            mItems = ItemPlan.parserMyPlans(response);
                            if (mItems != null)
                            {
                                // Success is posted only for a non-null parse result, while the
                                // raw response is cached whenever parsing did not throw.
                                sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
                            }
                            DBCacheUtils.saveData(DB_CACHE_KEY_LIST, response);
                        } catch (Exception e)
                        {
                            sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                        }
                    }

                    @Override
                    public void onError(VolleyError error)
                    {
                        sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                    }
                });
    }

    private void sendSetting()
    {
        // Nothing is sent until a setting is known or the user changed one (see mSettingLoaded).
        if (!mSettingLoaded)
        {
            return;
        }
        final HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("time", tvRemindTime.getText().toString());
        params.put("enabled", mIsRemind + "");
        StringBuilder trainDays = new StringBuilder();
        // Day index 0 is sent as 7 and the others as they are, each followed by a comma. For
        // example, {0, 2, 5} yields "7,2,5," in whatever order the HashSet iterates.
        for (Integer day : mSelectedDays)
        {
            if (day == 0)
            {
                day = 7;
            }
            trainDays.append(day).append(",");
        }
        params.put("days", trainDays.toString());
        VolleyUtils.post(mQueue,
                Constant.ROOT_URL + "plans/set-setting", params,
                new VolleyUtils.OnResponseListener()
                {
                    @Override
                    public void onSuccess(String response)
                    {
                        // The set-setting response is stored as the cached setting, so the next
                        // resume reads it back from cache.
                        DBCacheUtils.saveData(DB_CACHE_KEY_SETTING, response);
                    }

                    @Override
                    public void onError(VolleyError error)
                    {
                        ToastUtils.show("提醒设置上传失败");
                    }
                });
    }

    private void showAddPlanDialog()
    {
        // The dialog is built once and reused; its three menu rows route back to onClick.
        if (dialogAddPlan == null)
        {
            dialogAddPlan = new Dialog(mActivity, R.style.CustomDialog);
            View container = View.inflate(mActivity, R.layout.dialog_add_plan_ways, null);
            View layDialog = container.findViewById(R.id.lay_dialog);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layDialog.getLayoutParams();
            // The dialog content is 80% of the screen width.
            lp.width = (int) (ScreenUtils.getScreenWidth(mActivity) * 0.8);
            layDialog.setLayoutParams(lp);
            container.findViewById(R.id.lay_add_plan_menu_system).setOnClickListener(this);
            container.findViewById(R.id.lay_add_plan_menu_mine).setOnClickListener(this);
            container.findViewById(R.id.lay_add_plan_menu_scan).setOnClickListener(this);

            dialogAddPlan.setContentView(container);
        }

        dialogAddPlan.show();
    }

    @Override
    public void onClick(View v)
    {
        // Day circles are matched by position in DAYS_RESOURSE; toggling marks the setting as
        // changed and redraws. The switch below does not match these ids, so nothing else runs for
        // them.
        for (int i = 0; i < DAYS_RESOURSE.length; i++)
        {
            if (v.getId() == DAYS_RESOURSE[i])
            {
                if (mSelectedDays.contains(i))
                {
                    // mSelectedDays is a Set, so remove(i) boxes i and removes that value rather
                    // than an index.
                    mSelectedDays.remove(i);
                } else
                {
                    mSelectedDays.add(i);
                }
                mSettingLoaded = true;
                refreshTop();
            }
        }
        switch (v.getId())
        {
            case R.id.lay_title_back:
                finish();
                break;
            case R.id.lay_title_add:
                showAddPlanDialog();
                break;
            case R.id.lay_my_plan_remind:
                // The picker opens on the currently shown time, not on the time picked last.
                dialogTime.updateTime(mRemindHour, mRemindMinute);
                dialogTime.show();
                break;

            // Each add-plan choice opens its screen and closes the dialog; the list reloads in
            // onResume on return.
            case R.id.lay_add_plan_menu_system:
                ActivitySystemPlan.redirectToActivity(mActivity);
                dialogAddPlan.dismiss();
                break;
            case R.id.lay_add_plan_menu_mine:
                ActivityMakePlanList.redirectToActivity(mActivity);
                dialogAddPlan.dismiss();
                break;
            case R.id.lay_add_plan_menu_scan:
                ActivityQRCodeScan.redirectToActivity(mActivity);
                dialogAddPlan.dismiss();
                break;
            // Toggling only changes the local state and image; the service and upload are applied
            // in onPause.
            case R.id.iv_my_plan_remind_switch:
                if (mIsRemind == 0)
                {
                    mIsRemind = 1;
                } else
                {
                    mIsRemind = 0;
                }
                mSettingLoaded = true;
                refreshTop();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Any position at or past the adapter count is the footer, whose tap opens the add-plan
        // dialog.
        position = position - lvMyPlan.getHeaderViewsCount();
        if (position < mAdapter.getCount())
        {
            mAdapter.changeItemMenuStatus(lvMyPlan, view, position);
        } else
        {
            showAddPlanDialog();
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions from the footer onward are ignored. Returning true consumes the long press so
        // no item click follows.
        if (position < mAdapter.getCount())
        {
            showDeleteDialog(position);
        }
        return true;
    }

    private void showDeleteDialog(int position)
    {
        // The position is stored before show because the dialog and its confirm callback are
        // created once and reused.
        mDeletePosition = position;
        if (dialogDelete == null)
        {
            dialogDelete = DialogUtils.createConfirmDialogWithTitle(mActivity, "删除计划", "确定要删除此计划吗",
                    new DialogUtils.OnDialogButtonClickListener()
                    {
                        @Override
                        public void onConfirm()
                        {
                            deletePlanFromService();
                        }

                        @Override
                        public void onCancel()
                        {

                        }
                    });
        }
        dialogDelete.show();
    }

    private void deletePlanFromService()
    {
        if (dialogWait == null)
        {
            dialogWait = DialogUtils.createWaitProgressDialog(mActivity, null);
        }
        dialogWait.show();
        final HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // The request identifies the plan by the id of the adapter item at mDeletePosition, and
        // the wait dialog stays up until the handler reports the outcome.
        params.put("recordId", mAdapter.getItem(mDeletePosition).id + "");
        VolleyUtils.post(mQueue,
                Constant.ROOT_URL + "plans/unsubscribe", params,
                new VolleyUtils.OnResponseListener()
                {
                    @Override
                    public void onSuccess(String response)
                    {
                        try
                        {
                            JSONObject jsonObj = new JSONObject(response);
                            // Only a `cn` value of 0 removes the row; any other value, unparsable
                            // JSON or a network error shows the delete-failed toast.
                            if (jsonObj.getInt("cn") == 0)
                            {
                                mHandler.sendEmptyMessage(MSG_DELETE_ITEM);
                            } else
                            {
                                mHandler.sendEmptyMessage(MSG_DELETE_FAIL);
                            }
                        } catch (Exception e)
                        {
                            try
                            {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(MSG_DELETE_FAIL);
                            } catch (Exception e1)
                            {
                                mHandler.sendEmptyMessage(MSG_DELETE_FAIL);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error)
                    {
                        mHandler.sendEmptyMessage(MSG_DELETE_FAIL);
                    }
                });
    }

    @Override
    public void onRefresh()
    {
        // A pull refresh fetches only the list from the server; the reminder setting is not
        // reloaded.
        getDataFromService();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount)
    {
        // Pull-to-refresh is enabled only when the list is at its first item and that child is
        // absent or flush with the top, so pulling down mid-list scrolls instead of refreshing.
        View childAt = view.getChildAt(firstVisibleItem);
        if (firstVisibleItem == 0 && (childAt == null || childAt.getTop() == 0))
        {
            swipeMyPlan.setEnabled(true);
        } else
        {
            swipeMyPlan.setEnabled(false);
        }
    }

    private void sendHandlerMSGWithDelay(final int what)
    {
        // Keeps the spinner visible for at least 1500 ms after MSG_SHOW_SWIPE. For example, a
        // response 400 ms after the spinner appeared is delivered with a 1100 ms delay, while one
        // after 2000 ms goes at once.
        long time = System.currentTimeMillis() - mRefreshStartTime;
        if (time > 1500)
        {
            mHandler.sendEmptyMessage(what);
        } else
        {
            long delay = 1500 - (System.currentTimeMillis() - mRefreshStartTime);
            mHandler.sendEmptyMessageDelayed(what, delay);
        }
    }

}
