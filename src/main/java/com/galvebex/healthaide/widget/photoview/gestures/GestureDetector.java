/*
 * Contract for a touch gesture detector that consumes MotionEvents, reports whether a scale or
 * drag is in progress, and sends results to an OnGestureListener.
 */
package com.galvebex.healthaide.widget.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);
}
