/*
 * Inflates a control bar and keeps it in step with a MediaPlayerControl through one Handler that
 * runs two messages. A progress tick refreshes the seek bar, the times and the play/pause icons
 * every second; a fade-out hides the bar and the title view. setMediaPlayer starts the tick and
 * show schedules the fade-out. Dragging the seek bar stops seek bar refreshes and the fade-out
 * until the finger lifts. The click and seek listeners drive the player directly, and a second
 * pause button can be attached to mirror the icon. All pending messages are dropped on detach.
 */
package com.galvebex.healthaide.widget.ijkplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvebex.healthaide.R;

import java.util.Locale;

/**
 * 播放控制栏：播放/暂停、进度条（0-1000）、当前时间和总时长。VideoView.setMediaController 把它铺在
 * 播放器上（控制栏在底部），并和标题栏（setTitleTopView）一起显示、隐藏。
 */
public class MediaController extends FrameLayout {

    /**
     * 控制栏操作的播放器（VideoView）
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();
    }

    private static final int MSG_FADE_OUT = 1;
    private static final int MSG_SHOW_PROGRESS = 2;

    /**
     * It is null until setMediaPlayer; until then progress is not refreshed and the icon shows
     * play.
     */
    public MediaPlayerControl mPlayer;

    private View mTitleTopView;
    private ImageView mPauseButton;
    /**
     * 另一处（小屏）的播放/暂停按钮，与本控制栏同步
     */
    private ImageView mVideoChatPauseButton;
    private SeekBar mProgress;
    private TextView mEndTime;
    private TextView mCurrentTime;
    private boolean mDragging;
    /**
     * Holds the last timeout passed to show; onStopTrackingTouch uses it to restart the fade-out,
     * and hide clears it to 0.
     */
    private int mShowTimeout;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FADE_OUT:
                    hide();
                    break;
                case MSG_SHOW_PROGRESS:
                    setProgress();
                    updatePausePlay();
                    // The tick reschedules itself, so once started it repeats every second until
                    // the messages are removed on detach.
                    sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 1000);
                    break;
            }
        }
    };

    public MediaController(Context context) {
        super(context);
        inflate(context, R.layout.view_media_controller, this);
        mPauseButton = (ImageView) findViewById(R.id.mediacontroller_pause);
        mProgress = (SeekBar) findViewById(R.id.mediacontroller_progress);
        mEndTime = (TextView) findViewById(R.id.mediacontroller_time_total);
        mCurrentTime = (TextView) findViewById(R.id.mediacontroller_time_current);
        // Progress is counted in thousandths of the duration, not in milliseconds.
        mProgress.setMax(1000);
        // Both listeners are field initializers, which run before this constructor body, so they
        // are already set here.
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        mPauseButton.setOnClickListener(mPauseListener);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        // Removing pending ticks first keeps only one tick loop running when the player is
        // replaced.
        mHandler.removeMessages(MSG_SHOW_PROGRESS);
        mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
    }

    public void setTitleTopView(View titleTopView) {
        mTitleTopView = titleTopView;
    }

    public void setVideoChatPauseStatus(ImageView pauseButton) {
        mVideoChatPauseButton = pauseButton;
        // The extra button shares the click listener, so either button toggles playback and both
        // icons update.
        mVideoChatPauseButton.setOnClickListener(mPauseListener);
        updatePausePlay();
    }

    /**
     * 显示控制栏和标题栏，timeout 毫秒后自动隐藏（0 不隐藏）
     */
    public void show(int timeout) {
        setVisibility(VISIBLE);
        if (mTitleTopView != null) {
            mTitleTopView.setVisibility(VISIBLE);
        }
        mShowTimeout = timeout;
        // A new show cancels the old fade-out, so the bar stays for the full new timeout.
        mHandler.removeMessages(MSG_FADE_OUT);
        if (timeout != 0) {
            mHandler.sendEmptyMessageDelayed(MSG_FADE_OUT, timeout);
        }
    }

    public void hide() {
        // INVISIBLE keeps the bar's layout space.
        setVisibility(INVISIBLE);
        if (mTitleTopView != null) {
            mTitleTopView.setVisibility(INVISIBLE);
        }
        mShowTimeout = 0;
        mHandler.removeMessages(MSG_FADE_OUT);
    }

    public void onPauseVideoPlay() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        updatePausePlay();
    }

    private void updatePausePlay() {
        // Shows the pause icon while playing and the play icon otherwise, including when no player
        // is set.
        int res = mPlayer != null && mPlayer.isPlaying() ? R.drawable.ic_mediacontroller_pause : R.drawable.ic_mediacontroller_play;
        mPauseButton.setImageResource(res);
        if (mVideoChatPauseButton != null) {
            mVideoChatPauseButton.setImageResource(res);
        }
    }

    private void setProgress() {
        // Skipped during a drag so the tick does not pull the thumb away from the finger.
        if (mPlayer == null || mDragging) {
            return;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (duration > 0) {
            // The long arithmetic avoids int overflow; for example, 30000 ms of 120000 gives 250.
            // With a zero duration the bar keeps its previous value.
            mProgress.setProgress((int) (1000L * position / duration));
        }
        // The buffer percentage times 10 fits the 0-1000 scale, so 40 gives 400.
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        mEndTime.setText(generateTime(duration));
        mCurrentTime.setText(generateTime(position));
    }

    private View.OnClickListener mPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                mPlayer.start();
            }
            updatePausePlay();
        }
    };

    /**
     * 拖动进度条跳转（进度 0-1000 对应整个时长）；小屏的进度条也用它。
     */
    public final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            // Dragging stops the fade-out, and onStopTrackingTouch schedules it again.
            mHandler.removeMessages(MSG_FADE_OUT);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Changes made from code, such as the tick's setProgress, are ignored so they do not
            // trigger seeks.
            if (!fromUser || mPlayer == null) {
                return;
            }
            // Seeks on every change while dragging; for example, progress 500 of a 90000 ms clip
            // seeks to 45000.
            int position = (int) ((long) mPlayer.getDuration() * progress / 1000);
            mPlayer.seekTo(position);
            mCurrentTime.setText(generateTime(position));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            setProgress();
            // Only a bar that was shown with a timeout and is still visible gets its fade-out
            // restarted.
            if (mShowTimeout != 0 && getVisibility() == VISIBLE) {
                mHandler.removeMessages(MSG_FADE_OUT);
                mHandler.sendEmptyMessageDelayed(MSG_FADE_OUT, mShowTimeout);
            }
        }
    };

    /**
     * 毫秒转成 "mm:ss"，一小时以上为 "hh:mm:ss"
     */
    public static String generateTime(long position) {
        // For example, 3725000 ms is 3725 s and gives 01:02:05, while 125000 ms gives 02:05;
        // Locale.US keeps the digits ASCII.
        int totalSeconds = (int) (position / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A null token removes every pending tick and fade-out, which ends the self-rescheduling
        // loop.
        mHandler.removeCallbacksAndMessages(null);
    }
}
