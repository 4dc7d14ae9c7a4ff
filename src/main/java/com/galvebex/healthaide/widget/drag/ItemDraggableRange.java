/*
 * Holds an immutable pair of start and end positions, set once in the constructor and read back
 * through getters.
 */
package com.galvebex.healthaide.widget.drag;

/**
 * 条目可拖动到的位置范围 [start, end]
 */
public class ItemDraggableRange {

    private final int mStart;
    private final int mEnd;

    public ItemDraggableRange(int start, int end) {
        mStart = start;
        mEnd = end;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }
}
