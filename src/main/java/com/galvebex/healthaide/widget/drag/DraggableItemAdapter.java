/*
 * Contract an adapter implements so its items can be dragged, limited to a range, and reordered.
 */
package com.galvebex.healthaide.widget.drag;

import android.support.v7.widget.RecyclerView;

public interface DraggableItemAdapter<T extends RecyclerView.ViewHolder> {
  public boolean onCheckCanStartDrag(T holder, int x, int y, int flags);

  public ItemDraggableRange onGetItemDraggableRange(T holder, int position);

  public void onMoveItem(int fromPosition, int toPosition);
}
