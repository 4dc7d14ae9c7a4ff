/*
 * Drives a RecyclerView that shows one day of a coach's timetable. Each entry of the shared list
 * is a time cell: a free half hour, a rest, or a student booking that is waiting, confirmed or
 * finished. A blank top row sits at adapter position 0. Tapping a cell saves the clicked item, its
 * list index and its record id in fields, then opens a popup chosen by the cell's type. The popup
 * buttons and the dialogs they open read those fields back, so a row tap must come before any
 * popup action. Actions post to server endpoints through Volley; on a zero "cn" reply they close
 * the UI, ask the hosting ActivityCoachManageCourse to reload the day and, for bookings, send the
 * student a chat message.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.ui.ActivityChat;
import com.galvebex.healthaide.chat.utils.EaseSendMsgUtils;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityCoachManageCourse;
import com.galvebex.healthaide.fitness.model.ItemBaseOrder;
import com.galvebex.healthaide.fitness.model.ItemTimeSchedule;
import com.galvebex.healthaide.fitness.view.WheelView;
import com.galvebex.healthaide.widget.drag.AbstractDraggableItemViewHolder;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter positions are shifted by one against mItems. Position 0 is the top placeholder and
 * position p shows mItems.get(p - 1), so getItemCount returns mItems.size() + 1 and every lookup
 * subtracts 1.
 */
