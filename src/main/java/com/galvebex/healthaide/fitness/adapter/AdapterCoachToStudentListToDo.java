/*
 * Binds a member's to-do records to list rows and lets the user flip a record's done state.
 * getView sets the content text, the to-do icon and the text colour, then builds a time line whose
 * form depends on mCoachId. A zero id gives the date and weekday with a remind flag, a row
 * background and an early return. A non-zero id gives the date, weekday and time of day. Tapping
 * the to-do area of a to-do row calls setTodoStatus, which posts the flipped status through the
 * shared Volley queue and, on success, asks the hosting activity held in mContext to reload. One
 * StringBuffer is shared by all rows and cleared before each use.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityCoachToStudentDetail;
import com.galvebex.healthaide.fitness.activity.ActivityCoachToStudentList;
import com.galvebex.healthaide.fitness.model.ItemMemberToDo;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 健身房CRM-待办列表适配器
 */
public class AdapterCoachToStudentListToDo extends BaseAdapter {

    /**
     * Also serves as the host to refresh: the success branch of setTodoStatus casts it to
     * ActivityCoachToStudentList or, failing that, to ActivityCoachToStudentDetail.
     */
    private Context mContext;
    private List<ItemMemberToDo> mItems;
    /**
     * The application-wide queue from VolleySingleton; every status request goes through it.
     */
    private RequestQueue mQueue;
    /**
     * Scratch buffer reused for every row's time text, so it is reset with setLength(0) before
     * each build.
     */
    private StringBuffer mNoteBuffer;
    //教练id-为0时与不为0时时间及维护人的显示方式不同
    private int mCoachId;
    //是否为VIP
    private boolean mIsPotential;

    public AdapterCoachToStudentListToDo(Context context, int coachId, boolean isPotential) {
        mContext = context;
        mQueue = VolleySingleton.getInstance(context).getRequestQueue();
        mCoachId = coachId;
        // When true, each status request carries personVip=1.
        mIsPotential = isPotential;
        mItems = new ArrayList<>();
        mNoteBuffer = new StringBuffer();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemMemberToDo getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (contentView == null) {
            viewHolder = new ViewHolder();
            // Inflated only for new rows; recycled rows reuse the holder kept in the tag.
            contentView = View.inflate(mContext, R.layout.item_member_to_do, null);
            viewHolder.lyAllItem = (LinearLayout) contentView.findViewById(R.id.ly_all_item);
            //待办
            viewHolder.lyToDo = (LinearLayout) contentView.findViewById(R.id.ly_to_do);
            //是否待办-ic
            viewHolder.ivToDo = (ImageView) contentView.findViewById(R.id.iv_is_to_do);
            //是否为会员
            viewHolder.ivMemberTag = (ImageView) contentView.findViewById(R.id.iv_member_tag);
            //待办内容
            viewHolder.tvContent = (TextView) contentView.findViewById(R.id.tv_content);
            viewHolder.tvTime = (TextView) contentView.findViewById(R.id.tv_time);
            //维护人
            viewHolder.tvMaintenancePerson = (TextView) contentView.findViewById(R.id.tv_maintenance_person);
            viewHolder.tvRemindToDo = (TextView) contentView.findViewById(R.id.tv_remind_to_do);
            //主要区域
            viewHolder.ryContent = (RelativeLayout) contentView.findViewById(R.id.ry_content_view);

            viewHolder.appointmentFlag = contentView.findViewById(R.id.v_appointment_flag);
            viewHolder.appointmentTitle = (TextView) contentView.findViewById(R.id.tv_appointment_title);
            viewHolder.tvAppointmentStatus = (TextView) contentView.findViewById(R.id.tv_appointment_status);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }
        ItemMemberToDo item = getItem(position);
        String content = item.content;
        viewHolder.tvContent.setText(content);
        String maintenancePerson = item.maintenancePerson;

        long toDoTime;
        // Only to-do rows get a click listener. The other branch clears the listener and
        // clickability, so a recycled row cannot keep the previous row's handler.
        if (item.isTodo) {
            //有待办设置点击监听
            viewHolder.lyToDo.setOnClickListener(new View.OnClickListener() {

                // The final position is captured, and setTodoStatus reads the item at that
                // position when the click happens.
                @Override
                public void onClick(View v) {
                    // 设置待办的接口
                    // 如果当前是已处理 则传0 如果当前是未处理 则传1
                    setTodoStatus(position);
                }
            });

            // The icon and the colour follow isDealToDo, the same flag setTodoStatus flips: true
            // sends status 0, false sends 1.
            if (item.isDealToDo) {//是否待办
                viewHolder.ivToDo.setImageResource(R.drawable.ic_crm_to_do_not_finished);
                viewHolder.tvContent.setTextColor(Color.parseColor("#808080"));
            } else {
                viewHolder.ivToDo.setImageResource(R.drawable.ic_crm_to_do_finished);
                viewHolder.tvContent.setTextColor(Color.parseColor("#000000"));
            }

            toDoTime = item.toDoTime;

            viewHolder.tvAppointmentStatus.setText("待办时间："
                + DateUtils.getStringByFormat(item.reminderTime, "yyyy-MM-dd") + " " + DateUtils.getWeek(item.reminderTime));
        } else {
            viewHolder.lyToDo.setOnClickListener(null);
            viewHolder.lyToDo.setClickable(false);
            viewHolder.ivToDo.setImageResource(R.drawable.ic_crm_not_to_do);
            viewHolder.tvContent.setTextColor(Color.parseColor("#808080"));
            toDoTime = item.toDoTime;
        }

        // Every row hides the appointment views, whichever branch ran above.
        viewHolder.tvAppointmentStatus.setVisibility(View.GONE);
        viewHolder.appointmentTitle.setVisibility(View.GONE);
        viewHolder.appointmentFlag.setVisibility(View.GONE);

        // A coach id of 0 shows the remind flag and the date with weekday only, and returns before
        // the time-of-day path below.
        if (mCoachId == 0) {
            if (item.isRemindToDo) {
                viewHolder.tvRemindToDo.setVisibility(View.VISIBLE);
                viewHolder.tvTime.setTextColor(Color.parseColor("#e92e2e"));
            } else {
                viewHolder.tvRemindToDo.setVisibility(View.GONE);
                viewHolder.tvTime.setTextColor(Color.parseColor("#b3b3b3"));
            }
            // Cleared first because the buffer still holds the text of the previously bound row.
            mNoteBuffer.setLength(0);
            mNoteBuffer.append(DateUtils.getStringByFormat(toDoTime, "yyy-MM-dd"));
            mNoteBuffer.append(" ");
            mNoteBuffer.append(DateUtils.getWeek(toDoTime));
            viewHolder.tvTime.setText(mNoteBuffer.toString());
            viewHolder.ryContent.setBackgroundResource(R.drawable.selector_list_view_item_bg);
            if (!TextUtils.isEmpty(maintenancePerson)) {
                viewHolder.tvMaintenancePerson.setVisibility(View.VISIBLE);
                viewHolder.tvMaintenancePerson.setText(String.format("维护人: %s", maintenancePerson));
            } else {
                viewHolder.tvMaintenancePerson.setVisibility(View.GONE);
            }
            return contentView;
        } else {
            if (!TextUtils.isEmpty(maintenancePerson)) {
                viewHolder.tvMaintenancePerson.setVisibility(View.VISIBLE);
                viewHolder.tvMaintenancePerson.setText(String.format("维护人: %s", maintenancePerson));
            } else {
                viewHolder.tvMaintenancePerson.setVisibility(View.GONE);
            }
        }

        // For a non-zero coach id the time reads as the date, the weekday and HH:mm, joined by
        // single spaces.
        viewHolder.ivMemberTag.setVisibility(View.INVISIBLE);
        mNoteBuffer.setLength(0);
        mNoteBuffer.append(DateUtils.getStringByFormat(toDoTime, "yyyy-MM-dd"));
        mNoteBuffer.append(" ");
        mNoteBuffer.append(DateUtils.getWeek(toDoTime));
        mNoteBuffer.append(" ");
        mNoteBuffer.append(DateUtils.getStringByFormat(toDoTime, "HH:mm"));
        String timeText = mNoteBuffer.toString();
        viewHolder.tvTime.setText(timeText);
        return contentView;
    }

