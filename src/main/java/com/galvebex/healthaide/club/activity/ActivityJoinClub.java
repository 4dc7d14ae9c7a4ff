/*
 * Shows the user's past club certifications and a certify button, and lets a tapped history row
 * rejoin that club using its auth code. On creation it sizes the background and the button, starts
 * a 3-second timer, reports the location, then reads the history from a local cache and requests
 * it from the server. Callbacks post message codes to mHandler, which rebuilds the history rows
 * and enables the button; the button turns on when the timer fires or the server answers,
 * whichever comes first. Once a club id is stored, the page finishes on its next resume or right
 * after a join succeeds.
 */
package com.galvebex.healthaide.club.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.model.ItemClub;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.mine.activity.ActivityClubAuthentiction;
import com.galvebex.healthaide.mine.util.SendLocationToServerUtils;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityJoinClub extends BaseActivity implements View.OnClickListener {

    /**
     * Starts ActivityJoinClubNew with NEW_TASK so a non-Activity context can call it.
     */
    public static void redirectToActivity(Context mContext) {
        Intent intent = new Intent(mContext, ActivityJoinClubNew.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private LinearLayout lyJoinClub, lyJoinClubTop;

    private ImageView ivBack;
    private TextView tvCertification;
    private ImageView ivBackground;

    private RequestQueue mQueue;
    private Activity mActivity;

    private List<ItemClub> mListData;

    /**
     * Fires once, 3 seconds after bindData, to enable the certify button; it is cancelled in
     * onDestroy so it cannot post to a finished page.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Cache key prefix; the stored club id is appended when reading and writing.
     */
    private static final String DB_CACHE_JOIN_CLUB_HISTORY = "db_cache_join_club_history";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 保持应用部分沉浸
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_join_club);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onResume() {
        // A non-zero stored club id means the user is in a club, for example after certifying on
        // another page, so this page closes when the user returns to it.
        if (SPUtils.getInstance().getInt("user_club_id") != 0) {
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops the pending task from posting to the handler after the
        // activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Message codes posted by the timer, cache and network callbacks; mHandler applies them on the
     * thread that created it.
     */
    private static final int MSG_GET_SUCCESS = 100;
    private static final int MSG_GET_FAIL = 101;
    private static final int MSG_BUTTON_CAN_USE = 102;
    private static final int MSG_GET_DATA_FROM_CACHE_SUCCESS = 103;
    private static final int MSG_NET_WORK_ERROR = 104;
    private static final int MSG_GET_DATA_FROM_CACHE_FAIL = 105;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_SUCCESS:
                    // A server answer enables the button at once, ahead of the 3-second timer;
                    // rows are rebuilt only when the history is non-empty, so an empty answer
                    // leaves any cached rows visible.
                    changeButtonStatus();
                    if (mListData != null && mListData.size() > 0) {
                        refreshUI();
                    }
                    break;
                case MSG_GET_FAIL:
                    // A parse failure of either the cached or the server data hides both history
                    // sections.
                    lyJoinClubTop.setVisibility(View.GONE);
                    lyJoinClub.setVisibility(View.GONE);
                    ToastUtils.show("数据解析失败");
                    break;
                case MSG_BUTTON_CAN_USE:
                    changeButtonStatus();
                    break;
                case MSG_GET_DATA_FROM_CACHE_SUCCESS:
                // Both cache outcomes call refreshUI; on a miss the list is still empty, so the
                // history sections are hidden.
                case MSG_GET_DATA_FROM_CACHE_FAIL:
                    refreshUI();
                    break;
                case MSG_NET_WORK_ERROR:
                    ToastUtils.show(R.string.toast_network_error);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mListData = new ArrayList<ItemClub>();
        mTimer = new Timer();
        // Posts through the handler because a TimerTask runs on the timer's own thread, where
        // views must not be changed.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_BUTTON_CAN_USE);
            }
        };
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvCertification = (TextView) findViewById(R.id.tv_immediately_certify);
        ivBackground = (ImageView) findViewById(R.id.iv_background);
        lyJoinClub = (LinearLayout) findViewById(R.id.ly_join_club_history);
        lyJoinClubTop = (LinearLayout) findViewById(R.id.ly_join_club_history_top);

        // 设置背景图片和立即认证的按钮
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivBackground.getLayoutParams();
        // Makes the background square: its height equals the screen width.
        params.height = ScreenUtils.getScreenWidth(mActivity);
        ivBackground.setLayoutParams(params);

        int layoutHeight = ivBackground.getLayoutParams().height;

        // UNSPECIFIED specs let the button measure its natural height before layout has run.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        tvCertification.measure(width, height);
        int measuredHeight = tvCertification.getMeasuredHeight();

        // Centers the button on a point 84% of the way down the background: for a height of 1080
        // and a button 100 high, top is 907 and the margin is 907 - 50 = 857.
        int top = (int) (layoutHeight * 0.84f);
        int heightMargin = (int) (measuredHeight * 0.5f);
        RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) tvCertification.getLayoutParams();
        tvParams.setMargins(0, top - heightMargin, 0, 0);
        tvCertification.setLayoutParams(tvParams);
        // The button starts disabled, with the disabled background, until changeButtonStatus runs.
        tvCertification.setEnabled(false);
        tvCertification.setBackgroundResource(R.drawable.button_enter_disable);
    }

    private void initListener() {
        ivBack.setOnClickListener(this);
        tvCertification.setOnClickListener(this);
    }

    private void bindData() {
        // A Timer accepts a given TimerTask only once, so bindData must run only once per
        // instance.
        mTimer.schedule(mTimerTask, 3 * 1000);

        SendLocationToServerUtils.getInstance().sendLocationToServer(mActivity, SendLocationToServerUtils.AUTHENTICTION_PAGE);
        getDataFromCache();
        getDataFromServer();
    }

    private void getDataFromCache() {
        // A cached string that parses posts cache success, an empty or missing one posts cache
        // fail, and a parse error posts the general fail message.
        DBCacheUtils.getData(DB_CACHE_JOIN_CLUB_HISTORY + SPUtils.getInstance().getInt("user_club_id"), new GetDbData() {
            @Override
            public void getData(String data) {
                if (data != null && data.length() > 0) {
                    try {
                        // The list is then replaced by the parsed one rather than filled in, so
                        // clear only empties the previous list object.
                        mListData.clear();
                        mListData = ItemClub.parserJoinClubHistory(data);
                        mHandler.sendEmptyMessage(MSG_GET_DATA_FROM_CACHE_SUCCESS);
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(MSG_GET_FAIL);
                        e.printStackTrace();
                    }
                } else {
                    mHandler.sendEmptyMessage(MSG_GET_DATA_FROM_CACHE_FAIL);
                }
            }
        });
    }

    private void getDataFromServer() {
        HashMap<String, String> map = VolleyUtils.getBaseHttpParams();
        // Sends only the base parameters; on a parseable response the success message is posted
        // first and the raw text is then cached for the next visit.
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "users/get-cert-history", map, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    mListData.clear();
                    mListData = ItemClub.parserJoinClubHistory(response);
                    mHandler.sendEmptyMessage(MSG_GET_SUCCESS);
                    DBCacheUtils.saveData(DB_CACHE_JOIN_CLUB_HISTORY + SPUtils.getInstance().getInt("user_club_id"), response);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(MSG_GET_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MSG_NET_WORK_ERROR);
            }
        });
    }

    /**
     * Rebuilds the history from scratch: it hides both sections for an empty list, otherwise it
     * removes the old rows and inflates one row per club with its logo, name and join date.
     */
    private void refreshUI() {
        if (mListData == null || mListData.size() == 0) {
            lyJoinClubTop.setVisibility(View.GONE);
            lyJoinClub.setVisibility(View.GONE);
            return;
        } else {
            lyJoinClubTop.setVisibility(View.VISIBLE);
            lyJoinClub.setVisibility(View.VISIBLE);
        }
        lyJoinClub.removeAllViews();
        for (int i = 0; i < mListData.size(); i++) {
            ItemClub club = mListData.get(i);

            View view = View.inflate(mActivity, R.layout.item_join_club_history, null);
            LinearLayout lyItem = (LinearLayout) view.findViewById(R.id.ly_item);
            RoundedImageView rvClubLogo = (RoundedImageView) view.findViewById(R.id.rv_club_logo);
            TextView tvClubName = (TextView) view.findViewById(R.id.tv_club_name);
            TextView tvJoinTime = (TextView) view.findViewById(R.id.tv_join_time);

            VolleyUtils.loadImage(mQueue, club.logo, rvClubLogo, R.drawable.default_pic360);
            tvClubName.setText(club.name);
            // club.time is in seconds.
            String time = new SimpleDateFormat("yyyy.MM.dd").format(new Date(club.time * 1000));
            tvJoinTime.setText(time);
            lyItem.setOnClickListener(new JoinClubListener(club));
            lyJoinClub.addView(view);
        }
    }

    /**
     * Acts only while the button is disabled, so the timer and the server message can both call it
     * without repeating work.
     */
    private void changeButtonStatus() {
        if (!tvCertification.isEnabled()) {
            tvCertification.setEnabled(true);
            tvCertification.setBackgroundResource(R.drawable.selector_certification_club);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_immediately_certify:
                ActivityClubAuthentiction.redirectToActivity(mActivity);
                break;
        }
    }

    /**
     * Click handler for one history row; it holds the club whose auth code is sent to rejoin it.
     */
    public class JoinClubListener implements View.OnClickListener {

        ItemClub itemClub;

        public JoinClubListener(ItemClub itemClub) {
            this.itemClub = itemClub;
        }

        @Override
        public void onClick(View v) {
            //使用实名进行认证，realName/authCode
            String realName = SPUtils.getInstance().getString("user_name", "");
            HashMap<String, String> map = VolleyUtils.getBaseHttpParams();
            map.put("realname", realName);
            map.put("authCode", itemClub.authCode);

            VolleyUtils.post(mQueue, Constant.ROOT_URL + "clubs/join-club", map, new VolleyUtils.OnResponseListener() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        int cn = object.getInt("cn");
                        // A cn of 0 marks success: the new club id is stored, the
                        // sp_main_check_to_club flag is set to 1 and the page closes. A missing
                        // data or clubId field throws JSONException and shows the retry toast; any
                        // other cn shows nothing.
                        if (cn == 0) {
                            JSONObject data = object.getJSONObject("data");
                            int clubId = data.getInt("clubId");
                            SPUtils.getInstance().putInt("user_club_id", clubId);
                            ToastUtils.show("加入俱乐部成功");
                            SPUtils.getInstance().putInt("sp_main_check_to_club", 1);
                            mActivity.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.show("加入俱乐部失败,请重试");
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    ToastUtils.show("加入俱乐部失败,请重试");
                }
            });
        }
    }

}
