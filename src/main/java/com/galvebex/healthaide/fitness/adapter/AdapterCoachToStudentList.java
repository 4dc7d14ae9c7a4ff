/*
 * Binds a list of membership-maintenance records to list rows. Each row shows the avatar, the
 * name, the last maintenance date with an optional bind date, badges for birthday, app user,
 * expiry, level and new potential user, and a flow of comma-separated user labels. Rows reuse
 * their views through a holder stored in the view's tag, so getView resets each badge before
 * deciding whether to show it. Callers replace the data with notifyDataChange or append a page
 * with notifyMoreDataChange. The call icon passes its row position to the OnItemCallListener given
 * at construction.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.fitness.model.ItemMemberShipMaintenance;
import com.galvebex.healthaide.fitness.view.MemberShipMaintenanceItemTag;
import com.galvebex.healthaide.widget.flowlayout.FlowLayout;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 健身房CRM-学员列表适配器
 */
public class AdapterCoachToStudentList extends BaseAdapter {

    /**
     * 标签级别-常规-vip-无维护
     */
    private static final int LABEL_LEVEL_NO_MAINTENANCE = 0;
    /**
     * Values of item.labelLevel that the switch in getView maps to level icons; any other value
     * matches no case and sets no image.
     */
    private static final int LABEL_LEVEL_NORMAL = 1;
    private static final int LABEL_LEVEL_VIP = 2;
    /**
     * Invoked without a null check by OnItemCallClickListener, so the listener passed to the
     * constructor must not be null.
     */
    private OnItemCallListener mOnItemCallListener;
    /**
     * The adapter's own list; its contents change only through the two notify methods, which copy
     * entries in rather than keep the caller's list.
     */
    private List<ItemMemberShipMaintenance> mItems;
    private Context mContext;
    private OnItemCallClickListener mItemCallClickListener;

    public AdapterCoachToStudentList(Context context, OnItemCallListener clickListener) {
        mContext = context;
        mItems = new ArrayList<>();
        mOnItemCallListener = clickListener;
        // One listener instance is shared by every row; it finds the row by reading the position
        // stored in the clicked icon's tag.
        mItemCallClickListener = new OnItemCallClickListener();
    }

