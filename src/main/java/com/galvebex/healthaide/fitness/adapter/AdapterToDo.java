/*
 * Shows member to-do records in a ListView and lets the user mark each one handled or not. The
 * owner fills the list with notifyDataChange (replace) or notifyMoreDataChange (append), and
 * getView binds each row. Tapping the to-do area of a to-do row calls setTodoStatus, which posts
 * the opposite status. When the server accepts it, setTodoStatus flips the item's isDealToDo,
 * redraws the list and passes the item to the listener. Tapping the row content opens the member
 * detail screen, and the type given to the constructor picks between maintenance and potential
 * customers.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.galvebex.healthaide.fitness.model.ItemMemberToDo;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class AdapterToDo extends BaseAdapter {

    private Context mContext;
    private List<ItemMemberToDo> mItems;
    /**
     * Scratch buffer shared by all rows for the date label; it is reset with setLength(0) before
     * and after each use so no text carries over between rows.
     */
    private StringBuffer mNoteBuffer;
    private int mMemberShipId;
    private RequestQueue mQueue;
    /**
     * 0 selects maintenance customers and user.vipUserId when a row is tapped; any other value
     * selects potential customers and user.potentialUserId.
     */
    private int mType;
    /**
     * Called with the changed item after the server accepts a status toggle; onSuccess calls it
     * without a null check, so it must be non-null.
     */
    private OnItemCallListener onItemCallListener;

    public interface OnItemCallListener {
        void onCallListener(ItemMemberToDo item);
    }

    public AdapterToDo(Context context, int membershipId, int type, OnItemCallListener onItemCallListener) {
        mContext = context;
        mMemberShipId = membershipId;
        mItems = new ArrayList<>();
        mNoteBuffer = new StringBuffer();
        // Shared Volley queue from the singleton, used by setTodoStatus for its posts.
        mQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
        this.mType = type;
        this.onItemCallListener = onItemCallListener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a newly inflated row looks up its views, caches them in a ViewHolder and stores the
        // holder as the view's tag; a recycled row skips this block.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_to_do, null);
            viewHolder.lyAllItem = (LinearLayout) convertView.findViewById(R.id.ly_all_item);
            viewHolder.lyToDo = (LinearLayout) convertView.findViewById(R.id.ly_to_do);
            viewHolder.ivToDo = (ImageView) convertView.findViewById(R.id.iv_is_to_do);
            viewHolder.ivMemberTag = (ImageView) convertView.findViewById(R.id.iv_member_tag);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tvMaintenancePerson = (TextView) convertView.findViewById(R.id.tv_maintenance_person);
            viewHolder.tvRemindToDo = (TextView) convertView.findViewById(R.id.tv_remind_to_do);
            viewHolder.ryContent = (RelativeLayout) convertView.findViewById(R.id.ry_content_view);
            viewHolder.vTodoTag = convertView.findViewById(R.id.v_todo_tag);
            convertView.setTag(viewHolder);
        }

        // Read back from the tag on both paths, so new and recycled rows are bound the same way.
        viewHolder = (ViewHolder) convertView.getTag();
        final ItemMemberToDo itemMemberToDo = getItem(position);

        /**
         * 内容
         */
        String content = itemMemberToDo.content;
        viewHolder.tvContent.setText(content);
        /**
         * 维护人
         */
        String maintenancePerson = itemMemberToDo.maintenancePerson;

        // Only to-do rows get a click handler. Because rows are recycled, the else branch must
        // clear the listener and clickability, or a non-to-do row would keep the handler of the
        // row it was reused from.
        if (itemMemberToDo.isTodo) {
            viewHolder.lyToDo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is captured when the row is bound, and setTodoStatus looks the
                    // item up again at that position when the click arrives.
                    setTodoStatus(position);
                }
            });

            // Handled to-dos get grey text and open ones black text; non-to-do rows below are
            // always grey. Every branch sets both the icon and the colour, so a recycled row never
            // keeps stale styling.
            if (itemMemberToDo.isDealToDo) {
                viewHolder.ivToDo.setImageResource(R.drawable.ic_crm_to_do_not_finished);
                viewHolder.tvContent.setTextColor(Color.parseColor("#808080"));
            } else {
                viewHolder.ivToDo.setImageResource(R.drawable.ic_membership_box_gray);
                viewHolder.tvContent.setTextColor(Color.parseColor("#000000"));
            }
        } else {
            viewHolder.lyToDo.setOnClickListener(null);
            viewHolder.lyToDo.setClickable(false);
            viewHolder.ivToDo.setImageResource(R.drawable.ic_crm_not_to_do);
            viewHolder.tvContent.setTextColor(Color.parseColor("#808080"));
        }

        /**
         * 提醒时间
         */
        long reminderTime = itemMemberToDo.reminderTime;

        viewHolder.tvRemindToDo.setVisibility(View.VISIBLE);
        // Shows the related user's realName; itemMemberToDo.user must be non-null here, in the VIP
        // lookup and in the click handler.
        viewHolder.tvRemindToDo.setText(itemMemberToDo.user.realName);
        // The marker shows only when DateUtils reports the reminder as zero days from today and
        // the item is not yet handled. INVISIBLE rather than GONE keeps the space reserved, so
        // rows keep the same layout either way.
        if (DateUtils.daysFromToday(reminderTime) == 0 && !itemMemberToDo.isDealToDo) {
            viewHolder.vTodoTag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vTodoTag.setVisibility(View.INVISIBLE);
        }

        /**
         * VIP 用户标记
         */
        int vipUserType = itemMemberToDo.user.vipUserType;

        // Builds the label from the fixed prefix followed by the reminder time formatted as
        // yyyy-MM-dd.
        mNoteBuffer.setLength(0);
        mNoteBuffer.append("待办时间：");
        mNoteBuffer.append(DateUtils.getStringByFormat(reminderTime, "yyyy-MM-dd"));
        viewHolder.tvTime.setText(mNoteBuffer.toString());

        mNoteBuffer.setLength(0);
        // Cleared on every bind so a recycled row shows no leftover text.
        viewHolder.tvMaintenancePerson.setText("");


        viewHolder.ryContent.setBackgroundResource(R.drawable.selector_list_view_item_bg);
        viewHolder.ryContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with mType 0 the detail screen opens with TYPE_MAINTENANCE and
                // user.vipUserId; with mType 1 it opens with TYPE_POTENTIAL and
                // user.potentialUserId.
                int customerType = mType == 0 ? ActivityMemberDetail.TYPE_MAINTENANCE : ActivityMemberDetail.TYPE_POTENTIAL;
                int userId = mType == 0 ?
                        itemMemberToDo.user.vipUserId : itemMemberToDo.user.potentialUserId;

                ActivityMemberDetail.redirectToActivity(mContext, userId, customerType, 0);
            }
        });

        return convertView;
    }

    /**
     * Asks the server for the opposite of the current state: status 1 when the item is not
     * handled, 0 when it is. The local flag changes only after a reply with cn 0, so a rejected or
     * failed call leaves the row unchanged. A non-zero cn shows the server's message, a network
     * error shows a fixed toast, and a parse error is only logged.
     */
    private void setTodoStatus(final int position) {
        final ItemMemberToDo itemMemberToDo = getItem(position);
        final int status = itemMemberToDo.isDealToDo ? 0 : 1;

        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("todoRecordId", itemMemberToDo.recordId + "");
        params.put("status", status + "");

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/membership/maintain/set-todo-record",
                params, new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                            if (base.cn == 0) {
                                // Flipping rather than assigning status keeps the flag consistent
                                // with the value that was sent, because status was derived from
                                // the same flag before the request.
                                itemMemberToDo.isDealToDo = !itemMemberToDo.isDealToDo;
                                notifyDataSetChanged();
                                onItemCallListener.onCallListener(itemMemberToDo);
                            } else {
                                ToastUtils.show(base.message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError e) {
                        ToastUtils.show("设置待办失败");
                    }
                });
    }

    static class ViewHolder {
        LinearLayout lyAllItem;
        LinearLayout lyToDo;
        ImageView ivToDo;
        TextView tvContent;
        TextView tvTime;
        ImageView ivMemberTag;
        TextView tvMaintenancePerson;
        TextView tvRemindToDo;
        RelativeLayout ryContent;
        View vTodoTag;
    }

    /**
     * Replaces every item with the given list; a null list would make addAll throw
     * NullPointerException.
     */
    public void notifyDataChange(List<ItemMemberToDo> itemMemberToDo){
        mItems.clear();
        mItems.addAll(itemMemberToDo);
        notifyDataSetChanged();
    }

    public void notifyMoreDataChange(List<ItemMemberToDo> list){
        // Appends only a non-null, non-empty list, but redraws in every case.
        if(!(null == list || 0 == list.size()))mItems.addAll(list);
        notifyDataSetChanged();
    }
}
