/*
 * Lets a coach book a private session for one member: the member and the schedule arrive as intent
 * extras, and two wheels pick one of the next seven days and a start time. The wheel listeners
 * keep mSelectedDate and mSelectedTime current. Tapping confirm parses those two strings into a
 * timestamp and posts it to the server. When the server reports success, the screen sends the
 * member a chat notice and closes, along with the member picker screen if that is directly beneath
 * it. onCreate fixes the setup order: initVariable fills the lists before initView hands them to
 * the wheels.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.ActivitiesContainer;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.utils.EaseSendMsgUtils;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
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

/**
 * 教练为会员添加课程界面
 */
public class ActivityCoachAddMemberToOrder extends BaseActivity implements View.OnClickListener {
  /**
   * 进入该界面的意图 key
   */
  private static final String INTENT_IS_FROM_STUDENT_DETAIL = "intent_is_from_student_detail";
  /**
   * The three keys are shared between redirectToActivity, which writes the extras, and
   * initVariable, which reads them back.
   */
  private static final String INTENT_ITEM_ITEM_MEMBER_SEARCH = "memberSearch";
  private static final String INTENT_ITEM_TIME_SCHEDULE = "time_schedule";

  private ImageView ivMemberAvatar;
  private TextView tvMemberName;
  private TextView tvChooseStudent;
  private TextView tvHasChoosePerson;
  private Button btnSureAddMember;
  private TextView tvMemberEliminateCourseTime;
  private WheelView wheelViewOrderDate;
  private WheelView wheelViewStartTime;

  private Activity mActivity;
  private RequestQueue mQueue;
  private List<String> mOrderDateItems;//选择代约课程日期的数据
  private List<String> mStartTimeItems;//选择开始时段的数据
  private List<ItemBaseOrder> mOrderInfoItems;//预约信息数组
  private ItemTimeSchedule mItemTimeSchedule;
  private ItemVipUser mItemVipUser;
  private String mSelectedDate; //选中日期
  private String mSelectedTime; //选中时间
  private int mSelectedTimePosition;

  private boolean isFromStudentDetail;