public class AdapterOrderManageContent
        extends RecyclerView.Adapter<AdapterOrderManageContent.CoachOrderViewContentHolder>{

    /**
     * Half an hour in seconds. Every task time in this adapter is in epoch seconds and is
     * multiplied by 1000 only when it is formatted.
     */
    private static final int HALF_AN_HOUR = 1800;

    /**
     * These constants serve both as RecyclerView view types and as values of
     * ItemBaseOrder.itemType. A new state needs a case in onCreateViewHolder, the holder
     * constructor, onBindViewHolder and the click listener.
     */
    public static final int TYPE_ITEM_VIEW_EMPTY_HALF  = 0; //安排的时间段外的item高度为半小时
    public static final int TYPE_ITEM_VIEW_COACH_REST_HALF = 1;//休息，持续时间为半小时
    public static final int TYPE_ITEM_VIEW_COACH_REST      = 2;//休息，持续时间为1，2，3，4小时
    public static final int TYPE_ITEM_VIEW_WAIT_CONFIRM     = 3;//待确认
    public static final int TYPE_ITEM_VIEW_HAS_CONFIRM      = 4;//已确认
    public static final int TYPE_ITEM_VIEW_HAS_FINISH       = 5;//已完成

    /**
     * Returned for adapter position 0. Its holder finds only allView, with no lines or text.
     */
    public static final int TYPE_ITEM_VIEW_TOP = 6;//RecycleView 虚拟向上滚动空出来的itemView的高度

    /**
     * The caller's list, held by reference. notifyData clears and refills it in place, so the
     * caller's list changes with it.
     */
    private List<ItemBaseOrder> mItems;

    private Context mContext;

    private ItemClickListener mItemClickListener;

    /**
     * Taken from the clicked item's recordId and sent as scheduleId by the confirm, change-time
     * and cancel requests.
     */
    private int mScheduleId; //点击item的条目id

    /**
     * When true, every row is grey and tapping a row shows a toast instead of a popup. It is set
     * through notifyItemBackground.
     */
    private boolean isSetItemBackground; //当日是否安排
    /**
     * Index into mItems, not the adapter position, of the last clicked row. It is passed to
     * ItemTimeSchedule.parserTimeData when the change-time and add-rest dialogs are built.
     */
    private int mCurrentPosition = 0;
    private RequestQueue mQueue;
    /**
     * New start, in epoch seconds, picked in the change-time dialog. The new end is taken as this
     * value plus one hour.
     */
    private long mUpdateTime;
    /**
     * Passed back to ActivityCoachManageCourse.refreshFragment after each accepted request.
     */
    private int mCurrentDay;
    /**
     * The clicked item. The popup listeners read its user phone, its user id and its times, so a
     * row tap must have set it first.
     */
    private ItemBaseOrder mItemBaseOrder;

    /**
     * Each listener is created once in the constructor and reused on every show. It reads the
     * click state from the fields, not from its own arguments.
     */
    private OnWindowConfirmOrderListener mConfirmOrderListener;
    private OnWindowUpdateTimeListener mUpdateTimeListener;
    private OnWindowCancelOrderListener mCancelOrderListener;
    private OnWindowCallListener        mCallListener;
    private OnWindowSendMessageListener mSendMessageListener;

    private OnWindowCoachAddOrderListener mAddOrderListener;
    private OnWindowCoachAddRestListener  mAddRestListener;

    private Dialog      mAddRestDialog;
    /**
     * Rest start in epoch seconds and the duration label chosen in the add-rest dialog. The
     * confirm button turns the label into seconds.
     */
    private long        mCoachRestStartTime;
    private String      mContinueTime;
    private OnDialogCoachAddRestListener mAddRestDialogListener;

    private Dialog mUpdateTimeDialog;
    private OnDialogCoachUpdateTimeListener mUpdateTimeDialogListener;

    /**
     * Each popup is inflated on first use and then reused. For that reason each show call resets
     * the visibility, listeners and background before showing.
     */
    private PopupWindow mConfirmPopupWindow;
    private PopupWindow mCancelRestPopupWindow;
    private PopupWindow mAddOrderOrRestPopupWindow;

    /**
     * Keeps the list without copying it and builds every click listener up front. mContext must be
     * an Activity, because its status-bar height is read. It must also be an
     * ActivityCoachManageCourse, because request callbacks cast it to refresh the day.
     */
    public AdapterOrderManageContent(Context context, RequestQueue queue, List<ItemBaseOrder> items,int currentDay){
        mContext = context;
        mItems   = items;
        mQueue   = queue;
        mItemClickListener =  new ItemClickListener();
        mCurrentDay = currentDay;

        mConfirmOrderListener   = new OnWindowConfirmOrderListener();
        mUpdateTimeListener     = new OnWindowUpdateTimeListener();
        mCancelOrderListener    = new OnWindowCancelOrderListener();
        mCallListener           = new OnWindowCallListener();
        mSendMessageListener    = new OnWindowSendMessageListener();
        mAddOrderListener       = new OnWindowCoachAddOrderListener();
        mAddRestListener        = new OnWindowCoachAddRestListener();
        mAddRestDialogListener  = new OnDialogCoachAddRestListener();
        mUpdateTimeDialogListener = new OnDialogCoachUpdateTimeListener();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the placeholder. For every other position, the type stored in the
        // model picks the layout.
        if(position == 0) return TYPE_ITEM_VIEW_TOP;
        return mItems.get(position - 1).itemType;
    }

    @Override
    public int getItemCount() {
        return mItems.size() + 1;
    }

    @Override
    public CoachOrderViewContentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType){
            case TYPE_ITEM_VIEW_EMPTY_HALF:
                // Inflated without a parent. A viewType outside these seven cases leaves view
                // null, so every itemType in the list must be one of the constants.
                view = LayoutInflater.from(mContext).inflate(R.layout.item_order_manage_content_empty_half,null);
                break;
            case TYPE_ITEM_VIEW_COACH_REST_HALF:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_order_manage_content_rest_half,null);
                break;
            case TYPE_ITEM_VIEW_COACH_REST:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_order_manage_content_rest,null);
                break;
            case TYPE_ITEM_VIEW_WAIT_CONFIRM:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_order_manage_content_wait_confirm,null);
                break;
            case TYPE_ITEM_VIEW_HAS_CONFIRM:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_order_manage_content_has_confirm,null);
                break;
            case TYPE_ITEM_VIEW_HAS_FINISH:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_order_manage_content_has_finish,null);
                break;
            case TYPE_ITEM_VIEW_TOP:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_order_manage_content_top, null);
                break;
        }

        // The holder looks up only the child views that this layout has, using the same viewType.
        CoachOrderViewContentHolder coachOrderViewHolder = new CoachOrderViewContentHolder(view, viewType);
        return coachOrderViewHolder;
    }

    @Override
    public void onBindViewHolder(CoachOrderViewContentHolder holder, int position) {
        // Stays null for position 0. Position 0 always maps to TOP, which reads no model data.
        ItemBaseOrder itemOrder = null;
        if(position != 0){
            itemOrder = mItems.get(position - 1);
        }

        int itemType = getItemViewType(position);
        switch (itemType){
            case TYPE_ITEM_VIEW_EMPTY_HALF:
                // The adapter position is stored as the tag and ItemClickListener reads it back to
                // find the item. It is reset on every bind because holders are recycled.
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
                // Only the longer rest layout has a label; it is filled from the item's content
                // text.
                holder.tv_rest_ing.setText(itemOrder.content);
                break;
            case TYPE_ITEM_VIEW_WAIT_CONFIRM:
                holder.allView.setTag(position);
                holder.allView.setOnClickListener(mItemClickListener);
                // Booking rows load the student's avatar through the shared request queue, with
                // the default student drawable as fallback. The status label is the only text that
                // differs among the three booking types.
                VolleyUtils.loadImage(mQueue, itemOrder.user.avatar, holder.rvHead,R.drawable.default_student);
                holder.tvName.setText(itemOrder.user.name);
                holder.tvStatus.setText("待确认");
                break;
            case TYPE_ITEM_VIEW_HAS_CONFIRM:
                holder.allView.setTag(position);
                holder.allView.setOnClickListener(mItemClickListener);
                VolleyUtils.loadImage(mQueue, itemOrder.user.avatar, holder.rvHead,R.drawable.default_student);
                holder.tvName.setText(itemOrder.user.name);
                holder.tvStatus.setText("已确认");
                break;
            case TYPE_ITEM_VIEW_HAS_FINISH:
                holder.allView.setTag(position);
                holder.allView.setOnClickListener(mItemClickListener);
                VolleyUtils.loadImage(mQueue, itemOrder.user.avatar, holder.rvHead,R.drawable.default_student);
                holder.tvName.setText(itemOrder.user.name);
                holder.tvStatus.setText("已完成");
                break;
            case TYPE_ITEM_VIEW_TOP:
                holder.allView.setTag(position);
                holder.allView.setOnClickListener(mItemClickListener);
                break;
        }

        /**************************************************顶部itemview设置背景色**********************************************************/
        if(position == 0){
            // The top row turns grey when the day flag is set and white otherwise, matching the
            // free cells below it.
            if(isSetItemBackground){
                holder.allView.setBackgroundColor(Color.parseColor("#f2f2f2"));
            }else{
                holder.allView.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            // The top holder has no upLine or bottomLine, so returning here keeps the code from
            // touching null views.
            return;
        }

        /**************************************************设置item间的分割线**********************************************************/
        holder.upLine.setVisibility(View.VISIBLE);
        // Task times are epoch seconds, hence the * 1000L. The line above a row that starts at
        // 12:00 is red (#ff3e3e) and marks noon.
        if(DateUtils.getStringByFormat(itemOrder.taskStartTime * 1000L, "HH:mm").equals("12:00")){
            holder.upLine.setBackgroundColor(Color.parseColor("#ff3e3e"));
        }else{
            // Otherwise a start divisible by 3600 gets the darker line and a half-hour start gets
            // the lighter one. For example, 3600 * k + 1800 leaves remainder 1800 and gets
            // #ebebeb.
            if(itemOrder.taskStartTime % 3600 == 0){
                holder.upLine.setBackgroundColor(Color.parseColor("#d9d9d9"));
            }else{
                holder.upLine.setBackgroundColor(Color.parseColor("#ebebeb"));
            }
        }

        //加载最后一个item时，设置底部分割线
        if(position == mItems.size() - 1){
            // Adapter position mItems.size() - 1 holds mItems index size - 2, the entry just
            // before the last entry, which the click listener ignores. Only that row shows a
            // bottom line. Every other row hides it, since a recycled holder may still show one.
            holder.bottomLine.setVisibility(View.VISIBLE);

            // Uses the same whole-hour rule as the top line, but applied to the end time.
            if(itemOrder.taskEndTime % 3600 == 0){
                holder.bottomLine.setBackgroundColor(Color.parseColor("#d9d9d9"));
            }else{
                holder.bottomLine.setBackgroundColor(Color.parseColor("#ebebeb"));
            }
        }else{
            holder.bottomLine.setVisibility(View.GONE);
        }

        /**************************************************设置item背景色**********************************************************/
        //当日有任一状态(待确认,完成)的排课，则改变空闲时间段的背景色
        if(isSetItemBackground){
            holder.allView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        }else{
            // With the flag off, only free half-hour cells are white. Rests and bookings stay
            // grey.
            if(itemType == TYPE_ITEM_VIEW_EMPTY_HALF){
                holder.allView.setBackgroundColor(Color.parseColor("#ffffff"));
            }else{
                holder.allView.setBackgroundColor(Color.parseColor("#f2f2f2"));
            }
        }

    }

    /**
     * Chooses which action rows the booking popup shows.
     */
    private enum CoachManageWindow{
        window_wait_confirm,
        window_has_confirm,
        window_has_finish
    };

    /**
     * 点击操作弹框
     */
    private void showCoachConfirmOrderStatusWindow(View anchor, CoachManageWindow window){
        // Screen position of the anchor row. It is used below to decide whether the popup fits
        // above the row.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Built on the first call and reused for every booking row after that.
        if(mConfirmPopupWindow == null){
            View view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_order_management, null);
            mConfirmPopupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
            mConfirmPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        }

        View contentView = mConfirmPopupWindow.getContentView();
        View confirmOrder   = contentView.findViewById(R.id.lay_order_popup_item_confirm);
        View confirmOrderV  = contentView.findViewById(R.id.v_lay_order_popup_item_confirm);
        View updateTime     = contentView.findViewById(R.id.lay_order_popup_item_change);
        View updateTimeV    = contentView.findViewById(R.id.v_lay_order_popup_item_change);
        View cancelOrder= contentView.findViewById(R.id.lay_order_popup_item_cancel);
        View cancelOrderV   = contentView.findViewById(R.id.v_lay_order_popup_item_cancel);
        View call = contentView.findViewById(R.id.lay_order_popup_item_call);
        View sendMessage = contentView.findViewById(R.id.lay_order_popup_item_chat);

        // Listeners are attached again on each show. They act on mScheduleId and mItemBaseOrder,
        // which the tap that led here has set.
        confirmOrder.setOnClickListener(mConfirmOrderListener);
        updateTime.setOnClickListener(mUpdateTimeListener);
        cancelOrder.setOnClickListener(mCancelOrderListener);
        call.setOnClickListener(mCallListener);
        sendMessage.setOnClickListener(mSendMessageListener);

        // Number of visible 40dp action rows. It sets the popup height when the popup is placed
        // above the anchor.
        int itemCount = 0;
        if(window == CoachManageWindow.window_wait_confirm){
            confirmOrder.setVisibility(View.VISIBLE);
            confirmOrderV.setVisibility(View.VISIBLE);
            updateTime.setVisibility(View.VISIBLE);
            updateTimeV.setVisibility(View.VISIBLE);
            cancelOrderV.setVisibility(View.VISIBLE);
            cancelOrder.setVisibility(View.VISIBLE);
            call.setVisibility(View.VISIBLE);
            sendMessage.setVisibility(View.VISIBLE);
            // A waiting booking shows all five actions: confirm, change time, cancel, call and
            // chat.
            itemCount = 5;
        }else if(window == CoachManageWindow.window_has_confirm){
            confirmOrder.setVisibility(View.GONE);
            confirmOrderV.setVisibility(View.GONE);
            updateTime.setVisibility(View.VISIBLE);
            updateTimeV.setVisibility(View.VISIBLE);
            cancelOrderV.setVisibility(View.VISIBLE);
            cancelOrder.setVisibility(View.VISIBLE);
            call.setVisibility(View.VISIBLE);
            sendMessage.setVisibility(View.VISIBLE);
            // A confirmed booking hides only the confirm action and its divider.
            itemCount = 4;
        }else if(window == CoachManageWindow.window_has_finish){
            confirmOrder.setVisibility(View.GONE);
            confirmOrderV.setVisibility(View.GONE);
            updateTime.setVisibility(View.GONE);
            updateTimeV.setVisibility(View.GONE);
            cancelOrder.setVisibility(View.GONE);
            cancelOrderV.setVisibility(View.GONE);
            call.setVisibility(View.VISIBLE);
            sendMessage.setVisibility(View.VISIBLE);
            // A finished booking keeps just call and chat.
            itemCount = 2;
        }

        // Space above the row once a 48dp bar and the status bar are taken off. The cast requires
        // mContext to be an Activity.
        int spaceAbove = location[1] - ScreenUtils.dip2px(mContext,48) - ScreenUtils.getStatusBarHeight((Activity) mContext);
        // More than 200dp of free space puts the popup above the row; otherwise it goes below.
        if(spaceAbove > ScreenUtils.dip2px(mContext,200)){//往上显示
            mConfirmPopupWindow.setAnimationStyle(R.style.order_pw_anim_style_top);
            mConfirmPopupWindow.getContentView().findViewById(R.id.lay_order_popup).setBackgroundResource(R.drawable.bg_order_popup_top);
            // showAsDropDown places the popup under the anchor, so the negative y offset lifts it
            // by its own height plus the anchor's height. With 5 rows the height is 5 * 40 + 4 *
            // 0.5 = 202dp; with 2 rows it is 80.5dp.
            mConfirmPopupWindow.showAsDropDown(anchor, 0, 0 - ScreenUtils.dip2px(mContext, itemCount * 40 + (itemCount -1) *0.5f) - anchor.getHeight());
        }else{//往下显示
            mConfirmPopupWindow.setAnimationStyle(R.style.order_pw_anim_style_bottom);
            mConfirmPopupWindow.getContentView().findViewById(R.id.lay_order_popup).setBackgroundResource(R.drawable.bg_order_popup_bottom);
            // Shown below the row, overlapping its bottom edge by 5dp.
            mConfirmPopupWindow.showAsDropDown(anchor, 0, 0 - ScreenUtils.dip2px(mContext, 5));
        }
    }

    /**
     * Opens a one-action popup that cancels the half-hour rest starting at restStartTime (epoch
     * seconds).
     */
    private void showCancelCoachRestWindow(View anchor, final long restStartTime){
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        if(mCancelRestPopupWindow == null){
            View view = View.inflate(mContext, R.layout.popupwindow_order_manage_cancel_rest,null);
            mCancelRestPopupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
            mCancelRestPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        }

        View cancelRest = mCancelRestPopupWindow.getContentView().findViewById(R.id.lay_order_popup_item_cancel_rest);
        // A new listener is attached on each show so that it captures this row's start time
        // instead of reading a shared field.
        cancelRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show("取消休息");
                cancelCoachRest(restStartTime);
            }
        });

        // The popup goes above when the anchor top, less 46dp, is more than 40dp, which is the
        // single row's height. It is then lifted by 40dp plus the anchor height.
        if(location[1] - ScreenUtils.dip2px(mContext,46) > ScreenUtils.dip2px(mContext, 40)){//往上显示
            mCancelRestPopupWindow.getContentView().findViewById(R.id.lay_order_popup).setBackgroundResource(R.drawable.bg_order_popup_top);
            mCancelRestPopupWindow.setAnimationStyle(R.style.order_pw_anim_style_top);
            mCancelRestPopupWindow.showAsDropDown(anchor, 0, 0 - ScreenUtils.dip2px(mContext, 40) - anchor.getHeight());
        }else{//往下显示
            mCancelRestPopupWindow.getContentView().findViewById(R.id.lay_order_popup).setBackgroundResource(R.drawable.bg_order_popup_bottom);
            mCancelRestPopupWindow.setAnimationStyle(R.style.order_pw_anim_style_bottom);
            mCancelRestPopupWindow.showAsDropDown(anchor, 0,0 - ScreenUtils.dip2px(mContext, 5));
        }
    }

    /**
     * 显示当前点击位置及前一个显示休息或排课点击弹框
     */
    private void showAddOrderOrRestWindow(View anchor, boolean isTop){
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        if(mAddOrderOrRestPopupWindow == null){
            View view = LayoutInflater.from(mContext).inflate(R.layout.popwindow_order_manage_add_rest_and_order, null);
            mAddOrderOrRestPopupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
            mAddOrderOrRestPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        }

        View contentView = mAddOrderOrRestPopupWindow.getContentView();

        TextView addOrder = (TextView)contentView.findViewById(R.id.tv_add_order);
        TextView addRest= (TextView)contentView.findViewById(R.id.tv_add_rest);
        // Each button gets half of the width left after 21% of the screen and 86dp are taken off.
        // The cast applies before the division. For example, on a 1080px screen where 86dp is
        // 258px, (int)(1080 - 226.8 - 258) = 595, and 595 / 2 = 297px.
        int textWidth = (int) (ScreenUtils.getScreenWidth(mContext) - ScreenUtils.getScreenWidth(mContext) * 0.21f - ScreenUtils.dip2px(mContext, 86))/2;

        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) addOrder.getLayoutParams();
        params1.width = textWidth;
        addOrder.setLayoutParams(params1);

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) addRest.getLayoutParams();
        params2.width = textWidth;
        addRest.setLayoutParams(params2);

        addOrder.setOnClickListener(mAddOrderListener);
        addRest.setOnClickListener(mAddRestListener);

        // Animation style 0 shows the popup without animation.
        mAddOrderOrRestPopupWindow.setAnimationStyle(0);
        if(isTop){
            mAddOrderOrRestPopupWindow.showAsDropDown(anchor, ScreenUtils.dip2px(mContext,10), - ScreenUtils.dip2px(mContext,39));
        }else{
            mAddOrderOrRestPopupWindow.showAsDropDown(anchor, ScreenUtils.dip2px(mContext,10), - ScreenUtils.dip2px(mContext,17));
        }

    }

    /**
     * Routes a row tap to the popup for that row's type. Before that, it saves the row's index,
     * record id and item in the shared fields that the popup listeners read.
     */
    private class ItemClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The tag is the adapter position set in onBindViewHolder.
            int index = (Integer) v.getTag();
            if(index == 0) return; //dummy view,顶部
            // While the day flag is set, no popup opens for any row except the top one, which has
            // already returned.
            if(isSetItemBackground){
                ToastUtils.show("当日开关已关闭不可排课");
                return;
            }
            // From here on, index is an mItems index.
            index = index - 1;

            //get item info
            if(index == mItems.size() - 1) return; //dummy view 底部

            // Taps on the top row and on the last mItems entry have returned before this point, so
            // they never change the shared click state.
            mCurrentPosition = index;

            mItemBaseOrder = mItems.get(index);

            ItemBaseOrder order = mItemBaseOrder;

            mScheduleId = order.recordId;

            // Types with no case here, such as the longer rest, do nothing when tapped.
            switch (order.itemType){
                case TYPE_ITEM_VIEW_COACH_REST_HALF:
                    // A half-hour rest offers only cancel, keyed by its start time.
                    showCancelCoachRestWindow(v,order.taskStartTime);
                    break;
                case TYPE_ITEM_VIEW_EMPTY_HALF:
                    // A free cell opens the add popup only if a neighbour is also free: the
                    // previous cell is checked first and places the popup higher, then the next
                    // one. With free cells at 3 and 4, tapping 4 uses 3 with isTop true; tapping 3
                    // finds 2 not free and uses 4. Index 0 opens nothing.
                    if(index - 1 >= 0){
                        ItemBaseOrder preOrder = mItems.get(index - 1);
                        if(preOrder.itemType == TYPE_ITEM_VIEW_EMPTY_HALF){
                            showAddOrderOrRestWindow(v, true);
                        }else if(index + 1 < getItemCount()){ //越界问题
                            ItemBaseOrder nextOrder = mItems.get(index + 1);
                            if(nextOrder.itemType == TYPE_ITEM_VIEW_EMPTY_HALF){
                                showAddOrderOrRestWindow(v, false);
                            }
                        }
                    }

                    break;
                case TYPE_ITEM_VIEW_WAIT_CONFIRM:
                    showCoachConfirmOrderStatusWindow(v,CoachManageWindow.window_wait_confirm);
                    break;
                case TYPE_ITEM_VIEW_HAS_CONFIRM:
                    showCoachConfirmOrderStatusWindow(v,CoachManageWindow.window_has_confirm);
                    break;
                case TYPE_ITEM_VIEW_HAS_FINISH:
                    showCoachConfirmOrderStatusWindow(v,CoachManageWindow.window_has_finish);
                    break;
            }
        }
    }


    /**
     * Fills only the fields for views that its viewType's layout has; the others stay null.
     * onBindViewHolder uses only the fields of the matching type.
     */
    public static class CoachOrderViewContentHolder extends AbstractDraggableItemViewHolder{

        public View allView;
        //头像
        public RoundedImageView rvHead;

        //会员名称
        public TextView tvName;

        //订单状态
        public TextView tvStatus;

        public TextView tv_rest_ing;

        public View upLine;
        public View bottomLine;

        public CoachOrderViewContentHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType){
                case TYPE_ITEM_VIEW_EMPTY_HALF:
                    allView = itemView.findViewById(R.id.all_item);
                    upLine = itemView.findViewById(R.id.order_manage_empty_half_up);
                    bottomLine = itemView.findViewById(R.id.order_manage_empty_half_bottom);
                    break;
                case TYPE_ITEM_VIEW_COACH_REST_HALF:
                    allView = itemView.findViewById(R.id.all_item);
                    upLine = itemView.findViewById(R.id.order_manage_rest_half_up);
                    bottomLine = itemView.findViewById(R.id.order_manage_rest_half_bottom);
                    break;
                case TYPE_ITEM_VIEW_COACH_REST:
                    allView = itemView.findViewById(R.id.all_item);
                    upLine = itemView.findViewById(R.id.order_manage_rest_all_up);
                    bottomLine = itemView.findViewById(R.id.order_manage_rest_all_bottom);
                    tv_rest_ing = (TextView)itemView.findViewById(R.id.tv_rest_ing);
                    break;
                case TYPE_ITEM_VIEW_WAIT_CONFIRM:
                    allView = itemView.findViewById(R.id.all_item);
                    rvHead = (RoundedImageView) itemView.findViewById(R.id.rv_head);
                    tvName      = (TextView) itemView.findViewById(R.id.tv_name);
                    tvStatus    = (TextView) itemView.findViewById(R.id.tv_order_status);
                    upLine = itemView.findViewById(R.id.order_manage_wait_confirm_up);
                    bottomLine = itemView.findViewById(R.id.order_manage_wait_confirm_bottom);
                    break;
                case TYPE_ITEM_VIEW_HAS_CONFIRM:
                    allView = itemView.findViewById(R.id.all_item);
                    rvHead = (RoundedImageView) itemView.findViewById(R.id.rv_head);
                    tvName      = (TextView) itemView.findViewById(R.id.tv_name);
                    tvStatus    = (TextView) itemView.findViewById(R.id.tv_order_status);
                    upLine = itemView.findViewById(R.id.order_manage_has_confirm_up);
                    bottomLine = itemView.findViewById(R.id.order_manage_has_confirm_bottom);
                    break;
                case TYPE_ITEM_VIEW_HAS_FINISH:
                    allView = itemView.findViewById(R.id.all_item);
                    rvHead = (RoundedImageView) itemView.findViewById(R.id.rv_head);
                    tvName      = (TextView) itemView.findViewById(R.id.tv_name);
                    tvStatus    = (TextView) itemView.findViewById(R.id.tv_order_status);
                    upLine = itemView.findViewById(R.id.order_manage_has_finish_up);
                    bottomLine = itemView.findViewById(R.id.order_manage_has_finish_bottom);
                    break;
                case TYPE_ITEM_VIEW_TOP:
                    // The top layout uses a different root id and has no lines.
                    allView = itemView.findViewById(R.id.top_of_recycle_view_content);
                    break;
            }
        }
    }

    /**
     * 点击弹框确认按钮
     */
    private class OnWindowConfirmOrderListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Sends the record id and item saved by the last row tap.
            coachConfirmOrder(mScheduleId, mItemBaseOrder);
        }
    }

    /**
     * 点击弹框改时间按钮
     */
    private class OnWindowUpdateTimeListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Rebuilds the time list around the last clicked index each time and shows a fresh
            // dialog.
            createCoachUpdateOrderTimeDialog(mContext,ItemTimeSchedule.parserTimeData(mCurrentPosition,mItems)).show();
        }
    }

    /**
     * 点击弹框取消按钮
     */
    private class OnWindowCancelOrderListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Asks for confirmation first. Only the confirm button sends the cancel request, using
            // the state saved at tap time.
            DialogUtils.createConfirmDialogHasDividerLine(mContext, "取消预约", "确认取消该会员此时段的预约?", "不取消", "取消预约", new DialogUtils.OnDialogButtonClickListener() {
                @Override
                public void onConfirm() {
                    coachCancelOrder(mScheduleId, mItemBaseOrder);
                }

                @Override
                public void onCancel() {

                }
            }).show();
        }
    }

    /**
     * 点击弹框打电话按钮
     */
    private class OnWindowCallListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            //用intent启动拨打电话
            Intent intent = new Intent();
            // ACTION_DIAL opens the dialer with the student's number filled in but does not place
            // the call, so no call permission is needed.
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + mItemBaseOrder.user.phone));
            mContext.startActivity(intent);
        }
    }

    /**
     * 点击点击弹框聊天按钮
     */
    private class OnWindowSendMessageListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The chat id is Constant.CHAT_PREFIX followed by the student's user id.
            ActivityChat.redirectToActivitySingleChat(mContext, Constant.CHAT_PREFIX + mItemBaseOrder.user.id);
        }
    }

    /**
     * 点击添加课程
     */
    private class OnWindowCoachAddOrderListener implements View.OnClickListener{
        /**
         * Adding a course only closes this popup here.
         */
        @Override
        public void onClick(View v) {
            //点击添加课程弹框消失
            mAddOrderOrRestPopupWindow.dismiss();
        }
    }

    /**
     * 点击添加休息
     */
    private class OnWindowCoachAddRestListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // These labels must match, one for one, the ones the add-rest confirm handler turns
            // into seconds.
            final List<String> times = new ArrayList<>();
            times.add("0.5小时");
            times.add("1小时");
            times.add("2小时");
            times.add("3小时");
            times.add("4小时");

            ItemTimeSchedule itemTime = ItemTimeSchedule.parserTimeData(mCurrentPosition,mItems);

            // createCoachAddRestDialog also stores this dialog in the field mAddRestDialog, which
            // OnDialogCoachAddRestListener dismisses.
            Dialog addRestDialog = createCoachAddRestDialog(mContext, itemTime, times);
            addRestDialog.show();
            // The add popup closes once the dialog is showing.
            mAddOrderOrRestPopupWindow.dismiss();
        }
    }

    /**
     * 休息dialog监听
     */
    private class OnDialogCoachAddRestListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Handles both dialog buttons and tells them apart by view id.
            int btnId = v.getId();
            switch (btnId){
                case R.id.tv_dialog_cancel:
                    mAddRestDialog.dismiss();
                    break;
                case R.id.tv_dialog_confirm:
                    long continueTime = 0;
                    // Turns the chosen label into seconds. An empty label or "0.5小时" gives 1800,
                    // "2小时" gives 7200, and a label outside the list leaves 0.
                    if(!TextUtils.isEmpty(mContinueTime) && !mContinueTime.equals("0.5小时")){
                        if(mContinueTime.equals("1小时")){
                            continueTime = 60 * 60;
                        }else if(mContinueTime.equals("2小时")){
                            continueTime = 2 * 60 * 60;
                        }else if(mContinueTime.equals("3小时")){
                            continueTime = 3 * 60 * 60;
                        }else if(mContinueTime.equals("4小时")){
                            continueTime = 4 * 60 * 60;
                        }
                    }else{
                        continueTime = 30 * 60;
                    }

                    // Passes the dialog along so the request can close it once the server accepts,
                    // or on a network error.
                    addCoachRestTime(mCoachRestStartTime, continueTime,mAddRestDialog);
                    break;
            }
        }
    }


    /**
     * 改时间弹框监听
     */

    private class OnDialogCoachUpdateTimeListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The cancel button closes both the dialog and the booking popup. Any other id, which
            // here is the confirm button, submits the change.
            int btnId = v.getId();
            switch (btnId){
                case R.id.tv_dialog_cancel:
                    mConfirmPopupWindow.dismiss();
                    mUpdateTimeDialog.dismiss();
                    break;
                default:
                    coachUpdateOrder(mScheduleId, mUpdateTime,mUpdateTimeDialog);
                    break;
            }
        }
    }


    /**
     * 创建教练改时间dialog
     * @param context
     */
    public Dialog createCoachUpdateOrderTimeDialog(Context context,ItemTimeSchedule itemTime){
        // The wheel labels and the order items are parallel lists from ItemTimeSchedule, and
        // selectedPosition is the row to start on. Each call stores a fresh Dialog in
        // mUpdateTimeDialog, so the dialog listener always acts on the latest one.
        final List<String> times           =         itemTime.timeStringList;
        final List<ItemBaseOrder> orderInfo = itemTime.orderInfoItems;
        int selectedPos = itemTime.selectedPosition; //类型为排班状态或空闲状态

        mUpdateTimeDialog = new Dialog(context, R.style.CustomDialog);
        View root = View.inflate(context, R.layout.dialog_coach_order_update_time, null);
        TextView title = (TextView) root.findViewById(R.id.tv_text_title);
        title.setText("更改时间");
        final TextView tvEndTime = (TextView) root.findViewById(R.id.tv_end_time);
        WheelView startTime =(WheelView) root.findViewById(R.id.wheel_start_time);
        // The wheel listener subtracts 1 from its index to reach orderInfo, in step with this
        // offset of 1.
        startTime.setOffset(1);
        startTime.setSeletion(selectedPos);
        // Until the wheel moves, the start is the preselected row's start and the end shown is one
        // hour later, so 09:30 shows 10:30.
        mUpdateTime = orderInfo.get(selectedPos).taskStartTime;//默认起始时间
        long endTime = mUpdateTime + 60 * 60;
        tvEndTime.setText(DateUtils.getStringByFormat(endTime * 1000L, "HH:mm"));

        startTime.setItems(times);
        startTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // For example, selectedIndex 3 reads orderInfo index 2, and the end label follows
                // one hour after that start.
                mUpdateTime = orderInfo.get(selectedIndex - 1).taskStartTime;
                long endTime = mUpdateTime + 60 * 60;
                tvEndTime.setText(DateUtils.getStringByFormat(endTime * 1000L, "HH:mm"));
            }
        });

        Button leftBtn = (Button) root.findViewById(R.id.tv_dialog_cancel);
        Button rightBtn = (Button) root.findViewById(R.id.tv_dialog_confirm);

        View dialog = root.findViewById(R.id.lay_dialog);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialog.getLayoutParams();
        // The dialog box is 80% of the screen width.
        params.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
        dialog.setLayoutParams(params);

        leftBtn.setOnClickListener(mUpdateTimeDialogListener);
        rightBtn.setOnClickListener(mUpdateTimeDialogListener);

        mUpdateTimeDialog.setContentView(root);

        return mUpdateTimeDialog;
    }

    /**
     * 创建教练添加休息
     * @param context
     */
    public Dialog createCoachAddRestDialog(Context context, ItemTimeSchedule itemTimeSchedule, List<String> continueList){
        // Works like the change-time dialog but adds a second wheel for the duration. The dialog
        // is stored in mAddRestDialog so that OnDialogCoachAddRestListener can dismiss it.
        mAddRestDialog = new Dialog(context, R.style.CustomDialog);
        View root = View.inflate(context, R.layout.dialog_coach_manage_add_rest, null);

        WheelView startTime =(WheelView) root.findViewById(R.id.wheel_start_time);
        WheelView continueTime = (WheelView)root.findViewById(R.id.wheel_continue_time);

        final List<String> startTimes           =       itemTimeSchedule.timeStringList;
        final List<ItemBaseOrder> orderInfoItems = itemTimeSchedule.orderInfoItems;
        int selectedPos = itemTimeSchedule.selectedPosition; //类型为排班状态或空闲状态

        startTime.setOffset(1);
        startTime.setItems(startTimes);
        startTime.setSeletion(selectedPos);
        // The default rest start is the preselected row's start time, which the start wheel
        // updates through the same minus-one mapping.
        mCoachRestStartTime = orderInfoItems.get(selectedPos).taskStartTime;//默认起始时间
        startTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                mCoachRestStartTime = orderInfoItems.get(selectedIndex - 1).taskStartTime;
            }
        });

        continueTime.setOffset(1);
        continueTime.setItems(continueList);
        // The duration wheel starts on its first entry, so mContinueTime is reset to the half-hour
        // label on each new dialog. Without the reset, a value left from an earlier dialog would
        // be submitted.
        continueTime.setSeletion(0);
        mContinueTime = "0.5小时";
        continueTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                mContinueTime = item;
            }
        });

        Button leftBtn = (Button) root.findViewById(R.id.tv_dialog_cancel);
        Button rightBtn = (Button) root.findViewById(R.id.tv_dialog_confirm);

        View dialog = root.findViewById(R.id.lay_dialog);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialog.getLayoutParams();
        params.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
        dialog.setLayoutParams(params);

        leftBtn.setOnClickListener(mAddRestDialogListener);
        rightBtn.setOnClickListener(mAddRestDialogListener);

        mAddRestDialog.setContentView(root);

        return mAddRestDialog;
    }



    /**
     * Posts the rest start and length in seconds. On a zero cn the dialog closes and the day
     * reloads, and the server message is toasted for any reply that parses. A reply that fails to
     * parse leaves the dialog open.
     */
    private void addCoachRestTime(long startTime, long continueTime, final Dialog dialog){
        HashMap<String,String> params =  VolleyUtils.getBaseHttpParams();
        params.put("dayFromTime",startTime + "");
        params.put("durationTime",continueTime + "");

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/add-rest", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            if(jsonObject.getInt("cn") == 0){
                                dialog.dismiss();
                                ((ActivityCoachManageCourse)mContext).refreshFragment(mCurrentDay);
                            }
                            ToastUtils.show(jsonObject.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // A network error closes the dialog after the failure toast.
                        ToastUtils.show("添加失败");
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 教练端确认排课
     */
    private void coachConfirmOrder(int scheduleId, final ItemBaseOrder pItemBaseOrder){
        // Confirms the booking. On a zero cn the day reloads, the popup closes and the student
        // gets a chat message. The message uses the item passed in at tap time, not the shared
        // field.
        HashMap<String,String> params =  VolleyUtils.getBaseHttpParams();
        params.put("scheduleId",scheduleId + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/confirm-schedule", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if(jsonObject.getInt("cn") == 0){
                        ((ActivityCoachManageCourse)mContext).refreshFragment(mCurrentDay);

                        mConfirmPopupWindow.dismiss();

                        //发送消息告诉学员已确认时间
                        int id = pItemBaseOrder.user.id;
                        // Built from epoch seconds; a 09:30 booking reads as its date followed by
                        // 09:30 in the message.
                        String orderTime = DateUtils.getStringByFormat(pItemBaseOrder.taskStartTime * 1000L, "yyyy-MM-dd HH:mm");
                        EaseSendMsgUtils.sendMessage(id + "", "我已经确认了您" + orderTime + "的私课预约。");
                    }
                    ToastUtils.show(jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show("确认失败");
            }
        });
    }

    /**
     * 教练端更改订单
     * @param scheduleId
     * @param upDateTime
     */
    private void coachUpdateOrder(int scheduleId, final long upDateTime, final Dialog dialog){
        // Posts the booking id and the new start. The dialog closes as soon as any reply or error
        // arrives. The chat message reads mItemBaseOrder and mUpdateTime instead of the arguments,
        // so those fields must still describe this change when the reply comes.
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("scheduleId", scheduleId + "");
        params.put("dayFromTime", upDateTime + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/coach-update-schedule", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String content) {
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.getInt("cn") == 0) {

                        ((ActivityCoachManageCourse)mContext).refreshFragment(mCurrentDay);

                        mConfirmPopupWindow.dismiss();

                        int id = mItemBaseOrder.user.id;
                        String oldOrderStartTime = DateUtils.getStringByFormat(mItemBaseOrder.taskStartTime * 1000L, "yyyy-MM-dd HH:mm");
                        String oldOrderEndTime = DateUtils.getStringByFormat(mItemBaseOrder.taskEndTime * 1000L, "yyyy-MM-dd HH:mm");
                        String updateTime = DateUtils.getStringByFormat(mUpdateTime * 1000L, "yyyy-MM-dd HH:mm");
                        // The new end is one hour after the new start, the same end the dialog
                        // showed.
                        String updateEndTime = DateUtils.getStringByFormat((mUpdateTime + 60 * 60) * 1000L, "yyyy-MM-dd HH:mm");
                        EaseSendMsgUtils.sendMessage(id + "", " 您预约的" + oldOrderStartTime + "~" + oldOrderEndTime + "时段的私教课程，时间已更改到 " + updateTime + "~" + updateEndTime + "。");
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
     * 教练端取消预约
     * @param scheduleId
     * @param pItemBaseOrder
     */
    private void coachCancelOrder(int scheduleId, final ItemBaseOrder pItemBaseOrder){
        // Cancels the booking. The popup closes on a zero cn or on a network error, and after an
        // accepted cancel the student is told which start time was dropped.
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("scheduleId", scheduleId + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/cancel-schedule", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            if (jsonObject.getInt("cn") == 0) {
                                mConfirmPopupWindow.dismiss();

                                ((ActivityCoachManageCourse)mContext).refreshFragment(mCurrentDay);

                                //发送消息告诉学员已取消预约
                                int id = pItemBaseOrder.user.id;
                                String orderTime = DateUtils.getStringByFormat(pItemBaseOrder.taskStartTime * 1000L, "yyyy-MM-dd HH:mm");
                                EaseSendMsgUtils.sendMessage(id + "", " 我取消了您" + orderTime + "的私课预约。");
                            }
                            ToastUtils.show(jsonObject.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mConfirmPopupWindow.dismiss();
                    }
                });
    }

    /**
     * 删除教练端休息时间
     */
    private void cancelCoachRest(long startTime){
        HashMap<String,String>  params = VolleyUtils.getBaseHttpParams();
        params.put("dayFromTime",startTime + "");
        // Fixed at 1800 seconds, because this request is only reached from the popup of a
        // half-hour rest cell.
        params.put("durationTime", "1800");

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/cancel-rest", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            if (jsonObject.getInt("cn") == 0) {
                                mCancelRestPopupWindow.dismiss();
                                ((ActivityCoachManageCourse)mContext).refreshFragment(mCurrentDay);
                            }
                            ToastUtils.show(jsonObject.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mCancelRestPopupWindow.dismiss();
                    }
                });
    }

    /**
     * 刷新数据
     * @param orderContents
     */
    public void notifyData(List<ItemBaseOrder> orderContents){
        // A null or empty list keeps the current rows but still redraws them. Otherwise the shared
        // list is replaced in place.
        if(orderContents != null && orderContents.size() > 0){
            mItems.clear();
            mItems.addAll(orderContents);
        }
        super.notifyDataSetChanged();
    }

    /**
     * 如果条目有任一状态排课则改变空闲条目背景色
     * @param isSetbackground
     */
    public void notifyItemBackground(boolean isSetbackground){
        // Redrawing every row applies the new colours; the click block takes effect on the next
        // tap.
        isSetItemBackground = isSetbackground;
        super.notifyDataSetChanged();
    }
}
