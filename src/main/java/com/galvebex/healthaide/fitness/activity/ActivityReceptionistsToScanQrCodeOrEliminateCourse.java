/*
 * Drives a QR-scanner screen, built on CaptureActivity, in one of two modes picked by the redirect
 * overload that opens it: front-desk collection of a preset amount, or confirming a private
 * coaching session. The overloads put the club code, the optional amount and remark, and a
 * page-type int into the intent. onCreate reads these back in initVariable, builds the views, then
 * bindData adjusts the labels for the mode. When the capture base reports a decoded code through
 * onScanSuccess, collection mode posts amount, remark and code to the server and opens a result
 * screen, while course mode opens the code in ActivityWeb. If the camera cannot be opened, a
 * dialog offers a help page and closes the scanner when it is dismissed.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.ActivitiesContainer;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemReceptionistsToScanQrCodeResult;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.zbar.lib.CaptureActivity;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 前台收款/私教消课扫码界面
 */
public class ActivityReceptionistsToScanQrCodeOrEliminateCourse extends CaptureActivity implements View.OnClickListener {

    /**
     * Extra keys shared by both redirect overloads and initVariable; writer and reader must use
     * the same strings.
     */
    private static final String INTENT_COLLECTED_MONEY = "collectedMoney";
    private static final String INTENT_EXPEND_REMARK = "expendRemark";
    private static final String INTENT_CLUB_CODE = "clubCode";
    private static final String INTENT_PAGE_TYPE = "pageType";

    /**
     * Mode values carried in the intent; initVariable falls back to 0 when the extra is absent,
     * and 0 matches neither branch in bindData or onScanSuccess.
     */
    private static final int PAGE_TYPE_COLLECT_MONEY = 100;
    private static final int PAGE_TYPE_ELIMINATE_COURSE = 101;

    /**
     * Collection mode: collectedMoney must parse with Double.parseDouble because bindData formats
     * it, and the same string, zero-prefixed if it began with ".", is posted as spendValue.
     */
    public static void redirectToActivity(Activity activity, String clubCode, String collectedMoney, String expendRemark) {
        Intent intent = new Intent(activity, ActivityReceptionistsToScanQrCodeOrEliminateCourse.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_CLUB_CODE, clubCode);
        intent.putExtra(INTENT_COLLECTED_MONEY, collectedMoney);
        intent.putExtra(INTENT_EXPEND_REMARK, expendRemark);
        intent.putExtra(INTENT_PAGE_TYPE, PAGE_TYPE_COLLECT_MONEY);
        activity.startActivity(intent);
    }

    /**
     * Course mode puts no amount or remark, so those fields stay null; only collection mode reads
     * them.
     */
    public static void redirectToActivity(Activity activity, String clubCode) {
        Intent intent = new Intent(activity, ActivityReceptionistsToScanQrCodeOrEliminateCourse.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_CLUB_CODE, clubCode);
        intent.putExtra(INTENT_PAGE_TYPE, PAGE_TYPE_ELIMINATE_COURSE);
        activity.startActivity(intent);
    }

    private Activity mActivity;
    private RequestQueue mQueue;

    private String mCollectedMoney;      //收款金额（用于页面显示并上送服务器）
    private String mExpendRemark;        //消费备注（用于上送服务器）
    private String mClubCode;            //场馆代码
    private Dialog mDialogProgress;       //等待提示框
    /**
     * Created once on the first camera failure and reused for any later one.
     */
    private Dialog mDialogCameraClosed;

    private int mPageType;

    private View viewBack;
    private TextView tvTitle;
    private TextView tvCollectMoneyRecord;   //收款记录
    private TextView tvMoneyCount;           //顶部金额显示
    private TextView tvScanDescription;      //扫描说明
    private TextView tvScanDetail;           //私教消课和前台收款提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id goes to CaptureActivity's two-argument onCreate; this class does not call
        // setContentView itself.
        super.onCreate(savedInstanceState, R.layout.activity_receptionists_to_scan_qr_code_or_eliminate_course);

        // Order matters: initVariable must set mActivity and the intent fields before initView
        // converts dp with mActivity and bindData reads mPageType and mCollectedMoney.
        initVariable();
        initView();
        initListener();
        bindData();
        // Paired with the removeActivity call in onDestroy, so the shared container holds this
        // screen only while it exists.
        ActivitiesContainer.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivitiesContainer.getInstance().removeActivity(this);
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();

        //获得待收的金额
        mCollectedMoney = getIntent().getStringExtra(INTENT_COLLECTED_MONEY);

        //获得消费备注
        mExpendRemark = getIntent().getStringExtra(INTENT_EXPEND_REMARK);

        //获得场馆代码
        mClubCode = getIntent().getStringExtra(INTENT_CLUB_CODE);

        //获得页面类型 100-前台收款  101-私教消课
        mPageType = getIntent().getIntExtra(INTENT_PAGE_TYPE, 0);

