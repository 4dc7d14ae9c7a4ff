/*
 * Adapter for today's group classes built on the shared base. Each ItemNewFitness row shows an
 * image, a title, a time range and the coach's nickname. The base class keeps the list and the
 * click listener, and this class only creates and fills the row views.
 */
package com.galvebex.healthaide.newfitness.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.newfitness.modle.ItemNewFitness;

import java.util.List;

/**
 * 新版主页"今日团课"：两列，每节课的图片、名称、时间和教练。
 */
public class RecyclerviewTodayLeagueAdapter extends RecyclerviewBaseAdapter<ItemNewFitness, RecyclerviewTodayLeagueAdapter.ViewHolder> {

    public RecyclerviewTodayLeagueAdapter(Activity activity, List<ItemNewFitness> list) {
        super(activity, list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached; RecyclerView attaches it.
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_recyclerview_today_league, parent, false));
    }

    @Override
    void bind(ViewHolder holder, ItemNewFitness item) {
        ImageUtils.loadImage(mActivity, item.image, holder.ivImage, R.drawable.default_pic, true, null);
        holder.tvTitle.setText(item.title);
        // Start and end are joined by a hyphen as given, e.g. "9:00" and "10:30" give
        // "9:00-10:30"; nothing is reformatted here.
        holder.tvTime.setText(item.startTime + "-" + item.endTime);
        // The coach line shows the item's nickname field.
        holder.tvCoach.setText(item.nickname);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        TextView tvTitle;
        TextView tvTime;
        TextView tvCoach;

        ViewHolder(View view) {
            super(view);
            ivImage = (ImageView) view.findViewById(R.id.iv_item_today_league_image);
            tvTitle = (TextView) view.findViewById(R.id.tv_item_today_league_title);
            tvTime = (TextView) view.findViewById(R.id.tv_item_today_league_time);
            tvCoach = (TextView) view.findViewById(R.id.tv_item_today_league_coach);
        }
    }
}
