package com.galvebex.healthaide.fitness.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.widget.verticalslideview.DragLayout;

/**
 * Hosts FragmentMainFitness inside fl_main_fitness_first_part through the child fragment manager,
 * so the inner fragment follows this fragment's lifecycle.
 */
public class FragmentMainFitnessPage extends Fragment {
    public FragmentMainFitness mMainFitness;

    public static final String MAIN_FITNESS_TO_RECOMMEND_PAGE = "main_fitness_to_recommend_page";

    private View mView;
    private int mCurrentFragmentPage;
    private DragLayout.PageChangeNotifier nextPage;
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_main_fitness_page, null);
        initVariable();
        initView();
        bindData();
        return mView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void initVariable() {
        /**
         * 首页展示的内容页面
         */
        mMainFitness = new FragmentMainFitness();
    }

    private void initView() {

    }

    private void bindData() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The inner fragment is created in initVariable just before this, so it is added once per
        // onCreateView.
        ft.add(R.id.fl_main_fitness_first_part, mMainFitness);
        // The add still goes through after the host's state has been saved, but in that case it
        // may not be restored later.
        ft.commitAllowingStateLoss();
    }

    /**
     * Does nothing until onCreateView has created mMainFitness.
     */
    public void refreshPage() {
        if (mMainFitness != null) {
            mMainFitness.getDataFromService();
        }
    }

    public void showMainFitnessRecommendPage() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int currentPage = mCurrentFragmentPage;
            }
        }, 800);
    }
}
