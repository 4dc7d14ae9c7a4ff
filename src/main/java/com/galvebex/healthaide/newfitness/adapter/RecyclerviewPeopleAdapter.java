/*
 * Adapter for a horizontal row of avatars taken from ItemNewFitness items; the base class supplies
 * the list and click handling, and bind only loads each avatar.
 */
package com.galvebex.healthaide.newfitness.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.newfitness.modle.ItemNewFitness;

import java.util.List;

/**
 * 新版主页"今日健身的人"：一排头像。
 */
public class RecyclerviewPeopleAdapter extends RecyclerviewBaseAdapter<ItemNewFitness, RecyclerviewPeopleAdapter.ViewHolder> {

    public RecyclerviewPeopleAdapter(Activity activity, List<ItemNewFitness> list) {
        super(activity, list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, since RecyclerView attaches
        // rows itself.
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_recyclerview_people, parent, false));
    }

    @Override
    void bind(ViewHolder holder, ItemNewFitness item) {
        // Uses the avatar field with default_avatar as the placeholder drawable and reloads it
        // each time a holder is rebound.
        ImageUtils.loadImage(mActivity, item.avatar, holder.ivAvatar, R.drawable.default_avatar, true, null);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAvatar;

        ViewHolder(View view) {
            super(view);
            ivAvatar = (ImageView) view.findViewById(R.id.iv_item_people_avatar);
        }
    }
}
