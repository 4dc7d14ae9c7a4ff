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
public class RecyclerviewPeopleAdapter extends RecyclerView.Adapter<RecyclerviewPeopleAdapter.ViewHolder> {

    private Activity mActivity;
    private List<ItemNewFitness> mList;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public RecyclerviewPeopleAdapter(Activity activity, List<ItemNewFitness> list) {
        this.mActivity = activity;
        this.mList = list;
    }

    public void setmOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_recyclerview_people, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ImageUtils.loadImage(mActivity, mList.get(position).avatar, holder.ivAvatar, R.drawable.default_avatar, true, null);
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
        ImageView ivAvatar;

        ViewHolder(View view) {
            super(view);
            ivAvatar = (ImageView) view.findViewById(R.id.iv_item_people_avatar);
        }
    }
}
