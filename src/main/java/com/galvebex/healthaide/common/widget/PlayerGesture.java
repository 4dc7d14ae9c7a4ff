/*
 * Turns drags over a video player into seeking, screen brightness changes or music-stream volume
 * changes. Each gesture starts with no mode. The first scroll chooses a mode from its direction
 * and, for vertical drags, from the half of the player view it started in, and records the
 * starting position, brightness or volume. Later scrolls work from the total offset since the down
 * event, not from per-event deltas. Brightness and volume change at once, but a seek only stores a
 * target, which onFingerUp applies.
 */
package com.galvebex.healthaide.common.widget;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.galvebex.healthaide.widget.ijkplayer.VideoView;

/**
 * 播放手势：横向滑动快进/快退（抬起手指时跳转），左半边上下滑调亮度，右半边上下滑调音量。
 * The owner feeds touch events to a GestureDetector built on this object and calls
 * onFingerDown / onFingerUp itself.
 */
public class PlayerGesture implements GestureDetector.OnGestureListener {

    private static final int MODE_NONE = 0;
    private static final int MODE_SEEK = 1;
    private static final int MODE_BRIGHTNESS = 2;
    private static final int MODE_VOLUME = 3;

    /** 横向滑过整个播放区域对应的时长(毫秒) */
    private static final long SEEK_RANGE = 100 * 1000;

    private Activity mActivity;
    private VideoView mVideoView;
    private View mPlayerView; // 播放区域，按它的宽高换算滑动距离
    private AudioManager mAudioManager;

    /**
     * Once chosen, the mode stays fixed for the whole gesture, so a drag that drifts diagonally
     * keeps controlling the same thing.
     */
    private int mMode = MODE_NONE;
    /**
     * Offsets are added to this starting position rather than to the live one, so the target
     * depends only on how far the finger has moved.
     */
    private long mSeekStartPosition;
    private long mSeekTargetPosition;
    private float mStartBrightness;
    private int mStartVolume;

    public PlayerGesture(Activity activity, VideoView videoView, View playerView) {
        mActivity = activity;
        mVideoView = videoView;
        mPlayerView = playerView;
        mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 手指按下，开始新的手势
     */
    public void onFingerDown() {
        mMode = MODE_NONE;
    }

    /**
     * 手指抬起，横向滑动时在这里跳转到目标位置
     */
    public void onFingerUp() {
        // Only a horizontal gesture seeks, and only once, at release, so a drag does not trigger a
        // seek on every move.
        if (mMode == MODE_SEEK) {
            mVideoView.seekTo((int) mSeekTargetPosition);
        }
        mMode = MODE_NONE;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        int width = mPlayerView.getWidth();
        int height = mPlayerView.getHeight();
        // e1 can be null if the detector missed the down event, and a view that is not laid out
        // yet has zero size, which would make the ratios below infinite.
        if (e1 == null || width == 0 || height == 0) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        if (mMode == MODE_NONE) {
            // The first move of a gesture fixes what it controls.
            if (Math.abs(dx) > Math.abs(dy)) {
                mMode = MODE_SEEK;
                mSeekStartPosition = mVideoView.getCurrentPosition();
            } else if (e1.getX() < width / 2) {
                mMode = MODE_BRIGHTNESS;
                mStartBrightness = mActivity.getWindow().getAttributes().screenBrightness;
                // A negative screenBrightness means the window follows the system setting, so 0.5
                // is used as the starting point.
                if (mStartBrightness < 0) {
                    mStartBrightness = 0.5f;
                }
            } else {
                mMode = MODE_VOLUME;
                mStartVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        }
        switch (mMode) {
            case MODE_SEEK:
                long duration = mVideoView.getDuration();
                // A drag across the full width moves 100 seconds: on a 1000-pixel view, dx = 250
                // gives 0.25 * 100000 = 25000 ms forward, which is then clamped to 0..duration.
                mSeekTargetPosition = mSeekStartPosition + (long) (dx / width * SEEK_RANGE);
                mSeekTargetPosition = Math.max(0, Math.min(duration, mSeekTargetPosition));
                break;
            case MODE_BRIGHTNESS:
                // Moving up brightens; a full-height swipe covers the whole range.
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                // The 0.01 floor keeps the screen from going fully dark; starting from 0.5, an
                // upward drag of a quarter of the height gives 0.75.
                lp.screenBrightness = Math.max(0.01f, Math.min(1f, mStartBrightness - dy / height));
                mActivity.getWindow().setAttributes(lp);
                break;
            case MODE_VOLUME:
                int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // With max 15, a start of 5 and an upward drag of half the height, 5 - (int)(-7.5)
                // = 12; the cast truncates toward zero, so a drag of less than one step changes
                // nothing.
                int volume = mStartVolume - (int) (dy / height * max);
                // Flags 0 changes the level without showing the system volume panel.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(max, volume)), 0);
                break;
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
