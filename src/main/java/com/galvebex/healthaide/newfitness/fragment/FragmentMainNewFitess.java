/*
 * Builds a home screen as a vertical stack of section views, driven by a list of groups the server
 * returns. When a stored flag is set, onResume calls bingData, which shows a wait dialog and sends
 * two requests. The configurable request replaces mGroups and posts MSG_LOAD_DATA_SUCCESS. The
 * handler then calls refereshView, which clears mContent and queues one MSG_ADD_VIEW per group;
 * addViews routes each group by its type to a builder that inflates and appends one section. The
 * second request may fetch comment tags and open a delayed-comment dialog. Pull-to-refresh repeats
 * only the configurable request, and the check-in state in mDays and mIsChecked is shared between
 * the punch-clock section and onActivityResult.
 */
package com.galvebex.healthaide.newfitness.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.activity.ActivityClubActivities;
import com.galvebex.healthaide.club.activity.ActivityFitnessCoach;
import com.galvebex.healthaide.club.activity.ActivityScheduleTable;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityCheck;
import com.galvebex.healthaide.fitness.activity.ActivityDelayCommentDialog;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mall.activity.ActivityMallHome;
import com.galvebex.healthaide.mine.activity.ActivityFitnessDiary;
import com.galvebex.healthaide.mine.model.JsonParserBase;
import com.galvebex.healthaide.newfitness.adapter.RecyclerviewExerciseAdapter;
import com.galvebex.healthaide.newfitness.adapter.RecyclerviewPeopleAdapter;
import com.galvebex.healthaide.newfitness.adapter.RecyclerviewPersonalTrainingAdapter;
import com.galvebex.healthaide.newfitness.adapter.RecyclerviewTodayLeagueAdapter;
import com.galvebex.healthaide.newfitness.getmore.activity.TimeGetMoreActivity;
import com.galvebex.healthaide.newfitness.getmore.activity.ToadyPeopleGetMoreActivity;
import com.galvebex.healthaide.newfitness.modle.ItemExersice;
import com.galvebex.healthaide.newfitness.modle.ItemHomeMainNewFitness;
import com.galvebex.healthaide.newfitness.modle.ItemNewFitness;
import com.galvebex.healthaide.widget.schedulescrollview.ObservableScrollView;
import com.galvebex.healthaide.widget.verticalslideview.VerticalSlideWebView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页代码
 */
