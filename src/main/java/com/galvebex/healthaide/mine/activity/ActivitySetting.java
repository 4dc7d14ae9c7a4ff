/*
 * Settings screen: onClick sends each row to a web page, the club join or quit screen, a version
 * check or a logout confirmation. Logout signs out through EaseHelper, then removes any valid QQ,
 * Sina Weibo and WeChat accounts from ShareSDK, clears the stored user, opens the login screen and
 * finishes activities back to it. In DEV_MODE the title-right text is also a hidden server switch:
 * quick repeated taps are counted, and the tenth runs the same logout, flips the stored dev-server
 * flag and reassigns Constant.ROOT_URL. onResume closes the screen when a stored flag asks it to.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.galvebex.healthaide.ActivitiesContainer;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.controller.EaseHelper;
import com.galvebex.healthaide.club.activity.ActivityJoinClub;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VersionUtils;
import com.galvebex.healthaide.entance.login.ActivityLogin;
import com.hyphenate.EMCallBack;

public class ActivitySetting extends BaseActivity implements View.OnClickListener {

    /**
     * Read once in initVariable; it decides the title label and which server the switch offers. It
     * is not refreshed after a switch, because a switch finishes this screen.
     */
    private boolean mNowIsDevServer;

    private Activity mActivity;
    private TextView tvSwitchServer;
    /**
     * Tap counter and time of the last tap, both kept by switchServiceAddress. The time starts at
     * 0, so the first tap always counts as a fresh run.
     */
    private int mSwitchServiceClickCount;
    private long mSwitchServiceClickLastTime;
    /**
     * One wait dialog, made in initView, is shared by both logout paths; each success and error
     * callback dismisses it.
     */
    private Dialog dialogWait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is checked on every resume, including the return from the club screens; only 1 or
        // -1 closes settings, and any other value keeps it open.
        int refresh = SPUtils.getInstance().getInt("sp_main_check_to_club");
        if (refresh == 1 || refresh == -1) {
            finish();
        }
    }

    private void initVariable() {
        mActivity = this;
        // ShareSDK is set up here, before the logout callbacks ask it for platforms.
        ShareSDK.initSDK(this);
        mNowIsDevServer = SPUtils.getInstance().getIsDevService();
    }

    private void initView() {
        tvSwitchServer = (TextView) findViewById(R.id.tv_title_right);
        // Only the dev case relabels the view; otherwise it keeps its layout text.
        if (mNowIsDevServer) {
            //如果当前是测试服务器
            tvSwitchServer.setText("DEV\nSERVER");
        }
        dialogWait = DialogUtils.createWaitProgressDialog(mActivity, null);
    }

    private void initListener() {
        findViewById(R.id.lay_title_back).setOnClickListener(this);
        tvSwitchServer.setOnClickListener(this);
        findViewById(R.id.lay_setting_club).setOnClickListener(this);
        findViewById(R.id.lay_setting_update).setOnClickListener(this);
        findViewById(R.id.lay_setting_about).setOnClickListener(this);
        findViewById(R.id.lay_setting_feedback).setOnClickListener(this);
        findViewById(R.id.lay_setting_investigate).setOnClickListener(this);
        findViewById(R.id.lay_setting_logout).setOnClickListener(this);
        findViewById(R.id.lay_setting_privacy).setOnClickListener(this);
        findViewById(R.id.lay_setting_agreement).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_setting_current_version)).setText(String.format("当前版本%s", VersionUtils.getVersionName(mActivity)));
    }

    private void bindData() {

    }

    /**
     * Only Confirm leads to logout; Cancel just closes the dialog.
     */
    private void showLogoutDialog() {
        DialogUtils.createConfirmDialogWithTitle(this, "注销", "确定退出当前账号？", new DialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onConfirm() {
                logout();
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    /**
     * The wait dialog stays up until EaseHelper reports success or error.
     */
    private void logout() {
        dialogWait.show();
        EaseHelper.getInstance().logout(true, new EMCallBack() {

            @Override
            public void onSuccess() {
                // 第三方注销
                Platform qq = ShareSDK.getPlatform(getApplicationContext(), QQ.NAME);
                Platform sina = ShareSDK.getPlatform(getApplicationContext(), SinaWeibo.NAME);
                Platform wechat = ShareSDK.getPlatform(getApplicationContext(), Wechat.NAME);
                // Each platform is checked for null and isValid, so a platform that is missing or
                // not authorized is skipped rather than removed.
                if (null != qq && qq.isValid()) {
                    qq.removeAccount();
                }

                if (null != sina && sina.isValid()) {
                    sina.removeAccount();
                }

                if (null != wechat && wechat.isValid()) {
                    wechat.removeAccount();
                }

                // The stored user is cleared before the login screen opens. The activity stack is
                // finished last, after the dialog is dismissed.
                SPUtils.getInstance().removeCurrentUser();
                ActivityLogin.redirectToActivity(mActivity);
                dialogWait.dismiss();
                ActivitiesContainer.getInstance().finishAllActivitiesUntilLoginPage();
            }

            @Override
            public void onError(int i, String s) {
                // On error only the dialog goes; the user stays logged in and on this screen.
                dialogWait.dismiss();
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    private void switchServiceAddress() {
        // Outside DEV_MODE, taps on the label do nothing and the counter never moves.
        if (!Constant.DEV_MODE) {
            return;
        }

        // A tap more than 2000 ms after the previous one restarts the count at 1. Example: taps at
        // 0, 1500 and 3000 ms give counts 1, 2, 3, and a tap at 5100 ms resets the count to 1.
        if (System.currentTimeMillis() > mSwitchServiceClickLastTime + 2 * 1000) {
            mSwitchServiceClickCount = 1;
        } else {
            mSwitchServiceClickCount++;
        }
        mSwitchServiceClickLastTime = System.currentTimeMillis();

        // Counts 5 to 9 only show a countdown; at count 5 the toast says 10 - 5 = 5 more taps. The
        // count is reset to 0 at 10, so it never passes 10.
        if (mSwitchServiceClickCount >= 5) {
            // The target is always the server opposite to the one in use.
            final String serviceName = mNowIsDevServer ? "正式" : "开发";
            if (mSwitchServiceClickCount == 10) {
                mSwitchServiceClickCount = 0;
                dialogWait.show();
                EaseHelper.getInstance().logout(true, new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        // 第三方注销
                        Platform qq = ShareSDK.getPlatform(getApplicationContext(), QQ.NAME);
                        Platform sina = ShareSDK.getPlatform(getApplicationContext(), SinaWeibo.NAME);
                        Platform wechat = ShareSDK.getPlatform(getApplicationContext(), Wechat.NAME);
                        if (null != qq && qq.isValid()) {
                            qq.removeAccount();
                        }

                        if (null != sina && sina.isValid()) {
                            sina.removeAccount();
                        }

                        if (null != wechat && wechat.isValid()) {
                            wechat.removeAccount();
                        }

                        SPUtils.getInstance().removeCurrentUser();

                        dialogWait.dismiss();
                        // The toast is posted to the UI thread, so it shows whichever thread the
                        // callback runs on.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show("已切换到" + serviceName + "服务器,请重新登录");
                            }
                        });
                        // ROOT_URL is reassigned right after the flag is saved. Requests built
                        // from it after this point use the value getRootUrl now returns.
                        SPUtils.getInstance().saveIsDevService(!mNowIsDevServer);
                        Constant.ROOT_URL = Constant.getRootUrl();
                        ActivityLogin.redirectToActivity(mActivity);
                        ActivitiesContainer.getInstance().finishAllActivitiesUntilLoginPage();
                    }

                    @Override
                    public void onError(int i, String s) {
                        // On error nothing is switched, and the counter is already 0, so ten new
                        // taps are needed.
                        dialogWait.dismiss();
                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
            } else {
                ToastUtils.show("再点" + (10 - mSwitchServiceClickCount) + "次，可以切换到" + serviceName + "服务器");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back:
                this.finish();
                break;
            case R.id.tv_title_right:
                switchServiceAddress();
                break;
            case R.id.lay_setting_club:
                // A stored club id of 0 leads to the join screen; any other value leads to
                // ActivityClubQuit. Both use the same slide animation.
                int userClubId = SPUtils.getInstance().getInt("user_club_id");
                if (userClubId == 0) {
                    ActivityJoinClub.redirectToActivity(this);
                } else {
                    Intent clubIntent = new Intent(getApplicationContext(), ActivityClubQuit.class);
                    startActivity(clubIntent);
                }
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.lay_setting_update:
                VersionUtils.checkVersion(mActivity, true);
                break;
            case R.id.lay_setting_about:
                // Each web row opens ActivityWeb with a fixed URL and a page title.
                ActivityWeb.redirectToActivity(this, "http://www.app-site.example/m/about/", "关于");
                break;
            case R.id.lay_setting_feedback:
                ActivityWeb.redirectToActivity(this, "http://www.wenjuan.com/s/7j2qye/", "给我们建议");
                break;
            case R.id.lay_setting_investigate:
                ActivityWeb.redirectToActivity(this, "http://www.wenjuan.com/s/z6jeMb/", "健身小调查");
                break;
            case R.id.lay_setting_logout:
                showLogoutDialog();
                break;
            case R.id.lay_setting_privacy:
                ActivityWeb.redirectToActivity(this, "https://app.app-site.example/assets/app/html/privacy.html", "隐私政策");
                break;
            case R.id.lay_setting_agreement:
                ActivityWeb.redirectToActivity(this, "https://app.app-site.example/assets/app/html/agreement.html", "用户协议");
                break;
            default:
                break;
        }
    }
}
