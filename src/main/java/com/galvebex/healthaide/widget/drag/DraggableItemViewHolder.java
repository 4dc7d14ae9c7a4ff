/*
 * Lets a view holder store and report its drag state flags as one int.
 */
package com.galvebex.healthaide.widget.drag;

public interface DraggableItemViewHolder {
  int getDragStateFlags();

  void setDragStateFlags(int flags);


}
