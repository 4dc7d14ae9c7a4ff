/*
 * Backs a list of coaches, each row showing avatar, nickname, a gender icon, skill text and a red
 * dot when the coach's schedule flag is 1. Rows cache their views in a ViewHolder tag. Tapping a
 * row's order area opens ActivityCoachOrder with that coach and the type given to the constructor.
 * notifyChange replaces the contents and notifyChangeMoreData appends a further page; both ignore
 * null or empty lists.
 */
package com.galvebex.healthaide.club.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.model.ItemCoach;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.fitness.activity.ActivityCoachOrder;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * ID:  AdapterFitnessCoachList
 * Description: 健身教练列表
 */

public class AdapterFitnessCoachList extends BaseAdapter {

    private Activity mActivity;
    /**
     * The constructor replaces this initial list with the caller's list, so both notify methods
     * change the caller's list in place.
     */
    public List<ItemCoach> mList = new ArrayList<>();
    /**
     * Never read here except to be passed unchanged to ActivityCoachOrder.
     */
    private int mType;

    /**
     * The list must not be null, since getCount calls size on it.
     */
    public AdapterFitnessCoachList(Activity mActivity, List<ItemCoach> list, int type) {
        this.mActivity = mActivity;
        this.mList = list;
        mType = type;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ItemCoach getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_fitness_coach, null);
            holder = new ViewHolder();
            holder.coachHeadIcon = (RoundedImageView) convertView.findViewById(R.id
                    .coach_head_icon);
            holder.coachName = (TextView) convertView.findViewById(R.id.coach_name);
            holder.coachSex = (ImageView) convertView.findViewById(R.id.coach_sex);
            holder.coachSkill = (TextView) convertView.findViewById(R.id.coach_skill);
            holder.layOrder = convertView.findViewById(R.id.lay_coach_item_order);
            holder.bottomLine = convertView.findViewById(R.id.lay_coach_item_divide);
            holder.endLine = convertView.findViewById(R.id.lay_coach_item_divide_end);
            holder.v_red_dot = convertView.findViewById(R.id.v_red_dot);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ItemCoach coach = getItem(position);

        String headIcon = coach.avatar;
        // An empty avatar fails the load and shows default_student; the load also cancels the
        // recycled row's earlier one.
        ImageUtils.loadImage(mActivity, headIcon, holder.coachHeadIcon, R.drawable
                .default_student, true, null);

        String coachName = coach.nickname;
        holder.coachName.setText(coachName);
        // Both branches set the visibility because rows are recycled; any value other than 1 hides
        // the dot.
        if (coach.isSchedule == 1) {
            holder.v_red_dot.setVisibility(View.VISIBLE);
        } else {
            holder.v_red_dot.setVisibility(View.GONE);
        }
        // Only 1 shows the male icon; every other value, including 0, shows the female icon.
        if (coach.gender == 1) {
            holder.coachSex.setImageResource(R.drawable.ic_male);
        } else {
            holder.coachSex.setImageResource(R.drawable.ic_female);
        }

        String coachSkill = coach.goodAt;
        holder.coachSkill.setText(coachSkill);

        // Only the last row shows the end divider. With 5 coaches, positions 0 to 3 get the bottom
        // line and position 4 gets the end line. After an append, the previous last row switches
        // back when it is redrawn.
        if (position < (getCount() - 1)) {
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.endLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.GONE);
            holder.endLine.setVisibility(View.VISIBLE);
        }

        // A new listener is set on each bind, replacing the one left by the row's earlier
        // position. It reads the coach from the list only when tapped.
        holder.layOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCoachOrder.redirectToActivity(mActivity, getItem(position), mType);
            }
        });

        return convertView;
    }

    public void notifyChange(List<ItemCoach> list) {
        // An empty result leaves the old rows on screen rather than clearing them.
        if (list != null && list.size() > 0) {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void notifyChangeMoreData(List<ItemCoach> list) {
        if (list != null && list.size() > 0) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        RoundedImageView coachHeadIcon;
        TextView coachName;
        ImageView coachSex;
        TextView coachSkill;
        View layOrder;
        View bottomLine;
        View endLine;
        View v_red_dot;
    }

}
