/*
 * Shows the member card screen, choosing one of three fragments by the userStatus code in a
 * club/member-cards/getlist reply. A cached reply, keyed by the current user and club, is shown
 * first, and then the server is asked on create and again on every resume. refreshPage adds the
 * fragment for status 0, 1 or 2 on first use or passes new data to the existing one, and
 * showFragment hides the others. tvInfo stays as a loading or retry message until a page is shown.
 * Failures before any page make it tappable to retry, and later failures show a toast.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mine.fragment.FragmentMemberCardApply;
import com.galvebex.healthaide.mine.fragment.FragmentMemberCardApplying;
import com.galvebex.healthaide.mine.fragment.FragmentMemberCardList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡
 *         <p/>
 */
public class ActivityMemberCard extends BaseActivity implements View.OnClickListener {
    /**
     * The only message mHandler handles; the network callbacks post it on every kind of failure.
     */
    private final int MSG_GET_DATA_FAIL = 30001;
    private Activity mActivity;

    private View layBack;
    private TextView tvInfo;

    private FragmentManager mFragmentManager;
    /**
     * The index equals the status code: 0 is apply, 1 is applying and 2 is the card list.
     */
    private Fragment[] mFragments;

    private RequestQueue mQueue;

    /**
     * Taken from a status 1 reply and reused by backToMemberCardApplyPage to prefill the apply
     * form.
     */
    private String mUserName;
    private String mUserPhone;



    /**
     * 启动 会员卡 界面
     *
     * @param context
     */
    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityMemberCard.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_card);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    public void onResume() {
        super.onResume();
        getDataFromService();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mFragmentManager = getSupportFragmentManager();
        mFragments = new Fragment[3];
        // Fragments restored after a re-creation take their slots, so they are not added twice.
        for (Fragment fragment : mFragmentManager.getFragments()) {
            if (fragment instanceof FragmentMemberCardApply) {
                mFragments[0] = fragment;
            } else if (fragment instanceof FragmentMemberCardApplying) {
                mFragments[1] = fragment;
            } else if (fragment instanceof FragmentMemberCardList) {
                mFragments[2] = fragment;
            }
        }
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        tvInfo = (TextView) findViewById(R.id.tv_member_card_info);
        // Starts disabled, so taps do nothing until a failure turns it into a retry button.
        tvInfo.setEnabled(false);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        tvInfo.setOnClickListener(this);
    }

    private void bindData() {
        getDataFromCache();
        getDataFromService();
    }

    private void refreshPage(JSONObject data) throws JSONException {
        // An unknown code throws, and the callers catch it: the server path then posts the failure
        // message and the cache path only logs it. mCurrentIndex is left unchanged either way.
        final int status = data.getJSONObject("userStatus").getInt("code");
        switch (status) {
            case 0:
                if (mFragments[0] == null) {
                    mFragments[0] = new FragmentMemberCardApply();
                    // commitAllowingStateLoss lets this run from a network callback even after the
                    // activity state has been saved.
                    mFragmentManager.beginTransaction().add(R.id.lay_member_card_content, mFragments[0]).commitAllowingStateLoss();
                }
                break;
            case 1:
                mUserName = data.getJSONObject("userInfo").getString("realname");
                mUserPhone = data.getJSONObject("userInfo").getString("phone");
                if (mFragments[1] == null) {
                    mFragments[1] = FragmentMemberCardApplying.getFragment(data.getJSONObject("userInfo").getString("realname"),
                            data.getJSONObject("userInfo").getString("phone"));
                    mFragmentManager.beginTransaction().add(R.id.lay_member_card_content, mFragments[1]).commitAllowingStateLoss();
                } else {
                    ((FragmentMemberCardApplying) mFragments[1]).resetEditTextData(mUserName, mUserPhone);
                }
                break;
            case 2:
                if (mFragments[2] == null) {
                    mFragments[2] = FragmentMemberCardList.getFragment(data);
                    mFragmentManager.beginTransaction().add(R.id.lay_member_card_content, mFragments[2]).commitAllowingStateLoss();
                } else {
                    ((FragmentMemberCardList) mFragments[2]).parserSuccessData(data);
                }
                break;
            default:
                throw new JSONException("unknown user status code");

        }

        // Only 0, 1 or 2 reach this line, so the index is valid for mFragments.
        mCurrentIndex = status;
        showFragment();
    }

    // ------------------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        if (view == layBack) {
            finish();
        } else if (view == tvInfo) {
            // The retry disables itself and shows a loading text; the failure message enables it
            // again.
            tvInfo.setEnabled(false);
            tvInfo.setText("正在获取数据...");
            getDataFromService();
        }
    }


    // ------------------------------------------------------------------------------------------

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_DATA_FAIL:
                    // -1 means no page has been shown yet, so the retry text is offered instead of
                    // a toast.
                    if (mCurrentIndex == -1) {
                        tvInfo.setText("数据加载失败,点击重启获取数据");
                        tvInfo.setEnabled(true);
                    } else {
                        ToastUtils.show("数据加载失败");
                    }
                    break;
            }
        }
    };

    /**
     * Hides the applying fragment and shows the apply fragment, creating it prefilled with the
     * stored name and phone, or resetting it if it already exists. It needs mFragments[1] to exist
     * and does not change mCurrentIndex.
     */
    public void backToMemberCardApplyPage() {
        if (mFragments[0] == null) {
            mFragments[0] = FragmentMemberCardApply.getFragment(mUserName, mUserPhone);
            mFragmentManager.beginTransaction().hide(mFragments[1]).add(R.id.lay_member_card_content, mFragments[0]).commitAllowingStateLoss();
        } else {
            mFragmentManager.beginTransaction().hide(mFragments[1]).show(mFragments[0]).commitAllowingStateLoss();
            ((FragmentMemberCardApply) mFragments[0]).reset();
        }
    }

    /**
     * Hides each existing fragment in its own transaction, and then shows the one for
     * mCurrentIndex last.
     */
    private void showFragment() {
        for (Fragment fragment : mFragments) {
            if (fragment != null) {
                mFragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
            }
        }

        mFragmentManager.beginTransaction().show(mFragments[mCurrentIndex]).commitAllowingStateLoss();
    }

    public RequestQueue getRequestQueue() {
        return mQueue;
    }
    // ------------------------------------------------------------------------------------------

    public final String DB_CACHE_KEY = "db_cache_member_card_list" + SPUtils.getInstance().getCurrentUserId() + "&" + SPUtils.getInstance().getCurrentClubId();
    private int mCurrentIndex = -1;

    private void getDataFromCache() {
        DBCacheUtils.getData(DB_CACHE_KEY, new GetDbData() {

            @Override
            public void getData(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        ItemResponseBase response = ItemResponseBase.parserBaseResponse(result);
                        // Only a cached reply with cn 0 is shown; on success the info text is
                        // hidden.
                        if (response.cn == 0) {
                            refreshPage(response.data);
                            tvInfo.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    public void getDataFromService() {
        // Sent with no parameters, unlike the plan list requests.
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/member-cards/getlist", null, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    final ItemResponseBase response = ItemResponseBase.parserBaseResponse(result);

                    if (response.cn == 0) {
                        // The raw reply is cached before refreshPage runs, so it is stored even if
                        // building the page then throws.
                        DBCacheUtils.saveData(DB_CACHE_KEY, result);
                        refreshPage(response.data);
                        tvInfo.setVisibility(View.GONE);
                        // Returning here skips the failure message at the end, which every other
                        // path reaches.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
            }
        });
    }
}