    /**
     * Sort type from the last notifyDataChange call, or from the last notifyMoreDataChange call
     * that actually brought data.
     */
    private int mSortType;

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
        // The position doubles as the id, so ids are not stable when the list is replaced or
        // grows.
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New rows are inflated once and their child views cached in a ViewHolder; recycled rows
        // take that holder back from the tag.
        if (contentView == null) {
            viewHolder = new ViewHolder();
            contentView = View.inflate(mContext, R.layout.item_member_ship_maintenance, null);
            viewHolder.userHead = (RoundedImageView) contentView.findViewById(R.id.rv_user_head);
            viewHolder.tvUserName = (TextView) contentView.findViewById(R.id.tv_user_name);
            viewHolder.tvBirthdayTag = (TextView) contentView.findViewById(R.id.tv_birthday_tag);
            viewHolder.tvIsDueTag = (TextView) contentView.findViewById(R.id.tv_is_due_tag);
            viewHolder.tvTime = (TextView) contentView.findViewById(R.id.tv_last_sign_time);
            viewHolder.tvLastTimeTag = (TextView) contentView.findViewById(R.id.tv_last_time_tag);
            viewHolder.ivLabelLevel = (ImageView) contentView.findViewById(R.id.iv_label_level);
            viewHolder.ivCall = (ImageView) contentView.findViewById(R.id.iv_member_ship_maintenance_call);
            viewHolder.tvIsAppUser = (TextView) contentView.findViewById(R.id.tv_is_app_user);
            viewHolder.fyMemberTag = (FlowLayout) contentView.findViewById(R.id.fl_member_ship_maintenance);
            viewHolder.ivLabelNew = (ImageView) contentView.findViewById(R.id.iv_label_new);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }
        ItemMemberShipMaintenance item = getItem(position);
        String avatar = item.avatar;
        ImageUtils.loadImage(mContext, avatar, viewHolder.userHead, R.drawable.default_avatar, true, null);
        viewHolder.tvUserName.setText(item.realName);
        String lastTimeString;
        // A zero lastMaintainTime means no maintenance is recorded, and the text falls back to
        // "无".
        if (item.lastMaintainTime != 0) {
            lastTimeString = DateUtils.getStringByFormat(item.lastMaintainTime, "yyyy.MM.dd");
        } else {
            lastTimeString = "无";
        }
        // The bind date is appended only when bindTime is positive. An offset of 0, 1 or 2 days
        // becomes a word, and any other offset becomes the formatted date. For example,
        // lastMaintainTime 0 with a bind one day back gives "无   绑定: 昨天".
        if (item.bindTime > 0) {
            long currentTime = System.currentTimeMillis();
            int offsetDay = DateUtils.getOffsetDay(currentTime, item.bindTime);
            String dateString = "";
            if (offsetDay == 0) {
                dateString = "今天";
            } else if (offsetDay == 1) {
                dateString = "昨天";
            } else if (offsetDay == 2) {
                dateString = "前天";
            } else {
                dateString = DateUtils.getStringByFormat(item.bindTime, "yyyy.MM.dd.");
            }
            lastTimeString += "   绑定: " + dateString;
        }
        viewHolder.tvLastTimeTag.setText("维护:");
        viewHolder.tvTime.setText(lastTimeString);
        // Hidden first because the row may be recycled from one that showed the tag.
        viewHolder.tvBirthdayTag.setVisibility(View.GONE);
        if (item.isToDayBirthday) {
            viewHolder.tvBirthdayTag.setVisibility(View.VISIBLE);
            viewHolder.tvBirthdayTag.setText("生日: " + DateUtils.getStringByFormat(item.birthdayDate, "MM-dd"));
        }
        viewHolder.tvIsAppUser.setVisibility(View.GONE);
        if (item.isAppUser) {
            viewHolder.tvIsAppUser.setVisibility(View.VISIBLE);
        }
        viewHolder.tvIsDueTag.setVisibility(View.GONE);
        // isDue 1 and 2 each show their own text; any other value leaves the tag hidden.
        if (item.isDue == 1) {
            viewHolder.tvIsDueTag.setVisibility(View.VISIBLE);
            viewHolder.tvIsDueTag.setText("即将到期");
        } else if (item.isDue == 2) {
            viewHolder.tvIsDueTag.setVisibility(View.VISIBLE);
            viewHolder.tvIsDueTag.setText("已过期");
        }
        switch (item.labelLevel) {
            case LABEL_LEVEL_NO_MAINTENANCE:
                viewHolder.ivLabelLevel.setImageResource(R.drawable.ic_member_ship_label_no_care);
                break;
            case LABEL_LEVEL_NORMAL:
                viewHolder.ivLabelLevel.setImageResource(R.drawable.ic_member_ship_label_normal);
                break;
            case LABEL_LEVEL_VIP:
                viewHolder.ivLabelLevel.setImageResource(R.drawable.ic_member_ship_label_vip);
                break;
        }
        // INVISIBLE rather than GONE, so the space for the icon stays reserved.
        if (item.isNewPotentialUser > 0) {
            viewHolder.ivLabelNew.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivLabelNew.setVisibility(View.INVISIBLE);
        }
        //更新电话按钮
        viewHolder.ivCall.setTag(position);
        // The tag set just above is an Integer that onClick unboxes, so the tag and the listener
        // must stay on the same view.
        viewHolder.ivCall.setOnClickListener(mItemCallClickListener);
        String userLabel = item.userLabel;
        // Clears labels left over from a recycled row before new ones are added.
        viewHolder.fyMemberTag.removeAllViews();
        if (!TextUtils.isEmpty(userLabel)) {
            // split drops trailing empty strings but keeps inner ones, which the check below
            // skips; "a,,b" yields the tags "a" and "b".
            String[] split = userLabel.split(",");
            for (int i = 0; i < split.length; i++) {
                if (!TextUtils.isEmpty(split[i])) {
                    MemberShipMaintenanceItemTag itemTag = new MemberShipMaintenanceItemTag(mContext);
                    viewHolder.fyMemberTag.addView(itemTag);
                    itemTag.initTag(split[i]);
                }
            }
        }
        return contentView;
    }

    class ViewHolder {
        RoundedImageView userHead;
        TextView tvUserName;
        TextView tvBirthdayTag;
        TextView tvIsDueTag;
        TextView tvTime;
        TextView tvLastTimeTag;
        ImageView ivLabelLevel;
        ImageView ivCall;
        TextView tvIsAppUser;
        FlowLayout fyMemberTag;
        ImageView ivLabelNew;
    }

    /**
     * Replaces all rows; data must not be null, because addAll throws on null.
     */
    public void notifyDataChange(List<ItemMemberShipMaintenance> data, int sortType) {
        mSortType = sortType;
        mItems.clear();
        mItems.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends a page. A null or empty page keeps the old items and sort type but still refreshes
     * the list.
     */
    public void notifyMoreDataChange(List<ItemMemberShipMaintenance> data, int sortType) {
        if (data != null && data.size() > 0) {
            mItems.addAll(data);
            mSortType = sortType;
        }
        notifyDataSetChanged();
    }

    public interface OnItemCallListener {

        /**
         * 回调拨打电话
         * @param position 当前点击item的索引
         */
        void onCallListener(int position);
    }

    private class OnItemCallClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Unboxes the Integer position that getView stored in the call icon's tag.
            int position = (int) v.getTag();
            mOnItemCallListener.onCallListener(position);
        }
    }
}