    /**
     * 刷新待办状态
     * @param position 当前选中项
     */
    private void setTodoStatus(int position) {
        ItemMemberToDo item = getItem(position);
        // Sends the opposite of the current state: a dealt item sends 0 and any other item sends
        // 1.
        int status = item.isDealToDo ? 0 : 1;
        HashMap params = VolleyUtils.getBaseHttpParams();
        // Values go into the params map as strings, built by appending "" to the numbers.
        params.put("todoRecordId", item.recordId + "");
        params.put("status", status + "");
        if (mIsPotential) {
            params.put("personVip", "1");
        }
        String url = Constant.ROOT_URL + "club/membership/maintain/set-todo-record";
        // The callback runs later. If it succeeds, the host reloads its data, and the new data
        // reaches this adapter through notifyDataChange or notifyMoreDataChange.
        VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {

            @Override
            public void onSuccess(String resp) {
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(resp);
                    // A cn of 0 counts as success, which triggers a reload; any other value shows
                    // the server's message instead.
                    if (base.cn == 0) {
                        if (mContext instanceof ActivityCoachToStudentList) {
                            ((ActivityCoachToStudentList) mContext).refreshTodoData();
                        } else {
                            ((ActivityCoachToStudentDetail) mContext).loadStudentDataFromServer();
                        }
                    } else {
                        ToastUtils.show(base.message);
                    }
                } catch (JSONException e) {
                    // A response that fails to parse is only logged, so the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Any network or HTTP failure shows one fixed message, and the item stays as it
                // was.
                ToastUtils.show("设置待办失败");
            }
        });
    }

    class ViewHolder {
        //待办
        LinearLayout lyToDo;
        //是否待办-ic
        ImageView ivToDo;
        //是否为会员
        ImageView ivMemberTag;
        //待办内容
        TextView tvContent;

        TextView tvTime;
        //维护人
        TextView tvMaintenancePerson;
        TextView tvRemindToDo;
        //主要区域
        RelativeLayout ryContent;
        LinearLayout lyAllItem;

        View appointmentFlag;
        TextView appointmentTitle;
        TextView tvAppointmentStatus;
    }

    /**
     * Replaces every row; data must not be null, because addAll throws on null.
     */
    public void notifyDataChange(List<ItemMemberToDo> data) {
        mItems.clear();
        mItems.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends a page. A null or empty page leaves the items as they are but still refreshes the
     * list.
     */
    public void notifyMoreDataChange(List<ItemMemberToDo> data) {
        if (data != null && data.size() > 0) {
            mItems.addAll(data);
        }
        notifyDataSetChanged();
    }
}
