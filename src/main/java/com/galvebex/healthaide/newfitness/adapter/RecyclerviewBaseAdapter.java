/*
 * Base for the home page's horizontal RecyclerView adapters: it holds the item list, asks
 * subclasses to bind one item per row, and routes row clicks to one shared listener.
 */
package com.galvebex.healthaide.newfitness.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * 新版主页各横排列表共用：数据、点击监听（各列表同一个接口），子类只绑定自己的视图。
 */
public abstract class RecyclerviewBaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Activity mActivity;
    protected List<T> mList;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Package-private like bind, so subclasses must live in this package; the list is kept as
     * given, not copied.
     */
    RecyclerviewBaseAdapter(Activity activity, List<T> list) {
        this.mActivity = activity;
        this.mList = list;
    }

    public void setmOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    abstract void bind(VH holder, T item);

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        bind(holder, mList.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Position is read at click time rather than captured at bind time, so it
                    // stays right after items move; it is RecyclerView.NO_POSITION if the row has
                    // been removed.
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
