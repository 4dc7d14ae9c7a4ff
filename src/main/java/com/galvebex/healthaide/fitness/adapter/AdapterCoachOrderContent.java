/*
 * Backs the day schedule list on the coach booking screen. Each ItemBaseOrder row is a time slot,
 * and its itemType picks one of six layouts. Tapping a row records the row and its position in
 * shared fields, and the management popup and time dialog then act on those fields. The time
 * dialog writes the chosen start time into mUpdateTime, which the confirm handlers and the phone
 * dialog send to the server; mIsUpdate, set before the dialog opens, decides whether confirming
 * reschedules or books. When the server answers with cn 0, the hosting activity reloads the day,
 * the coach gets a chat message and the coach record is saved through SPUtils.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.utils.EaseSendMsgUtils;
import com.galvebex.healthaide.club.model.ItemCoach;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityCoachOrder;
import com.galvebex.healthaide.fitness.model.ItemBaseOrder;
import com.galvebex.healthaide.fitness.model.ItemTimeSchedule;
import com.galvebex.healthaide.fitness.view.WheelView;
import com.galvebex.healthaide.widget.drag.AbstractDraggableItemViewHolder;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全民健身 -- 私人预约Activity中填充数据的adapter
 */
public class AdapterCoachOrderContent extends RecyclerView.Adapter<AdapterCoachOrderContent.CoachOrderViewContentHolder> {

    /**
     * View-type values compared against ItemBaseOrder.itemType. getItemViewType returns that field
     * unchanged, so each item's itemType must be one of these six for onCreateViewHolder to have a
     * layout to inflate.
     */
    public static final int TYPE_ITEM_VIEW_EMPTY_HALF = 0;
    public static final int TYPE_ITEM_VIEW_COACH_REST_HALF = 1;
    public static final int TYPE_ITEM_VIEW_COACH_REST = 2;
    public static final int TYPE_ITEM_VIEW_WAIT_CONFIRM = 3;
    public static final int TYPE_ITEM_VIEW_HAS_CONFIRM = 4;
    public static final int TYPE_ITEM_VIEW_HAS_FINISH = 5;

    /**
     * Dialog titles passed to createUpdateOrderTimeDialog: the first when booking a free slot, the
     * second when moving an existing booking.
     */
    private static final String DIALOG_ORDER_COACH = "预约教练";
    private static final String DIALOG_UPDATE_TIME = "更改时间";

    /**
     * Must be an ActivityCoachOrder. Click handling and request callbacks cast it to read its mode
     * and refresh its fragment, and the popup casts it to Activity to read the status bar height.
     */
    private Context mContext;
    /**
     * Same list object the caller passed in; notifyData clears and refills it in place, so the
     * caller's list changes too.
     */
    private List<ItemBaseOrder> mItems;
    private RequestQueue mQueue;
    /**
     * Most recently created dialogs; the button listeners dismiss through these fields, so
     * creating a new dialog redirects them to it.
     */
    private Dialog mInputNumberDialog;
    private Dialog mUpdateTimeDialog;
    private ItemClickListener mItemClickListener;
    private OnWindowUpdateOrCancelOrderTimeListener mUpdateOrCancelTimeListener;
    private OnDialogInputPhoneNumberListener mInputNumberListener;
    private OnDialogUpdateOrAddOrderTimeListener mDialogUpdateOrAddOrderTimeListener;
    /**
     * Created on the first tap of a row awaiting confirmation and reused afterwards; the
     * reschedule and cancel success paths dismiss it.
     */
    private PopupWindow mConfirmPopupWindow;
    private EditText mEtInputPhoneNumber;
    /**
     * Chosen start time in seconds since the epoch, since it is multiplied by 1000 before
     * formatting. It is set when the time dialog is built and on each wheel change, then sent as
     * dayFromTime by the add and update requests.
     */
    private long mUpdateTime;
    /**
     * Adapter position of the last tapped row, used as the starting point when the popup's change
     * entry rebuilds the time schedule.
     */
    private int mSelectedTimePosition;
    /**
     * Last tapped row. The popup's cancel and the reschedule confirm read its recordId and
     * taskStartTime, so they rely on a row tap having set it first.
     */
    private ItemBaseOrder mItemBaseOrder;
    private ItemCoach mItemCoach;
    private String mCoachId;
    private int mCurrentDay;
    /**
     * True when the time dialog moves an existing booking, false when it books a free slot; the
     * dialog's buttons branch on it.
     */
    private boolean mIsUpdate;
    private String mCoachUserId;

