package com.galvebex.healthaide.common.widget.circularprogressview;

/**
 * This interface can be used for custom listeners for objects display view's state.
 */
public interface CircularProgressViewListener {
    void onAnimationReset();

    /**
     * Reports the new mode whenever the view switches between indeterminate and determinate.
     */
    void onModeChanged(boolean isIndeterminate);

    void onProgressUpdate(float animatedValue);

    void onProgressUpdateEnd(float animatedValue);
}
