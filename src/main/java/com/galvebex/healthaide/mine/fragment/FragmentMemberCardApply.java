/*
 * Lets a user apply for a member card by prefilling name and phone from arguments, requesting a
 * verification code for the phone and current club, then submitting name, phone and code.
 * onCreateView runs the setup steps in a fixed order, and onClick routes button taps to
 * getValidCode or commitDateToService, both posting through the host activity's request queue.
 * Once a code request succeeds, a Timer-driven countdown holds the get-code button disabled. The
 * countdown shares mRemainingGetCodeTime with the UI thread through runOnUiThread. A successful
 * application asks the host activity to reload its data.
 */
package com.galvebex.healthaide.mine.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mine.activity.ActivityMemberCard;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class FragmentMemberCardApply extends Fragment implements View.OnClickListener {
    // Bundle 名称
    private static final String BUNDLE_USER_NAME = "bundle_user_name";
    /**
     * Argument keys written by getFragment and read back in bindData.
     */
    private static final String BUNDLE_USER_PHONE = "bundle_user_phone";

    // Fragment View
    private View mView;

    // 成员变量
    private int mRemainingGetCodeTime;
    private RequestQueue mQueue;
    /**
     * Created lazily on the first countdown and reused for later ones; mRemainingGetCodeTime holds
     * the seconds left on the current countdown.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    private ActivityMemberCard mActivity;
    private Dialog dialogWait;

    // View
    private EditText etName;
    private EditText etPhone;
    private EditText etCode;
    private TextView tvGetCode;
    private TextView tvCommit;
    private ImageView ivMemberActivities;

    /**
     * Either value may be null or empty; bindData then leaves the matching field untouched.
     */
    public static FragmentMemberCardApply getFragment(String name, String phone) {
        FragmentMemberCardApply fragment = new FragmentMemberCardApply();

        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_USER_NAME, name);
        bundle.putString(BUNDLE_USER_PHONE, phone);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_member_card_apply, container, false);

        // initVariable must run first, since initView needs mActivity for the wait dialog and
        // screen sizing; bindData must follow initView because it writes into the EditTexts.
        initVariable();
        initView();
        initListener();
        bindData();

        return mView;
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so no further ticks touch the views after the fragment is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    private void initVariable() {
        // Throws ClassCastException if the host is any activity other than ActivityMemberCard.
        mActivity = (ActivityMemberCard) getActivity();
        mQueue = mActivity.getRequestQueue();
    }

    private void initView() {
        etName = (EditText) mView.findViewById(R.id.et_member_card_apply_name);
        etPhone = (EditText) mView.findViewById(R.id.et_member_card_apply_phone);
        etCode = (EditText) mView.findViewById(R.id.et_member_card_apply_code);
        tvGetCode = (TextView) mView.findViewById(R.id.tv_member_card_apply_get_code);
        tvCommit = (TextView) mView.findViewById(R.id.tv_member_card_apply_commit);

        // Created once and reused for every submission.
        dialogWait = DialogUtils.createWaitProgressDialog(mActivity, null);

        // 按 975:240 的比例铺满屏幕宽度（两侧留边距）
        ivMemberActivities = (ImageView) mView.findViewById(R.id.iv_member_activities);
        // The cast requires the image's parent to be a LinearLayout. For example, a 1000 px width
        // gives a height of 1000*240/975 = 246, with the integer division truncating.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivMemberActivities.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth(mActivity) - ScreenUtils.dip2px(mActivity, 50.0F);
        layoutParams.height = layoutParams.width * 240 / 975;
        ivMemberActivities.setLayoutParams(layoutParams);
    }

    private void initListener() {
        tvGetCode.setOnClickListener(this);
        tvCommit.setOnClickListener(this);
    }

    private void bindData() {
        if (getArguments() == null) {
            return;
        }

        if (!TextUtils.isEmpty(getArguments().getString(BUNDLE_USER_NAME))) {
            etName.setText(getArguments().getString(BUNDLE_USER_NAME));
        }

        if (!TextUtils.isEmpty(getArguments().getString(BUNDLE_USER_PHONE))) {
            etPhone.setText(getArguments().getString(BUNDLE_USER_PHONE));
        }
    }

    private void getValidCode() {
        // Rejects anything shorter than 10 characters, so an 11-digit number passes; the length is
        // not trimmed here.
        if (etPhone.getText().toString().length() < 10) {
            ToastUtils.show("请输入正确的手机号码");
            return;
        }

        // Disabled before posting so repeated taps cannot send several requests while one is
        // pending.
        tvGetCode.setEnabled(false);

        HashMap<String, String> map = VolleyUtils.getBaseHttpParams();
        map.put("phone", etPhone.getText().toString());
        map.put("clubId", "" + SPUtils.getInstance().getCurrentClubId());

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "page/clubs/checkPhone", map, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase responseBase = ItemResponseBase.parserBaseResponse(response);

                    // A cn of 0 means the server accepted the request; the early return keeps the
                    // button disabled until the countdown re-enables it.
                    if (responseBase.cn == 0) {
                        // 倒计时结束后才重新启用按钮
                        startGetValidCodeTimer();
                        return;
                    } else {
                        ToastUtils.show(responseBase.message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show("发送验证码失败，请检查网络后重试");
                }

                // Reached only for a non-zero cn or a parse failure, letting the user retry at
                // once.
                tvGetCode.setEnabled(true);
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show("发送验证码失败，请检查网络后重试");
                tvGetCode.setEnabled(true);
            }
        });
    }

    private void commitDateToService() {
        // Checks run in order and the first failure shows a single toast and stops without sending
        // anything.
        if (etName.getText().toString().trim().length() <= 0) {
            ToastUtils.show("请输入姓名");
            return;
        }
        if (etPhone.getText().toString().trim().length() < 10) {
            ToastUtils.show("请输入正确的手机号码");
            return;
        }
        if (etCode.getText().toString().trim().length() <= 0) {
            ToastUtils.show("请输入验证码");
            return;
        }

        // The dialog and the disabled button block duplicate submissions until a response or error
        // arrives.
        dialogWait.show();
        tvCommit.setEnabled(false);

        HashMap<String, String> map = VolleyUtils.getBaseHttpParams();
        map.put("register", "1");
        map.put("realname", etName.getText().toString());
        map.put("phone", etPhone.getText().toString());
        map.put("verfiyCode", etCode.getText().toString());

        map.put("clubId", "" + SPUtils.getInstance().getCurrentClubId());

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "page/clubs/applyVip", map, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Dismissed before parsing so the dialog also closes when parsing throws.
                    dialogWait.dismiss();
                    ItemResponseBase responseBase = ItemResponseBase.parserBaseResponse(response);
                    ToastUtils.show(responseBase.message);

                    if (responseBase.cn == 0) {
                        // On success the host activity refetches data, which can change what it
                        // shows.
                        mActivity.getDataFromService();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show("数据提交失败，请检查网络后重试");
                }

                // Re-enabled for every success-path outcome, accepted or not.
                tvCommit.setEnabled(true);
            }

            @Override
            public void onError(VolleyError error) {
                dialogWait.dismiss();

                ToastUtils.show("数据提交失败，请检查网络后重试");
                tvCommit.setEnabled(true);
            }
        });
    }

    private void startGetValidCodeTimer() {
        // Each tick shows the value and then decrements it: ticks show 60 down to 1, and the 61st
        // tick, about 60 seconds after the start, restores the button.
        mRemainingGetCodeTime = 60;

        if (mTimer == null) {
            mTimer = new Timer();
        }

        mTimerTask = new TaskUpdateGetValidCodeTime();
        // The first tick runs immediately, then one tick per second on the Timer's thread.
        mTimer.schedule(mTimerTask, 0L, 1000L);
    }

    @Override
    public void onClick(View view) {
        if (view == tvGetCode) {
            getValidCode();
        } else if (view == tvCommit) {
            commitDateToService();
        }
    }

    /**
     * Clears only the verification code and keeps name and phone.
     */
    public void reset() {
        etCode.setText("");
    }

    /**
     * Runs on the Timer thread, so each tick hands its view updates to the UI thread.
     */
    class TaskUpdateGetValidCodeTime extends TimerTask {
        @Override
        public void run() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRemainingGetCodeTime == 0) {
                        mTimerTask.cancel();
                        tvGetCode.setEnabled(true);
                        tvGetCode.setText("获取验证码");
                    } else {
                        // The post-decrement shows the current value before lowering it.
                        tvGetCode.setText("" + mRemainingGetCodeTime--);
                    }
                }
            });
        }
    }
}
