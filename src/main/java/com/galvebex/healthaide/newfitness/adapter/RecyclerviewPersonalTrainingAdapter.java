/*
 * Adapter for a horizontal row of personal trainers. Each row shows an avatar and a real name from
 * an ItemNewFitness, and the base class handles the list and clicks.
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
 * 新版主页"私人教练"：一排教练头像和名字（parserItemTaining 的头像在 Trainingavatar）。
 */
public class RecyclerviewPersonalTrainingAdapter extends RecyclerviewBaseAdapter<ItemNewFitness, RecyclerviewPersonalTrainingAdapter.ViewHolder> {

    public RecyclerviewPersonalTrainingAdapter(Activity activity, List<ItemNewFitness> list) {
        super(activity, list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached; RecyclerView adds
        // it.
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_recyclerview_personal_training, parent, false));
    }

    @Override
    void bind(ViewHolder holder, ItemNewFitness item) {
        // Reads Trainingavatar, not avatar, so trainer items must fill that field for a picture to
        // show. Both views are set on every bind because holders are reused.
        ImageUtils.loadImage(mActivity, item.Trainingavatar, holder.ivAvatar, R.drawable.default_avatar, true, null);
        holder.tvName.setText(item.realname);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAvatar;
        TextView tvName;

        ViewHolder(View view) {
            super(view);
            ivAvatar = (ImageView) view.findViewById(R.id.iv_item_personal_training_avatar);
            tvName = (TextView) view.findViewById(R.id.tv_item_personal_training_name);
        }
    }
}
