/*
 * Adapts a list of membership records to ListView rows in one of two layouts, chosen once by the
 * item type given to the constructor. Type 0 rows carry a call button and a "new" marker, and type
 * 1 rows carry a selection icon. The sort type, supplied with each data refresh, decides which
 * timestamp each row shows. For type 1 the selection flags are rebuilt from the selected list held
 * by whichever group-SMS activity ActivitiesContainer reports as current, and that activity's
 * select-all icon is updated to match. Call taps reach the host through the OnItemCallListener
 * interface.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvebex.healthaide.ActivitiesContainer;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.StringUtils;
import com.galvebex.healthaide.fitness.activity.ActivityMemberMaintenance;
import com.galvebex.healthaide.fitness.activity.ActivitySendGroupSmsToMember;
import com.galvebex.healthaide.fitness.activity.ActivitySendGroupSmsToPotentialMember;
import com.galvebex.healthaide.fitness.model.ItemMemberShipMaintenance;
import com.galvebex.healthaide.fitness.model.ItemSendGroupSms;
import com.galvebex.healthaide.fitness.view.MemberShipMaintenanceItemTag;
import com.galvebex.healthaide.widget.flowlayout.FlowLayout;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class AdapterMemberShipMaintenance extends BaseAdapter{

    /**
     * Values of the item's labelLevel; each maps to one label drawable in getView.
     */
    private final static int LABEL_LEVEL_NO_MAINTENANCE = 0;
    private final static int LABEL_LEVEL_NORMAL = 1;
    private final static int LABEL_LEVEL_VIP = 2;

    /**
     * Backing list owned by the adapter; refreshes clear it or append to it, and getAllItems hands
     * out this same list.
     */
    private List<ItemMemberShipMaintenance> mItems;
    private Context mContext;

    /**
     * One listener instance is shared by every row's call icon; the row position travels in the
     * view tag.
     */
    private OnItemCallClickListener mItemCallClickListener;
    private OnItemCallListener mOnItemCallListener;
    /**
     * Set only by notifyDataChange and notifyMoreDataChange; until then it is 0, which takes the
     * last-maintained-time branch in getView.
     */
    private int mSortType;
    /**
     * Expected to be 0 or 1; getView inflates a row only for these two values.
     */
    private int mItemType;
    public AdapterMemberShipMaintenance(Context context, OnItemCallListener onItemCallListener,int itemType) {
        mContext = context;
        mItems = new ArrayList<>();
        mOnItemCallListener = onItemCallListener;
        mItemCallClickListener = new OnItemCallClickListener();
        mItemType = itemType;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same type, so a ListView recycles views only within one layout; the
        // value must stay below getViewTypeCount, which is 2.
        return mItemType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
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
        // A recycled view already has a holder of the right layout, because all rows share one
        // view type.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            if (mItemType == 0) {
                convertView = View.inflate(mContext, R.layout.item_member_ship_maintenance, null);
                holder.ivCall = (ImageView) convertView.findViewById(R.id.iv_member_ship_maintenance_call);
                holder.ivLabelNew = (ImageView) convertView.findViewById(R.id.iv_label_new);
            }else if (mItemType == 1) {
                convertView = View.inflate(mContext, R.layout.item_member_ship_select_person, null);
                holder.ivSelectPerson = (ImageView) convertView.findViewById(R.id.iv_select_one_person);
            }

            // These ids are looked up in both layouts; views absent from a layout leave their
            // holder field null, such as ivCall for type 1.
            holder.userHead = (RoundedImageView) convertView.findViewById(R.id.rv_user_head);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.tvBirthdayTag = (TextView) convertView.findViewById(R.id.tv_birthday_tag);
            holder.tvIsDueTag = (TextView) convertView.findViewById(R.id.tv_is_due_tag);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_last_sign_time);
            holder.tvLastTimeTag = (TextView) convertView.findViewById(R.id.tv_last_time_tag);
            holder.ivLabelLevel = (ImageView) convertView.findViewById(R.id.iv_label_level);
            holder.tvIsAppUser = (TextView) convertView.findViewById(R.id.tv_is_app_user);
            holder.fyMemberTag = (FlowLayout) convertView.findViewById(R.id.fl_member_ship_maintenance);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        ItemMemberShipMaintenance item = getItem(position);
        String imageUrl = item.avatar;
        ImageUtils.loadImage(mContext,imageUrl,holder.userHead,R.drawable.default_avatar,true,null);
        holder.tvUserName.setText(item.realName);
        Log.i("11111111111111", "============" + item.realName + "11111111111");
        Log.i("11111111111111", "============" + item.isNewPotentialUser + mItemType);
        // label shown before the date, depends on the sort type
        String lastTimeTag = StringUtils.getLastFourPhoneNumber(item.userPhone)+" 最近维护:";
        String time;
        // A timestamp of 0 means no value and shows the fixed placeholder. For example, sort type
        // 5 with addTime 0 shows the add-time label followed by the placeholder.
        if (mSortType == 3 || mSortType == 4) {
            if (item.lastSignTime != 0) {
                time = DateUtils.getStringByFormat(item.lastSignTime,"yyyy年MM月dd日");
            }else {
                time = "无";
            }
            lastTimeTag = "签到时间:";
        }else if (mSortType == 5) {
            if (item.addTime != 0) {
                time = DateUtils.getStringByFormat(item.addTime,"yyyy年MM月dd日");
            }else {
                time = "无";
            }
            lastTimeTag = "添加时间:";
        }else {
            if (item.lastMaintainTime != 0) {
                time = DateUtils.getStringByFormat(item.lastMaintainTime, "yyyy年MM月dd日");
            } else {
                time = "无";
            }

        }
        // Sort type 7 in the member maintenance screen overrides whichever date the branch above
        // chose with the birthday.
        if (mContext instanceof ActivityMemberMaintenance && mSortType == 7) {
            if (item.birthdayDate != 0) {
                time = DateUtils.getStringByFormat(item.birthdayDate, "yyyy年MM月dd日");
            } else {
                time = "无";
            }
            lastTimeTag = "生日:";
        }
        holder.tvLastTimeTag.setText(lastTimeTag);
        holder.tvTime.setText(time);

        // Rows are recycled, so each optional tag is reset before it is shown again; otherwise it
        // would keep the previous row's state.
        holder.tvBirthdayTag.setVisibility(View.GONE);
        if (item.isToDayBirthday) {
            holder.tvBirthdayTag.setVisibility(View.VISIBLE);
            holder.tvBirthdayTag.setText("生日: "+DateUtils.getStringByFormat(item.birthdayDate, "MM-dd"));
        }else {
            holder.tvBirthdayTag.setVisibility(View.GONE);
        }

        holder.tvIsAppUser.setVisibility(View.GONE);
        if (item.isAppUser) {
            holder.tvIsAppUser.setVisibility(View.VISIBLE);
        }

        holder.tvIsDueTag.setVisibility(View.GONE);
        // isDue 1 and 2 pick two different texts; any other value keeps the tag hidden.
        if (item.isDue == 1) {
            holder.tvIsDueTag.setVisibility(View.VISIBLE);
            holder.tvIsDueTag.setText("即将到期");
        } else if (item.isDue == 2) {
            holder.tvIsDueTag.setVisibility(View.VISIBLE);
            holder.tvIsDueTag.setText("已过期");
        }

        // Any other labelLevel leaves the image as it was set earlier.
        switch (item.labelLevel) {
            case LABEL_LEVEL_NO_MAINTENANCE:
                holder.ivLabelLevel.setImageResource(R.drawable.ic_member_ship_label_no_care);
                break;
            case LABEL_LEVEL_NORMAL:
                holder.ivLabelLevel.setImageResource(R.drawable.ic_member_ship_label_normal);
                break;
            case LABEL_LEVEL_VIP:
                holder.ivLabelLevel.setImageResource(R.drawable.ic_member_ship_label_vip);
                break;
            default:
                break;
        }
        if (mItemType == 0) {
            // The position is stored on the view so that the shared click listener can tell which
            // row was tapped.
            holder.ivCall.setTag(position);
            holder.ivCall.setOnClickListener(mItemCallClickListener);
            // Only the value 1 shows the new marker; INVISIBLE keeps its space in the row.
            switch (item.isNewPotentialUser) {
                case 0:
                    holder.ivLabelNew.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    holder.ivLabelNew.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.ivLabelNew.setVisibility(View.INVISIBLE);
                    break;
            }
        }else if (mItemType == 1) {
            // The icon reflects isSelected, which updateItemStatus and getAllItems maintain.
            holder.ivSelectPerson.setImageResource(item.isSelected ? R.drawable.ic_send_sms_to_person_selected : R.drawable.ic_send_sms_to_person_not_selected);
        }

        String labelIds = item.userLabel;
        // Tags from an earlier binding of this recycled row are removed first. userLabel is
        // comma-separated and empty pieces are skipped, so "a,,b" adds two tags.
        holder.fyMemberTag.removeAllViews();
        if (!TextUtils.isEmpty(labelIds)) {
            String [] tagTitleStrings = labelIds.split(",");
            for (int i = 0;i < tagTitleStrings.length; i++) {
                if (!TextUtils.isEmpty(tagTitleStrings[i])) {
                    MemberShipMaintenanceItemTag  tag = new MemberShipMaintenanceItemTag(mContext);
                    holder.fyMemberTag.addView(tag);
                    tag.initTag(tagTitleStrings[i]);
                }
            }
        }
        return convertView;
    }

    /**
     * Replaces every item. For type 1 the selection flags are rebuilt from the current activity's
     * selected list; updateItemStatus itself calls notifyDataSetChanged, so each path refreshes
     * exactly once.
     */
    public void notifyDataChange(List<ItemMemberShipMaintenance> items,int sortType) {
        mSortType = sortType;
        mItems.clear();
        mItems.addAll(items);
        if (mItemType == 1) {
            if (ActivitiesContainer.getInstance().getCurrentActivity() instanceof ActivitySendGroupSmsToPotentialMember) {
                updateItemStatus(((ActivitySendGroupSmsToPotentialMember)ActivitiesContainer.getInstance().getCurrentActivity()).getSelectedItems());
            }else if (ActivitiesContainer.getInstance().getCurrentActivity() instanceof ActivitySendGroupSmsToMember) {
                updateItemStatus(((ActivitySendGroupSmsToMember)ActivitiesContainer.getInstance().getCurrentActivity()).getSelectedItems());
            }else {
                notifyDataSetChanged();
            }
        }else {
            notifyDataSetChanged();
        }
    }

    /**
     * Appends a page of items. The sort type is updated only when the page is non-empty, but the
     * list refreshes either way.
     */
    public void notifyMoreDataChange(List<ItemMemberShipMaintenance> items,int sortType) {
        if (items != null && items.size() > 0) {
            mSortType = sortType;
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Each item is first cleared and then marked selected if some entry's targetId equals its id.
     * The id is potentialUserId when the current activity is the potential-member SMS screen, and
     * vipUserId otherwise.
     */
    public void updateItemStatus(List<ItemSendGroupSms> items) {
        int selectedCount = 0;
        for (ItemMemberShipMaintenance itemMemberShipMaintenance : mItems) {
            int userId = 0;
            if (ActivitiesContainer.getInstance().getCurrentActivity() instanceof ActivitySendGroupSmsToPotentialMember) {
                userId = itemMemberShipMaintenance.potentialUserId;
            }else {
                userId = itemMemberShipMaintenance.vipUserId;
            }
            itemMemberShipMaintenance.isSelected = false;
            for (ItemSendGroupSms itemSendGroupSms : items) {

                if (itemSendGroupSms.targetId == userId) {
                    itemMemberShipMaintenance.isSelected = true;
                    break;
                }
            }
            if (itemMemberShipMaintenance.isSelected) {
                selectedCount++;
            }
        }
        // The sentinel -1 stops an empty list from counting as fully selected, since 0 would equal
        // the size 0. With 3 items and 3 matches the select-all icon turns on; with 2 matches it
        // turns off.
        if (mItems.size() == 0) {
            selectedCount = -1;
        }
        if (ActivitiesContainer.getInstance().getCurrentActivity() instanceof ActivitySendGroupSmsToPotentialMember) {
            ((ActivitySendGroupSmsToPotentialMember)ActivitiesContainer.getInstance().getCurrentActivity()).updateAllSelectIconStatus(selectedCount == mItems.size() ? true : false);
        }else if (ActivitiesContainer.getInstance().getCurrentActivity() instanceof ActivitySendGroupSmsToMember) {
            ((ActivitySendGroupSmsToMember)ActivitiesContainer.getInstance().getCurrentActivity()).updateAllSelectIconStatus(selectedCount == mItems.size() ? true : false);
        }
        notifyDataSetChanged();
    }

    /**
     * Marks every item with the given flag and returns the adapter's own list, not a copy, so
     * later changes show up on both sides. The view is not refreshed here.
     */
    public List<ItemMemberShipMaintenance> getAllItems(boolean isAllSelected) {
        for (ItemMemberShipMaintenance itemMemberShipMaintenance : mItems) {
            itemMemberShipMaintenance.isSelected = isAllSelected;
        }
        return mItems;
    }

    /**
     * Caches the row's child views so getView does not search the hierarchy on every bind.
     */
    class ViewHolder {
        RoundedImageView userHead;
        TextView tvUserName;
        TextView tvBirthdayTag;
        TextView tvIsDueTag;
        TextView tvTime;
        TextView tvLastTimeTag;
        TextView tvIsAppUser;
        FlowLayout fyMemberTag;

        ImageView ivLabelNew;
        ImageView ivCall;
        ImageView ivLabelLevel;

        ImageView ivSelectPerson;
    }

    private class OnItemCallClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Unboxes the Integer position that getView stored on the call icon.
            int position = (int)v.getTag();
            mOnItemCallListener.onCallListener(position);

        }
    }
    /**
     * Implemented by the host to handle a tap on a row's call icon; it receives the adapter
     * position.
     */
    public interface OnItemCallListener {
       void onCallListener(int position);
    }
}