public class FragmentMainNewFitess extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Volley queue taken from the singleton in initVariable; every request and image load in this
     * class goes through it.
     */
    private RequestQueue mQueue;
    /**
     * Set by casting getActivity() in initVariable, so the host must be an ActivityMain or that
     * cast throws ClassCastException.
     */
    private ActivityMain mActivity;
    /**
     * Vertical container that every add* builder appends to, in the order MSG_ADD_VIEW messages
     * arrive; refereshView empties it before each rebuild.
     */
    private LinearLayout mContent;
    /**
     * Created at most once in initView. bingData shows it; the handler's result cases and a
     * non-zero cn from the configurable request dismiss it.
     */
    private Dialog dialogWait;

    /**
     * Root view inflated in onCreateView; initView looks up the refresh layout, scroll view and
     * content container inside it.
     */
    private View mView;

    public static final String CLASS_NAME = "class_name";

    /**
     * Message codes for mHandler. Request callbacks post these instead of changing views directly,
     * and MSG_ADD_VIEW adds one section per message.
     */
    private static final int MSG_NETWORK_BREAK = 101;
    private static final int MSG_LOAD_DATA_SUCCESS = 102;
    private static final int MSG_LOAD_DATA_FAIL = 103;
    private static final int MSG_ADD_VIEW = 104;
    /**
     * Sections in display order. A section's 1-based position p reads mGroups.get(p - 1).
     * getDataFromServices replaces the whole list rather than merging into it.
     */
    private List<ItemHomeMainNewFitness> mGroups;
    /**
     * delayId of the last delayed-comment tag request started. It begins at 0, so parseData never
     * starts a request for a delayId of 0.
     */
    private int mDelayCommentId;

    /**
     * Matched against each group's type in addViews. A type outside 1 to 9 falls through the
     * switch and adds no section.
     */
    private final int TYPE_GROUP_TOP = 1;
    private final int TYPE_GROUP_PEOPLE = 2;
    private final int TYPE_GROUP_TIME = 3;
    private final int TYPE_GROUP_PERSONAL_TRAINING = 4;
    private final int TYPE_GROUP_TODAY_LEAGUE = 5;
    private final int TYPE_GROUP_PUNCH_CLOCK = 6;
    private final int TYPE_GROUP_EXERCISE = 7;
    private final int TYPE_GROUP_FIT_STORE = 8;
    private final int TYPE_GROUP_web = 9;
    private ObservableScrollView obScrollvew;
    /**
     * Pull-to-refresh container. The success, failure and non-zero cn paths, refereshView and a
     * throttled onRefresh each set its refreshing state back to false.
     */
    private SwipeRefreshLayout Swip;
    /**
     * Time in milliseconds of the last refresh that onRefresh accepted. It starts at 0, so the
     * first pull always passes the two-second check.
     */
    private long refreshTime;

    /**
     * Acts only on an OK result for REQUEST_CODE_CHECK while today is still unmarked; the
     * mIsChecked guard stops a second result from counting the day twice. It raises mDays by one
     * and redraws every section from the current mGroups through refereshView, without sending a
     * new request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHECK && !mIsChecked) {
            mIsChecked = true;
            mDays += 1;
            refereshView();
        }
    }

    /**
     * No-argument Handler, so it is bound to the looper of the thread that creates the fragment.
     * All view changes that come from request results are queued through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Network-break path: close the wait dialog if one exists, show a
                // connection-failure toast and stop the pull indicator.
                case MSG_NETWORK_BREAK:
                    //关闭对话框
                    if (dialogWait != null) {
                        dialogWait.dismiss();
                    }
                    ToastUtils.show("网络连接失败，请稍后重试");
                    Swip.setRefreshing(false);
                    break;
                // The indicator is stopped before the rebuild. refereshView only queues
                // MSG_ADD_VIEW messages, so the sections are appended after this message returns,
                // one later message each, in list order.
                case MSG_LOAD_DATA_SUCCESS:
                    Swip.setRefreshing(false);
                    refereshView();
                    if (dialogWait != null) {
                        dialogWait.dismiss();
                    }
                    break;
                // Used for both a request error and a JSONException while parsing; mGroups is left
                // as it was, so the screen still shows the previous sections.
                case MSG_LOAD_DATA_FAIL:
                    if (dialogWait != null) {
                        dialogWait.dismiss();
                    }
                    ToastUtils.show("数据请求失败，请稍后重试");
                    Swip.setRefreshing(false);
                    break;
                // arg1 carries the 1-based section position set in refereshView.
                case MSG_ADD_VIEW:
                    addViews(msg.arg1);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Converts the 1-based position to a list index and routes by type; for example arg1 = 3 reads
     * mGroups.get(2). Each builder reads the same group again by position, and an unknown type
     * adds nothing.
     */
    private void addViews(int position) {

        switch (mGroups.get(position - 1).type) {
            case TYPE_GROUP_TOP:
                addTopView(position);
                break;
            case TYPE_GROUP_PEOPLE:
                addPeopleView(position);
                break;
            case TYPE_GROUP_TIME:
                addTimeView(position);
                break;
            case TYPE_GROUP_PERSONAL_TRAINING:
                addPersonnalTrainingView(position);
                break;
            case TYPE_GROUP_TODAY_LEAGUE:
                addTodayLeagueView(position);
                break;
            case TYPE_GROUP_PUNCH_CLOCK:
                addPunchClockView(position);
                break;
            case TYPE_GROUP_EXERCISE:
                addExerciseView(position);
                break;
            case TYPE_GROUP_FIT_STORE:
                addFitStoreView(position);
                break;
            case TYPE_GROUP_web:
                addWeb(position);
                break;
        }

    }

    /**
     * Web section: skipped entirely when title is null or empty. It hides the header image, shows
     * the title, loads titleUrl into the embedded web view, and its "more" row opens contentUrl in
     * ActivityWeb under the same title.
     */
    private void addWeb(int position) {

        final ItemHomeMainNewFitness itemHomeMainNewFitness = mGroups.get(position - 1);
        if (!(itemHomeMainNewFitness.title == null || itemHomeMainNewFitness.title.length() == 0)) {

            View itemView = View.inflate(mActivity, R.layout.item_main_new_fitness_web, null);
            ImageView img = (ImageView) itemView.findViewById(R.id.item_main_new_img);
            img.setVisibility(View.GONE);
            TextView title = (TextView) itemView.findViewById(R.id.item_main_new_title);
            title.setText(itemHomeMainNewFitness.title);
            VerticalSlideWebView webview = (VerticalSlideWebView) itemView.findViewById(R.id.item_main_new_fitness_web);
            // Height is written into the existing layout params before the view is attached, so
            // the height takes effect when the section is added. The server's height is tripled:
            // for example height = 150 gives 450 pixels.
            webview.getLayoutParams().height = itemHomeMainNewFitness.height * 3;
            webview.loadUrl(itemHomeMainNewFitness.titleUrl);
            LinearLayout getMoreLayout = (LinearLayout) itemView.findViewById(R.id.get_more);
            getMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityWeb.redirectToActivity(mActivity, itemHomeMainNewFitness.contentUrl, itemHomeMainNewFitness.title);
                }
            });
            mContent.addView(itemView);
        }
    }

    /**
     * Header section, added whatever its values are: background image with img_home_cover passed
     * as the default drawable, total, male and female counts, then temperature, humidity and PM
     * readings.
     */
    private void addTopView(int position) {
        ItemHomeMainNewFitness itemHomeMainNewFitness = mGroups.get(position - 1);
        View itemView = View.inflate(mActivity, R.layout.item_main_new_fitness_top, null);
        ImageView top_img = (ImageView) itemView.findViewById(R.id.img_item_main_new_fitness_top);
        TextView top_people = (TextView) itemView.findViewById(R.id.tvpeople_item_main_new_fitness_top);
        TextView man_people = (TextView) itemView.findViewById(R.id.tv_item_new_fitness_man);
        TextView woman_people = (TextView) itemView.findViewById(R.id.tv_item_new_fitness_woman);
        TextView temperature = (TextView) itemView.findViewById(R.id.temperature_number);
        TextView rh = (TextView) itemView.findViewById(R.id.rh_number);
        TextView PM = (TextView) itemView.findViewById(R.id.PM_number);
        VolleyUtils.loadImage(mQueue, itemHomeMainNewFitness.background, top_img, R.drawable.img_home_cover);
        // The "" + prefix turns the int into a String, so setText takes text;
        // TextView.setText(int) would instead treat the number as a string resource id.
        top_people.setText("" + itemHomeMainNewFitness.allPerson);
        // Shadow with blur radius 20 and vertical offset 10 in half-transparent black (alpha 128
        // of 255), drawn behind the large total count.
        top_people.setShadowLayer(20.0f, 0.1f, 10.0f, Color.argb(128, 0, 0, 0));
        // The asset font is loaded from the assets folder on every build of this section;
        // addTimeView loads the same file twice more.
        top_people.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/main_day_font.otf"));
        man_people.setText("" + itemHomeMainNewFitness.maleNums);
        woman_people.setText("" + itemHomeMainNewFitness.femaleNums);
        temperature.setText("" + itemHomeMainNewFitness.temp + "℃");
        rh.setText("" + itemHomeMainNewFitness.rh);
        PM.setText("" + itemHomeMainNewFitness.pm);
        mContent.addView(itemView);
    }

    /**
     * Horizontal list of people. Unlike the training, league and exercise sections, it is appended
     * whatever the list holds. A tap opens the item's link in ActivityWeb only when the link is
     * non-null and non-empty; "more" opens ToadyPeopleGetMoreActivity.
     */
    private void addPeopleView(int position) {
        final List<ItemNewFitness> list = mGroups.get(position - 1).list;
        View itemView = View.inflate(mActivity, R.layout.item_main_new_fitness_people, null);
        LinearLayout getMoreLayout = (LinearLayout) itemView.findViewById(R.id.get_more);
        RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview_new_fitness_people);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayout.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerviewPeopleAdapter peopleAdapter = new RecyclerviewPeopleAdapter(mActivity, list);
        peopleAdapter.setmOnItemClickListener(new RecyclerviewPeopleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter position indexes the same list passed to the adapter, which is
                // captured as final for this listener.
                ItemNewFitness itemNewFitness = list.get(position);
                if (itemNewFitness.link != null && !itemNewFitness.link.isEmpty()) {
                    ActivityWeb.redirectToActivity(mActivity, itemNewFitness.link, "TA的主页");
                }
            }
        });
        recyclerView.setAdapter(peopleAdapter);
        getMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, ToadyPeopleGetMoreActivity.class));
            }
        });
        mContent.addView(itemView);
    }

    /**
     * Time section: shows the total and the user's own time in the asset font, and "more" opens
     * TimeGetMoreActivity.
     */
    private void addTimeView(int position) {
        ItemHomeMainNewFitness homeMainNewFitness = mGroups.get(position - 1);
        View itemView = View.inflate(mActivity, R.layout.item_main_new_fitness_time, null);
        LinearLayout getMoreLayout = (LinearLayout) itemView.findViewById(R.id.get_more);
        TextView allPeople = (TextView) itemView.findViewById(R.id.new_fitness_time_all_people);
        TextView mine = (TextView) itemView.findViewById(R.id.new_fitness_time_mine);
        allPeople.setText("" + homeMainNewFitness.allTime);
        mine.setText("" + homeMainNewFitness.ownTime);
        // Four strings from this group are written to SPUtils under fixed keys; each rebuild of
        // this section overwrites the values from the last one.
        SPUtils.getInstance().putString("ALL_AVATAR", homeMainNewFitness.allavatar);
        SPUtils.getInstance().putString("AVATAR", homeMainNewFitness.avatar);
        SPUtils.getInstance().putString("ALL_LINK", homeMainNewFitness.allLink);
        SPUtils.getInstance().putString("OWN_LINK", homeMainNewFitness.ownLink);
        allPeople.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/main_day_font.otf"));
        mine.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/main_day_font.otf"));
        getMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, TimeGetMoreActivity.class));
            }
        });
        mContent.addView(itemView);
    }

    /**
     * Horizontal coach list, appended only when list is non-null and non-empty. A tap passes the
     * item's link to ActivityWeb without checking it; "more" opens the coach list through
     * ActivityFitnessCoach with a fixed title.
     */
    private void addPersonnalTrainingView(int position) {
        ItemHomeMainNewFitness homeMainNewFitness = mGroups.get(position - 1);
        if (homeMainNewFitness.list != null && !homeMainNewFitness.list.isEmpty()) {
            final List<ItemNewFitness> list = homeMainNewFitness.list;
            View itemView = View.inflate(mActivity, R.layout.item_main_new_fitness_personal_training, null);
            LinearLayout getMoreLayout = (LinearLayout) itemView.findViewById(R.id.get_more);
            RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview_new_fitness_personal_training);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
            layoutManager.setOrientation(LinearLayout.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            RecyclerviewPersonalTrainingAdapter personalTrainingAdapter = new RecyclerviewPersonalTrainingAdapter(mActivity, list);
            personalTrainingAdapter.setmOnItemClickListener(new RecyclerviewPersonalTrainingAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    ItemNewFitness itemNewFitness = list.get(position);
                    ActivityWeb.redirectToActivity(mActivity, itemNewFitness.link, "教练主页");
                }
            });
            recyclerView.setAdapter(personalTrainingAdapter);
            getMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityFitnessCoach.redirectToActivity(mActivity, "私人教练");
                }
            });
            mContent.addView(itemView);
        }
    }

    /**
     * Class section shown as a grid, appended only when list is non-null and non-empty. A tap logs
     * the item's url and opens it only when it is non-empty; "more" opens ActivityScheduleTable
     * with null as its second argument.
     */
    private void addTodayLeagueView(int position) {
        ItemHomeMainNewFitness homeMainNewFitness = mGroups.get(position - 1);
        if (homeMainNewFitness.list != null && !homeMainNewFitness.list.isEmpty()) {
            final List<ItemNewFitness> list = homeMainNewFitness.list;
            View itemView = View.inflate(mActivity, R.layout.item_main_new_fitness_today_league, null);
            LinearLayout getMoreLayout = (LinearLayout) itemView.findViewById(R.id.get_more);
            RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview_new_fitness_today_league);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
            // Two-column grid, so items fill row by row: 5 items take 3 rows, the last holding a
            // single item.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 2);
            layoutManager.setOrientation(LinearLayout.HORIZONTAL);
            recyclerView.setLayoutManager(gridLayoutManager);
            RecyclerviewTodayLeagueAdapter todayLeagueAdapter = new RecyclerviewTodayLeagueAdapter(mActivity, list);
            todayLeagueAdapter.setmOnItemClickListener(new RecyclerviewTodayLeagueAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Log.e("ZYN", "--------------------" + list.get(position).url);
                    if (!(TextUtils.isEmpty(list.get(position).url))) {
                        ActivityWeb.redirectToActivity(mActivity, list.get(position).url, list.get(position).title);
                    }
                }
            });
            recyclerView.setAdapter(todayLeagueAdapter);

            getMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityScheduleTable.redirectToActivity(getActivity(), null);
                }
            });
            mContent.addView(itemView);
        }
    }

    /**
     * Seven-day check-in strip plus the check-in button. List index 0 to 6 maps to columns day1 to
     * day7, Monday to Sunday. The list must hold an entry for each weekday up to today, which
     * means seven on Sunday; otherwise list.get throws IndexOutOfBoundsException. This method also
     * resets the shared mDays and mIsChecked from server data.
     */
    private void addPunchClockView(int position) {
        ItemHomeMainNewFitness homeMainNewFitness = mGroups.get(position - 1);
        List<ItemNewFitness> list = homeMainNewFitness.list;
        View itemView = View.inflate(mActivity, R.layout.item_main_new_fitness_check, null);
        ImageView img_check = (ImageView) itemView.findViewById(R.id.check_new_fitness);
        TextView tv_check = (TextView) itemView.findViewById(R.id.check_new_fitness_tv);
        RelativeLayout new_check = (RelativeLayout) itemView.findViewById(R.id.new_check);
        LinearLayout getMoreLayout = (LinearLayout) itemView.findViewById(R.id.get_more);
        TextView day1 = (TextView) itemView.findViewById(R.id.tv_new_check_day1);
        TextView day2 = (TextView) itemView.findViewById(R.id.tv_new_check_day2);
        TextView day3 = (TextView) itemView.findViewById(R.id.tv_new_check_day3);
        TextView day4 = (TextView) itemView.findViewById(R.id.tv_new_check_day4);
        TextView day5 = (TextView) itemView.findViewById(R.id.tv_new_check_day5);
        TextView day6 = (TextView) itemView.findViewById(R.id.tv_new_check_day6);
        TextView day7 = (TextView) itemView.findViewById(R.id.tv_new_check_day7);
        TextView bg1 = (TextView) itemView.findViewById(R.id.tv_new_check_bg1);
        TextView bg2 = (TextView) itemView.findViewById(R.id.tv_new_check_bg2);
        TextView bg3 = (TextView) itemView.findViewById(R.id.tv_new_check_bg3);
        TextView bg4 = (TextView) itemView.findViewById(R.id.tv_new_check_bg4);
        TextView bg5 = (TextView) itemView.findViewById(R.id.tv_new_check_bg5);
        TextView bg6 = (TextView) itemView.findViewById(R.id.tv_new_check_bg6);
        TextView bg7 = (TextView) itemView.findViewById(R.id.tv_new_check_bg7);
        // Running total from the server. It is shown in the label and is the base for the next day
        // number when the button is tapped.
        mDays = homeMainNewFitness.allCheckIn;
        TextView allDays = (TextView) itemView.findViewById(R.id.tv_new_check_allcheck);
        allDays.setText("累计打卡" + mDays + "天");
        // The zone is fixed at GMT+8, so "today" follows that zone and not the device's. For
        // example Sunday 23:30 UTC is Monday 07:30 there, so the Monday column is treated as
        // today.
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = TimeZone.getTimeZone("GMT+8:00");
        calendar.setTimeZone(timeZone);
        // Calendar numbers days 1 = Sunday through 7 = Saturday. The value is kept as a String,
        // parsed back for the switch, and compared as text in the chain below.
        String week = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
        // Colors each column from Monday through today: blue background when checkweekday is
        // non-zero, grayline when it is zero. Only past unchecked days also get a gray label. On
        // Thursday (5), for instance, indices 0 to 3 are colored, labels day1 to day3 may be
        // grayed, and the day4 label is later replaced with the today text. Columns after today
        // keep the layout's defaults.
        switch (Integer.valueOf(week)) {
            // Sunday: all seven entries are read, and the day7 label is left as it is because it
            // becomes today's label below.
            case 1:
                if (list.get(0).checkweekday != 0) {
                    bg1.setBackgroundResource(R.color.blue);
                } else {
                    day1.setTextColor(mActivity.getResources().getColor(R.color.grayline));
                    bg1.setBackgroundResource(R.color.grayline);
                }
                if (list.get(1).checkweekday != 0) {
                    bg2.setBackgroundResource(R.color.blue);
                } else {
                    day2.setTextColor(mActivity.getResources().getColor(R.color.grayline));
                    bg2.setBackgroundResource(R.color.grayline);
                }
                if (list.get(2).checkweekday != 0) {
                    bg3.setBackgroundResource(R.color.blue);
                } else {
                    day3.setTextColor(mActivity.getResources().getColor(R.color.grayline));
                    bg3.setBackgroundResource(R.color.grayline);
                }
                if (list.get(3).checkweekday != 0) {
                    bg4.setBackgroundResource(R.color.blue);
                } else {
                    day4.setTextColor(mActivity.getResources().getColor(R.color.grayline));
                    bg4.setBackgroundResource(R.color.grayline);
                }
                if (list.get(4).checkweekday != 0) {
                    bg5.setBackgroundResource(R.color.blue);
                } else {
                    day5.setTextColor(mActivity.getResources().getColor(R.color.grayline));
                    bg5.setBackgroundResource(R.color.grayline);
                }
                if (list.get(5).checkweekday != 0) {
                    bg6.setBackgroundResource(R.color.blue);
                } else {
                    day6.setTextColor(mActivity.getResources().getColor(R.color.grayline));
                    bg6.setBackgroundResource(R.color.grayline);
                }
                if (list.get(6).checkweekday != 0) {
                    bg7.setBackgroundResource(R.color.blue);
                } else {
                    bg7.setBackgroundResource(R.color.grayline);
                }
                break;
            case 2:
                if (list.get(0).checkweekday != 0) {
                    bg1.setBackgroundResource(R.color.blue);
                } else {
                    bg1.setBackgroundResource(R.color.grayline);
                }
                break;
            case 3:
                if (list.get(0).checkweekday != 0) {
                    bg1.setBackgroundResource(R.color.blue);
                } else {
                    day1.setTextColor(mActivity.getResources().getColor(R.color.grayline));
                    bg1.setBackgroundResource(R.color.grayline);
                }
                if (list.get(1).checkweekday != 0) {
                    bg2.setBackgroundResource(R.color.blue);
                } else {
                    bg2.setBackgroundResource(R.color.grayline);
                }
                break;
            case 4:
                if (list.get(0).checkweekday != 0) {
                    bg1.setBackgroundResource(R.color.blue);
                } else {
                    day1.setTextColor(mActivity.getResources().getColor(R.color.grayline));
                    bg1.setBackgroundResource(R.color.grayline);
                }
                if (list.get(1).checkweekday != 0) {
                    bg2.setBackgroundResource(R.color.blue);
                } else {
                    day2.setTextColor(mActivity.getResources().getColor(R.color.grayline));
                    bg2.setBackgroundResource(R.color.grayline);
                }
                if (list.get(2).checkweekday != 0) {
                    bg3.setBackgroundResource(R.color.blue);
                } else {
                    bg3.setBackgroundResource(R.color.grayline);
                }
                break;
            case 5:
                if (list.get(0).checkweekday != 0) {
                    bg1.setBackgroundResource(R.color.blue);
                } else {
                    day1.setTextColor(mActivity.getResources().getColor(R.color.grayline));
                    bg1.setBackgroundResource(R.color.grayline);
                }
                if (list.get(1).checkweekday != 0) {
                    bg2.setBackgroundResource(R.color.blue);
                } else {
                    day2.setTextColor(mActivity.getResources().getColor(R.color.grayline));
                    bg2.setBackgroundResource(R.color.grayline);
                }
                if (list.get(2).checkweekday != 0) {
                    bg3.setBackgroundResource(R.color.blue);
                } else {
                    day3.setTextColor(mActivity.getResources().getColor(R.color.grayline));
                    bg3.setBackgroundResource(R.color.grayline);
                }
                if (list.get(3).checkweekday != 0) {
                    bg4.setBackgroundResource(R.color.blue);
                } else {
                    bg4.setBackgroundResource(R.color.grayline);
                }
                break;
            case 6:
                if (list.get(0).checkweekday != 0) {
                    bg1.setBackgroundResource(R.color.blue);
                } else {
                    day1.setTextColor(mActivity.getResources().getColor(R.color.grayline));
                    bg1.setBackgroundResource(R.color.grayline);
                }
                if (list.get(1).checkweekday != 0) {
                    bg2.setBackgroundResource(R.color.blue);
                } else {
                    day2.setTextColor(mActivity.getResources().getColor(R.color.grayline));
                    bg2.setBackgroundResource(R.color.grayline);
                }
                if (list.get(2).checkweekday != 0) {
                    bg3.setBackgroundResource(R.color.blue);
                } else {
                    day3.setTextColor(mActivity.getResources().getColor(R.color.grayline));
                    bg3.setBackgroundResource(R.color.grayline);
                }
                if (list.get(3).checkweekday != 0) {
                    bg4.setBackgroundResource(R.color.blue);
                } else {
                    day4.setTextColor(mActivity.getResources().getColor(R.color.grayline));
                    bg4.setBackgroundResource(R.color.grayline);
                }
                if (list.get(4).checkweekday != 0) {
                    bg5.setBackgroundResource(R.color.blue);
                } else {
                    bg5.setBackgroundResource(R.color.grayline);
                }
                break;
            case 7:
                if (list.get(0).checkweekday != 0) {
                    bg1.setBackgroundResource(R.color.blue);
                } else {
                    day1.setTextColor(mActivity.getResources().getColor(R.color.grayline));
                    bg1.setBackgroundResource(R.color.grayline);
                }
                if (list.get(1).checkweekday != 0) {
                    bg2.setBackgroundResource(R.color.blue);
                } else {
                    day2.setTextColor(mActivity.getResources().getColor(R.color.grayline));
                    bg2.setBackgroundResource(R.color.grayline);
                }
                if (list.get(2).checkweekday != 0) {
                    bg3.setBackgroundResource(R.color.blue);
                } else {
                    day3.setTextColor(mActivity.getResources().getColor(R.color.grayline));
                    bg3.setBackgroundResource(R.color.grayline);
                }
                if (list.get(3).checkweekday != 0) {
                    bg4.setBackgroundResource(R.color.blue);
                } else {
                    day4.setTextColor(mActivity.getResources().getColor(R.color.grayline));
                    bg4.setBackgroundResource(R.color.grayline);
                }
                if (list.get(4).checkweekday != 0) {
                    bg5.setBackgroundResource(R.color.blue);
                } else {
                    day5.setTextColor(mActivity.getResources().getColor(R.color.grayline));
                    bg5.setBackgroundResource(R.color.grayline);
                }
                if (list.get(5).checkweekday != 0) {
                    bg6.setBackgroundResource(R.color.blue);
                } else {
                    bg6.setBackgroundResource(R.color.grayline);
                }
                break;
        }
        // Marks today's column with the today label and a text on its background bar, and takes
        // mIsChecked from that day's entry: Sunday uses index 6, and Monday to Saturday use index
        // 0 to 5.
        if ("1".equals(week)) {
            day7.setText("今天");
            bg7.setText("一一");
            if (list.get(6).checkweekday != 0) {
                mIsChecked = true;
            } else {
                mIsChecked = false;
            }
        } else if ("2".equals(week)) {
            day1.setText("今天");
            bg1.setText("一一");
            if (list.get(0).checkweekday != 0) {
                mIsChecked = true;
            } else {
                mIsChecked = false;
            }

        } else if ("3".equals(week)) {
            day2.setText("今天");
            bg2.setText("一一");
            if (list.get(1).checkweekday != 0) {
                mIsChecked = true;
            } else {
                mIsChecked = false;
            }
        } else if ("4".equals(week)) {
            day3.setText("今天");
            bg3.setText("一一");
            if (list.get(2).checkweekday != 0) {
                mIsChecked = true;
            } else {
                mIsChecked = false;
            }
        } else if ("5".equals(week)) {
            day4.setText("今天");
            bg4.setText("一一");
            if (list.get(3).checkweekday != 0) {
                mIsChecked = true;
            } else {
                mIsChecked = false;
            }
        } else if ("6".equals(week)) {
            day5.setText("今天");
            bg5.setText("一一");
            if (list.get(4).checkweekday != 0) {
                mIsChecked = true;
            } else {
                mIsChecked = false;
            }
        } else if ("7".equals(week)) {
            day6.setText("今天");
            bg6.setText("一一");
            if (list.get(5).checkweekday != 0) {
                mIsChecked = true;
            } else {
                mIsChecked = false;
            }
        }
        // Switches the button to the gray "already checked" image, text and color. When today is
        // unchecked, the layout's default look stays.
        if (mIsChecked) {
            img_check.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.btn_clock_in_gray));
            tv_check.setText("已打卡");
            tv_check.setTextColor(mActivity.getResources().getColor(R.color.grayText));
        }

        // Opens the diary for the stored user id, passed as a string.
        getMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityFitnessDiary.redirectToActivity(getActivity(), SPUtils.getInstance().getInt("userid") + "");
            }
        });

        // Reads mIsChecked when tapped, not when built. If today is already checked it only shows
        // a toast. Otherwise it opens ActivityCheck with the next day number and
        // REQUEST_CODE_CHECK, so onActivityResult can tell that this activity has returned.
        new_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsChecked) {
                    ToastUtils.show("今日已打卡");
                } else {
                    // For example mDays = 12 gives 13: that number goes into the preset post text
                    // and is also passed as the day count.
                    int days = mDays + 1;
                    String content = "#健身打卡#第" + days + "天\n";
                    ActivityCheck.redirectToActivity(mActivity, content, null, days, true, REQUEST_CODE_CHECK);
                }
            }
        });
        mContent.addView(itemView);
    }

    /**
     * Horizontal list of club activities built from arrayList, appended only when it is non-null
     * and non-empty. A tap opens the item's url in ActivityWeb, and "more" opens
     * ActivityClubActivities with an empty string. The view id is looked up inside this section's
     * own inflated layout.
     */
    private void addExerciseView(int position) {
        ItemHomeMainNewFitness homeMainNewFitness = mGroups.get(position - 1);
        if (homeMainNewFitness.arrayList != null && !homeMainNewFitness.arrayList.isEmpty()) {
            final List<ItemExersice> arrayList = homeMainNewFitness.arrayList;
            View itemView = View.inflate(mActivity, R.layout.item_main_new_fitness_exercise, null);
            LinearLayout getMoreLayout = (LinearLayout) itemView.findViewById(R.id.get_more);
            RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview_new_fitness_today_league);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
            layoutManager.setOrientation(LinearLayout.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            RecyclerviewExerciseAdapter exerciseAdapter = new RecyclerviewExerciseAdapter(mActivity, arrayList);
            exerciseAdapter.setmOnItemClickListener(new RecyclerviewPeopleAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    ItemExersice itemExersice = arrayList.get(position);
                    ActivityWeb.redirectToActivity(mActivity, itemExersice.url, "俱乐部活动");
                }
            });
            recyclerView.setAdapter(exerciseAdapter);
            getMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityClubActivities.redirectHealthInvitationAcyivity(getActivity(), "");
                }
            });
            mContent.addView(itemView);
        }
    }

    /**
     * Store card, appended only when name is non-null and non-empty. A tap on the card opens
     * ActivityMallHome with the group's id, name and phone, shows name and introduction as text.
     */
    private void addFitStoreView(int position) {
        final ItemHomeMainNewFitness itemHomeMainNewFitness = mGroups.get(position - 1);
        if (!(itemHomeMainNewFitness.name == null || itemHomeMainNewFitness.name.length() == 0)) {

            View itemView = View.inflate(mActivity, R.layout.item_main_new_fitness_fit_store, null);
            LinearLayout new_main_fit_store = (LinearLayout) itemView.findViewById(R.id.new_main_fit_store);
            TextView fit_store_name = (TextView) itemView.findViewById(R.id.fit_store_name);
            TextView fit_store_context = (TextView) itemView.findViewById(R.id.fit_store_context);
            ImageView img_fit_store = (ImageView) itemView.findViewById(R.id.img_fit_store);
            fit_store_name.setText("" + itemHomeMainNewFitness.name);
            fit_store_context.setText("" + itemHomeMainNewFitness.introduce);
            new_main_fit_store.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMallHome.redirectToActivity(mActivity, itemHomeMainNewFitness.id, itemHomeMainNewFitness.name, itemHomeMainNewFitness.phone);
                }
            });
            mContent.addView(itemView);
        }
    }

    /**
     * Order matters: initVariable sets mActivity, mQueue and mGroups before anything uses them,
     * and initListener needs Swip from initView. No data is requested here; loading starts in
     * onResume or from a pull.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_main_new_fitess, container, false);
        initVariable();
        initView();
        initListener();
        return mView;
    }

    /**
     * One-shot trigger: the flag is cleared before loading, so later resumes do not reload unless
     * something sets it again. It defaults to false, so with no stored flag the screen stays empty
     * until a pull.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (SPUtils.getInstance().getBoolean("new_main_fragment_push", false)) {
            SPUtils.getInstance().putBoolean("new_main_fragment_push", false);
            bingData();
        }
    }


    /**
     * 初始化变量
     */
    private void initVariable() {
        // mActivity is the context for every inflate, navigation and resource lookup in the
        // builders.
        mActivity = (ActivityMain) getActivity();
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        // Starts empty, so a refereshView before any successful load adds no sections.
        mGroups = new ArrayList<>();
    }

    /**
     * 初始化查看
     */
    private void initView() {
        Swip = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_main_new_fitness);
        obScrollvew = (ObservableScrollView) mView.findViewById(R.id.obscrollview_main_new_fitness);
        mContent = (LinearLayout) mView.findViewById(R.id.content_main_new_fitness);
        // The null guard keeps one dialog per fragment instance, even if the view is created
        // again.
        if (dialogWait == null) {
            dialogWait = DialogUtils.createWaitProgressDialog(getActivity(), null);
        }

    }

    private void initListener() {

        // Pulls are handled by this fragment's onRefresh.
        Swip.setOnRefreshListener(this);
    }

    /**
     * 绑定数据
     */
    private void bingData() {
        // Needs dialogWait from initView. The two requests run independently, and only the
        // configurable one or the handler closes the dialog; the other request never touches it.
        dialogWait.show();
        getDataFromServices();
        getDataFromServiceOldHome();
    }

    /**
     * Loads the section list with no parameters. cn = 0 replaces mGroups and triggers a rebuild. A
     * parse error or request error posts MSG_LOAD_DATA_FAIL, which shows a failure toast, and the
     * previous sections stay on screen.
     */
    public void getDataFromServices() {
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "posts/homeConfiguarable",
                null, new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                            // Any cn other than 0 keeps the old mGroups and only closes the
                            // dialog and stops the pull indicator.
                            if (base.cn == 0) {
                                // The list is swapped in before the message is posted, so the
                                // rebuild that follows reads the new groups.
                                mGroups = ItemHomeMainNewFitness.parserNewFitness(base.list);
                                mHandler.sendEmptyMessage(MSG_LOAD_DATA_SUCCESS);
                            } else {
                                if (dialogWait != null) {
                                    dialogWait.dismiss();
                                }
                                Swip.setRefreshing(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(MSG_LOAD_DATA_FAIL);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mHandler.sendEmptyMessage(MSG_LOAD_DATA_FAIL);


                    }
                });
    }

    /**
     * Clears the container, then queues one MSG_ADD_VIEW per group with arg1 = i + 1; three groups
     * queue arg1 = 1, 2, 3, so the sections appear in list order once the current message
     * finishes.
     */
    public void refereshView() {
        mContent.removeAllViews();
        for (int i = 0; i < mGroups.size(); i++) {
            Message msg = new Message();
            msg.what = MSG_ADD_VIEW;
            msg.arg1 = i + 1;
            mHandler.sendMessage(msg);
        }
        // The indicator is stopped right away, before the queued section messages have added
        // anything.
        Swip.setRefreshing(false);
    }

    /**
     * Throttles pulls to one per two seconds. With the last accepted pull at 10000 ms, a pull at
     * 11500 gives 1500 and is refused with a toast while the indicator stops; a pull at 12100
     * gives 2100, is accepted and stored. An accepted pull repeats only the configurable request
     * and shows no wait dialog.
     */
    @Override
    public void onRefresh() {
        if ((System.currentTimeMillis() - refreshTime) > 2000) {
            refreshTime = System.currentTimeMillis();
            ToastUtils.cancel();
            getDataFromServices();
        } else {
            ToastUtils.show("操作过快");
            Swip.setRefreshing(false);
        }
    }

    /**
     * Prefix of the cache key, joined with the user id; user 42 gives "main_fitness42".
     */
    private static final String DATABASE_FLAG = "main_fitness";
    /**
     * Sent as limit, together with start = 0, so the request covers the first 20 entries.
     */
    private static final int DEFAULT_LOAD_COUNT = 20;
    /**
     * Total check-in days. addPunchClockView sets it from the server, onActivityResult raises it
     * after a check-in, and the button adds one to it for the next day number.
     */
    private int mDays;
    /**
     * Request code that ties ActivityCheck's result to onActivityResult.
     */
    private static final int REQUEST_CODE_CHECK = 105;
    /**
     * Whether today is already checked in. It is set while building the punch-clock section and
     * read by its button and by onActivityResult.
     */
    boolean mIsChecked = false;

    /**
     * 获取老极首页的数据
     */
    public void getDataFromServiceOldHome() {

        Log.e("CCP", "getDataFromService");
        // User id read once at call time and captured as final, so the cache key uses the user who
        // was stored when the request started.
        final int mUserId = SPUtils.getInstance().getInt("userid");
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("start", "0");
        params.put("limit", DEFAULT_LOAD_COUNT + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "posts/home2",
                params, new VolleyUtils.OnResponseListener() {

                    @Override
                    public void onSuccess(String response) {
                        try {
                            // Only cn = 0 is acted on; any other cn, a request error, or a parse
                            // error is dropped without a toast or any change to the dialog.
                            ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                            //数据请求成功
                            Log.e("CCP", response);
                            if (base.cn == 0) {
                                // Parsing runs before caching, so a JSONException in parseData
                                // skips DBCacheUtils.saveData for that response.
                                parseData(base.data);
                                //缓存数据
                                DBCacheUtils.saveData(DATABASE_FLAG + mUserId, response);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }
                });
    }

    /**
     * 解析数据
     */
    private void parseData(JSONObject data) throws JSONException {
        // Acts only when delay is 1 and delayId differs from the last id handled. For example 7
        // starts a tag request, 7 again does nothing, then 8 starts another.
        int delay = JsonParserBase.getInt(data, "delay");

        if (delay == 1) {
            int delayId = JsonParserBase.getInt(data, "delayId");

            if ( delayId != mDelayCommentId) {
                // The id is recorded before the tag request is sent, so a failed or ignored tag
                // request is not retried for the same id while this fragment lives.
                mDelayCommentId = delayId;

                JSONObject coachObj = JsonParserBase.getJSONObject(data, "coachInfo");
                getDelayCommentTagDataFromService(delayId, coachObj);
            }
        }
    }

    /**
     * 获取延迟评论标签数据
     */
    private void getDelayCommentTagDataFromService(final int delayId, final JSONObject coachObj) {
        // Fetches the tags for the delayed comment with no parameters. On cn = 0 it opens
        // ActivityDelayCommentDialog with the delayId, the coach JSON as a string and the tag data
        // as a string; any other cn, a parse error or a request error opens nothing.
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "DelayComemnt/tags",
                null, new VolleyUtils.OnResponseListener() {

                    @Override
                    public void onSuccess(String response) {
                        try {
                            Log.e("CCP","getDelayCommentTagDataFromService:"+response);
                            ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                            if (base.cn == 0) {
                                ActivityDelayCommentDialog.redirectToActivity(mActivity, delayId,
                                        coachObj.toString(), base.data.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }
                });
    }

}
