/*
 * Records a store visit for a chosen person and posts it to the server. The screen gathers its
 * inputs into fields: the person picked in a separate chooser screen and returned through
 * onActivityResult, a visit status from two toggle labels, a visit type from a popup dialog, a
 * date from the inline picker, and a free-text note. One onClick handles taps from the screen and
 * from both dialogs by view id. Submitting validates the inputs and builds the request parameters;
 * on a zero result code it shows a confirmation dialog whose button closes the screen.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemMemberShipMaintenance;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;

public class ActivityAddComeStore extends BaseActivity implements View.OnClickListener{
    /**
     * Extra key under which the chooser screen returns the selected ItemMemberShipMaintenance;
     * onActivityResult reads it back with getSerializableExtra.
     */
    public static final String INTENT_ITEM = "intent_item";
    private RequestQueue mQueue;
    private RelativeLayout lyBack;
    private LinearLayout lySelect;
    private LinearLayout lyComeType;
    /**
     * Visit status: 0 means not chosen yet, 1 is set by the tv_come_status_none label and 2 by
     * tv_come_status_done. Submission is refused while it is 0.
     */
    private int mComeStatus;
    private TextView tvComeStatusDone;
    private TextView tvComeStatusNone;
    private TextView tvComeTypeSelected;
    /**
     * Visit type: 0 until a dialog row is tapped, then 1 for ly_come_type_normal or 2 for
     * ly_come_type_appointment. Submission is refused while it is 0.
     */
    private int mComeType;
    /**
     * Holds the most recently built type dialog so the row clicks in onClick can dismiss it; it is
     * replaced on each tap of ly_come_type.
     */
    private Dialog mComeTypeDialog;
    private Dialog mDoneDialog;
    private DatePicker datePicker;
    /**
     * Date chosen in the DatePicker, seeded with today; mMonth is zero-based, as Calendar and
     * DatePicker report it.
     */
    private int mYear, mMonth, mDay;
    private EditText editText;
    private LinearLayout lySubmit;
    private TextView tvSelectTitle;
    /**
     * Decides which id key is sent and is passed on to the chooser screen; onCreate sets it to 1,
     * which selects the potentialUserId branch on submit.
     */
    private int mPageType;
    private final int REQUEST_CODE_PICK_STUDENT = 123;
    /**
     * Null until the chooser returns a result; submission is refused while it is null.
     */
    private ItemMemberShipMaintenance selectedItem;
    private TextView tvName;

    public static void redirectToActivity(Activity activity) {
        Intent intent = new Intent(activity, ActivityAddComeStore.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the chooser started with REQUEST_CODE_PICK_STUDENT is
        // taken, so a cancelled pick leaves any earlier selection in place.
        if(resultCode == Activity.RESULT_OK && requestCode==REQUEST_CODE_PICK_STUDENT){
            selectedItem = (ItemMemberShipMaintenance) data.getSerializableExtra(INTENT_ITEM);
            tvName.setText(selectedItem.realName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_come_store);
        // Status and type start at 0 so the checks in sendRecordDataToServer force the user to
        // choose both.
        mPageType = 1;
        mComeType = 0;
        mComeStatus = 0;
        lyBack = (RelativeLayout) findViewById(R.id.ly_back);
        lyBack.setOnClickListener(this);

        lySelect = (LinearLayout) findViewById(R.id.ly_select);
        lySelect.setOnClickListener(this);

        lyComeType = (LinearLayout) findViewById(R.id.ly_come_type);
        lyComeType.setOnClickListener(this);

        tvComeStatusDone = (TextView) findViewById(R.id.tv_come_status_done);
        tvComeStatusDone.setOnClickListener(this);

        tvComeStatusNone = (TextView) findViewById(R.id.tv_come_status_none);
        tvComeStatusNone.setOnClickListener(this);

        tvComeTypeSelected = (TextView) findViewById(R.id.tv_come_type_selected);


        datePicker = (DatePicker) findViewById(R.id.dp_todo);
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The listener keeps the three date fields in step with the picker, so submission reads
        // the fields rather than querying the picker.
        datePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
            }
        });

        editText = (EditText) findViewById(R.id.et_content);


        lySubmit = (LinearLayout) findViewById(R.id.ly_submit);
        tvSelectTitle = (TextView) findViewById(R.id.tv_select_title);
        // With mPageType set to 1 above, the second label is the one shown.
        tvSelectTitle.setText(mPageType == 0 ? "我的会员": "潜在客户");
        lySubmit.setOnClickListener(this);

        tvName = (TextView) findViewById(R.id.tv_name);


        if (mQueue == null) {
            mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        }
    }

    @Override
    public void onClick(View v) {

        // The ly_come_type_normal, ly_come_type_appointment and tv_done ids belong to views inside
        // the dialogs, which register this activity as their listener, so one switch serves the
        // screen and both dialogs.
        switch (v.getId()) {
            case R.id.ly_come_type_normal:
                mComeType = 1;
                tvComeTypeSelected.setText("自然到店");
                mComeTypeDialog.dismiss();
                break;
            case R.id.ly_come_type_appointment:
                mComeType = 2;
                tvComeTypeSelected.setText("预约到店");
                mComeTypeDialog.dismiss();
                break;
            case R.id.ly_come_type:
                Dialog dialog = createComeTypeDialog();
                dialog.show();
                break;
            case R.id.ly_back:
                finish();
                break;
            case R.id.ly_select:
                ActivityAddTodoChoose.redirectToActivityForResult(this, REQUEST_CODE_PICK_STUDENT, mPageType);
                break;
            case R.id.tv_come_status_none:
                // Each status label stores its code and swaps colours so that only the chosen
                // label appears highlighted.
                mComeStatus = 1;
                tvComeStatusDone.setTextColor(getResources().getColor(R.color.grayText));
                tvComeStatusDone.setBackgroundColor(Color.parseColor("#FFFFFF"));
                tvComeStatusNone.setTextColor(Color.parseColor("#FFFFFF"));
                tvComeStatusNone.setBackgroundColor(Color.parseColor("#FF635E"));
                break;
            case R.id.tv_come_status_done:
                mComeStatus = 2;
                tvComeStatusDone.setTextColor(Color.parseColor("#FFFFFF"));
                tvComeStatusDone.setBackgroundColor(Color.parseColor("#1FC777"));
                tvComeStatusNone.setTextColor(getResources().getColor(R.color.grayText));
                tvComeStatusNone.setBackgroundColor(Color.parseColor("#FFFFFF"));
                break;
            case R.id.tv_done:
                finish();
                break;
            case R.id.ly_submit:
                sendRecordDataToServer();
                break;
            default:
                break;
        }
    }

        /**
         * Checks selection, status and type in that order and stops at the first missing one with
         * a toast, so no request goes out with unset fields.
         */
        private void sendRecordDataToServer() {
            String url;
            HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        if(selectedItem == null){
            ToastUtils.show("请选择会员");
            return;
        }
        if(mComeStatus == 0){
            ToastUtils.show("请设置到店状态");
            return;
        }
        if(mComeType == 0){
            ToastUtils.show("请选择到店类型");
            return;
        }

        // mPageType 0 sends the member id; any other value sends the potential-customer id.
        if (mPageType == 0) {
                params.put("vipUserId", "" + selectedItem.vipUserId);
            } else {
                params.put("potentialUserId", "" + selectedItem.potentialUserId);
            }

            params.put("content", editText.getText().toString());
            // Combines the picked date with the current time of day. Because mMonth is zero-based,
            // a picker month index of 2 is written as 3.
            final String dateTime =mYear+"-" + (mMonth+1) + "-" + mDay+" "+DateUtils.getStringByFormat(System.currentTimeMillis(), "HH:mm:ss");
            long timeStamp = DateUtils.stingIntoTimestamp(dateTime);
            // The parsed timestamp is divided by 1000 before being sent as arriveTime.
            params.put("arriveTime", ""+timeStamp/1000);
            params.put("arriveStatus", mComeStatus+"");
            params.put("arriveType", mComeType+"");

            url = Constant.ROOT_URL + "club/membership/maintain/add-potential-user-record";
            VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {
                @Override
                public void onSuccess(String content) {
                    try {
                        ItemResponseBase baseResponse = ItemResponseBase.parserBaseResponse(content);
                        // A nonzero cn is a server-side rejection and its message is shown; only
                        // cn 0 counts as success.
                        if(baseResponse.cn !=0){
                            ToastUtils.show(baseResponse.message);
                        }else{
                            // The confirmation dialog is built and shown on the UI thread; its
                            // tv_done button is routed back to onClick and finishes the activity.
                            runOnUiThread(()->createDoneDialog().show());
                        }
                    } catch (JSONException e) {
                        // A response that cannot be parsed is reported with the same toast as a
                        // network error.
                        e.printStackTrace();
                        ToastUtils.show("提交失败，请稍后重试");
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    ToastUtils.show("提交失败，请稍后重试");
                }
            });
        }


    /**
     * Builds a fresh dialog on each call and stores it in mComeTypeDialog before returning it,
     * which the row clicks in onClick rely on to dismiss it.
     */
    private Dialog createComeTypeDialog() {
        mComeTypeDialog = new Dialog(this, R.style.CustomDialog);
        View inflate = View.inflate(this, R.layout.dialog_come_type, null);
        LinearLayout lyNormal = (LinearLayout) inflate.findViewById(R.id.ly_come_type_normal);
        LinearLayout lyAppointment = (LinearLayout) inflate.findViewById(R.id.ly_come_type_appointment);
        lyNormal.setOnClickListener(this);
        lyAppointment.setOnClickListener(this);
        mComeTypeDialog.setContentView(inflate);

        return mComeTypeDialog;
    }

    /**
     * Builds the confirmation dialog; its only wired view, tv_done, closes the screen through
     * onClick.
     */
    private Dialog createDoneDialog() {
        mDoneDialog = new Dialog(this, R.style.CustomDialog);
        View inflate = View.inflate(this, R.layout.dialog_come_done, null);
        TextView tvDone = (TextView) inflate.findViewById(R.id.tv_done);

        tvDone.setOnClickListener(this);
        mDoneDialog.setContentView(inflate);

        return mDoneDialog;
    }
}
