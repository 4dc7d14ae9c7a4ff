/*
 * Shows the user's current club (name and logo), lets them leave it, and lists clubs from a join
 * history so one can be rejoined with a tap. Club info is first drawn from a local cache keyed by
 * the info URL plus the saved club id, then refreshed from the server, which also rewrites that
 * cache. History arrives in a Volley callback and is passed through mHandler, which rebuilds the
 * rows. Quitting resets several preference keys and clears ordered courses before finishing.
 * Rejoining posts the item's auth code, saves the returned club id, then goes through the handler
 * to getstatus, which stores a home-configuration flag and finishes; mIsSwitching and the shared
 * wait dialog span that whole chain.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.model.ItemClub;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.common.util.VolleyUtils.OnResponseListener;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.db.DBCoachOrderUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityClubQuit extends BaseActivity implements OnClickListener {

    /**
     * Message codes handled by mHandler; history results and the post-join status step are all
     * routed through these values.
     */
    private static final int MSG_GET_SUCCESS = 100;

    private static final int MSG_GET_FAIL = 101;

    private static final int EXCGANGE_SUCCESS = 102;
    // title back button
    private View layBack;

    private ImageView ivClubLogo;

    private TextView tvClubName;

    private LinearLayout lyJoinClubHistory;

    private LinearLayout lyJoinClubHistoryTop;

    private View btnQuit;

    private Activity mActivity;

    private RequestQueue mQueue;

    private List<ItemClub> mListData;

    /**
     * Written only by getstatus, from the isEnabled field of a successful response.
     */
    private int status;

    /**
     * Set on a history row tap and cleared only on failure paths; on success it stays true because
     * the screen finishes.
     */
    private boolean mIsSwitching;

    /**
     * One wait dialog shared by quit, rejoin and status requests; it is created in initView from
     * mActivity, so initVariable must have run first.
     */
    private Dialog dialogWait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_quit);

        // Order matters: initView needs mActivity for the dialog, and bindData's callbacks write
        // into views that initView looks up.
        initVariable();

        initView();

        bindData();
    }


    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mListData = new ArrayList<>();
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        ivClubLogo = (ImageView) findViewById(R.id.iv_club_quit_logo);
        tvClubName = (TextView) findViewById(R.id.tv_club_quit_name);
        lyJoinClubHistory = (LinearLayout) findViewById(R.id.ly_join_club_history);
        lyJoinClubHistoryTop = (LinearLayout) findViewById(R.id.ly_join_club_history_top);
        btnQuit = findViewById(R.id.tv_club_quit_quit);
        dialogWait = DialogUtils.createWaitProgressDialog(mActivity, null);
        btnQuit.setOnClickListener(this);
        layBack.setOnClickListener(this);
    }

    private void bindData() {
        // The cache is read first so the header has content at once; the server reply then
        // overwrites the same views.
        getDataFromCache();
        getDataFromService();
        getJoinClubHistory();
    }

    private void getDataFromCache() {
        // The cache key is the URL with the int club id appended directly, e.g. club id 12 gives
        // ".../clubs/info12"; saveData in getDataFromService builds the identical key.
        DBCacheUtils.getData(Constant.ROOT_URL + "clubs/info" + SPUtils.getInstance().getInt("user_club_id"), new GetDbData() {
            @Override
            public void getData(String data) {
                // An empty cache entry draws nothing; parse or display errors are caught and only
                // printed.
                if (!TextUtils.isEmpty(data)) {
                    ItemClub ItemClub = null;
                    try {
                        ItemClub = ItemClub.parserClub(data);
                        tvClubName.setText(ItemClub.name);
                        VolleyUtils.loadImage(mQueue, ItemClub.logo, ivClubLogo, R.drawable.default_pic360);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    private void getDataFromService() {
        // On a network error nothing changes, so whatever the cache drew stays on screen.
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "clubs/info", null, new OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    ItemClub ItemClub = com.galvebex.healthaide.club.model.ItemClub.parserClub(result);
                    tvClubName.setText(ItemClub.name);
                    VolleyUtils.loadImage(mQueue, ItemClub.logo, ivClubLogo, R.drawable.default_pic360);
                    // The raw reply is cached only after it parsed and displayed, so a reply that
                    // fails to parse never replaces the cached entry.
                    DBCacheUtils.saveData(Constant.ROOT_URL + "clubs/info" + SPUtils.getInstance().getInt("user_club_id"), result);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(VolleyError error) {


            }
        });
    }

    private void quitClub() {
        // The dialog is dismissed only on the failure paths; on success the activity finishes with
        // it still shown.
        dialogWait.show();
        HashMap<String, String> param = VolleyUtils.getBaseHttpParams();

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "clubs/quit-club", param, new OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a present cn equal to 0 takes the success path; any other value, or a
                    // JSON error, falls through to the failure toast below.
                    if (jsonObject.has("cn") && jsonObject.getInt("cn") == 0) {
                        ToastUtils.show("退出俱乐部成功");
                        // Club id 0 and the other reset keys clear the club-related state that the
                        // join flow sets.
                        SPUtils.getInstance().putInt("user_club_id", 0);
                        SPUtils.getInstance().putInt("sp_main_check_to_club", -1);
                        SPUtils.getInstance()
                                .putBoolean("coach_has_ordered", false);
                        SPUtils.getInstance()
                                .putInt("choose_status_new_or_old", 0);
                        // Removes locally stored ordered courses tied to the club being left.
                        DBCoachOrderUtils.deleteAllOrderedCourse(mActivity);
                        finish();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ToastUtils.show("退出俱乐部失败");
                dialogWait.dismiss();
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show("退出俱乐部失败");
                dialogWait.dismiss();
            }
        });
    }

    private void getJoinClubHistory() {
        HashMap<String, String> param = VolleyUtils.getBaseHttpParams();
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "users/get-cert-history", param,
                new OnResponseListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            mListData.clear();
                            // The parser's list replaces the field; any exception, including from
                            // parsing, sends MSG_GET_FAIL so the rows are never drawn from a
                            // partial result.
                            mListData = ItemClub.parserJoinClubHistory(result);
                            // Rendering is deferred to the handler rather than done in this
                            // callback.
                            mHandler.sendEmptyMessage(MSG_GET_SUCCESS);

                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(MSG_GET_FAIL);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mHandler.sendEmptyMessage(MSG_GET_FAIL);
                    }
                });
    }

    private void refreshUI() {
        // Null or empty history hides both the header row and the list container.
        if (mListData == null || mListData.size() == 0) {
            lyJoinClubHistoryTop.setVisibility(View.GONE);
            lyJoinClubHistory.setVisibility(View.GONE);
            return;
        }
        lyJoinClubHistoryTop.setVisibility(View.VISIBLE);
        lyJoinClubHistory.setVisibility(View.VISIBLE);
        // Clears earlier rows so a repeated success does not append duplicates.
        lyJoinClubHistory.removeAllViews();
        for (int i = 0; i < mListData.size(); i++) {
            ItemClub ItemClub = mListData.get(i);
            View view = View.inflate(mActivity, R.layout.item_join_club_history, null);
            LinearLayout lyItem = (LinearLayout) view.findViewById(R.id.ly_item);
            RoundedImageView ivClubLogo = (RoundedImageView) view
                    .findViewById(R.id.rv_club_logo);
            TextView tvClubName = (TextView) view.findViewById(R.id.tv_club_name);
            TextView tvJoinTime = (TextView) view.findViewById(R.id.tv_join_time);
            VolleyUtils.loadImage(mQueue, ItemClub.logo, ivClubLogo, R.drawable.default_pic360);
            tvClubName.setText(ItemClub.name);
            // Pattern gives a four-digit year, two-digit month and day, separated by dots, in the
            // device's default locale.
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
            // time is treated as seconds; the 1000L literal forces long arithmetic, so
            // 1,500,000,000 seconds becomes 1,500,000,000,000 ms without wrapping the int range.
            String timeStr = format.format(new Date(ItemClub.time * 1000L));
            tvJoinTime.setText(timeStr);
            // Each row gets its own listener bound to that row's club.
            lyItem.setOnClickListener(new JoinClubListener(ItemClub));
            lyJoinClubHistory.addView(view);
        }
    }

    /**
     * Created while the activity is constructed, so the handler uses that thread's looper and
     * handleMessage runs there, where the views can be touched.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A failure shows the network toast and hides the history section.
                case MSG_GET_FAIL:
                    ToastUtils.show(getString(R.string.lsq_network_connection_failed));
                    lyJoinClubHistoryTop.setVisibility(View.GONE);
                    lyJoinClubHistory.setVisibility(View.GONE);
                    break;

                case MSG_GET_SUCCESS:
                    refreshUI();
                    break;
                // Reached only after a successful rejoin; the wait dialog is still showing and
                // getstatus dismisses it.
                case EXCGANGE_SUCCESS:
                    getstatus();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Posts a rejoin request for one history entry.
     */
    private class JoinClubListener implements OnClickListener {
        ItemClub ItemClub;

        JoinClubListener(ItemClub ItemClub) {
            this.ItemClub = ItemClub;
        }

        @Override
        public void onClick(View v) {
            // Ignores further taps while a join or its status step is in flight.
            if (mIsSwitching)
                return;

            mIsSwitching = true;

            dialogWait.show();

            // realname comes from the saved user name, empty if none was saved.
            String userName = SPUtils.getInstance().getString("user_name", "");
            HashMap<String, String> param = VolleyUtils.getBaseHttpParams();
            param.put("realname", userName);
            param.put("authCode", ItemClub.authCode);

            VolleyUtils.post(mQueue, Constant.ROOT_URL + "clubs/join-club", param,
                    new OnResponseListener() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                ItemResponseBase responseBase = ItemResponseBase.parserBaseResponse(result);
                                // Only cn 0 counts as joined; any other cn falls through to
                                // dismiss and reset the flag without a toast.
                                if (responseBase.cn == 0) {
                                    // Old ordered courses are cleared before the new club id is
                                    // stored.
                                    DBCoachOrderUtils.deleteAllOrderedCourse(mActivity);
                                    JSONObject jsonObject = responseBase.data;
                                    // getInt throws JSONException if clubId is missing; that is
                                    // caught below with the retry toast.
                                    int clubId = jsonObject.getInt("clubId");
                                    SPUtils.getInstance().putInt("user_club_id", clubId);
                                    ToastUtils.show("加入俱乐部成功");
                                    mHandler.sendEmptyMessage(EXCGANGE_SUCCESS);
                                    // Returning here leaves the dialog and mIsSwitching set for
                                    // getstatus to finish or reset.
                                    return;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.show("加入俱乐部失败,请重试");
                            }

                            // Reached after a non-zero cn or a JSON error.
                            dialogWait.dismiss();
                            mIsSwitching = false;
                        }

                        @Override
                        public void onError(VolleyError error) {
                            dialogWait.dismiss();
                            mIsSwitching = false;
                            ToastUtils.show("加入俱乐部失败,请重试");
                        }
                    });

        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity against the two registered buttons.
        if (v == layBack) {
            finish();
        } else if (v == btnQuit) {
            quitClub();
        }
    }

    // 获取status
    private void getstatus() {
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "posts/checkHomeConfiguarable",
                null, new OnResponseListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            ItemResponseBase responseBase = ItemResponseBase
                                    .parserBaseResponse(result);

                            // cn 0 stores isEnabled, cn 4 stores 0, and any other cn keeps the
                            // previous stored value.
                            if (responseBase.cn == 0) {
                                JSONObject jsonObject = responseBase.data;
                                status = jsonObject.getInt("isEnabled");
                                Log.i("1122222211", "===========" + status);
                                SPUtils.getInstance()
                                        .putInt("choose_status_new_or_old", status);
                            } else if (responseBase.cn == 4) {
                                SPUtils.getInstance()
                                        .putInt("choose_status_new_or_old", 0);
                            }
                            // These writes and finish run for every cn once parsing succeeds.
                            SPUtils.getInstance().putInt("sp_main_check_to_club", 1);
                            SPUtils.getInstance().putBoolean("coach_has_ordered",
                                    false);
                            SPUtils.getInstance().putBoolean("new_main_fragment_push", true);
                            dialogWait.dismiss();
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show("请求出错，请重新请求");
                            dialogWait.dismiss();
                            mIsSwitching = false;
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // A network failure also clears the flag, although the club id from the
                        // join is already saved.
                        ToastUtils.show("获取状态错误");
                        dialogWait.dismiss();
                        mIsSwitching = false;
                    }
                });

    }
}
