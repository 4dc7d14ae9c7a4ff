/*
 * Shows the user's point balance inside a circle whose number counts up while a ring image spins
 * and then fades. The screen first animates the count passed in the intent extra, then posts to
 * the points index endpoint. On a success code it replaces the balance, shows or hides the
 * earn-points row and replays the animation from whatever number is on screen. Tapping the number
 * replays the animation, and the two icons open the record and earn-points screens. The two
 * animators are created once and reused across replays, so each run cancels and restarts them
 * rather than stacking new ones.
 */
package com.galvebex.healthaide.mine.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mine.model.JsonParserBase;

public class ActivityPoint extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key written by redirectToActivity and read back in initVariable.
     */
    private final static String INTENT_POINT = "intent_point";

    private Activity mActivity;
    private RequestQueue mQueue;
    private int mPoint;

    private View layBack;
    private ImageView ivCircle;
    private TextView tvPoint;
    private View ivPointRecord;
    private View layGetPoint;
    private View ivGetPoint;

    private ValueAnimator mCircleAnimator;
    private ObjectAnimator mAlphaAnimator;

    public static void redirectToActivity(Context context, int point) {
        Intent intent = new Intent(context, ActivityPoint.class);
        intent.putExtra(INTENT_POINT, point);
        // NEW_TASK lets callers start this screen from a non-Activity Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        // With no extra the starting balance is 0.
        mPoint = getIntent().getIntExtra(INTENT_POINT, 0);
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        ivCircle = (ImageView) findViewById(R.id.iv_point_circle);
        tvPoint = (TextView) findViewById(R.id.tv_point_point);
        ivPointRecord = findViewById(R.id.iv_point_point_record);
        layGetPoint = findViewById(R.id.lay_point_get_point);
        ivGetPoint = findViewById(R.id.iv_point_get_point);

        // Sizes scale with screen width: on a 1080 px wide screen the circle becomes 756 px square
        // and both icons 280 px square (0.26 × 1080 = 280.8, truncated).
        int width = ScreenUtils.getScreenWidth(mActivity);
        View view = findViewById(R.id.lay_point_circle);
        view.getLayoutParams().width = (int) (0.7 * width);
        view.getLayoutParams().height = (int) (0.7 * width);
        ivPointRecord.getLayoutParams().width = (int) (0.26 * width);
        ivPointRecord.getLayoutParams().height = (int) (0.26 * width);
        ivGetPoint.getLayoutParams().width = (int) (0.26 * width);
        ivGetPoint.getLayoutParams().height = (int) (0.26 * width);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        tvPoint.setOnClickListener(this);
        ivPointRecord.setOnClickListener(this);
        ivGetPoint.setOnClickListener(this);
    }

    private void bindData() {
        // The first run animates the intent's value after 300 ms while the request is in flight; a
        // successful response triggers a second run with no delay.
        changePoint(300);
        getDataFromService();
    }

    private void changePoint(long delay) {
        // Text shrinks as the digit count grows so long balances fit the circle, e.g. 1234567 has
        // 7 characters and gets 50, anything up to 5 characters gets 70; a minus sign counts as a
        // character.
        int length = String.valueOf(mPoint).length();
        if (length > 7) {
            tvPoint.setTextSize(43.75f);
        } else if (length == 7) {
            tvPoint.setTextSize(50.0f);
        } else if (length == 6) {
            tvPoint.setTextSize(58.333f);
        } else {
            tvPoint.setTextSize(70.0f);
        }
        startAnimation(delay);
    }

    private void getDataFromService() {
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/membership/points/index", null, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(result);
                    // Only cn == 0 updates anything; other codes, parse exceptions and network
                    // errors (onError is empty) keep the shown balance and row visibility.
                    if (itemResponseBase.cn == 0) {
                        mPoint = JsonParserBase.getInt(itemResponseBase.data, "points");
                        layGetPoint.setVisibility(JsonParserBase.getInt(itemResponseBase.data, "isShowGetPoints") == 1 ? View.VISIBLE : View.GONE);
                        changePoint(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    private void startAnimation(long delay) {
        // Created lazily on the first call and reused afterwards; a running animation is cancelled
        // so the new run starts cleanly.
        if (mCircleAnimator == null) {
            mCircleAnimator = new ValueAnimator().setDuration(1600);
            mCircleAnimator.setFloatValues(0.0f, 1.0f);
            mCircleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        if (mCircleAnimator.isRunning()) {
            mCircleAnimator.cancel();
        }

        // The start value is read back from the TextView, so a replay continues from the number
        // currently shown; Integer.parseInt requires that text to be a plain integer.
        final int oldPoint = Integer.parseInt(tvPoint.getText().toString());

        mCircleAnimator.setStartDelay(delay);
        // Clears the listener from the previous run so only the closure holding the current
        // oldPoint writes the text.
        mCircleAnimator.removeAllUpdateListeners();
        mCircleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                // Linear interpolation on the eased fraction: from 100 to 500 at val 0.5 shows
                // 300; the ring completes two full turns (720°) by the end.
                tvPoint.setText(String.valueOf((int) (oldPoint + (mPoint - oldPoint) * val)));
                ivCircle.setRotation(val * 360.0f * 2);
            }
        });
        mCircleAnimator.start();

        if (mAlphaAnimator == null) {
            // Fades the ring from opaque to transparent over 400 ms.
            mAlphaAnimator = ObjectAnimator.ofFloat(ivCircle, "alpha", new float[]{1.0f, 0.0f}).setDuration(400);
        }
        if (mAlphaAnimator.isRunning()) {
            mAlphaAnimator.cancel();
        }
        // Restores full opacity because a previous fade left the ring at 0.
        ivCircle.setAlpha(1.0f);
        // Starting 1200 ms after the count starts, the 400 ms fade ends at delay + 1600, together
        // with the 1600 ms count.
        mAlphaAnimator.setStartDelay(delay + 1200);
        mAlphaAnimator.start();
    }

    @Override
    public void onClick(View v) {
        // Compares by identity against the views stored in initView.
        if (v == layBack) {
            finish();
        } else if (v == tvPoint) {
            startAnimation(0);
        } else if (v == ivPointRecord) {
            ActivityPointRecord.redirectToActivity(mActivity);
        } else if (v == ivGetPoint) {
            ActivityPointGetPoint.redirectToActivity(mActivity);
        }
    }
}
