/*
 * Shows the outcome of a member-card payment made after a QR scan. Two entry points choose the
 * page: one passes a result item and asks for the normal page, the other passes only the failure
 * page. bindData either shows the failure page and stops, or fills in the member details. It then
 * shows a success or partial-payment panel depending on the shortfall, and adds one row per card
 * record. Both the back and retry buttons simply close the screen.
 */
package com.galvebex.healthaide.fitness.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.fitness.model.ItemReceptionistsToScanQrCodeResult;
import com.galvebex.healthaide.fitness.model.ItemReceptionistsToScanQrCodeResultCardRecord;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.text.DecimalFormat;

/**
 * 前台扫描二维码结果
 */

public class ActivityReceptionistsScanQrCodeResult extends BaseActivity implements View.OnClickListener {

    // 扫描会员的结果item
    private ItemReceptionistsToScanQrCodeResult mItem;
    /**
     * Used as the context for image loading and row inflation.
     */
    private Activity mActivity;
    private View viewBack;
    private TextView tvTile;

    //中间卡记录
    private LinearLayout lyCardRecords;
    //中间会员信息
    private RoundedImageView rvMemberAvatar;
    private TextView tvMemberName;
    private TextView tvMemberPhone;
    //会员卡号
    private TextView tvMemberCardNumber;
    //支付成功的布局容器
    private View viewPaySuccess;
    private TextView tvPayMoney;

    //支付失败的布局容器
    private View viewPayFail;
    private TextView tvPayFailHasPay;
    private TextView tvPayFailNeedPay;

    //正常页面
    private LinearLayout lyPayNormalPage;
    //支付失败页面
    private LinearLayout lyPayFailPage;

    private Button btnPayAgain;

    /**
     * Holds TYPE_PAY_NORMAL or TYPE_PAY_FAIL from the intent, or 0 if the extra is absent. Any
     * value other than TYPE_PAY_FAIL takes the normal-page branch in bindData.
     */
    private int mPageType;
    //正常页面
    private static final int TYPE_PAY_NORMAL = 100;
    //支付失败页面
    private static final int TYPE_PAY_FAIL = 101;

    /**
     * Extra keys shared by the two entry points and initVariable.
     */
    private static final String INTENT_RESULT_ITEM = "resultItem";
    private static final String INTENT_PAGE_TYPE = "pageType";

    /**
     * Normal-page entry: the result item goes in as a serializable extra and is read back with
     * getSerializableExtra in initVariable.
     */
    public static void redirectToActivity(Context context, ItemReceptionistsToScanQrCodeResult itemReceptionistsToScanQrCodeResult) {
        Intent intent = new Intent(context, ActivityReceptionistsScanQrCodeResult.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_RESULT_ITEM, itemReceptionistsToScanQrCodeResult);
        intent.putExtra(INTENT_PAGE_TYPE, TYPE_PAY_NORMAL);
        context.startActivity(intent);
    }

