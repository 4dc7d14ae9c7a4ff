/*
 * Root layout that watches touches headed for its children and turns a long upward swipe into
 * navigation to the circle topic list screen. onInterceptTouchEvent records the y position on
 * ACTION_DOWN. On ACTION_UP it compares the travel with a third of the screen width. A qualifying
 * swipe is intercepted, and if a nonzero user_club_id is stored, the list screen opens and
 * mDownTime is stamped so that releases within the next DEFAULT_TIME ms are swallowed.
 */
package com.galvebex.healthaide.fitness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.club.activity.ActivityCircleTopicList;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;

public class MainFitnessLayoutView extends RelativeLayout {

    private float mStartPositonY;

    private float mEndPostionY;

    private Context context;

    private ActivityMain mActivity;

    private static final int DEFAULT_TIME = 1000;

    private long mDownTime;

    public MainFitnessLayoutView(Context context) {
        super(context);
        initVariable(context);
    }

    public MainFitnessLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVariable(context);
    }

    public MainFitnessLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVariable(context);
    }

    /**
     * The hosting context must be an ActivityMain, or this cast throws ClassCastException when the
     * view is constructed.
     */
    private void initVariable(Context context) {
        mActivity = (ActivityMain) context;
        this.context = context;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mStartPositonY = ev.getY();
        }
        if (action == MotionEvent.ACTION_UP) {

            long currentTime = System.currentTimeMillis();
            // mDownTime starts at 0, so the first release passes this check. For one second after
            // a redirect, every ACTION_UP is intercepted, which keeps children from receiving
            // those taps.
            if ((currentTime - mDownTime) < DEFAULT_TIME) {
                return true;
            }

            mEndPostionY = ev.getY();
            int distanceY = (int) (mEndPostionY - mStartPositonY);
            int screenThird = ScreenUtils.getScreenWidth(context) / 3;

            int userClubId = SPUtils.getInstance().getInt("user_club_id");

            // Negative distance means the finger moved up. Example: with a screen width of 1080
            // the threshold is 360, so going from y=900 down to y=400 gives -500 and qualifies.
            if (distanceY < 0 && (-distanceY) > screenThird) {
                if (userClubId != 0) {
                    mDownTime = System.currentTimeMillis();
                    ActivityCircleTopicList.redirectToActivityFitnessCircle(mActivity, "\u5065\u8eab\u5708", true);
                }
                // The swipe is consumed even when no club id is stored, so it still never reaches
                // the children.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
