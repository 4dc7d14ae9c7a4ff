/*
 * Gives RecyclerView view holders a stored drag-state bit set, which the DraggableItemViewHolder
 * methods read and write. The flags start at zero, and the setter stores whatever value it is
 * given.
 */
package com.galvebex.healthaide.widget.drag;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galvebex.healthaide.widget.drag.annotation.DraggableItemStateFlags;

/**
 * 可拖动条目的 ViewHolder 基类，保存拖动状态位(DraggableItemConstants)
 */
public abstract class AbstractDraggableItemViewHolder extends RecyclerView.ViewHolder implements DraggableItemViewHolder {

    @DraggableItemStateFlags
    private int mDragStateFlags;

    public AbstractDraggableItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setDragStateFlags(@DraggableItemStateFlags int flags) {
        mDragStateFlags = flags;
    }

    @Override
    @DraggableItemStateFlags
    public int getDragStateFlags() {
        return mDragStateFlags;
    }
}
