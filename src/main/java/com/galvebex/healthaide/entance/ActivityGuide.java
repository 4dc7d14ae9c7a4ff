/*
 * Guide pages: four fixed images in a ViewPager with a dot indicator, and an enter button that
 * appears only on the last page. Tapping enter or pressing back checks the stored session and
 * posts a message to mHandler. The handler opens the login or main screen and then finishes this
 * activity.
 */
package com.galvebex.healthaide.entance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.entance.login.ActivityLogin;
import com.galvebex.healthaide.widget.autoscrollviewpager.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ActivityGuide extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private static final int[] IMAGE_RESOURCE = {R.drawable.bg_guide_page0, R.drawable.bg_guide_page1, R.drawable.bg_guide_page2, R.drawable.bg_guide_page3};
    private static final int MSG_GO_TO_LOGIN = 1;
    private static final int MSG_GO_HOME = 2;
    private ViewPager vpGuide;
    private ImageView ivEnter;
    private CirclePageIndicator indicator;
    private List<ImageView> mImages = new ArrayList<>();
    /**
     * Every message, including unknown ones, ends with finish(), so the guide closes after handing
     * off.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GO_TO_LOGIN:
                    ActivityLogin.redirectToActivity(ActivityGuide.this);
                    break;
                case MSG_GO_HOME:
                    ActivityMain.redirectToActivity(ActivityGuide.this);
                    break;
            }
            finish();
            super.handleMessage(msg);
        }
    };

    /**
     * This starts the guide in a new task and finishes the caller. The context must be a
     * BaseActivity, or the cast throws ClassCastException after the guide has already been
     * started.
     */
    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityGuide.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ((BaseActivity) context).finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
        showGuidePagers();
    }

    private void initView() {
        vpGuide = (ViewPager) findViewById(R.id.vp_guide);
        ivEnter = (ImageView) findViewById(R.id.iv_guide_enter_btn);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator_guide);
    }

    private void showGuidePagers() {
        // Clearing first keeps repeated calls from adding duplicate pages.
        mImages.clear();
        for (int resId : IMAGE_RESOURCE) {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageResource(resId);
            mImages.add(image);
        }
        vpGuide.setAdapter(new AdapterGuide(mImages));
        indicator.setViewPager(vpGuide);
        vpGuide.addOnPageChangeListener(this);
        ivEnter.setOnClickListener(this);
    }

    public void goToNextPage() {
        String accessToken = SPUtils.getInstance().getString("user_sess", "");
        int userId = SPUtils.getInstance().getInt("userid", 0);
        // This is the same signed-in test as the launch screen: a non-empty session string and a
        // non-zero user id lead home, and anything else leads to login.
        if (TextUtils.isEmpty(accessToken) || userId == 0) {
            mHandler.sendEmptyMessage(MSG_GO_TO_LOGIN);
        } else {
            mHandler.sendEmptyMessage(MSG_GO_HOME);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_guide_enter_btn:
                goToNextPage();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // With four images, the button shows only on position 3 and hides again when swiping back.
        if (position == mImages.size() - 1) {
            ivEnter.setVisibility(View.VISIBLE);
        } else {
            ivEnter.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close the guide on its own; it proceeds exactly like the enter button,
        // since super is never called.
        goToNextPage();
    }
}
