/*
 * Opens web pages in a single activity that hosts a FragmentWeb, in one of three modes: ordinary
 * page, plan page or coach page. The static redirect methods put the URL, title and mode-specific
 * values into an Intent and start the activity. onCreate then reads those extras back in
 * initVariable and builds the matching fragment in initView. Back presses and activity results are
 * passed on to that fragment.
 */
package com.galvebex.healthaide.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.fragment.FragmentWeb;
import com.galvebex.healthaide.common.util.UserCacheUtils;

public class ActivityWeb extends BaseActivity {

    /**
     * Intent extra keys. The redirect methods write them and initVariable reads them back, so each
     * key must match on both sides.
     */
    private static final String INTENT_TITLE = "intent_title";
    public static final String INTENT_URL = "intent_url";
    public static final String INTENT_PAGE_TYPE = "intent_page_type";
    private static final String INTENT_PLAN_ID = "intent_plan_id";
    private static final String INTENT_PLAN_TYPE = "intent_plan_type";
    private static final String INTENT_PLAN_ADDED = "intent_plan_added";
    private static final String INTENT_SHARE_IMAGE = "intent_share_image";
    private static final String INTENT_COACH_USER_ID = "intent_coach_user_id";
    private FragmentWeb mFragment;

    private String mTitle;
    private String mUrl;
    /**
     * Decides which extras initVariable reads and which fragment factory initView calls.
     */
    private PageType mPageType;
    private String mShareImageUrl;
    private int mPlanId;
    private boolean mIsPlanAdded;
    private int mPlanType;

    private int mCoachUserId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the fragment because it hosts the page that started the request. A request
        // the fragment started itself arrives with the support library's index in the high bits.
        mFragment.onActivityResult(requestCode & 0xffff, resultCode, data);
    }

    /**
     * 跳转普通页面
     */
    private static void redirectToActivity(Context context, String content,
                                           String title, Intent intent) {
        // Callers that need mode-specific extras pass their own Intent; otherwise a plain one is
        // made here.
        if (intent == null) {
            intent = new Intent(context, ActivityWeb.class);
        }

        if (content != null && content.length() > 0 && !content.toLowerCase().startsWith("http") && !content.toLowerCase().startsWith("https:")) {
            content = "http://" + content;
        }

        // Sets Normal only when the caller has not already set a page type, so the Plan and Coach
        // types set by the other redirect methods are kept.
        if (intent.getExtras() == null || intent.getExtras().get(INTENT_PAGE_TYPE) == null) {
            intent.putExtra(INTENT_PAGE_TYPE, PageType.Normal);
        }
        intent.putExtra(INTENT_URL, content);
        intent.putExtra(INTENT_TITLE, title);

        // NEW_TASK lets the activity be started from a non-activity Context such as an application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.i("qrcode result:" ,"=======4====="+content+title);

        context.startActivity(intent);
    }

    public static void redirectToActivity(Context context, String content,
                                          String title) {
        redirectToActivity(context, content, title, null);
    }

    /**
     * 跳转普通页面
     */
    public static void redirectToActivityWithShareImage(Context context,
                                                        String content, String title, String shareImage) {

        Intent intent = new Intent(context, ActivityWeb.class);
        intent.putExtra(INTENT_SHARE_IMAGE, shareImage);

        redirectToActivity(context, content, title, intent);
    }

    /**
     * 跳转计划页面
     */
    public static void redirectToActivityPlan(Context context, String content,
                                              String title, int planId, Integer planType, boolean isPlanAdded) {

        Intent intent = new Intent(context, ActivityWeb.class);
        intent.putExtra(INTENT_PAGE_TYPE, PageType.Plan);
        intent.putExtra(INTENT_PLAN_ID, planId);
        // A null plan type is sent as 0, which is also the default initVariable uses when reading
        // it back.
        intent.putExtra(INTENT_PLAN_TYPE, planType == null ? 0 : planType);
        intent.putExtra(INTENT_PLAN_ADDED, isPlanAdded);

        redirectToActivity(context, content, title, intent);
    }

    /**
     * 跳转教练空间页.
     */
    public static void redirectToActivityCoach(Context context, String content,
                                               String coachUserId) {
        Intent intent = new Intent(context, ActivityWeb.class);
        intent.putExtra(INTENT_PAGE_TYPE, PageType.Coach);
        // The id goes through UserCacheUtils.formatUserId and is then parsed as a decimal int;
        // Integer.parseInt throws NumberFormatException if the result is not a plain number.
        intent.putExtra(INTENT_COACH_USER_ID,
                Integer.parseInt(UserCacheUtils.formatUserId(coachUserId)));
        // Coach pages are opened with no title.
        redirectToActivity(context, content, null, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        initVariable();
        initView();
    }

    private void initVariable() {
        mPageType = (PageType) getIntent().getSerializableExtra(INTENT_PAGE_TYPE);
        mUrl = getIntent().getStringExtra(INTENT_URL);
        mTitle = getIntent().getStringExtra(INTENT_TITLE);
        mShareImageUrl = getIntent().getStringExtra(INTENT_SHARE_IMAGE);
        // Plan and coach extras are read only for their own page type, so the plan and coach
        // fields stay at 0 or false otherwise.
        if (mPageType == PageType.Plan) {
            mPlanId = getIntent().getIntExtra(INTENT_PLAN_ID, 0);
            mPlanType = getIntent().getIntExtra(INTENT_PLAN_TYPE, 0);
            // A missing flag counts as already added (true).
            mIsPlanAdded = getIntent().getBooleanExtra(INTENT_PLAN_ADDED, true);
        } else if (mPageType == PageType.Coach) {
            mCoachUserId = getIntent().getIntExtra(INTENT_COACH_USER_ID, 0);
        }
        Log.i("qrcode result:" ,"=======5====="+mUrl+mTitle+ mPageType);
    }

    /**
     * Each page type builds its fragment through its own factory. The fragment is created once in
     * onCreate and reused when the activity is recreated.
     */
    private void initView() {
        Log.i("qrcode result:" ,"=======6====="+mUrl+mTitle+ mPageType);
        // After recreation the fragment manager already holds the fragment in lay_web_content, so
        // it is looked up before a new one is built.
        mFragment = (FragmentWeb) getSupportFragmentManager().findFragmentById(R.id.lay_web_content);
        if (mFragment != null) {
            return;
        }
        if (mPageType == PageType.Normal) {
            mFragment = FragmentWeb.getFragment(mUrl, mTitle,
                    mShareImageUrl, true, null);
        } else if (mPageType == PageType.Plan) {
            mFragment = FragmentWeb.getFragmentPlan(mUrl, mTitle,
                    mPlanId, mPlanType, mIsPlanAdded);
        } else if (mPageType == PageType.Coach) {
            mFragment = FragmentWeb.getFragmentCoach(mUrl, mCoachUserId);
        }
        // The commit is allowed to run after state has been saved, so adding the fragment does not
        // throw at that point.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.lay_web_content, mFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets the back key first, for example for in-page navigation; only when it
        // returns false does the default handling, such as finishing, run.
        if (keyCode == KeyEvent.KEYCODE_BACK && mFragment != null) {
            return mFragment.onBackButtonClick() || super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Passed as a Serializable extra, so putExtra and getSerializableExtra carry the constant
     * itself.
     */
    enum PageType {
        Normal, Plan, Coach
    }
}
