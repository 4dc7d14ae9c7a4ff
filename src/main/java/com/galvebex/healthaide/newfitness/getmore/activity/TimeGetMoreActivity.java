/*
 * Switches between two fragments, MyTime and AllTime, inside one container, using two tab labels
 * and a back button. onCreate calls initVariable, initView, initListener and bindData in that
 * order, and the last two need the views that initView finds. initVariable reuses fragments the
 * manager already holds under their tags, or adds new ones. showFragment hides every fragment,
 * shows the chosen one and marks the matching tab label as selected.
 */
package com.galvebex.healthaide.newfitness.getmore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.newfitness.getmore.fragment.AllTime;
import com.galvebex.healthaide.newfitness.getmore.fragment.MyTime;

public class TimeGetMoreActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back;
    private TextView mine;
    private TextView all;
    /**
     * Index into mFragments: 0 is mine and 1 is all. Nothing here assigns it, so it stays 0 and
     * the screen opens on the mine tab.
     */
    private int mCurrentPage;
    private FragmentManager mFragmentManager;
    private Fragment[] mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_get_more_activity);

        initVariable();

        initView();

        initListener();

        bindData();
    }

    private void bindData() {
        showFragment(mCurrentPage);
    }

    private void showFragment(int page) {
        // For page 0 only mine is selected, and for page 1 only all is selected. Any other index
        // would fail at the array lookup below.
        mine.setSelected(page == 0);
        all.setSelected(page == 1);

        // Each hide is committed at once, so no fragment is visible before the chosen one is
        // shown.
        for (Fragment fragment:mFragments){
            mFragmentManager.beginTransaction().hide(fragment).commitNowAllowingStateLoss();
        }
        mFragmentManager.beginTransaction().show(mFragments[page]).commitNowAllowingStateLoss();
    }

    private void initListener() {
        back.setOnClickListener(this);
        mine.setOnClickListener(this);
        all.setOnClickListener(this);
    }

    private void initView() {
        back = (LinearLayout) findViewById(R.id.lay_title_back);
        mine = (TextView) findViewById(R.id.tv_time_get_more_mine);
        all = (TextView) findViewById(R.id.tv_time_get_more_all);
    }

    private void initVariable() {
        mFragmentManager = getSupportFragmentManager();
        mFragments = new Fragment[2];

        // Looking fragments up by tag reuses the ones restored after the activity is recreated,
        // instead of adding duplicates to the container.
        mFragments[0] = mFragmentManager.findFragmentByTag("time_get_more_mine");
        mFragments[1] = mFragmentManager.findFragmentByTag("time_get_more_all");

        if (mFragments[0] == null) {
            mFragments[0] = new MyTime();
            // commitNow attaches the fragment synchronously, so it exists in the manager before
            // bindData hides or shows it.
            mFragmentManager.beginTransaction().add(R.id.lay_time_get_more, mFragments[0], "time_get_more_mine").commitNowAllowingStateLoss();
        }
        if (mFragments[1] == null) {
            mFragments[1] = new AllTime();
            mFragmentManager.beginTransaction().add(R.id.lay_time_get_more, mFragments[1], "time_get_more_all").commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicked views are matched by identity against the fields set in initView.
        if (v == back){
            finish();
        }else if (v == mine){
            showFragment(0);
        }else if (v == all){
            showFragment(1);
        }
    }
}
