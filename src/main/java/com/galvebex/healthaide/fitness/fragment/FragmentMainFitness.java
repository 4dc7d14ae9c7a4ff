/*
 * Drives the fitness home tab: it inflates the layout, shows the cached home data at once, then
 * refetches it from the server on every resume and caches each successful reply per user. Both
 * sources go through parseData, which fills the m-prefixed fields and posts MSG_REFRESH so that
 * refreshView copies those fields into the views from the handler. The club entry is re-read from
 * stored preferences on resume and whenever the tab is unhidden. Taps route to the check-in, plan,
 * school, club, coach and web screens, and a successful check-in result updates the day count
 * locally.
 */
package com.galvebex.healthaide.fitness.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.activity.ActivityFitnessCoach;
import com.galvebex.healthaide.club.activity.ActivityJoinClub;
import com.galvebex.healthaide.club.model.ItemCoach;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.common.widget.BottomCropImageView;
import com.galvebex.healthaide.fitness.activity.ActivityCheck;
import com.galvebex.healthaide.fitness.activity.ActivityCoachOrder;
import com.galvebex.healthaide.fitness.activity.ActivityDelayCommentDialog;
import com.galvebex.healthaide.fitness.activity.ActivityFitnessSchool;
import com.galvebex.healthaide.fitness.activity.ActivityMyCoach;
import com.galvebex.healthaide.fitness.activity.ActivityMyDirector;
import com.galvebex.healthaide.fitness.activity.ActivityMyMembership;
import com.galvebex.healthaide.fitness.activity.ActivityReceptionistsManage;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mine.activity.ActivityMyPlan;
import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by ActivityMain, because initVariable casts getActivity() to it and takes its
 * request queue.
 */
public class FragmentMainFitness extends Fragment implements View.OnClickListener {

    // 请求码
    private static final int REQUEST_CODE_CHECK = 101;
    // 加载条数：20
    private static final int DEFAULT_LOAD_COUNT = 20;
    // 数据库缓存标记
    private static final String DATABASE_FLAG = "main_fitness";
    // 低分辨率屏幕宽度阈值
    private static final int DEFAULT_SCREEN_WIDTH = 480;

    private ActivityMain mActivity;

    // 加入俱乐部点击时间，用于防止重复点击
    private long mClickTime;

    // 顶部布局、加入俱乐部布局、教练布局
    private View layTop, layJoinClub, layCoach;

    // 顶部背景图片、教练图标、教练文本
    private BottomCropImageView ivTopBg;
    /**
     * Only one of these two coach images is visible at a time; refreshView picks one by screen
     * width and loads mCoachImg into it.
     */
    private ImageView ivCoachNormal, ivCoachLow;
    private TextView tvCoach;

    // 教练未读提醒
    private TextView tvUnreadMessageCount;

    // 底部图片布局
    private View layImageUrl;

    // 健身打卡天数
    private TextView tvDays;

    // 健身打卡
    private View layCheckTakePhoto;
    /**
     * The pulse animator cycles this view's alpha while today is unchecked, and refreshView stops
     * it once today is checked.
     */
    private ImageView ivCheckTakePhotoShadow;
    private TextView tvCheckBubble;
    private ImageView ivChecked;

    // 健身计划
    private View layPlanInfo;
    private ProgressBar pbPlan;
    private TextView tvPlanName;
    private ImageView ivPlanSetting;
    private TextView tvPlanProgress;

    /**
     * Read from the importMotion flag; it is passed to the check-in screen only when a plan is
     * active.
     */
    private boolean mHasActionAddToCheck;

    private View layAddPlan;

    // 健身学校
    private View layFitnessSchool;

