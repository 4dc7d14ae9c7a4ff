/*
 * Binds a member's to-do, appointment and store-arrival records to list rows, and picks each row's
 * icons, colors and texts from the record's flags and from the record type given to the
 * constructor. The record type also decides what the footer line shows and, for the to-do page
 * types, which member detail screen a row tap opens. A tap on the check area either toggles a
 * to-do on the server through setTodoStatus and then has the host activity reload, or passes an
 * appointment to the detail activity's status dialog. The host replaces or extends the rows with
 * the two notify methods.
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
import com.galvebex.healthaide.fitness.activity.ActivityMemberDetail;
import com.galvebex.healthaide.fitness.activity.ActivityMemberMaintenance;
import com.galvebex.healthaide.fitness.activity.ActivityMemberPotential;
import com.galvebex.healthaide.fitness.model.ItemMemberToDo;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Adapter whose behaviour is chosen by one of the RECORD_TYPE_* values below; the Context it gets
 * must be the activity that matches that type, because both tap handlers cast it.
 */
public class AdapterMemberToDo extends BaseAdapter {


    /**
     * 跳转到回访页面或流失用户页面展示待办列表
     */
    public static final int RECORD_TYPE_MAINTENANCE = 102;
    /**
     * 跳转到潜在会员页面进行跟进时，展示待办列表
     */
    public static final int RECORD_TYPE_TO_DO_IN_POTENTIAL_PAGE = 103;
    /**
     * 待办首页维护提醒的待办列表
     */
    public static final int RECORD_TYPE_TO_DO_IN_MAINTENANCE_PAGE = 104;
    /**
     * 待办首页"显示全部"状态下维护提醒的待办列表
     */
    public static final int RECORD_TYPE_TO_DO_IN_DIRECTOR_SHOW_ALL_MEMBER = 105;
    /**
     * 待办首页"显示全部"状态下跟进提醒的待办列表
     */
    public static final int RECORD_TYPE_TO_DO_IN_DIRECTOR_TO_COACH_POTENTIAL_PAGE = 107;
    /**
     * 待办首页跟进提醒的待办列表
     */
    public static final int RECORD_TYPE_TO_DO_IN_COACH_TO_POTENTIAL_PAGE = 106;

    /**
     * Compared with item.user.vipUserType to choose the "会员" or "潜在客户" name line and whether the
     * member tag icon shows.
     */
    private static final int MEMBER_TYPE_MAINTENANCE_USER = 0;

    private static final int MEMBER_TYPE_POTENTIAL_USER = 1;

    /**
     * Cast to ActivityMemberDetail, ActivityMemberPotential or ActivityMemberMaintenance depending
     * on mRecordType, so a mismatched host throws ClassCastException on a tap or after a
     * successful server call.
     */
    private Context mContext;

    private List<ItemMemberToDo> mItems;

    private int mRecordType;

    /**
     * One scratch buffer shared by every getView call; each use first clears it with setLength(0),
     * so text from an earlier row never leaks into the next.
     */
    private StringBuffer mNoteBuffer;

    /**
     * Never read here except to pass unchanged to ActivityMemberDetail.redirectToActivity.
     */
    private int mMemberShipId;

    /**
     * Shared Volley queue, used only by the post in setTodoStatus.
     */
    private RequestQueue mQueue;

    public AdapterMemberToDo(Context context,
                             int recordType,
                             int memberShipId) {
        this.mContext = context;
        this.mItems = new ArrayList<>();
        this.mQueue = VolleySingleton.getInstance(this.mContext).getRequestQueue();
        this.mRecordType = recordType;
        this.mNoteBuffer = new StringBuffer();
        this.mMemberShipId = memberShipId;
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
        // Ids are positions, so they change when rows are inserted or cleared.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View currentView;
        // A new row is inflated once and its child views are cached in a ViewHolder kept as the
        // view tag, so recycled rows skip findViewById.
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            View view = View.inflate(mContext, R.layout.item_member_to_do, null);
            viewHolder.lyAllItem = (LinearLayout) view.findViewById(R.id.ly_all_item);
            viewHolder.lyToDo = (LinearLayout) view.findViewById(R.id.ly_to_do);
            viewHolder.ivToDo = (ImageView) view.findViewById(R.id.iv_is_to_do);
            viewHolder.ivMemberTag = (ImageView) view.findViewById(R.id.iv_member_tag);
            viewHolder.tvContent = (TextView) view.findViewById(R.id.tv_content);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tvMaintenancePerson =
                    (TextView) view.findViewById(R.id.tv_maintenance_person);
            viewHolder.tvRemindToDo = (TextView) view.findViewById(R.id.tv_remind_to_do);

            viewHolder.ryContent = (RelativeLayout) view.findViewById(R.id.ry_content_view);

            viewHolder.tvAppointmentStatus =
                    (TextView) view.findViewById(R.id.tv_appointment_status);

            viewHolder.tvAppointmentTitle = (TextView) view.findViewById(R.id.tv_appointment_title);
            viewHolder.vAppointmentFlag = view.findViewById(R.id.v_appointment_flag);

            view.setTag(viewHolder);
            currentView = view;
        } else currentView = convertView;
        ViewHolder viewHolder = (ViewHolder) currentView.getTag();
        //获取当前代办的信息
        ItemMemberToDo item = getItem(position);
        String memberShipToDoContent = item.content;
        viewHolder.tvContent.setText(memberShipToDoContent);