    /**
     * Minimum booking length in minutes, added to the start time to show and message the end time;
     * stays 0 until setMinTime is called.
     */
    private int coachMinSubscribeTime;

    /**
     * Reads the coach's id and userId once and keeps them as strings: the id goes into booking
     * requests and the userId addresses chat messages. The click listeners are created once and
     * shared by every row, the popup and the dialogs.
     */
    public AdapterCoachOrderContent(Context context, RequestQueue queue, List<ItemBaseOrder> items, ItemCoach coach, int currentDay) {
        this.mContext = context;
        this.mItems = items;
        this.mQueue = queue;
        mItemClickListener = new ItemClickListener();
        mItemCoach = new ItemCoach();
        mItemCoach = coach;
        mCoachId = mItemCoach.id + "";
        mCurrentDay = currentDay;
        mCoachUserId = mItemCoach.userId + "";
        mUpdateOrCancelTimeListener = new OnWindowUpdateOrCancelOrderTimeListener();
        mInputNumberListener = new OnDialogInputPhoneNumberListener();
        mDialogUpdateOrAddOrderTimeListener = new OnDialogUpdateOrAddOrderTimeListener();
    }

    /**
     * Should be called before any row is tapped, because the dialogs and the booking chat text
     * read this value.
     */
    public void setMinTime(int coachMinSubscribeTime) {
        this.coachMinSubscribeTime = coachMinSubscribeTime;
    }