        // One wait dialog, shown before each upload and dismissed in both upload callbacks.
        mDialogProgress = DialogUtils.createWaitProgressDialog(mActivity, null);
    }

    private void initView() {
        viewBack = findViewById(R.id.lay_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvCollectMoneyRecord = (TextView) findViewById(R.id.tv_collect_money_record);
        tvMoneyCount = (TextView) findViewById(R.id.tv_money_count);
        tvScanDescription = (TextView) findViewById(R.id.tv_scanner_description);
        tvScanDetail = (TextView) findViewById(R.id.tv_scan_detail);

        View viewMask = findViewById(R.id.top_mask);
        viewMask.getLayoutParams().height = ScreenUtils.dip2px(mActivity, 40);

        setExtraPaddingTop(ScreenUtils.dip2px(mActivity, 40));

        // mContainer and mCropLayout are not declared here; they are inherited fields that this
        // method fills from the layout.
        mContainer = (RelativeLayout) findViewById(R.id.capture_container);
        mCropLayout = (RelativeLayout) findViewById(R.id.capture_crop_layout);

        ImageView line = (ImageView) findViewById(R.id.capture_scan_line);
        // Scales Y from 0 to 1 around the default top-left pivot, so the scan line grows downward
        // from the top over 1200 ms, restarts, and loops forever at constant speed.
        ScaleAnimation mScanAnim = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
        mScanAnim.setRepeatCount(Animation.INFINITE);
        mScanAnim.setRepeatMode(Animation.RESTART);
        mScanAnim.setInterpolator(new LinearInterpolator());
        mScanAnim.setDuration(1200);
        line.startAnimation(mScanAnim);
    }

    private void initListener() {
        viewBack.setOnClickListener(this);

        tvCollectMoneyRecord.setOnClickListener(this);
    }

    private void bindData() {

        if (mPageType == PAGE_TYPE_COLLECT_MONEY) {
            // Example: ".5" becomes "0.5", and that prefixed value is what the server later
            // receives.
            if (mCollectedMoney.startsWith(".")) {
                mCollectedMoney = "0" + mCollectedMoney;
            }

            // "#.##" keeps at most two decimals and drops trailing zeros: "12.50" shows as 12.5
            // and "30" as 30.
            String money = String.format("￥%s", new DecimalFormat("#.##").format(Double.parseDouble(mCollectedMoney)));
            tvMoneyCount.setText("待收金额: " + money);
        }
        else if (mPageType == PAGE_TYPE_ELIMINATE_COURSE)   //扫描二维码，直接跳转页面
        {
            tvTitle.setText("私教消课");
            // INVISIBLE rather than GONE, so the record link keeps its space in the layout.
            tvCollectMoneyRecord.setVisibility(View.INVISIBLE);
            tvScanDescription.setText("扫描教练的二维码");
            tvMoneyCount.setText("使用说明");
            tvScanDetail.setText("等待教练的私教消课二维码被学员确认后，扫描教练的二维码，即可确认该次私教消课生效");
        }
    }

    private void showCameraCloseDialog() {
        // The dismiss listener below finishes this activity, so dismissing the dialog, by
        // whichever path, closes the scanner.
        if (mDialogCameraClosed == null) {
            mDialogCameraClosed = DialogUtils.createConfirmDialog(mActivity, "无法访问相机，点击查看各系统权限开启教程", new DialogUtils.OnDialogButtonClickListener() {
                @Override
                public void onConfirm() {
                    ActivityWeb.redirectToActivity(mActivity, "http://app.vendor.example/m/camareopen", "教程");
                }

                @Override
                public void onCancel() {

                }
            });

            mDialogCameraClosed.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
        mDialogCameraClosed.show();
    }

    /**
     * 发送收款信息到服务器
     */
    private void sendReceiveMoneySuccessDataToServer(String code) {
        // Sends the base params from VolleyUtils plus spendValue, spendRemark and the scanned
        // qrcode.
        mDialogProgress.show();

        String url = Constant.ROOT_URL + "club/membership/receptionist/valueCardSpend";
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("spendValue", mCollectedMoney);
        params.put("spendRemark", mExpendRemark);
        params.put("qrcode", code);

        VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                mDialogProgress.dismiss();

                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                    // A cn of 0 counts as success: the parsed data goes to the result screen and
                    // this scanner finishes; any other cn opens the result screen without data and
                    // leaves the scanner open beneath it.
                    if (base.cn == 0) {
                        ItemReceptionistsToScanQrCodeResult result = ItemReceptionistsToScanQrCodeResult.parserData(base.data);
                        ActivityReceptionistsScanQrCodeResult.redirectToActivity(mActivity, result);
                        finish();
                    }
                    else {
                        ActivityReceptionistsScanQrCodeResult.redirectToActivity(mActivity);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show("解析数据失败");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mDialogProgress.dismiss();
                ToastUtils.show("解析数据失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back:
            // Both title-back ids close the screen.
            case R.id.ry_title_back: {
                finish();
                break;
            }
            case R.id.tv_collect_money_record: {
                ActivityReceptionistsToReceiveMoneyRecord.redirectToActivity(mActivity);
                break;
            }
        }
    }

    @Override
    public void onScanSuccess(String code) {
        Log.i("qrcode result:", code);
        // In course mode the decoded text itself is passed to ActivityWeb as the page address,
        // with an empty title.
        if (mPageType == PAGE_TYPE_COLLECT_MONEY) {
            sendReceiveMoneySuccessDataToServer(code);
        }
        else if (mPageType == PAGE_TYPE_ELIMINATE_COURSE) {
            ActivityWeb.redirectToActivity(mActivity, code, "");
        }
    }

    @Override
    public void openCameraFailed() {
        showCameraCloseDialog();
    }
}