        String maintenancePerson = item.maintenancePerson;

        // Copied to final locals so the click listener sees this bind's values; when both flags
        // are true, the to-do toggle wins over the appointment dialog.
        final boolean isToDo = item.isTodo;

        final boolean isAppointment = item.isAppointment;

        // Set again on every bind because a recycled row may now show another position.
        viewHolder.lyToDo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isToDo) {
                    setTodoStatus(position);
                } else if (isAppointment) {
                    setAppointmentStatus(position);
                }
            }
        });

        // Arrival data has priority: it is used only when time, status and type are all positive,
        // and otherwise the row falls through to appointment, then to-do, then the plain layout.
        if (item.arriveTime > 0 && item.arriveStatus > 0 && item.arriveType > 0) {
            viewHolder.ivToDo.setVisibility(View.VISIBLE);
            viewHolder.vAppointmentFlag.setVisibility(View.GONE);
            viewHolder.tvAppointmentTitle.setVisibility(View.GONE);
            // For example, arriveStatus 2 with arriveType 1 gives "到店情况：已成交（自然到店）" followed by the
            // arrival date as yyyy-MM-dd; any status other than 1 counts as 已成交 and any type other
            // than 1 as 预约到店.
            viewHolder.tvAppointmentStatus.setText(
                    "到店情况：" +
                            (item.arriveStatus == 1 ? "未成交" : "已成交") +
                            (item.arriveType == 1 ? "（自然到店）" : "（预约到店）") +
                            DateUtils.getStringByFormat(item.arriveTime, "yyyy-MM-dd"));
            viewHolder.tvAppointmentStatus.setVisibility(View.VISIBLE);
            viewHolder.tvAppointmentStatus.setTextColor(Color.parseColor("#808080"));
            viewHolder.tvContent.setTextColor(Color.parseColor("#808080"));
            // Status 1 (not closed) gets the red arrival icon, and every other positive status
            // gets the green one.
            if (item.arriveStatus == 1) {
                viewHolder.ivToDo.setImageResource(R.drawable.ic_membership_arrived_red);
            } else {
                viewHolder.ivToDo.setImageResource(R.drawable.ic_membership_arrived_green);
            }
        }
        //预约事件
        else if (item.isAppointment) {
            viewHolder.tvContent.setTextColor(Color.parseColor("#000000"));
            viewHolder.ivToDo.setVisibility(View.GONE);
            viewHolder.tvAppointmentTitle.setVisibility(View.VISIBLE);
            viewHolder.tvAppointmentStatus.setVisibility(View.VISIBLE);
            viewHolder.vAppointmentFlag.setVisibility(View.VISIBLE);
            viewHolder.tvAppointmentStatus.setText("预约时间：" +
                    DateUtils.getStringByFormat(item.appointmentTime, "yyyy-MM-dd")
                    + " " + DateUtils.getWeek(item.appointmentTime));

            // Handles statuses 0 to 3; any other value keeps the visibilities and colors set just
            // above.
            switch (item.appointmentStatus) {
                case 0://未设置
                    viewHolder.tvAppointmentTitle.setText("未设置");
                    viewHolder.tvAppointmentTitle.setTextColor(Color.parseColor("#E4E4E4"));
                    viewHolder.tvAppointmentStatus.setTextColor(Color.parseColor("#FF3333"));
                    viewHolder.ivToDo.setImageResource(R.drawable.ic_membership_box_gray);
                    viewHolder.ivToDo.setVisibility(View.VISIBLE);

                    viewHolder.vAppointmentFlag.setVisibility(View.GONE);
                    viewHolder.tvAppointmentTitle.setVisibility(View.GONE);
                    break;
                case 1://未到店
                    viewHolder.tvAppointmentTitle.setText("未到店");
                    viewHolder.tvAppointmentTitle.setTextColor(Color.parseColor("#808080"));
                    viewHolder.tvAppointmentStatus.setTextColor(Color.parseColor("#808080"));
                    viewHolder.vAppointmentFlag.setBackgroundColor(Color.parseColor("#808080"));

                    viewHolder.vAppointmentFlag.setVisibility(View.GONE);

                    viewHolder.ivToDo.setImageResource(R.drawable.ic_membership_unarrived);
                    viewHolder.ivToDo.setVisibility(View.VISIBLE);
                    break;
                case 2://已到店
                    viewHolder.tvAppointmentTitle.setText("已到店");
                    viewHolder.tvAppointmentTitle.setTextColor(Color.parseColor("#FF9933"));
                    viewHolder.tvAppointmentStatus.setTextColor(Color.parseColor("#808080"));
                    viewHolder.vAppointmentFlag.setBackgroundColor(Color.parseColor("#FF9933"));

                    viewHolder.vAppointmentFlag.setVisibility(View.GONE);
                    viewHolder.tvAppointmentTitle.setVisibility(View.GONE);

                    viewHolder.ivToDo.setImageResource(R.drawable.ic_crm_to_do_not_finished);
                    viewHolder.ivToDo.setVisibility(View.VISIBLE);
                    break;
                case 3://已办卡
                    viewHolder.tvAppointmentTitle.setText("已办卡");
                    viewHolder.tvAppointmentTitle.setTextColor(Color.parseColor("#259E26"));
                    viewHolder.tvAppointmentStatus.setTextColor(Color.parseColor("#808080"));
                    viewHolder.vAppointmentFlag.setBackgroundColor(Color.parseColor("#259E26"));
                    break;
            }
        } else if (isToDo) {//待办事件
            // The to-do branch hides the appointment title and flag, which a recycled appointment
            // row may have left visible.
            viewHolder.ivToDo.setVisibility(View.VISIBLE);
            viewHolder.vAppointmentFlag.setVisibility(View.GONE);
            viewHolder.tvAppointmentTitle.setVisibility(View.GONE);

            viewHolder.tvAppointmentStatus.setText("待办时间：" +
                    DateUtils.getStringByFormat(item.reminderTime, "yyyy-MM-dd") +
                    " " + DateUtils.getWeek(item.reminderTime));
            viewHolder.tvAppointmentStatus.setVisibility(View.VISIBLE);
            // A handled to-do is drawn grey; an open one gets a black text and a red reminder
            // date.
            if (item.isDealToDo) {
                viewHolder.ivToDo.setImageResource(R.drawable.ic_crm_to_do_not_finished);
                viewHolder.tvContent.setTextColor(Color.parseColor("#808080"));
                viewHolder.tvAppointmentStatus.setTextColor(Color.parseColor("#808080"));
            }
            //未处理的立即行动
            else {
                viewHolder.ivToDo.setImageResource(R.drawable.ic_membership_box_gray);
                viewHolder.tvContent.setTextColor(Color.parseColor("#000000"));
                viewHolder.tvAppointmentStatus.setTextColor(Color.parseColor("#FF3333"));
            }
        } else {//没有待办事件
            // A record with no to-do, appointment or arrival shows the "not to do" icon and hides
            // all appointment views.
            viewHolder.ivToDo.setImageResource(R.drawable.ic_crm_not_to_do);
            viewHolder.tvContent.setTextColor(Color.parseColor("#808080"));
            viewHolder.ivToDo.setVisibility(View.VISIBLE);
            viewHolder.tvAppointmentStatus.setVisibility(View.GONE);
            viewHolder.vAppointmentFlag.setVisibility(View.GONE);
            viewHolder.tvAppointmentTitle.setVisibility(View.GONE);
        }

        // Date for the footer line, kept apart from reminderTime and appointmentTime, which fill
        // the status line above.
        long toDoTime = item.toDoTime;

        // Record types outside the cases below leave the footer views as they were.
        switch (mRecordType) {
            case RECORD_TYPE_MAINTENANCE:

                // The maintainer line is shown only when a name is present, and the member tag is
                // kept INVISIBLE so it still takes up its space.
                if (!TextUtils.isEmpty(maintenancePerson)) {
                    viewHolder.tvMaintenancePerson.setVisibility(View.VISIBLE);
                    viewHolder.tvMaintenancePerson.setText("维护人: " + maintenancePerson);
                } else {
                    viewHolder.tvMaintenancePerson.setVisibility(View.GONE);
                }
                viewHolder.ivMemberTag.setVisibility(View.INVISIBLE);

                // Footer text is "yyyy-MM-dd" plus a space and the weekday from DateUtils.getWeek.
                mNoteBuffer.setLength(0);
                mNoteBuffer.append(DateUtils.getStringByFormat(toDoTime,
                        "yyyy-MM-dd"));
                mNoteBuffer.append(" ").append(DateUtils.getWeek(toDoTime));
                String todoContent = mNoteBuffer.toString();
                viewHolder.tvTime.setText(todoContent);
                break;
            case RECORD_TYPE_TO_DO_IN_POTENTIAL_PAGE:
            case RECORD_TYPE_TO_DO_IN_MAINTENANCE_PAGE:
            case RECORD_TYPE_TO_DO_IN_DIRECTOR_SHOW_ALL_MEMBER:
            case RECORD_TYPE_TO_DO_IN_COACH_TO_POTENTIAL_PAGE:
            case RECORD_TYPE_TO_DO_IN_DIRECTOR_TO_COACH_POTENTIAL_PAGE:
                // A reminder flag shows the remind label and turns the date red; otherwise the
                // label is hidden and the date is light grey.
                if (item.isRemindToDo) {
                    viewHolder.tvRemindToDo.setVisibility(View.VISIBLE);
                    viewHolder.tvTime.setTextColor(Color.parseColor("#e92e2e"));
                } else {
                    viewHolder.tvRemindToDo.setVisibility(View.GONE);
                    viewHolder.tvTime.setTextColor(Color.parseColor("#b3b3b3"));
                }
                // These record types read item.user, so each item must carry a non-null user.
                int memberType = item.user.vipUserType;

                mNoteBuffer.setLength(0);
                mNoteBuffer.append(DateUtils.getStringByFormat(toDoTime,
                        "yyyy-MM-dd"));
                mNoteBuffer.append(" ").append(DateUtils.getWeek(toDoTime));
                todoContent = mNoteBuffer.toString();
                viewHolder.tvTime.setText(todoContent);

                // Cleared again because the buffer still holds the date; for a vipUserType other
                // than 0 or 1 the name line is left as "".
                mNoteBuffer.setLength(0);

                String memberShipName = "";
                if (memberType == MEMBER_TYPE_MAINTENANCE_USER) {
                    viewHolder.ivMemberTag.setVisibility(View.VISIBLE);
                    // For a member, a handled to-do shows the unselected tag and an open one shows
                    // the selected tag.
                    if (item.isDealToDo) {
                        viewHolder.ivMemberTag.setImageResource(R.drawable.ic_crm_member_not_select_tag);
                    } else {
                        viewHolder.ivMemberTag.setImageResource(R.drawable.ic_crm_member_select_tag);
                    }
                    mNoteBuffer.append("会员:  ");
                    mNoteBuffer.append(item.user.realName);
                    memberShipName = mNoteBuffer.toString();
                } else if (memberType == MEMBER_TYPE_POTENTIAL_USER) {
                    viewHolder.ivMemberTag.setVisibility(View.INVISIBLE);
                    mNoteBuffer.append("潜在客户:  ");
                    mNoteBuffer.append(item.user.realName);
                    memberShipName = mNoteBuffer.toString();
                }
                viewHolder.tvMaintenancePerson.setText(memberShipName);
                // Row taps are wired only for these five to-do page types; under
                // RECORD_TYPE_MAINTENANCE the content area gets no listener from this method.
                viewHolder.ryContent.setBackgroundResource(R.drawable.selector_list_view_item_bg);
                viewHolder.ryContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int type;
                        // The maintenance page and the show-all page open the member detail by
                        // vipUserId with TYPE_MAINTENANCE. The two coach potential types open it by
                        // potentialUserId with TYPE_POTENTIAL_COACH, and the potential page with
                        // TYPE_POTENTIAL.
                        if (mRecordType == RECORD_TYPE_TO_DO_IN_MAINTENANCE_PAGE
                                || mRecordType == RECORD_TYPE_TO_DO_IN_DIRECTOR_SHOW_ALL_MEMBER) {
                            ActivityMemberDetail.redirectToActivity(mContext, item.user.vipUserId,
                                    ActivityMemberDetail.TYPE_MAINTENANCE, mMemberShipId);
                        } else {
                            // For example, type 106 or 107 opens TYPE_POTENTIAL_COACH, while 103
                            // opens TYPE_POTENTIAL, both with potentialUserId.
                            type = mRecordType == RECORD_TYPE_TO_DO_IN_COACH_TO_POTENTIAL_PAGE ||
                                    mRecordType == RECORD_TYPE_TO_DO_IN_DIRECTOR_TO_COACH_POTENTIAL_PAGE ?
                                    ActivityMemberDetail.TYPE_POTENTIAL_COACH : ActivityMemberDetail.TYPE_POTENTIAL;
                            ActivityMemberDetail.redirectToActivity(mContext, item.user.potentialUserId,
                                    type, mMemberShipId);
                        }
                    }
                });
                break;
        }

        return currentView;
    }

    /**
     * 设置待办事件的状态
     */
    private void setTodoStatus(final int position) {
        // Sends the opposite of the current handled flag; the item's isDealToDo is not changed
        // here, so the row only updates when the host reloads the data.
        ItemMemberToDo item = getItem(position);
        //当前是否处理
        boolean status = item.isDealToDo;
        status = !status;
        int todoStatus;
        // For example, an open to-do (isDealToDo false) is sent as status 1, and a handled one as
        // status 0.
        if (status) {
            todoStatus = 1;
        } else {
            todoStatus = 0;
        }
        // The request is the shared base parameters plus the record id and the new status, both
        // sent as strings.
        HashMap<String, String> httpParams = VolleyUtils.getBaseHttpParams();
        httpParams.put("todoRecordId", "" + item.recordId);
        httpParams.put("status", "" + todoStatus);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/membership/maintain/set-todo-record",
                httpParams, new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            ItemResponseBase itemResponseBase = ItemResponseBase.
                                    parserBaseResponse(response);
                            int cn = itemResponseBase.cn;
                            // A non-zero cn is a server-side failure: the server's message is
                            // shown and no refresh happens.
                            if (cn != 0) {
                                ToastUtils.show(itemResponseBase.message);
                                return;
                            }
                            // The cast depends on the record type. The potential pages (also the
                            // coach's ones) need ActivityMemberPotential, and the maintenance or
                            // show-all pages need ActivityMemberMaintenance. Every other type,
                            // including the maintenance record type, needs ActivityMemberDetail.
                            if (mRecordType == RECORD_TYPE_TO_DO_IN_POTENTIAL_PAGE || mRecordType == RECORD_TYPE_TO_DO_IN_COACH_TO_POTENTIAL_PAGE
                                    || mRecordType == RECORD_TYPE_TO_DO_IN_DIRECTOR_TO_COACH_POTENTIAL_PAGE) {
                                ((ActivityMemberPotential) mContext).refreshTodoData();
                            } else if (mRecordType == RECORD_TYPE_TO_DO_IN_MAINTENANCE_PAGE
                                    || mRecordType == RECORD_TYPE_TO_DO_IN_DIRECTOR_SHOW_ALL_MEMBER) {
                                ((ActivityMemberMaintenance) mContext).refreshTodoData();
                            } else {
                                ((ActivityMemberDetail) mContext).loadDataFromServer();
                            }
                        } catch (JSONException e) {
                            // An unparsable response is only logged, so nothing is shown to the
                            // user and nothing is refreshed.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // On a network error only a toast is shown, and the row keeps its old
                        // state.
                        ToastUtils.show("设置待办失败");
                    }
                });
    }

    /**
     * 设置预约状态
     */
    private void setAppointmentStatus(final int position) {
        // Only the member detail page (RECORD_TYPE_MAINTENANCE) has the status dialog; on the to-do
        // pages of the potential and maintenance screens the tap does nothing.
        if (mRecordType == RECORD_TYPE_MAINTENANCE) {
            ((ActivityMemberDetail) mContext).showAppointmentStatusDialog(position);
        }
    }

    /**
     * 数据改变时，更新Adapter中的数据
     */
    public void notifyDataChange(List<ItemMemberToDo> items) {
        // Replaces every row; the list must be non-null because addAll throws on null.
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * 添加多条数据
     */
    public void notifyMoreDataChange(List<ItemMemberToDo> items) {
        // A null or empty page adds nothing but still triggers a redraw.
        if (items != null && items.size() > 0) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Cached child views of one row, stored as the row's tag by getView.
     */
    class ViewHolder {
        LinearLayout lyAllItem;
        LinearLayout lyToDo;
        ImageView ivToDo;
        ImageView ivMemberTag;
        TextView tvContent;
        TextView tvTime;
        TextView tvMaintenancePerson;
        TextView tvRemindToDo;
        RelativeLayout ryContent;

        TextView tvAppointmentStatus;
        TextView tvAppointmentTitle;
        View vAppointmentFlag;
    }
}
