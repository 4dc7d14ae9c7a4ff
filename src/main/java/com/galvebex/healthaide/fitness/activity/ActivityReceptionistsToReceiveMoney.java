/*
 * Lets the front desk enter an amount to collect and an optional remark, then opens the scan
 * screen with the club code from the launching intent, the amount and the remark. afterTextChanged
 * keeps mInputMoney in step with the amount field. It enables the scan button only while the
 * amount is non-empty and enlarges and bolds the text as it does. Both fields are cleared in
 * onResume, so returning from the scan screen starts a fresh entry.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.ToastUtils;

/**
 * 前台收款
 */
public class ActivityReceptionistsToReceiveMoney extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Extra key shared by redirectToActivity and initVariable; both must use it or mClubCode comes
     * back null.
     */
    private static final String INTENT_CLUB_CODE = "clubCode";
    private View viewBack;
    private TextView tvCollectMoneyRecord;
    private EditText etInputMoney;
    private EditText etInputRemark;
    private Button btnScanCode;
    /**
     * Null until afterTextChanged first runs; TextUtils.isEmpty treats null and empty alike.
     */
    private String mInputMoney;
    private String mClubCode;
    private Activity mActivity;

    public static void redirectToActivity(Activity activity, String clubCode) {
        Intent intent = new Intent(activity, ActivityReceptionistsToReceiveMoney.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_CLUB_CODE, clubCode);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receptionists_to_receive_money);
        initVariable();
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, not only the first, so a finished or abandoned
        // collection leaves no amount or remark behind.
        etInputMoney.setText("");
        etInputRemark.setText("");
    }

    private void initVariable() {
        mActivity = this;
        mClubCode = getIntent().getStringExtra(INTENT_CLUB_CODE);
    }

    private void initView() {
        viewBack = findViewById(R.id.lay_title_back);
        tvCollectMoneyRecord = (TextView) findViewById(R.id.tv_collect_money_record);
        etInputMoney = (EditText) findViewById(R.id.et_input_money_count);
        etInputRemark = (EditText) findViewById(R.id.et_input_remark);
        btnScanCode = (Button) findViewById(R.id.btn_scan_code);
    }

    private void initListener() {
        viewBack.setOnClickListener(this);
        tvCollectMoneyRecord.setOnClickListener(this);
        btnScanCode.setOnClickListener(this);
        etInputMoney.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back:  //返回
                finish();
                break;
            case R.id.tv_collect_money_record:   //收款记录
                ActivityReceptionistsToReceiveMoneyRecord.redirectToActivity(mActivity);
                break;
            case R.id.btn_scan_code:  //扫码
                // A second check besides the button's enabled state, since mInputMoney is still
                // null if the field was never edited.
                if (TextUtils.isEmpty(mInputMoney)) {
                    ToastUtils.show("请输入待收银金额");
                    return;
                }
                // The amount is passed as the raw typed text; nothing here parses or validates it
                // as a number.
                ActivityReceptionistsToScanQrCodeOrEliminateCourse.redirectToActivity(mActivity, mClubCode, mInputMoney, etInputRemark.getText().toString());
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        mInputMoney = etInputMoney.getText().toString();
        if (!TextUtils.isEmpty(mInputMoney)) {
            // setTextSize with a bare number uses scaled pixels: 24 while an amount is present, 15
            // for the empty field.
            etInputMoney.setTextSize(24);
            etInputMoney.setTypeface(Typeface.DEFAULT_BOLD);
            btnScanCode.setEnabled(true);
        } else {
            etInputMoney.setTextSize(15);
            etInputMoney.setTypeface(Typeface.DEFAULT);
            btnScanCode.setEnabled(false);
        }
    }
}