    /**
     * Failure-page entry: no item is sent, so mItem stays null. bindData returns before reading
     * it.
     */
    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityReceptionistsScanQrCodeResult.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_PAGE_TYPE, TYPE_PAY_FAIL);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receptionists_staff_scan_qr_code_result);
        initVariable();
        initView();
        initListener();
        bindData();
    }


    private void initVariable() {
        mActivity = this;
        mItem = (ItemReceptionistsToScanQrCodeResult) getIntent().getSerializableExtra(INTENT_RESULT_ITEM);
        mPageType = getIntent().getIntExtra(INTENT_PAGE_TYPE, 0);
    }

    private void initView() {
        viewBack = findViewById(R.id.lay_title_back);
        tvTile = (TextView) findViewById(R.id.tv_title);
        //中间卡记录
        lyCardRecords = (LinearLayout) findViewById(R.id.ly_card_record);
        //中间会员信息
        rvMemberAvatar = (RoundedImageView) findViewById(R.id.rv_member_avatar);
        tvMemberName = (TextView) findViewById(R.id.tv_member_name);
        tvMemberPhone = (TextView) findViewById(R.id.tv_member_latest_course_time);
        //会员卡号
        tvMemberCardNumber = (TextView) findViewById(R.id.tv_member_card_number);
        //支付成功的布局容器
        viewPaySuccess = findViewById(R.id.ly_success_pay);
        tvPayMoney = (TextView) findViewById(R.id.tv_success_pay_has_pay_money);
        //支付失败的布局容器
        viewPayFail = findViewById(R.id.ly_fail_pay);
        tvPayFailHasPay = (TextView) findViewById(R.id.tv_fail_pay_has_pay);
        tvPayFailNeedPay = (TextView) findViewById(R.id.tv_fail_pay_need_pay);

        //正常页面
        lyPayNormalPage = (LinearLayout) findViewById(R.id.ly_normal_page);
        //支付失败页面
        lyPayFailPage = (LinearLayout) findViewById(R.id.ly_fail_pay_page);

        btnPayAgain = (Button) findViewById(R.id.btn_pay_try_again);

    }

    private void initListener() {
        viewBack.setOnClickListener(this);
        btnPayAgain.setOnClickListener(this);

    }


    private void bindData() {
        tvTile.setText("会员卡");

        // The failure page is checked first, and its early return keeps the code below from
        // reading mItem when none was passed.
        if (mPageType == TYPE_PAY_FAIL) {

            lyPayNormalPage.setVisibility(View.GONE);
            lyPayFailPage.setVisibility(View.VISIBLE);
            return;
        }

        lyPayNormalPage.setVisibility(View.VISIBLE);
        lyPayFailPage.setVisibility(View.GONE);

        ImageUtils.loadImage(mActivity, mItem.userInfo.userAvatar, rvMemberAvatar, R.drawable.default_avatar, true, null);
        tvMemberName.setText(mItem.userInfo.userName);
        tvMemberPhone.setText("手机: " + mItem.userInfo.userPhone);
        tvMemberCardNumber.setText("会员卡: " + mItem.userInfo.userCardNumber);

        //判断是成功支付还是失败支付
        double lacksMoney = mItem.payInfo.lacksMoney;

        // A shortfall of exactly zero shows the success panel with the amount paid. Any other
        // value shows the partial panel with both the paid amount and the amount still owed.
        if (lacksMoney == 0) {

            viewPaySuccess.setVisibility(View.VISIBLE);
            viewPayFail.setVisibility(View.GONE);

            // "#.##" keeps at most two decimals and drops trailing zeros, so 12.5 becomes "￥12.5",
            // 30.0 becomes "￥30", and 9.999 rounds to "￥10".
            @SuppressLint("DefaultLocale") String hasPayMoney = String.format("￥%s", new DecimalFormat("#.##").format(mItem.payInfo.hasPayMoney));
            tvPayMoney.setText(hasPayMoney);
        } else {
            viewPayFail.setVisibility(View.VISIBLE);
            viewPaySuccess.setVisibility(View.GONE);

            @SuppressLint("DefaultLocale") String lacksMoneyString = String.format("￥%s", new DecimalFormat("#.##").format(mItem.payInfo.lacksMoney));
            // The paid amount gets a yuan suffix here and a ￥ prefix on the next line. For 20.0
            // the label ends in "￥20元", while the owed amount has only the ￥ prefix.
            String hasStoreMoney = new DecimalFormat("#.##").format(mItem.payInfo.hasPayMoney) + "元";

            tvPayFailHasPay.setText("成功支付" + String.format("￥%s", hasStoreMoney));
            tvPayFailNeedPay.setText("还需现金支付" + lacksMoneyString);

        }

        // Old record rows are cleared before one row is inflated per card record.
        lyCardRecords.removeAllViews();
        //下面卡记录
        for (int i = 0; i < mItem.cardRecords.size(); i++) {

            ItemReceptionistsToScanQrCodeResultCardRecord cardRecord = mItem.cardRecords.get(i);
            View itemView = View.inflate(mActivity, R.layout.item_front_desk_scan_qr_code_result_card_record, null);
            TextView tvRecordName = (TextView) itemView.findViewById(R.id.tv_card_record_name);
            TextView tvRecordExpendMoney = (TextView) itemView.findViewById(R.id.tv_card_record_expend_money);
            TextView tvRecordRemainMoney = (TextView) itemView.findViewById(R.id.tv_card_record_remain_money);

            tvRecordName.setText(cardRecord.cardRecordTitle);
            // Spend and remaining amounts are shown as given, without the DecimalFormat used
            // above. Spend gets a leading minus sign.
            tvRecordExpendMoney.setText("-" + cardRecord.cardRecordSpendMoney);
            tvRecordRemainMoney.setText("支付后余额:  ￥" + cardRecord.cardRecordOverMoney);

            lyCardRecords.addView(itemView);

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back:
                finish();
                break;
            // Retry only closes this screen, so the user lands back on whichever screen started
            // it.
            case R.id.btn_pay_try_again:
                //再次支付
                finish();
                break;
        }
    }

}
