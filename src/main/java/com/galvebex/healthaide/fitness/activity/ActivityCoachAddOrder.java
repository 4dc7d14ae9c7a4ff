/*
 * Lets a coach book a member into a time slot. It receives an ItemTimeSchedule holding the slot
 * labels, the preselected position and the matching order items, shows the slots on a wheel, and
 * posts the chosen member and slot start time to the server. The member comes back from the
 * chooser screen through onActivityResult, which fills mUserName, mUserId and mUserHead. The wheel
 * listener keeps mDayFromTime in step with the selection. Confirming is refused until a member
 * name is set, and a server code of 0 closes the screen.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemBaseOrder;
import com.galvebex.healthaide.fitness.model.ItemTimeSchedule;
import com.galvebex.healthaide.fitness.model.ItemVipUser;
import com.galvebex.healthaide.fitness.view.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCoachAddOrder extends BaseActivity implements View.OnClickListener{

    private View ryBack;
    private View ryChooseMembers;

    /**
     * Request code used both to launch the member chooser and to match its reply in
     * onActivityResult; replies with other codes are ignored.
     */
    public static final int REQUEST_CODE = 2333;

    private Activity mActivity;
    private RequestQueue mQueue;
    private TextView tvChooseMembers;
    private ImageView ivMembersHead;
    private TextView tvMembersName;
    private View lySure;
    private TextView tvSure;
    private WheelView wheelView;
    private ItemTimeSchedule itemTimeSchedule;
    private List<ItemBaseOrder> mOrderInfoItems;
    private List<String> mStringTimes;
    private int mSelectedTimePosition;
    private long mDayFromTime;
    private String mUserName;
    private int mUserId;
    private String mUserHead;

    private static final String INTENT_ITEM_TIME_SCHEDULE = "time_schedule";

    /**
     * Passes the schedule as a serializable extra; the NEW_TASK flag lets callers start the screen
     * from a non-activity context.
     */
    public static void redirectToActivity(Context context, ItemTimeSchedule itemTimeSchedule) {
        Intent intent = new Intent(context, ActivityCoachAddOrder.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_ITEM_TIME_SCHEDULE, itemTimeSchedule);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The member arrives under ActivityScheduleAdd's extra key, not this class's
                    // own. This branch reads it without a null check, so a RESULT_OK reply must
                    // carry it.
                    ItemVipUser member = (ItemVipUser) data.getSerializableExtra(ActivityScheduleAdd.INTENT_ITEM);
                    mUserName = member.realName;
                    mUserId = member.vipUserId;
                    mUserHead = member.avatar;
                    // With an empty name the prompt text stays visible instead of the name label,
                    // though the avatar is still shown, and onClick keeps refusing to submit.
                    if (!TextUtils.isEmpty(mUserName)) {
                        tvChooseMembers.setVisibility(View.GONE);
                        tvMembersName.setVisibility(View.VISIBLE);
                    } else {
                        tvChooseMembers.setVisibility(View.VISIBLE);
                        tvMembersName.setVisibility(View.GONE);
                    }
                    ivMembersHead.setVisibility(View.VISIBLE);
                    VolleyUtils.loadImage(mQueue,mUserHead,ivMembersHead,R.drawable.default_student);
                    tvMembersName.setText(mUserName);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_add_order);
        initVariable();
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops this screen's own request queue so queued requests are no longer dispatched once
        // it is gone.
        mQueue.stop();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = Volley.newRequestQueue(mActivity);
        // The schedule extra is required: the lines below dereference it directly, so starting the
        // screen without redirectToActivity's extra fails here.
        itemTimeSchedule = (ItemTimeSchedule) getIntent().getSerializableExtra(INTENT_ITEM_TIME_SCHEDULE);
        mOrderInfoItems = new ArrayList<>();
        mStringTimes = new ArrayList<>();
        // The empty lists made above are replaced by the schedule's lists, which are indexed
        // together: the same position picks a slot label and its order item.
        mOrderInfoItems = itemTimeSchedule.orderInfoItems;
        mStringTimes = itemTimeSchedule.timeStringList;
        mSelectedTimePosition = itemTimeSchedule.selectedPosition;
    }

    private void initView() {
        ryChooseMembers = findViewById(R.id.ry_choose_members);
        ryBack = findViewById(R.id.rl_title_back);
        tvSure = (TextView) findViewById(R.id.tv_sure);
        lySure = findViewById(R.id.ly_sure);
        ivMembersHead = (ImageView) findViewById(R.id.iv_ordered_person_head);
        tvMembersName = (TextView) findViewById(R.id.tv_ordered_person_name);
        tvChooseMembers = (TextView) findViewById(R.id.tv_choose_student);
        wheelView = (WheelView) findViewById(R.id.wheel_view_add_order);
        wheelView.setOffset(1);
        // Seeds mDayFromTime from the preselected slot, so confirming without moving the wheel
        // books that slot.
        mDayFromTime = mOrderInfoItems.get(mSelectedTimePosition).taskStartTime;
        wheelView.setSeletion(mSelectedTimePosition);
        wheelView.setItems(mStringTimes);
    }

    private void initListener() {
        ryBack.setOnClickListener(this);
        ryChooseMembers.setOnClickListener(this);
        lySure.setOnClickListener(this);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // The index reported by the wheel, set up with an offset of 1, is one above the
                // list position, so selectedIndex 3 reads the taskStartTime of order item 2.
                mDayFromTime = mOrderInfoItems.get(selectedIndex - 1).taskStartTime;
            }
        });
    }

    /**
     * Sends member name, member id and slot start time as strings on top of the base params. A cn
     * of 0 closes the screen, and the server's message is toasted either way; unparseable JSON or
     * a network error shows the booking-failed toast and keeps the screen open.
     */
    private void addCoachOrderTime() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("realname",mUserName);
        params.put("vipUserId","" + mUserId);
        params.put("dayFromTime","" + mDayFromTime);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/add-schedule", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int cn = jsonObject.getInt("cn");
                    if(cn == 0) {
                       mActivity.finish();
                    }
                    ToastUtils.show(jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show("预约失败");
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show("预约失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_title_back:
                finish();
                break;
            case R.id.ry_choose_members:
                ActivityScheduleAddChooseMember.redirectToActivityForResult(mActivity, REQUEST_CODE);
                break;
            case R.id.ly_sure:
                // mUserName is only set by a member returned to onActivityResult, so this blocks
                // submission until a member with a name is picked.
                if (TextUtils.isEmpty(mUserName)) {
                    ToastUtils.show("请选择会员");
                } else {
                    addCoachOrderTime();
                }
                break;
        }
    }

}
