/*
 * Shows a list of members with avatar, name, last-maintenance and bind dates, a care-level label,
 * a new-potential badge, an appointment marker and a call icon. A tap on the call icon is passed
 * to the OnItemCallListener given at construction, with the row position that the icon carries as
 * its view tag. The host fills the list with notifyDataChange or appends pages with
 * notifyMoreDataChange.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemMemberShipMaintenance;

import java.util.ArrayList;
import java.util.List;

public class AdapterMemberUser extends BaseAdapter implements View.OnClickListener {

    private Context context;

    private List<ItemMemberShipMaintenance> mItems;

    private RequestQueue mQueue;

    /**
     * Gets every call-icon tap; it must be non-null, since onClick calls it without a check.
     */
    private OnItemCallListener mOnItemCallListener;

    public AdapterMemberUser(Context context, OnItemCallListener onItemCallListener) {
        this.context = context;
        this.mOnItemCallListener = onItemCallListener;
        this.mItems = new ArrayList<>();
        // The shared Volley queue that loads the avatars.
        mQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemMemberShipMaintenance getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only inflation is skipped for a recycled row; the child views are looked up again on
        // every bind.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_member_user, null);
        }
        ItemMemberShipMaintenance item = getItem(position);

        //会员head
        ImageView userHead = (ImageView) convertView.findViewById(R.id.rv_user_head);
        // Loads the avatar through the queue, with default_avatar given as the fallback image.
        VolleyUtils.loadImage(mQueue, item.avatar, userHead, R.drawable.default_avatar);

        TextView tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
        tvUserName.setText(item.realName);

        TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
        String maintenanceTime;
        // A lastMaintainTime of 0 shows "无" in place of a date.
        if (item.lastMaintainTime == 0) {
            maintenanceTime = "无";
        } else {
            maintenanceTime = DateUtils.getStringByFormat(item.lastMaintainTime,
                    "yyyy.MM.dd.");
        }
        // The bind part is added only for a positive bindTime, so the text is either "维护: X" or
        // "维护: X   绑定: Y".
        if (item.bindTime > 0) {
            long bindTime = item.bindTime;
            long currentTime = System.currentTimeMillis();
            //绑定时间
            int dayOffset = DateUtils.getOffsetDay(currentTime, bindTime);
            String bindDateStr;
            // An offset of 0, 1 or 2 becomes 今天, 昨天 or 前天; any other offset falls back to the bind
            // date as yyyy.MM.dd.
            if (dayOffset == 0) {
                bindDateStr = "今天";
            } else if (dayOffset == 1) {
                bindDateStr = "昨天";
            } else if (dayOffset == 2) {
                bindDateStr = "前天";
            } else {
                bindDateStr = DateUtils.getStringByFormat(bindTime, "yyyy.MM.dd.");
            }
            tvContent.setText("维护: " + maintenanceTime + "   绑定: " + bindDateStr);
        } else {
            tvContent.setText("维护: " + maintenanceTime);
        }

        ImageView ivCall = (ImageView) convertView.findViewById(R.id.iv_member_ship_maintenance_call);
        ivCall.setOnClickListener(this);
        // Each bind writes the row's current position into the tag, so a recycled icon reports its
        // new row when tapped.
        ivCall.setTag(position);

        ImageView ivLabel = (ImageView) convertView.findViewById(R.id.iv_label_level);
        int labelLevel = item.labelLevel;
        // Levels 0, 1 and 2 map to the no-care, normal and VIP labels; other values set no image
        // here.
        switch (labelLevel) {
            case 0:
                ivLabel.setImageResource(R.drawable.ic_member_ship_label_no_care);
                break;
            case 1:
                ivLabel.setImageResource(R.drawable.ic_member_ship_label_normal);
                break;
            case 2:
                ivLabel.setImageResource(R.drawable.ic_member_ship_label_vip);
                break;
        }
        ImageView ivNewLabel = (ImageView) convertView.findViewById(R.id.iv_label_new);
        // The new badge is INVISIBLE rather than GONE, so the layout keeps its place.
        if (item.isNewPotentialUser > 0) {
            ivNewLabel.setVisibility(View.VISIBLE);
        } else {
            ivNewLabel.setVisibility(View.INVISIBLE);
        }

        // Same view as ivCall above, since both use the same id; here it only picks the icon
        // image.
        ImageView phoneStatusView = (ImageView) convertView
                .findViewById(R.id.iv_member_ship_maintenance_call);

        // Solid phone icon when the member has an appointment or a positive vipUserId, hollow
        // otherwise.
        if (item.isAppointment > 0 || item.vipUserId > 0) {
            phoneStatusView.setImageResource(R.drawable.ic_membership_phone_solid);
        } else {
            phoneStatusView.setImageResource(R.drawable.ic_membership_phone_hollow);
        }

        TextView tvAppointmentStatus = (TextView) convertView.findViewById(R.id.tv_appointment_status);
        if (item.isAppointment > 0) {
            tvAppointmentStatus.setVisibility(View.VISIBLE);
        } else {
            tvAppointmentStatus.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Unboxes the Integer position stored as the tag by getView.
        int position = (int) v.getTag();
        mOnItemCallListener.onCallListener(position);
    }

    /**
     * Appends a page; a null or empty page adds nothing but still redraws.
     */
    public void notifyMoreDataChange(List<ItemMemberShipMaintenance> items) {
        if (items != null && items.size() > 0) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces all rows; the list must be non-null.
     */
    public void notifyDataChange(List<ItemMemberShipMaintenance> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Callback the host implements to act on a call tap at a given list position.
     */
    public interface OnItemCallListener {
        void onCallListener(int position);
    }
}
