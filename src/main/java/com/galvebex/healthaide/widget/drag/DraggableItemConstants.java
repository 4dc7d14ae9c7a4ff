/*
 * Single-bit state flags for a dragged item, meant to be combined with bitwise OR.
 */
package com.galvebex.healthaide.widget.drag;

public interface DraggableItemConstants {
  int STATE_FLAG_DRAGGING = (1 << 0);
  int STATE_FLAG_IS_ACTIVE = (1 << 1);
  int STATE_FLAG_IS_IN_RANGE = (1 << 2);
  /**
   * Uses the sign bit, so this value is negative as an int.
   */
  int STATE_FLAG_IS_UPDATED = (1 << 31);
}