    /**
     * Message ids for mHandler; the switch below only needs them to differ from each other.
     */
    private final static int MSG_REFRESH = 0x3E9;
    private final static int MSG_GET_DATA_FAIL = 0x3EA;
    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the fragment; parseData and the network error path send messages here instead of
     * touching views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    refreshView();
                    break;
                case MSG_GET_DATA_FAIL:
                    ToastUtils.show("数据加载失败");
                    break;
            }
        }

        // Applies every parsed field to the views. It needs initView to have run first, because it
        // uses the views and mCheckShadowAnimator.
        private void refreshView() {
            // Screens 480 px wide or narrower get the low image view: a width of 480 shows
            // ivCoachLow, and a width of 720 shows ivCoachNormal.
            if (ScreenUtils.getScreenWidth(mActivity) <= DEFAULT_SCREEN_WIDTH) {
                ivCoachNormal.setVisibility(View.GONE);
                ivCoachLow.setVisibility(View.VISIBLE);
                ImageUtils.loadImage(mActivity, mCoachImg, ivCoachLow, 0, true, null);
            } else {
                ivCoachNormal.setVisibility(View.VISIBLE);
                ivCoachLow.setVisibility(View.GONE);
                ImageUtils.loadImage(mActivity, mCoachImg, ivCoachNormal, 0, true, null);
            }
            ImageUtils.loadImage(mActivity, mTopImg, ivTopBg, 0, true, null);
            tvDays.setText(String.valueOf(mDays));
            // Checked hides the take-photo area and bubble and stops the pulse. Unchecked shows
            // them and restarts the pulse.
            if (mIsChecked) {
                ivChecked.setVisibility(View.VISIBLE);
                layCheckTakePhoto.setVisibility(View.INVISIBLE);
                mCheckShadowAnimator.cancel();
                tvCheckBubble.setVisibility(View.GONE);
            } else {
                ivChecked.setVisibility(View.GONE);
                layCheckTakePhoto.setVisibility(View.VISIBLE);
                mCheckShadowAnimator.start();
                tvCheckBubble.setVisibility(View.VISIBLE);
                // An empty tip leaves the bubble's current text in place rather than blanking it.
                if (!TextUtils.isEmpty(mTopTip)) {
                    tvCheckBubble.setText(mTopTip);
                }
            }

            // The progress bar's max is the plan length, so 3 completed of 21 total fills one
            // seventh and reads "DAY 3/21".
            if (mIsPlanAdded) {
                layPlanInfo.setVisibility(View.VISIBLE);
                layAddPlan.setVisibility(View.GONE);
                tvPlanName.setText(mPlanName);
                pbPlan.setMax(mPlanTotalDays);
                pbPlan.setProgress(mPlanCompletedDays);
                tvPlanProgress.setText(String.format("DAY %d/%d", mPlanCompletedDays, mPlanTotalDays));
            } else {
                layPlanInfo.setVisibility(View.GONE);
                layAddPlan.setVisibility(View.VISIBLE);
            }

            // A stored club id of 0 means no club, so the join entry replaces the coach entry.
            // checkClubStat repeats this rule without the label update.
            if (SPUtils.getInstance().getInt("user_club_id") == 0) {
                layJoinClub.setVisibility(View.VISIBLE);
                layCoach.setVisibility(View.GONE);

            } else {
                layJoinClub.setVisibility(View.GONE);
                layCoach.setVisibility(View.VISIBLE);
                // With no special user type the label falls back to the default booking text;
                // otherwise it shows the server's title.
                if (TextUtils.isEmpty(mBottomRightCornerType)) {
                    tvCoach.setText("预约教练");
                } else {
                    tvCoach.setText(mBottomRightCornerName);
                }
            }
            // The unread badge depends only on the count being positive; a count of 0 or below
            // hides it.
            if (mBottomRightCornerUnreadCount > 0) {
                tvUnreadMessageCount.setVisibility(View.VISIBLE);
            } else {
                tvUnreadMessageCount.setVisibility(View.GONE);
            }
        }
    };

    // 健身打卡数据
    private int mDays;
    private boolean mIsChecked;

    /**
     * Passed unchanged to ActivityCheck in both branches of the top-area click.
     */
    private boolean mIsCheckPioneer;
    private String mTopImg;
    private String mTopTip;

    /**
     * Coach image URL; parseData replaces it with specialUserAvatar whenever that value is
     * non-empty.
     */
    private String mCoachImg;

    // 右下角样式
    private String mBottomRightCornerType;
    private String mBottomRightCornerName;
    private String mBottomRightCornerImgUrl;
    // 底部图片链接
    private String mImageClickUrl;
    // 已处理的延迟评价ID
    private int mDelayCommentId;

    // 健身计划数据
    private int mPlanId;
    /**
     * A type of 1 makes a tap on the plan info show an expired-plan toast instead of opening the
     * plan page.
     */
    private int mPlanType;
    /**
     * True only when the last parsed data held currentRecordData. When it is false, the other plan
     * fields keep their previous values but are not shown.
     */
    private boolean mIsPlanAdded;
    private String mPlanName;
    private String mPlanUrl;
    private int mPlanTotalDays;
    private int mPlanCompletedDays;
    private int mBottomRightCornerUnreadCount;

    private RequestQueue mQueue;

    /**
     * Part of the cache key, so each user id reads and writes its own cached copy of the home
     * data.
     */
    private int mUserId;

    private ObjectAnimator mCheckShadowAnimator;
    private View mView;

    /**
     * Must run before initView and bindData: initView measures the screen through mActivity, and
     * the cache lookup is keyed on mUserId.
     */
    private void initVariable() {
        mActivity = (ActivityMain) getActivity();
        mQueue = mActivity.getRequestQueue();
        mUserId = SPUtils.getInstance().getInt("userid");
    }

    private void initView() {
        //顶部打卡区域
        layTop = mView.findViewById(R.id.lay_main_fitness_top);
        //自定义背景
        ivTopBg = (BottomCropImageView) mView.findViewById(R.id.iv_main_fitness_bg);
        //运动天数
        tvDays = (TextView) mView.findViewById(R.id.tv_main_fitness_days);
        //今日锻炼
        layCheckTakePhoto = mView.findViewById(R.id.lay_main_fitness_check_take_photo);
        ivCheckTakePhotoShadow = (ImageView) mView.findViewById(R.id.iv_main_fitness_check_take_photo_shadow);
        ivChecked = (ImageView) mView.findViewById(R.id.iv_main_fitness_checked);
        tvCheckBubble = (TextView) mView.findViewById(R.id.tv_main_fitness_check_bubble);

        layImageUrl = mView.findViewById(R.id.lay_main_fitness_image_url);

        //健身计划
        layPlanInfo = mView.findViewById(R.id.lay_main_fitness_plan_info);
        pbPlan = (ProgressBar) mView.findViewById(R.id.pb_main_fitness_plan);
        tvPlanName = (TextView) mView.findViewById(R.id.tv_main_fitness_plan_name);
        ivPlanSetting = (ImageView) mView.findViewById(R.id.iv_main_fitness_plan_setting);
        tvPlanProgress = (TextView) mView.findViewById(R.id.tv_main_fitness_plan_progress);

        //添加健身计划
        layAddPlan = mView.findViewById(R.id.lay_main_fitness_add_plan);


        //健身学校
        layFitnessSchool = mView.findViewById(R.id.lay_main_fitness_school);
        //约课布局
        layJoinClub = mView.findViewById(R.id.lay_main_join_club);
        layCoach = mView.findViewById(R.id.lay_main_fitness_coach);
        tvCoach = (TextView) mView.findViewById(R.id.tv_main_fitness_coach);
        ivCoachNormal = (ImageView) mView.findViewById(R.id.iv_main_fitness_coach);
        ivCoachLow = (ImageView) mView.findViewById(R.id.iv_main_fitness_coach_low);

        tvUnreadMessageCount = (TextView) mView.findViewById(R.id.tv_my_coach_unread_count);

        // The top area's height is 0.9 times the screen width, so a 1080 px wide screen gets 972
        // px. The cast assumes the parent is a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layTop.getLayoutParams();
        layoutParams.height = (int) (ScreenUtils.getScreenWidth(mActivity) * 0.9);
        layTop.setLayoutParams(layoutParams);

        // Blur radius 20 with a 10 px downward offset, in black at alpha 128 of 255, which is
        // about half opacity.
        tvDays.setShadowLayer(20, 0.1f, 10, Color.argb(128, 0, 0, 0));
        Typeface font = Typeface.createFromAsset(mActivity.getAssets(), "fonts/main_day_font.otf");
        tvDays.setTypeface(font);
        initCheckTakePhotoShadowAnimator();
    }

    /**
     * Builds the pulse animator once. onResume, onStop and refreshView start and cancel it, so it
     * must exist before any of them run.
     */
    private void initCheckTakePhotoShadowAnimator() {
        // The 28 keyframes span 27 equal steps of about 104 ms in the 2800 ms cycle: alpha holds
        // at 1 for 4 steps, fades to 0 over 10, holds at 0 for 4, then rises to 0.9 over 9.
        mCheckShadowAnimator = ObjectAnimator.ofFloat(ivCheckTakePhotoShadow, "alpha",
                1, 1, 1, 1, 1, 0.9f, 0.8f, 0.7f, 0.6f, 0.5f, 0.4f, 0.3f, 0.2f, 0.1f, 0f, 0f, 0f, 0f, 0f, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f);
        mCheckShadowAnimator.setDuration(2800);
        mCheckShadowAnimator.setInterpolator(new LinearInterpolator());
        // Restart mode jumps from the last keyframe (0.9) back to 1 and repeats until cancel() is
        // called.
        mCheckShadowAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mCheckShadowAnimator.setRepeatMode(ValueAnimator.RESTART);
    }

    private void initListener() {
        layTop.setOnClickListener(this);
        layImageUrl.setOnClickListener(this);
        layPlanInfo.setOnClickListener(this);
        ivPlanSetting.setOnClickListener(this);
        layAddPlan.setOnClickListener(this);
        layFitnessSchool.setOnClickListener(this);
        layCoach.setOnClickListener(this);
        layJoinClub.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: variables before views, views before listeners, and the cached data
        // last, because its refresh message touches the views and the animator.
        mView = inflater.inflate(R.layout.fragment_main_fitness, null);
        Log.e("CCP", "onCreateView");
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible re-syncs the club entry, since the club id may have changed while
        // the tab was hidden.
        if (!hidden) {
            checkClubStat();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 获取健身打卡数据
        getDataFromService();
        // Updates the club entries from preferences at once instead of waiting for the server
        // reply and refreshView.
        checkClubStat();
        // Restarts the pulse that onStop cancelled, but only while today is still unchecked.
        if (!mIsChecked) {
            mCheckShadowAnimator.start();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Cancels the pulse on stop; when today is checked, refreshView has already cancelled it.
        if (!mIsChecked) {
            mCheckShadowAnimator.cancel();
        }
    }

    private void bindData() {
        getDataFromCache();
    }

    private void parseData(JSONObject data) throws JSONException {
        // Any non-zero integer counts as true for signed, pioneer and importMotion.
        mIsChecked = JsonParserBase.getInt(data, "signed") != 0;
        mDays = JsonParserBase.getInt(data, "score");
        mTopImg = JsonParserBase.getString(data, "background");
        mTopTip = JsonParserBase.getString(data, "tips");
        mIsCheckPioneer = JsonParserBase.getInt(data, "pioneer") != 0;
        mHasActionAddToCheck = JsonParserBase.getInt(data, "importMotion") != 0;
        mImageClickUrl = JsonParserBase.getString(data, "link");
        mCoachImg = JsonParserBase.getString(data, "coachesImg");
        mBottomRightCornerType = JsonParserBase.getString(data, "specialUserType");
        // 缓存专属用户类型
        SPUtils.getInstance().putString("specialUserType", mBottomRightCornerType);
        mBottomRightCornerName = JsonParserBase.getString(data, "specialUserTitle");
        mBottomRightCornerImgUrl = JsonParserBase.getString(data, "specialUserAvatar");
        mBottomRightCornerUnreadCount = JsonParserBase.getInt(data, "specialUserSchedulesCount");

        // The special user's avatar overrides the plain coach image whenever the server sends one.
        if (!TextUtils.isEmpty(mBottomRightCornerImgUrl)) {
            mCoachImg = mBottomRightCornerImgUrl;
        }

        // The plan is treated as added purely by the presence of currentRecordData, whatever its
        // contents.
        if (data.has("currentRecordData")) {
            JSONObject jsonObject = data.getJSONObject("currentRecordData");
            mIsPlanAdded = true;
            mPlanName = JsonParserBase.getString(jsonObject, "title");
            mPlanUrl = JsonParserBase.getString(jsonObject, "url");
            mPlanId = JsonParserBase.getInt(jsonObject, "planId");
            mPlanType = JsonParserBase.getInt(jsonObject, "type");
            mPlanTotalDays = JsonParserBase.getInt(jsonObject, "totalDays");
            mPlanCompletedDays = JsonParserBase.getInt(jsonObject, "completedDays");
        } else {
            mIsPlanAdded = false;
        }
        // The view refresh is posted before the delayed-comment check, so a failure in that check
        // still leaves the views updated.
        mHandler.sendEmptyMessage(MSG_REFRESH);
        // 有新的延迟评价时弹出评价框
        if (JsonParserBase.getInt(data, "delay") == 1) {
            int delayId = JsonParserBase.getInt(data, "delayId");
            // Prompts only for a delayId different from the last one handled. Because the cached
            // data and then the fresh reply are both parsed, the same pending comment opens the
            // dialog once per fragment instance. mDelayCommentId starts at 0, so a delayId of 0
            // never prompts.
            if (delayId != mDelayCommentId) {
                mDelayCommentId = delayId;
                getDelayCommentTagDataFromService(delayId, JsonParserBase.getJSONObject(data, "coachInfo"));
            }
        }
    }

    /**
     * Fetches the rating tags and then opens the delayed-comment dialog, passing the id, the coach
     * info and the tag data as JSON strings.
     */
    private void getDelayCommentTagDataFromService(final int delayId, final JSONObject coachInfo) {
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "DelayComemnt/tags", null, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.e("CCP", "getDelayCommentTagDataFromService:" + result);
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(result);
                    // The dialog opens only on a zero result code; other codes and network errors
                    // show nothing.
                    if (itemResponseBase.cn == 0)
                        ActivityDelayCommentDialog.redirectToActivity(mActivity, delayId, coachInfo.toString(), itemResponseBase.data
                                .toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    /**
     * Repeats only the club-visibility part of refreshView and leaves the coach label unchanged.
     */
    private void checkClubStat() {
        if (SPUtils.getInstance().getInt("user_club_id") == 0) {
            layJoinClub.setVisibility(View.VISIBLE);
            layCoach.setVisibility(View.GONE);
        } else {
            layJoinClub.setVisibility(View.GONE);
            layCoach.setVisibility(View.VISIBLE);
        }
    }

    private void getDataFromCache() {
        // The key joins the flag with the user id, so user 42 reads "main_fitness42", the same key
        // getDataFromService writes.
        DBCacheUtils.getData(DATABASE_FLAG + mUserId, new GetDbData() {

            @Override
            public void getData(String result) {
                try {
                    // An empty cache, as on first launch, is skipped, and the screen waits for the
                    // server reply.
                    if (!TextUtils.isEmpty(result)) {
                        ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(result);
                        if (itemResponseBase.cn == 0) {
                            FragmentMainFitness.this.parseData(itemResponseBase.data);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests the first page, offset 0 and limit 20, of the home data.
     */
    public void getDataFromService() {
        Log.e("CCP", "getDataFromService");

        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();

        params.put("start", "0");
        params.put("limit", "" + DEFAULT_LOAD_COUNT);

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "posts/home2", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(result);
                    Log.e("CCP", result);
                    if (itemResponseBase.cn == 0) {
                        FragmentMainFitness.this.parseData(itemResponseBase.data);
                        // The raw reply is cached only after parseData returns without throwing,
                        // so a reply that fails to parse is never saved.
                        DBCacheUtils.saveData(DATABASE_FLAG + mUserId, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Failure only shows a toast through the handler; the fields and views keep
                // whatever the cache provided.
                mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("11223311", "======onActivityResult=======" + requestCode + resultCode);
        // Counts a check-in only if the check screen returned OK for this request and today was
        // not already checked, so a repeated result cannot add a second day.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHECK && !mIsChecked) {
            mIsChecked = true;
            // Advances the day locally without a server round trip; the next getDataFromService
            // call replaces it with the server's score.
            mDays++;
            mHandler.sendEmptyMessage(MSG_REFRESH);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_main_fitness_top:
                // Unchecked users are opening today's check-in, so the shown day is one ahead:
                // with mDays = 6 and today unchecked, the text reads day 7.
                int days = mIsChecked ? mDays : mDays + 1;

                String content = "#健身打卡#第" + days + "天" + "\n";
                if (mIsPlanAdded) {
                    // The plan line likewise names the next plan day: 3 completed days give plan
                    // day 4.
                    content += "#" + mPlanName + "#" + "第" + (mPlanCompletedDays + 1) + "天" + "\n";
                    ActivityCheck.redirectToActivity(mActivity, content, mPlanUrl, days, mPlanName, mPlanCompletedDays + 1, mHasActionAddToCheck, mIsCheckPioneer, REQUEST_CODE_CHECK);
                } else {
                    ActivityCheck.redirectToActivity(mActivity, content, mPlanUrl, days, mIsCheckPioneer, REQUEST_CODE_CHECK);
                }
                break;
            case R.id.lay_main_fitness_school:
                ActivityFitnessSchool.redirectToActivity(mActivity);
                break;
            case R.id.lay_main_join_club:
                // Any tap within 1000 ms of the previous tap is ignored and also resets the timer,
                // so steady tapping every 500 ms never opens the screen again.
                if (System.currentTimeMillis() - mClickTime < 1000) {
                    mClickTime = System.currentTimeMillis();
                } else {
                    ActivityJoinClub.redirectToActivity(mActivity);
                    mClickTime = System.currentTimeMillis();
                }
                break;
            case R.id.lay_main_fitness_coach:
                // Without a special user type, the tap either sends a user without a club to main
                // tab 5 with a hint, or opens booking for the stored coach.
                if (TextUtils.isEmpty(mBottomRightCornerType)) {
                    if (SPUtils.getInstance().getInt("user_club_id") == 0) {
                        ((ActivityMain) getActivity()).switchToFragment(5);
                        ToastUtils.show("加入俱乐部才能使用预约教练哦");
                    } else {
                        ItemCoach info = SPUtils.getInstance().getCurrentCoach();
                        // The order screen opens only if the user has ordered this coach and that
                        // coach belongs to the current club; otherwise the coach list opens.
                        if (info.isUserOrderedCoach && (info.clubId == SPUtils.getInstance().getCurrentClubId())) {
                            ActivityCoachOrder.redirectToActivity(mActivity, SPUtils.getInstance().getCurrentCoach(), 1001);
                        } else {
                            ActivityFitnessCoach.redirectToActivity(mActivity, "教练", 1001);
                        }
                    }
                } else {
                    // Each of the four known types opens its own management screen titled with the
                    // server name; any other non-empty type does nothing.
                    if (mBottomRightCornerType.equals("coach")) {
                        ActivityMyCoach.redirectToActivity(mActivity, mBottomRightCornerName);
                    } else if (mBottomRightCornerType.equals("membership")) {
                        ActivityMyMembership.redirectToActivity(mActivity, mBottomRightCornerName);
                    } else if (mBottomRightCornerType.equals("charge")) {
                        ActivityMyDirector.redirectToActivity(mActivity, mBottomRightCornerName);
                    } else if (mBottomRightCornerType.equals("receptionist")) {
                        ActivityReceptionistsManage.redirectToActivity(mActivity, mBottomRightCornerName);
                    }
                }
                break;
            case R.id.lay_main_fitness_image_url:
                // The banner tap does nothing while the server has sent no link.
                if (!TextUtils.isEmpty(mImageClickUrl)) {
                    ActivityWeb.redirectToActivity(mActivity, mImageClickUrl, "");
                }
                break;
            // Both the settings icon and the add-plan area open the same plan list.
            case R.id.iv_main_fitness_plan_setting:
            case R.id.lay_main_fitness_add_plan:
                ActivityMyPlan.redirectToActivity(mActivity);
                break;
            case R.id.lay_main_fitness_plan_info:
                // An expired plan (type 1) only shows a toast; any other type opens the plan page
                // with its URL, title, id and type.
                if (mPlanType == 1) {
                    ToastUtils.show("此计划已过期");
                } else {
                    ActivityWeb.redirectToActivityPlan(mActivity, mPlanUrl, mPlanName, mPlanId, mPlanType, true);
                }
                break;
        }
    }
}
