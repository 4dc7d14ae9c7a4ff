/*
 * Composes a group SMS. The user picks recipients on a selection screen chosen by page type and
 * types the text, and the send button both records the message on the server and opens the
 * device's messaging app addressed to the picked numbers. The page type from redirectToActivity
 * maps to mRoleType in initVariable, which is sent as the record's type. The selection comes back
 * to onActivityResult as a semicolon-separated number string with a trailing separator, plus role
 * ids and a count, which fill phoneNumbers, mPhoneNumbers and the prompt. Send is refused until at
 * least one number is selected and the text is non-empty.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivitySendGroupSms extends BaseActivity implements View.OnClickListener, TextWatcher {
    private static final String INTENT_PAGE_TYPE = "intent_page_type";
    public static final String INTENT_ROLE_ID = "intent_role_id";
    /**
     * Request code passed to each selection screen and checked in onActivityResult.
     */
    private static final int REQUEST_CODE_TO_SELECT_PERSON = 100;

    public static final String INTENT_PHONE_NUMBERS = "intent_phone_numbers";
    public static final String INTENT_PHONE_NUMBER_COUNTS = "intent_phone_number_counts";


    /**
     * Selection screens must finish with this code, not RESULT_OK, for onActivityResult to accept
     * their selection.
     */
    public static final int RESULT_CODE_SELECTED_PERSON = 101;
    /**
     * Each page type maps to a role type in initVariable and to a selection screen in onClick.
     */
    public static final int TYPE_PAGE_MEMBER = 1001;
    public static final int TYPE_PAGE_POTENTIAL_MEMBER = 1002;
    public static final int TYPE_PAGE_COACH_TO_POTENTIAL_MEMBER = 1003;
    public static final int TYPE_PAGE_COACH_TO_STUDENT = 1004;
    public static final int TYPE_PAGE_COACH_TO_POTENTIAL_STUDENT = 1005;




    private Activity mActivity;
    private TextView tvSmsContentLength;
    private TextView tvSelectPersonPrompt;
    private EditText etSendSmsContent;
    private RelativeLayout rySendSms;
    private LinearLayout lySelectPerson;

    /**
     * Numbers from the last selection. Only their count goes to the server, while mPhoneNumbers,
     * the joined string, addresses the SMS.
     */
    private List<String> phoneNumbers;
    private String mPhoneNumbers;
    /**
     * Role id string from the selection screen, forwarded unchanged as vipIdArray.
     */
    private String mRoleArray;

    /**
     * Failure count for the current record upload; it limits the upload to one retry.
     */
    private int smsSendTimes;


    private RequestQueue mQueue;
    private int mPageType;
    private int mRoleType;

    public static void redirectToActivity(Context context, int pageType) {
        Intent intent = new Intent(context, ActivitySendGroupSms.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_PAGE_TYPE, pageType);
        context.startActivity(intent);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Other results are ignored. The number string is expected to end with a separator, so
        // "111;222;" becomes "111;222" and then two list entries.
        if (requestCode == REQUEST_CODE_TO_SELECT_PERSON && resultCode == RESULT_CODE_SELECTED_PERSON) {

            // Drop the trailing separator
             mPhoneNumbers = data.getStringExtra(INTENT_PHONE_NUMBERS).substring(0,data.getStringExtra(INTENT_PHONE_NUMBERS).length()-1);

            mRoleArray = data.getStringExtra(INTENT_ROLE_ID);


            // Numbers are appended, not replaced; onClick clears the list whenever a selection
            // screen is opened.
            String[] num = mPhoneNumbers.split(";");
            for (String phoneNumber : num) {
                phoneNumbers.add(phoneNumber);
            }
            // The prompt shows the count sent by the selection screen, not phoneNumbers.size().
            int selectCounts = data.getIntExtra(INTENT_PHONE_NUMBER_COUNTS, 0);
            tvSelectPersonPrompt.setTextColor(Color.parseColor("#33a0ff"));
            tvSelectPersonPrompt.setText("已选择" + selectCounts + "人");

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_group_sms);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        phoneNumbers = new ArrayList<String>();
        // The default -1 matches no type and leaves mRoleType at 0.
        mPageType = getIntent().getIntExtra(INTENT_PAGE_TYPE, -1);
        if (mPageType == TYPE_PAGE_MEMBER) {
            mRoleType = 1;
        } else if (mPageType == TYPE_PAGE_POTENTIAL_MEMBER) {
            mRoleType = 2;
        }else if (mPageType==TYPE_PAGE_COACH_TO_POTENTIAL_MEMBER){
            mRoleType = 4;
        }else if (mPageType==TYPE_PAGE_COACH_TO_STUDENT){
            mRoleType = 3;
        }else if (mPageType==TYPE_PAGE_COACH_TO_POTENTIAL_STUDENT){
            mRoleType = 5;
        }
    }

    private void initView() {
        rySendSms = (RelativeLayout) findViewById(R.id.ry_send_sms);
        etSendSmsContent = (EditText) findViewById(R.id.et_send_sms_content);
        tvSmsContentLength = (TextView) findViewById(R.id.tv_sms_content_length);
        tvSelectPersonPrompt = (TextView) findViewById(R.id.tv_select_person_prompt);
        lySelectPerson = (LinearLayout) findViewById(R.id.ly_all_item);
    }

    private void initListener() {
        findViewById(R.id.lay_title_back).setOnClickListener(this);
        rySendSms.setOnClickListener(this);
        etSendSmsContent.addTextChangedListener(this);
        lySelectPerson.setOnClickListener(this);
    }

    private void bindData() {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = etSendSmsContent.getText().toString();

        // Show the length against the next multiple of 70 characters per SMS
        int smsCount = str.length() / 70;
        // Worked example: 0 to 69 characters show "/70", 70 characters show "/140", and 150
        // characters show "/210".
        int maxLength = (smsCount + 1) * 70;
        tvSmsContentLength.setText(String.valueOf(str.length()) + "/" + String.valueOf(maxLength));

    }

    /**
     * Records the send on the server with the role type, the number of selected numbers, the text
     * and the role ids.
     */
    private void sendGroupSmsRecord() {

        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("type", String.valueOf(mRoleType));
        params.put("count", String.valueOf(phoneNumbers.size()));
        params.put("content", etSendSmsContent.getText().toString());
        params.put("vipIdArray", mRoleArray);


        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/membership/maintain/add-membership-sms-record", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String body) {
                        // A success or a new send resets the counter. After that, a later failure gets its
                        // retry again.
                        smsSendTimes = 0;

                    }

                    @Override
                    public void onError(VolleyError e) {
                        // Retry once after the first failure
                        smsSendTimes++;
                        // A second failure raises the count to 2, so no further retry is made.
                        if (smsSendTimes == 1) {
                            sendGroupSmsRecord();
                        }
                    }
                });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back:
                finish();
                break;
            case R.id.ry_send_sms:
                String str = etSendSmsContent.getText().toString();
                // Each failed check shows a toast and returns without sending anything.
                if (phoneNumbers == null || phoneNumbers.size() == 0) {
                    ToastUtils.show("请选择发送对象");
                    return;
                } else if (TextUtils.isEmpty(str)) {
                    ToastUtils.show("短信内容不能为空");
                    return;
                } else {
                    // Reset so that this send gets its own single retry.
                    smsSendTimes = 0;
                    sendGroupSmsRecord();

                    // ACTION_SENDTO with an smsto: URI hands the numbers and body to a messaging
                    // app. The server record was already started and does not depend on whether
                    // the user actually sends.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("smsto:" + mPhoneNumbers));
                    intent.putExtra("sms_body", str);
                    mActivity.startActivity(intent);
                }
                break;
            case R.id.ly_all_item:
                Log.i("11111111111111","=============="+mPageType+"======="+mPhoneNumbers);
                // The selection screen is chosen by page type; an unknown type opens none but
                // still clears the selection below.
                if(mPageType==TYPE_PAGE_MEMBER){
                    ActivitySendGroupSmsToMember.redirectToActivity(mActivity, REQUEST_CODE_TO_SELECT_PERSON);
                }else if(mPageType==TYPE_PAGE_POTENTIAL_MEMBER){
                    ActivitySendGroupSmsToPotentialMember.redirectToActivity(mActivity, REQUEST_CODE_TO_SELECT_PERSON);
                }else if(mPageType==TYPE_PAGE_COACH_TO_POTENTIAL_MEMBER){
                    ActivitySendGroupSmsToPotentialMember.redirectToActivityByCoach(mActivity, REQUEST_CODE_TO_SELECT_PERSON);
                }else if(mPageType==TYPE_PAGE_COACH_TO_STUDENT){
                    ActivitySendGroupSmsToMember.redirectToActivityWithStudentList(mActivity,REQUEST_CODE_TO_SELECT_PERSON);
                }else if(mPageType==TYPE_PAGE_COACH_TO_POTENTIAL_STUDENT){
                    ActivitySendGroupSmsToMember.redirectToActivityWithPotentialStudentList(mActivity,REQUEST_CODE_TO_SELECT_PERSON);
                }

                // The previous selection is dropped as soon as a selection screen opens, so a
                // returned selection replaces it. If the user comes back without choosing, the
                // list stays empty and the prompt is reset.
                phoneNumbers.clear();
                tvSelectPersonPrompt.setText("请选择");
                tvSelectPersonPrompt.setTextColor(Color.parseColor("#b3b3b3"));

                break;

        }
    }
}
