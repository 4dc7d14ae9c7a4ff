/*
 * Adapter for a horizontal row of exercise covers. The base class holds the list and the click
 * listener, while this class inflates each row and loads its cover.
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
import com.galvebex.healthaide.newfitness.modle.ItemExersice;

import java.util.List;

/**
 * 新版主页"俱乐部活动"：一排活动封面。点击监听与"今日健身的人"同一个接口。
 */
public class RecyclerviewExerciseAdapter extends RecyclerviewBaseAdapter<ItemExersice, RecyclerviewExerciseAdapter.ViewHolder> {

    public RecyclerviewExerciseAdapter(Activity activity, List<ItemExersice> list) {
        super(activity, list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with parent and false gives the row layout params from the RecyclerView
        // without attaching it, because RecyclerView attaches rows itself.
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_recyclerview_exercise, parent, false));
    }

    @Override
    void bind(ViewHolder holder, ItemExersice item) {
        // A recycled holder gets its image reloaded here for the new item; default_pic is the
        // placeholder drawable passed along.
        ImageUtils.loadImage(mActivity, item.cover, holder.ivCover, R.drawable.default_pic, true, null);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCover;

        ViewHolder(View view) {
            super(view);
            ivCover = (ImageView) view.findViewById(R.id.iv_item_exercise_cover);
        }
    }
}
