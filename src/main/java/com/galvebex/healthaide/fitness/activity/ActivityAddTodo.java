/*
 * Lets the user pick a member or a potential customer, a day and a note, and posts them to the
 * server as a to-do record. onCreate reads PAGE_TYPE, which picks the list and the endpoint, and
 * starts the date picker on today. The picker callback keeps mYear, mMonth and mDay current.
 * Tapping the select row opens ActivityAddTodoChoose for a result, and onActivityResult stores the
 * returned item in selectedItem, which submitting requires.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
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

/**
 * 添加待办
 */
public class ActivityAddTodo extends BaseActivity implements View.OnClickListener {

    private ConstraintLayout lyBack;
    private LinearLayout lySubmit;
    private DatePicker datePicker;
    private LinearLayout lySelect;
    private EditText editText;
    private TextView tvSelectTitle;
    private TextView tvName;
    /**
     * 0 for members, any other value for potential customers. It chooses the list title, the
     * chooser contents, the id parameter and the endpoint.
     */
    private int mPageType;
    private RequestQueue mQueue;
    /**
     * Picked date; mMonth is zero-based, as DatePicker and Calendar give it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;


    /**
     * Only a RESULT_OK reply to the pick request is used. The chosen item arrives serialized under
     * INTENT_ITEM, and its real name is shown.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PICK_STUDENT) {
            selectedItem = (ItemMemberShipMaintenance)
                    data.getSerializableExtra(INTENT_ITEM);
            tvName.setText(selectedItem.realName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_todo);
        mPageType = getIntent().getIntExtra("PAGE_TYPE", 0);
        lyBack = (ConstraintLayout) findViewById(R.id.ly_back);
        lyBack.setOnClickListener(this);
        lySelect = (LinearLayout) findViewById(R.id.ly_select);
        lySelect.setOnClickListener(this);
        datePicker = (DatePicker) findViewById(R.id.dp_todo);
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DATE);
        // Starts the picker on today and copies every change into the date fields that are read at
        // submit.
        datePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
            }
        });
        editText = (EditText) findViewById(R.id.et_content);
        lySubmit = (LinearLayout) findViewById(R.id.ly_submit);
        tvSelectTitle = (TextView) findViewById(R.id.tv_select_title);
        tvSelectTitle.setText(mPageType == 0 ? "我的会员" : "潜在客户");
        lySubmit.setOnClickListener(this);
        tvName = (TextView) findViewById(R.id.tv_name);
        if (mQueue == null) {
            mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        }
    }

    public static final String INTENT_ITEM = "intent_item";
    private final int REQUEST_CODE_PICK_STUDENT = 123;
    private ItemMemberShipMaintenance selectedItem;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_back:
                finish();
                break;
            case R.id.ly_select:
                ActivityAddTodoChoose.redirectToActivityForResult(ActivityAddTodo.this, REQUEST_CODE_PICK_STUDENT, mPageType);
                break;
            case R.id.ly_submit:
                sendRecordDataToServer();
                break;
        }
    }

    private void sendRecordDataToServer() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // Nothing is sent until an item has been picked.
        if (selectedItem == null) {
            ToastUtils.show("请选择会员");
            return;
        }
        // Members are identified by vipUserId and potential customers by potentialUserId.
        if (mPageType == 0) {
            params.put("vipUserId", selectedItem.vipUserId + "");
        } else {
            params.put("potentialUserId", "" + selectedItem.potentialUserId);
        }
        params.put("content", editText.getText().toString());
        params.put("isTodo", "1");
        // Joins the picked day with the current time of day, adding 1 to the zero-based month with
        // no zero padding, then divides the parsed value by 1000 before sending. For example,
        // month index 0 is written as 1, and a parsed 1500000000123 is sent as 1500000000.
        params.put("insertTime", (DateUtils.stingIntoTimestamp(
                mYear + "-" + (mMonth + 1) + "-" + mDay + " " + DateUtils.getStringByFormat(System.currentTimeMillis(), "HH:mm:ss")
        ) / 1000) + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + (mPageType == 0 ? "club/membership/maintain/add-vip-user-record" : "club/membership/maintain/add-potential-user-record"), params, new VolleyUtils.OnResponseListener() {

            @Override
            public void onSuccess(String json) {
                try {
                    ItemResponseBase respBaseBean = ItemResponseBase.parserBaseResponse(json);
                    // cn 0 closes the screen; other values show the server's message. A reply that
                    // cannot be parsed is only logged, so the user sees nothing.
                    if (respBaseBean.cn == 0) {
                        finish();
                    } else {
                        ToastUtils.show(respBaseBean.message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show("提交失败，请稍后重试");
            }
        });
    }


}