    @Override
    public int getItemViewType(int position) {
        ItemBaseOrder item = mItems.get(position);
        return item.itemType;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public CoachOrderViewContentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Each view type inflates its own layout; the holder then looks up the views that layout
        // contains for that type.
        switch (viewType) {
            case TYPE_ITEM_VIEW_EMPTY_HALF:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_coach_order_content_empty_half, null);
                break;
            case TYPE_ITEM_VIEW_COACH_REST_HALF:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_coach_order_content_coach_rest_half, null);
                break;
            case TYPE_ITEM_VIEW_COACH_REST:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_coach_order_content_coach_rest, null);
                break;
            case TYPE_ITEM_VIEW_WAIT_CONFIRM:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_coach_order_content_normal, null);
                break;
            case TYPE_ITEM_VIEW_HAS_CONFIRM:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_coach_order_content_has_confirm, null);
                break;
            case TYPE_ITEM_VIEW_HAS_FINISH:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_coach_order_content_other_status, null);
                break;
        }
        return new CoachOrderViewContentHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(CoachOrderViewContentHolder holder, int position) {
        ItemBaseOrder item = mItems.get(position);

        // Every type stores its position in the row tag so the shared ItemClickListener can find
        // the item. Finished rows show only avatar and name, while the two booked types also set a
        // status text and colour their vertical bar.
        int itemType = getItemViewType(position);
        switch (itemType) {
            case TYPE_ITEM_VIEW_EMPTY_HALF:
                holder.allView.setTag(position);
                holder.allView.setOnClickListener(mItemClickListener);
                break;
            case TYPE_ITEM_VIEW_COACH_REST_HALF:
                holder.allView.setTag(position);
                holder.allView.setOnClickListener(mItemClickListener);
                break;
            case TYPE_ITEM_VIEW_COACH_REST:
                holder.allView.setTag(position);
                holder.allView.setOnClickListener(mItemClickListener);
                holder.tvRest.setText(item.content);
                break;
            case TYPE_ITEM_VIEW_WAIT_CONFIRM:
                holder.allView.setTag(position);
                holder.allView.setOnClickListener(mItemClickListener);
                if (!TextUtils.isEmpty(item.user.avatar))
                    VolleyUtils.loadImage(mQueue, item.user.avatar, holder.rvHead, R.drawable.default_student);
                holder.tvName.setText(item.user.name);
                holder.tvStatus.setText("等待教练确认");
                holder.verticalLine.setBackgroundColor(Color.parseColor("#00d67a"));
                break;
            case TYPE_ITEM_VIEW_HAS_CONFIRM:
                holder.allView.setTag(position);
                holder.allView.setOnClickListener(mItemClickListener);
                if (!TextUtils.isEmpty(item.user.avatar))
                    VolleyUtils.loadImage(mQueue, item.user.avatar, holder.rvHead, R.drawable.default_student);
                holder.tvName.setText(item.user.name);
                holder.tvStatus.setText("已确认");
                holder.verticalLine.setBackgroundColor(Color.parseColor("#00d67a"));
                break;
            case TYPE_ITEM_VIEW_HAS_FINISH:
                holder.allView.setTag(position);
                holder.allView.setOnClickListener(mItemClickListener);
                if (!TextUtils.isEmpty(item.user.avatar))
                    VolleyUtils.loadImage(mQueue, item.user.avatar, holder.rvHead, R.drawable.default_student);
                holder.tvName.setText(item.user.name);
                break;
        }
        holder.upLine.setVisibility(View.VISIBLE);
        // Separators encode time. The line above a slot is red when the slot starts at 12:00 local
        // time, darker grey when taskStartTime is an exact multiple of 3600 seconds, and light
        // grey otherwise; for example a start 1800 seconds past such a multiple gets light grey.
        String time = DateUtils.getStringByFormat(item.taskStartTime * 1000L, "HH:mm");
        if (time.equals("12:00")) {
            holder.upLine.setBackgroundColor(Color.parseColor("#ff3e3e"));
        } else if (item.taskStartTime % 3600 == 0) {
            holder.upLine.setBackgroundColor(Color.parseColor("#d9d9d9"));
        } else {
            holder.upLine.setBackgroundColor(Color.parseColor("#ebebeb"));
        }
        // Only the last row draws a bottom line, coloured by whether taskEndTime is a multiple of
        // 3600 seconds; other rows rely on the next row's top line.
        if (position == mItems.size() - 1) {
            holder.bottomLine.setVisibility(View.VISIBLE);
            if (item.taskEndTime % 3600 == 0) {
                holder.bottomLine.setBackgroundColor(Color.parseColor("#d9d9d9"));
            } else {
                holder.bottomLine.setBackgroundColor(Color.parseColor("#ebebeb"));
            }
        } else
            holder.bottomLine.setVisibility(View.GONE);
        // Rest slots override both colours with fully transparent ones, so no separators show
        // across a rest period even though the lines stay visible.
        if (itemType == TYPE_ITEM_VIEW_COACH_REST || itemType == TYPE_ITEM_VIEW_COACH_REST_HALF) {
            holder.bottomLine.setBackgroundColor(Color.parseColor("#00000000"));
            holder.upLine.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    /**
     * create popupwindow
     */
    private void showUpdateOrCancelOrderPopupWindow(View v) {
        // Screen position of the tapped row, used below to decide whether the popup fits above it.
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        View contentView;
        // The popup is built once and reused; its content views are looked up on each call so
        // visibility and listeners are set again for the current row.
        if (mConfirmPopupWindow == null) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_order_management, null);
            mConfirmPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            //点击窗口外消失
            mConfirmPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        } else
            contentView = mConfirmPopupWindow.getContentView();

        View layConfirm = contentView.findViewById(R.id.lay_order_popup_item_confirm);//确认
        View vLayConfirm = contentView.findViewById(R.id.v_lay_order_popup_item_confirm);
        View layCancel = contentView.findViewById(R.id.lay_order_popup_item_cancel);//取消
        View vLayCancel = contentView.findViewById(R.id.v_lay_order_popup_item_cancel);
        View layCall = contentView.findViewById(R.id.lay_order_popup_item_call);//拨打电话
        View vLayCall = contentView.findViewById(R.id.v_lay_order_popup_item_call);
        View layChat = contentView.findViewById(R.id.lay_order_popup_item_chat);//会话
        View layChange = contentView.findViewById(R.id.lay_order_popup_item_change);//改签
        View vLayChange = contentView.findViewById(R.id.v_lay_order_popup_item_change);

        // Only the cancel and change entries are offered here: confirm, call and chat are hidden,
        // and the change divider is shown while the cancel divider is hidden.
        layConfirm.setVisibility(View.GONE);
        vLayConfirm.setVisibility(View.GONE);

        layCall.setVisibility(View.GONE);
        vLayCall.setVisibility(View.GONE);

        layChat.setVisibility(View.GONE);
        vLayCancel.setVisibility(View.GONE);

        layChange.setVisibility(View.VISIBLE);
        vLayChange.setVisibility(View.VISIBLE);

        // Both entries share one listener, which tells them apart by view id; the row they act on
        // comes from mItemBaseOrder.
        layCancel.setOnClickListener(mUpdateOrCancelTimeListener);
        layChange.setOnClickListener(mUpdateOrCancelTimeListener);
        // The popup goes above the row when the row's top, less 48dp and the status bar, exceeds
        // 80dp; otherwise it opens below, raised 5dp. With 1dp = 2px, a 50px status bar and the
        // row at y = 400px: 400 - 96 - 50 = 254 > 160, so it opens above, shifted up by 80.5dp
        // plus the row height to clear the row.
        int minSpaceAbove = ScreenUtils.dip2px(mContext, 80);
        if (location[1] - ScreenUtils.dip2px(mContext, 48) - ScreenUtils.getStatusBarHeight((Activity) mContext) > minSpaceAbove) {
            mConfirmPopupWindow.getContentView().findViewById(R.id.lay_order_popup).setBackgroundResource(R.drawable.bg_order_popup_top);
            mConfirmPopupWindow.setAnimationStyle(R.style.order_pw_anim_style_top);
            mConfirmPopupWindow.showAsDropDown(v, 0, 0 - ScreenUtils.dip2px(mContext, 80.5f) - v.getHeight());
        } else {
            mConfirmPopupWindow.getContentView().findViewById(R.id.lay_order_popup).setBackgroundResource(R.drawable.bg_order_popup_bottom);
            mConfirmPopupWindow.setAnimationStyle(R.style.order_pw_anim_style_bottom);
            mConfirmPopupWindow.showAsDropDown(v, 0, -ScreenUtils.dip2px(mContext, 5));
        }
    }

    /**
     * create Number dialog
     */
    public Dialog createInputNumberDialog(Context context) {
        // Replaces the dialog and the phone field that OnDialogInputPhoneNumberListener reads. The
        // card is sized to 80% of the screen width, e.g. 864px on a 1080px screen.
        mInputNumberDialog = new Dialog(context, R.style.CustomDialog);
        View view = View.inflate(context, R.layout.dialog_confirm_with_input_phone_number, null);
        mEtInputPhoneNumber = (EditText) view.findViewById(R.id.ordering_coach_getpho);//手机号输入框
        Button btCancel = (Button) view.findViewById(R.id.tv_dialog_cancel);//取消
        Button btConfirm = (Button) view.findViewById(R.id.tv_dialog_confirm);//确认
        View dialogView = view.findViewById(R.id.lay_dialog);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dialogView.getLayoutParams();
        layoutParams.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
        dialogView.setLayoutParams(layoutParams);
        btCancel.setOnClickListener(mInputNumberListener);
        btConfirm.setOnClickListener(mInputNumberListener);
        mInputNumberDialog.setContentView(view);
        return mInputNumberDialog;
    }

    /**
     * create update or add order time dialog
     * 添加预约或者修改预约时间
     */
    public Dialog createUpdateOrderTimeDialog(Context context, ItemTimeSchedule itemTimeSchedule, final int coachMinSubscribeTime, String title) {
        // Parallel lists: the wheel shows timeStringList, and orderInfoItems supplies the slot
        // start time for each entry.
        final List<String> timeStringList = itemTimeSchedule.timeStringList;
        final List<ItemBaseOrder> orderInfoItems = itemTimeSchedule.orderInfoItems;
        int selectedPosition = itemTimeSchedule.selectedPosition;

        // Overwrites mUpdateTimeDialog so the shared button listener dismisses the dialog
        // currently shown.
        mUpdateTimeDialog = new Dialog(context, R.style.CustomDialog);
        View view = View.inflate(context, R.layout.dialog_coach_order_update_time, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_text_title);//dailog的标题
        tvTitle.setText(title);

        final TextView tvEndTime = (TextView) view.findViewById(R.id.tv_end_time);//结束时间
        final WheelView wheelStartTime = (WheelView) view.findViewById(R.id.wheel_start_time);//开始时间
        wheelStartTime.setOffset(1);

        // mUpdateTime is primed from the preselected slot, so confirming without scrolling books
        // that slot. The end time is start plus coachMinSubscribeTime minutes; a 09:30 start with
        // 90 minutes shows 11:00.
        wheelStartTime.setSeletion(selectedPosition);
        mUpdateTime = orderInfoItems.get(selectedPosition).taskStartTime;
        tvEndTime.setText(DateUtils.getStringByFormat((mUpdateTime + coachMinSubscribeTime * 60) * 1000, "HH:mm"));

        wheelStartTime.setItems(timeStringList);
        wheelStartTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // The wheel is given an offset of 1 and the reported index is reduced by 1 here,
                // so index 1 maps to orderInfoItems[0].
                mUpdateTime = orderInfoItems.get(selectedIndex - 1).taskStartTime;
                tvEndTime.setText(DateUtils.getStringByFormat((mUpdateTime + coachMinSubscribeTime * 60) * 1000, "HH:mm"));
            }
        });

        Button btCancel = (Button) view.findViewById(R.id.tv_dialog_cancel);
        Button btConfirm = (Button) view.findViewById(R.id.tv_dialog_confirm);

        View dialogView = view.findViewById(R.id.lay_dialog);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dialogView.getLayoutParams();
        layoutParams.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
        dialogView.setLayoutParams(layoutParams);
        // Cancel and confirm share one listener, which branches on mIsUpdate to reschedule or to
        // book.
        btCancel.setOnClickListener(mDialogUpdateOrAddOrderTimeListener);
        btConfirm.setOnClickListener(mDialogUpdateOrAddOrderTimeListener);
        mUpdateTimeDialog.setContentView(view);
        return mUpdateTimeDialog;
    }

    /**
     * add coach order time 添加预约信息
     */
    private void addCoachOrder(String coachId, String phone, final long dayFromTime, final Dialog dialog) {
        // Sends base parameters plus coach id, phone and start time in seconds. The dialog may be
        // null and is dismissed on success and on error alike.
        Map<String, String> map = VolleyUtils.getBaseHttpParams();
        map.put("coachId", coachId);
        map.put("phone", phone);
        map.put("dayFromTime", dayFromTime + "");

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/book", map,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // cn 0 marks success; for any other value only the server message is
                            // toasted. A response lacking cn or message ends in the catch block
                            // and nothing is shown.
                            int cn = jsonObject.getInt("cn");
                            if (cn == 0) {
                                ((ActivityCoachOrder) mContext).refreshFragment(mCurrentDay);
                                // On success the activity reloads the current day so the booking
                                // appears, then the coach receives the booked date and time span
                                // by chat, with the phone cached under user_phone.
                                String time1 = DateUtils.getStringByFormat(dayFromTime * 1000, "yyyy-MM-dd");
                                String time2 = DateUtils.getStringByFormat(dayFromTime * 1000, "HH:mm");
                                // The chat message reports the span from the start plus
                                // coachMinSubscribeTime minutes, matching the dialog's end time.
                                String time3 = DateUtils.getStringByFormat((dayFromTime + coachMinSubscribeTime * 60) * 1000, "HH:mm");
                                EaseSendMsgUtils.sendMessage(mCoachUserId, "我预约了您：" + time1 + " " + time2 + "-" + time3
                                        + "时段的私教课程\n" + "电话：" + SPUtils.getInstance().getString("user_phone"), "order");
                                // Sets isUserOrderedCoach on the coach object and saves the whole
                                // record through SPUtils.
                                mItemCoach.isUserOrderedCoach = true;
                                SPUtils.getInstance().saveCurrentCoach(mItemCoach);
                            }
                            ToastUtils.show(jsonObject.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * update coach order time
     */
    private void updateCoachOrderTime(int scheduleId, final long dayFromTime, final Dialog dialog) {
        // Moves a booking, identified by the row's recordId sent as scheduleId, to a new start
        // time. Unlike addCoachOrder, the dialog is dismissed without a null check on both success
        // and error, so a dialog must be passed.
        Map<String, String> map = VolleyUtils.getBaseHttpParams();
        map.put("scheduleId", scheduleId + "");
        map.put("dayFromTime", dayFromTime + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/update-book", map,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        dialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int cn = jsonObject.getInt("cn");
                            if (cn == 0) {
                                ((ActivityCoachOrder) mContext).refreshFragment(mCurrentDay);

                                // The popup that opened the reschedule dialog is closed only on
                                // success. The chat message names just the new start time, without
                                // an end time.
                                mConfirmPopupWindow.dismiss();
                                String time = DateUtils.getStringByFormat(dayFromTime * 1000, "yyyy-MM-dd HH:mm");
                                EaseSendMsgUtils.sendMessage(mCoachUserId, "我预约了您：" + time + "时段的私教课程\n"
                                        + "电话：" + SPUtils.getInstance().getString("user_phone"), "order");
                                mItemCoach.isUserOrderedCoach = true;
                                SPUtils.getInstance().saveCurrentCoach(mItemCoach);
                            }
                            ToastUtils.show(jsonObject.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * cancel coach order
     */
    private void cancelCoachOrderTime(int scheduleId, final long courseStartTime, final PopupWindow confirmPopupWindow) {
        // Cancels a booking by scheduleId; courseStartTime is only used for the chat text. The
        // popup is dismissed only when cn is 0, and the error callback does nothing.
        Map<String, String> map = VolleyUtils.getBaseHttpParams();
        map.put("scheduleId", scheduleId + "");

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/canel-book", map,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int cn = jsonObject.getInt("cn");
                            if (cn == 0) {
                                String time = DateUtils.getStringByFormat(courseStartTime * 1000, "yyyy-MM-dd HH:mm");
                                ((ActivityCoachOrder) mContext).refreshFragment(mCurrentDay);
                                confirmPopupWindow.dismiss();
                                EaseSendMsgUtils.sendMessage(mCoachUserId, "我取消了您：" + time + "时段的私教课程\n" + "电话：" + SPUtils.getInstance().getString("user_phone"), "order");
                                mItemCoach.isUserOrderedCoach = true;
                                SPUtils.getInstance().saveCurrentCoach(mItemCoach);
                            }
                            ToastUtils.show(jsonObject.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                });
    }

    /**
     * A null or empty list leaves the current rows in place, but the adapter is still told its
     * data changed.
     */
    public void notifyData(List<ItemBaseOrder> items) {
        if (items != null && items.size() > 0) {
            mItems.clear();
            mItems.addAll(items);
        }
        super.notifyDataSetChanged();
    }

    /**
     * ===============================点击事件处理=========================================
     */
    private class OnDialogInputPhoneNumberListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Cancel only closes the phone dialog. Confirm needs a non-empty number: it caches it
            // under user_phone so later bookings skip this dialog, posts it to the profile
            // endpoint without a response listener, then books the start time the time dialog left
            // in mUpdateTime.
            if (v.getId() == R.id.tv_dialog_cancel) {
                mInputNumberDialog.dismiss();
            } else {
                String phone = mEtInputPhoneNumber.getText().toString();
                if (!TextUtils.isEmpty(phone)) {
                    SPUtils.getInstance().putString("user_phone", phone);
                    //上传手机号
                    Map<String, String> params = VolleyUtils.getBaseHttpParams();
                    params.put("fields", "phone");
                    params.put("phone", phone);
                    VolleyUtils.post(mQueue, Constant.ROOT_URL + "users/save-profile", params, null);
                    //添加预约
                    addCoachOrder(mCoachId, phone, mUpdateTime, mInputNumberDialog);
                } else {
                    ToastUtils.show("手机号码不能为空");
                }
            }
        }
    }

    /**
     * pop up window click listener
     */
    private class OnWindowUpdateOrCancelOrderTimeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The cancel entry asks for confirmation before cancelling the tapped row's booking.
            // Any other entry sets mIsUpdate and opens the time dialog built around the tapped
            // position.
            if (v.getId() == R.id.lay_order_popup_item_cancel) {//cancel
                DialogUtils.createConfirmDialogHasDividerLine(mContext, "取消预约", "确认取消此时段的预约?", "不取消", "取消预约", new DialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        cancelCoachOrderTime(mItemBaseOrder.recordId, mItemBaseOrder.taskStartTime, mConfirmPopupWindow);
                    }
                }).show();
            } else {//update order time
                mIsUpdate = true;
                createUpdateOrderTimeDialog(mContext, ItemTimeSchedule.parserTimeData(mSelectedTimePosition, mItems), coachMinSubscribeTime, DIALOG_UPDATE_TIME).show();
            }
        }
    }

    /**
     * =========================处理dialog时间的点击事件==========================
     */
    private class OnDialogUpdateOrAddOrderTimeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Cancel also closes the popup in reschedule mode, since the dialog was opened from
            // it. Confirm reschedules in update mode; when booking with no cached phone, the time
            // dialog closes and the phone dialog takes over, with the start time carried in
            // mUpdateTime.
            if (v.getId() == R.id.tv_dialog_cancel) {//cancel
                if (mIsUpdate)//修改预约
                    mConfirmPopupWindow.dismiss();
                mUpdateTimeDialog.dismiss();
            } else {
                if (mIsUpdate) {//修改预约时间
                    updateCoachOrderTime(mItemBaseOrder.recordId, mUpdateTime, mUpdateTimeDialog);
                } else {//预约教练
                    if (TextUtils.isEmpty(SPUtils.getInstance().getString("user_phone"))) {
                        mUpdateTimeDialog.dismiss();
                        createInputNumberDialog(mContext).show();
                    } else {
                        addCoachOrder(mCoachId, SPUtils.getInstance().getString("user_phone"), mUpdateTime, mUpdateTimeDialog);
                    }
                }
            }
        }
    }

    /**
     * =============================处理item的点击事件===============================================
     */
    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // In charge-scan mode every tap only shows a toast, before any shared state changes.
            if (((ActivityCoachOrder) mContext).mType == ActivityCoachOrder.TYPE_CHARGE_SCAN) {
                ToastUtils.show("预约功能只对普通用户开放");
                return;
            }
            int position = (int) v.getTag();
            // The last row never reacts to taps; it is also the only row that draws a bottom line.
            if (position == (mItems.size() - 1)) return;
            // Both fields are set before branching, so the popup or dialog opened below acts on
            // this row.
            mSelectedTimePosition = position;
            mItemBaseOrder = mItems.get(position);
            // Free slots open the booking dialog, rest slots and confirmed bookings only show a
            // toast, and bookings awaiting confirmation open the management popup. Finished rows
            // have no case and do nothing.
            switch (mItemBaseOrder.itemType) {
                case TYPE_ITEM_VIEW_EMPTY_HALF:
                    mIsUpdate = false;
                    createUpdateOrderTimeDialog(mContext, ItemTimeSchedule.parserTimeData(mSelectedTimePosition, mItems), coachMinSubscribeTime, DIALOG_ORDER_COACH).show();
                    break;
                case TYPE_ITEM_VIEW_COACH_REST_HALF:
                    ToastUtils.show("教练休息时段，请预约工作时段，谢谢");
                    break;
                case TYPE_ITEM_VIEW_COACH_REST:
                    ToastUtils.show("教练休息时段，请预约工作时段，谢谢");
                    break;
                case TYPE_ITEM_VIEW_WAIT_CONFIRM:
                    showUpdateOrCancelOrderPopupWindow(v);
                    break;
                case TYPE_ITEM_VIEW_HAS_CONFIRM:
                    ToastUtils.show("若需取消,请联系教练");
                    break;
            }
        }
    }

    /**
     * Holds whichever views the layout for its view type contains; fields that type does not use
     * stay null, and onBindViewHolder reads only the ones set for it. upLine and bottomLine are
     * set for every type because binding always colours them.
     */
    public static class CoachOrderViewContentHolder extends AbstractDraggableItemViewHolder {
        public View allView;
        public RoundedImageView rvHead;
        public TextView tvName;
        public View upLine;
        public View bottomLine;
        private TextView tvRest;
        private View verticalLine;
        public TextView tvStatus;

        public CoachOrderViewContentHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case TYPE_ITEM_VIEW_EMPTY_HALF:
                    allView = itemView.findViewById(R.id.all_item);
                    upLine = itemView.findViewById(R.id.empty_half_up);
                    bottomLine = itemView.findViewById(R.id.empty_half_bottom);
                    break;
                case TYPE_ITEM_VIEW_COACH_REST_HALF:
                    allView = itemView.findViewById(R.id.all_item);
                    upLine = itemView.findViewById(R.id.rest_half_view_up);
                    bottomLine = itemView.findViewById(R.id.rest_half_view_bottom);
                    break;
                case TYPE_ITEM_VIEW_COACH_REST:
                    allView = itemView.findViewById(R.id.all_item);
                    upLine = itemView.findViewById(R.id.rest_all_view_up);
                    bottomLine = itemView.findViewById(R.id.rest_all_view_bottom);
                    tvRest = (TextView) itemView.findViewById(R.id.tv_resting);
                    break;
                case TYPE_ITEM_VIEW_WAIT_CONFIRM:
                    allView = itemView.findViewById(R.id.all_item);
                    rvHead = (RoundedImageView) itemView.findViewById(R.id.rv_head);
                    tvName = (TextView) itemView.findViewById(R.id.tv_name);
                    tvStatus = (TextView) itemView.findViewById(R.id.tv_order_status);
                    upLine = itemView.findViewById(R.id.normal_up);
                    bottomLine = itemView.findViewById(R.id.normal_bottom);
                    verticalLine = itemView.findViewById(R.id.view_vertical_line);
                    break;
                case TYPE_ITEM_VIEW_HAS_CONFIRM:
                    allView = itemView.findViewById(R.id.all_item);
                    rvHead = (RoundedImageView) itemView.findViewById(R.id.rv_head);
                    tvName = (TextView) itemView.findViewById(R.id.tv_name);
                    tvStatus = (TextView) itemView.findViewById(R.id.tv_order_status);
                    upLine = itemView.findViewById(R.id.has_confirm_up);
                    bottomLine = itemView.findViewById(R.id.has_confirm_bottom);
                    verticalLine = itemView.findViewById(R.id.view_vertical_line);
                    break;
                case TYPE_ITEM_VIEW_HAS_FINISH:
                    allView = itemView.findViewById(R.id.all_item);
                    rvHead = (RoundedImageView) itemView.findViewById(R.id.rv_head);
                    tvName = (TextView) itemView.findViewById(R.id.tv_name);
                    upLine = itemView.findViewById(R.id.other_status_up);
                    bottomLine = itemView.findViewById(R.id.other_status_bottom);
                    break;
            }
        }
    }
}
