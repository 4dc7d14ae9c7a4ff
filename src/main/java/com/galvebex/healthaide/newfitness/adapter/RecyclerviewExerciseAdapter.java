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
public class RecyclerviewExerciseAdapter extends RecyclerView.Adapter<RecyclerviewExerciseAdapter.ViewHolder> {

    private Activity mActivity;
    private List<ItemExersice> mList;
    private RecyclerviewPeopleAdapter.OnItemClickListener mOnItemClickListener;

    public RecyclerviewExerciseAdapter(Activity activity, List<ItemExersice> list) {
        this.mActivity = activity;
        this.mList = list;
    }

    public void setmOnItemClickListener(RecyclerviewPeopleAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_recyclerview_exercise, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ImageUtils.loadImage(mActivity, mList.get(position).cover, holder.ivCover, R.drawable.default_pic, true, null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCover;

        ViewHolder(View view) {
            super(view);
            ivCover = (ImageView) view.findViewById(R.id.iv_item_exercise_cover);
        }
    }
}