  public static void redirectToActivity(Context context, ItemVipUser vipUser,
                                        ItemTimeSchedule schedule, boolean isFromStudentDetail) {
    Intent intent = new Intent(context, ActivityCoachAddMemberToOrder.class);
    // The new-task flag allows this to be started from a Context that is not an Activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra(INTENT_ITEM_ITEM_MEMBER_SEARCH, vipUser);
    intent.putExtra(INTENT_ITEM_TIME_SCHEDULE, schedule);
    intent.putExtra(INTENT_IS_FROM_STUDENT_DETAIL, isFromStudentDetail);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_coach_add_member_to_order);
    initVariable();
    initView();
    initListener();
    bindData();
  }

  private void initVariable() {
    mActivity = this;
    mQueue = VolleySingleton.getInstance(this).getRequestQueue();
    mOrderDateItems = new ArrayList<>();
    //这里获取时段数据、会员信息及来源
    mItemTimeSchedule = (ItemTimeSchedule) getIntent().getSerializableExtra(INTENT_ITEM_TIME_SCHEDULE);
    mItemVipUser = (ItemVipUser) getIntent().getSerializableExtra(INTENT_ITEM_ITEM_MEMBER_SEARCH);
    isFromStudentDetail = getIntent().getBooleanExtra(INTENT_IS_FROM_STUDENT_DETAIL, false);

    // Reads the schedule without a null check, so the activity must be opened through
    // redirectToActivity with a schedule extra.
    mOrderInfoItems = mItemTimeSchedule.orderInfoItems;
    mStartTimeItems = mItemTimeSchedule.timeStringList;
    mSelectedTimePosition = mItemTimeSchedule.selectedPosition;
    // Both branches use the same index. Coming from student detail, it picks the preformatted time
    // string. Otherwise, it reads the booking's taskStartTime in seconds, scales it to
    // milliseconds, and formats it as HH:mm.
    if (isFromStudentDetail) {
      mSelectedTime = mStartTimeItems.get(mSelectedTimePosition);
    } else {
      mSelectedTime = DateUtils.getStringByFormat(mOrderInfoItems.get(mSelectedTimePosition).taskStartTime * 1000L, "HH:mm");
    }
    //这里初始化时间数据，为当前日期开始的一周内日期
    long nowTime = System.currentTimeMillis();
    // Built in the same month-day plus weekday format as the wheel items, so that initView can
    // locate it with indexOf.
    mSelectedDate = DateUtils.getStringByFormat(mItemTimeSchedule.selectedDate * 1000L, "MM月dd日 ") + DateUtils.getWeek(mItemTimeSchedule.selectedDate * 1000L);
    for (int i = 0; i < 7; i++) {
      // The day offset stays within int range: at i = 6 it is 6 × 86,400,000 = 518,400,000, below
      // 2^31.
      long nDay = nowTime + 1000 * 60 * 60 * 24 * i;
      String day = DateUtils.getStringByFormat(nDay, "MM月dd日 ")
              + DateUtils.getWeek(nDay);
      // Only the i = 0 entry formats the same as now, so the first item gets the today label in
      // place of its weekday.
      if (day.equals(DateUtils.getStringByFormat(nowTime, "MM月dd日 ")
              + DateUtils.getWeek(nowTime))) {
        mOrderDateItems.add(DateUtils.getStringByFormat(nDay, "MM月dd日 ") + "今天");
      } else {
        mOrderDateItems.add(day);
      }
    }
  }

  private void initView() {
    ivMemberAvatar = (ImageView) findViewById(R.id.iv_member_head);
    tvMemberName = (TextView) findViewById(R.id.tv_student_real_name);
    tvChooseStudent = (TextView) findViewById(R.id.tv_choose_student);
    tvHasChoosePerson = (TextView) findViewById(R.id.tv_has_choose_person_name);
    if (isFromStudentDetail) {
      tvChooseStudent.setVisibility(View.INVISIBLE);
    } else {
      tvChooseStudent.setVisibility(View.VISIBLE);
    }
    tvMemberEliminateCourseTime = (TextView) findViewById(R.id.tv_member_latest_course_time);
    btnSureAddMember = (Button) findViewById(R.id.btn_sure_add);
    wheelViewOrderDate = (WheelView) findViewById(R.id.wheel_order_date);
    wheelViewStartTime = (WheelView) findViewById(R.id.wheel_start_time);
    // Offset 1 applies to both wheels alike. The initial selection indexes match positions in the
    // lists passed to setItems.
    wheelViewOrderDate.setOffset(1);
    wheelViewOrderDate.setItems(mOrderDateItems);
    wheelViewOrderDate.setSeletion(mOrderDateItems.indexOf(mSelectedDate));
    wheelViewStartTime.setOffset(1);
    wheelViewStartTime.setItems(mStartTimeItems);
    wheelViewStartTime.setSeletion(mSelectedTimePosition);
  }

  private void initListener() {
    findViewById(R.id.rl_title_back).setOnClickListener(this);
    btnSureAddMember.setOnClickListener(this);
    // Each listener only stores the chosen string. Nothing is parsed until the confirm button is
    // pressed.
    wheelViewOrderDate.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
      @Override
      public void onSelected(int selectedIndex, String item) {
        mSelectedDate = item;
      }
    });

    wheelViewStartTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
      @Override
      public void onSelected(int selectedIndex, String item) {
        mSelectedTime = item;
      }
    });
  }

  private void bindData() {
    if (isFromStudentDetail) {
      tvHasChoosePerson.setText("已选择学员");
    } else {
      tvHasChoosePerson.setText("已选择会员");
    }
    ImageUtils.loadImage(mActivity, mItemVipUser.avatar, ivMemberAvatar, R.drawable.default_avatar, true, null);
    tvMemberName.setText(mItemVipUser.realName);
    // A zero latestCourseTime shows the none text. Any other value goes to the formatter as is,
    // with no seconds-to-milliseconds scaling.
    if (mItemVipUser.latestCourseTime == 0) {
      tvMemberEliminateCourseTime.setText("无");
    } else {
      tvMemberEliminateCourseTime.setText(DateUtils.getStringByFormat(mItemVipUser.latestCourseTime,
              "yyyy年MM月dd日"));
    }
  }

  /***
   * 保存代约单到服务器
   */
  private void addCoachOrderTime(final long dayFromTime) {
    // dayFromTime is in seconds; onSuccess multiplies it by 1000 to format the confirmation text.
    String url = Constant.ROOT_URL + "club/coache/add-schedule";
    HashMap params = VolleyUtils.getBaseHttpParams();
    params.put("realname", mItemVipUser.realName);  //会员的姓名
    // vipUserId goes to the server, while the chat message below is addressed by mItemVipUser.id,
    // a separate field.
    params.put("vipUserId", mItemVipUser.vipUserId + ""); //会员的ID
    params.put("dayFromTime", dayFromTime + "");
    VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {
      @Override
      public void onSuccess(String response) {
        try {
          JSONObject jsonObject = new JSONObject(response);
          int cn = jsonObject.getInt("cn");
          // cn equal to 0 marks success. Any other value leaves the screen open, and the server
          // message is still shown by the toast below.
          if (cn == 0) {
            // Takes the activity just below this one on the stack. If it is the member picker, it
            // is finished too, so leaving this screen does not return to the picker.
            Activity activity = ActivitiesContainer.getInstance().getActivityStack().get(ActivitiesContainer.getInstance().getActivityStack().size() - 2);
            if (activity instanceof ActivityScheduleAddChooseMember) {
              activity.finish();
            }
            String date = DateUtils.getStringByFormat(dayFromTime * 1000L, "yyyy-MM-dd HH:mm");
            EaseSendMsgUtils.sendMessage(mItemVipUser.id + "", "我为您代约了一节私教课：" + date + " 时段的私教课程", "order");
            mActivity.finish();
          }
          // Runs on both success and failure codes, so the user always sees the server's message.
          // A response without cn or message lands in the catch and shows the generic retry toast.
          ToastUtils.show(jsonObject.getString("message"));
        } catch (JSONException e) {
          e.printStackTrace();
          ToastUtils.show("保存失败，请重试");
        }
      }

      @Override
      public void onError(VolleyError error) {
        ToastUtils.show("保存失败，请重试");
      }
    });
  }

  /**
   * 处理点击事件
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.rl_title_back:
        finish();
        break;
      case R.id.btn_sure_add:
        // The wheel strings carry no year, so the current year is prepended.
        String yearPrefix = DateUtils.getStringByFormat(System.currentTimeMillis(), "yyyy-");
        // For an item shaped "MM月dd日 weekday", replacing 月 gives "MM-dd日 weekday", and splitting
        // on "日 " leaves "MM-dd" in element 0. Items ending in the today label split the same way.
        String[] dateArr = mSelectedDate.replace("月", "-").split("日 ");
        String date = dateArr[0];
        // Yields "MM-dd HH:mm:00", which with the year prefix becomes a full "yyyy-MM-dd HH:mm:ss"
        // string.
        String time = date + " " + mSelectedTime + ":00";

        // The result is divided by 1000 before sending, since the request and onSuccess both treat
        // dayFromTime as seconds.
        long longTime = DateUtils.stingIntoTimestamp(yearPrefix + time);
        addCoachOrderTime(longTime / 1000);
      default:
        break;
    }

  }
}
