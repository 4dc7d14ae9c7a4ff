/*
 * Shows FragmentCheck full screen and passes it the default text, plan URL, counts, plan name and
 * two flags taken from the launch intent. Callers start it for a result through
 * redirectToActivity. onCreate reads the extras into fields, then attaches the fragment unless one
 * already exists. When a result returns here, RESULT_OK closes this screen and any other code
 * calls switchLayoutStatus(false) on the fragment.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.fitness.fragment.FragmentCheck;

/**
 * 签到活动
 */
public class ActivityCheck extends BaseActivity
{

    /**
     * These keys are written by redirectToActivity and read back in initVariable, so both sides
     * must use the same constants.
     */
    private static final String INTENT_DEFAULT_TEXT = "intent_default_text";

    private static final String INTENT_PLAN_URL = "intent_plan_url";

    private static final String INTENT_CHECK_COUNT = "intent_check_count";

    private static final String INTENT_PLAN_NAME = "intent_plan_name";

    private static final String INTENT_PLAN_CHECK_COUNT = "intent_plan_check_count";

    private static final String INTENT_NEED_IMPORT_ACTIONS = "intent_need_import_actions";

    private static final String INTENT_IS_PIONEER="intent_is_pioneer";

    private FragmentManager mFragmentManager;

    private String mContent;
    private String mPlanUrl;
    private int mCheckCount;
    private String mPlanName;
    private int mPlanCheckCount;

    private boolean mNeedImportActions;

    private FragmentCheck mFragment;

    private boolean mIsPioneer;

    /**
     * The shorter form passes no plan name, a plan check count of 0 and needImportActions false.
     */
    public static void redirectToActivity(Activity activity, String defaultText, String planUrl, int checkCount, boolean isPioneer , int requestCode)
    {

        redirectToActivity(activity, defaultText, planUrl, checkCount, null, 0, false, isPioneer ,requestCode);
    }

    public static void redirectToActivity(Activity activity, String defaultText, String planUrl,
                                          int checkCount, String planName, int planCheckCount, boolean needImportActions,boolean isPioneer,
                                          int requestCode)
    {
        Intent intent = new Intent(activity, ActivityCheck.class);
        intent.putExtra(INTENT_DEFAULT_TEXT, defaultText);
        intent.putExtra(INTENT_PLAN_URL, planUrl);
        intent.putExtra(INTENT_CHECK_COUNT, checkCount);
        intent.putExtra(INTENT_PLAN_NAME, planName);
        intent.putExtra(INTENT_PLAN_CHECK_COUNT, planCheckCount);
        intent.putExtra(INTENT_NEED_IMPORT_ACTIONS, needImportActions);
        intent.putExtra(INTENT_IS_PIONEER,isPioneer);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancel, goes to the fragment instead of
        // closing this screen.
        if (resultCode == Activity.RESULT_OK)
            finish();
        else
            mFragment.switchLayoutStatus(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The full-screen flags are set before setContentView inflates the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_check);

        initVariable();
        bindData();

    }

    private void initVariable()
    {

        mFragmentManager = getSupportFragmentManager();
        mContent = getIntent().getStringExtra(INTENT_DEFAULT_TEXT);
        mPlanUrl = getIntent().getStringExtra(INTENT_PLAN_URL);

        // Missing extras fall back to 0 for counts, false for flags and null for strings.
        mCheckCount = getIntent().getIntExtra(INTENT_CHECK_COUNT, 0);

        mPlanName = getIntent().getStringExtra(INTENT_PLAN_NAME);
        mPlanCheckCount = getIntent().getIntExtra(INTENT_PLAN_CHECK_COUNT, 0);
        mNeedImportActions = getIntent().getBooleanExtra(INTENT_NEED_IMPORT_ACTIONS, false);
        mIsPioneer =getIntent().getBooleanExtra(INTENT_IS_PIONEER,false);
    }

    private void bindData()
    {
        // Adds the fragment only when none exists yet, including one restored from saved state.
        mFragment = (FragmentCheck) mFragmentManager.findFragmentById(R.id.lay_check_content);
        if (mFragment == null)
        {
            mFragment = FragmentCheck.getFragment(mContent, mPlanUrl, mCheckCount, mPlanName, mPlanCheckCount, mNeedImportActions,mIsPioneer);
            // commitAllowingStateLoss does not throw if state was already saved, but in that case
            // the add can be lost when the activity is restored.
            mFragmentManager.beginTransaction().add(R.id.lay_check_content, mFragment).commitAllowingStateLoss();
        }

    }

}
