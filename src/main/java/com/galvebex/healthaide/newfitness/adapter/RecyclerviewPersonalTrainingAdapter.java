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
public class RecyclerviewPersonalTrainingAdapter extends RecyclerView.Adapter<RecyclerviewPersonalTrainingAdapter.ViewHolder> {

    private Activity mActivity;
    private List<ItemNewFitness> mList;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public RecyclerviewPersonalTrainingAdapter(Activity activity, List<ItemNewFitness> list) {
        this.mActivity = activity;
        this.mList = list;
    }

    public void setmOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_recyclerview_personal_training, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ItemNewFitness item = mList.get(position);
        ImageUtils.loadImage(mActivity, item.Trainingavatar, holder.ivAvatar, R.drawable.default_avatar, true, null);
        holder.tvName.setText(item.realname);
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
        TextView tvName;

        ViewHolder(View view) {
            super(view);
            ivAvatar = (ImageView) view.findViewById(R.id.iv_item_personal_training_avatar);
            tvName = (TextView) view.findViewById(R.id.tv_item_personal_training_name);
        }
    }
}
