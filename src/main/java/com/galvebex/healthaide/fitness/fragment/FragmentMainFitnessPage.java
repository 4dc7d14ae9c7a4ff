/*
 * Builds the two inner pages, wires the page-change callback and then adds the pages to the child
 * fragment manager. It also keeps the index of the page now showing. That index is written only by
 * the DragLayout callback. The recommend page reloads from the server each time page 1 is reached.
 * showMainFitnessRecommendPage reads the page index to decide whether to scroll there.
 */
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
 * Hosts FragmentMainFitness inside fl_main_fitness_first_part and FragmentMainFitnessRecommend
 * inside fl_main_fitness_second_part, the two pages of a DragLayout, through the child fragment
 * manager, so the inner fragments follow this fragment's lifecycle.
 */
public class FragmentMainFitnessPage extends Fragment {
    public FragmentMainFitness mMainFitness;
    private FragmentMainFitnessRecommend mMainFitnessRecommend;

    public static final String MAIN_FITNESS_TO_RECOMMEND_PAGE = "main_fitness_to_recommend_page";

    private View mView;
    private DragLayout mDragLayout;
    /**
     * Starts at 0, the first page, and changes only when DragLayout reports a page change through
     * nextPage.
     */
    private int mCurrentFragmentPage;
    private DragLayout.PageChangeNotifier nextPage;
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_main_fitness_page, null);
        // initVariable must run first, because initView hands nextPage to the DragLayout and
        // bindData adds the fragments created here.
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
        /**
         * 首页推送打开的推荐页面
         */
        mMainFitnessRecommend = new FragmentMainFitnessRecommend();
        nextPage = new DragLayout.PageChangeNotifier() {
            @Override
            public void changePage(int position) {
                mCurrentFragmentPage = position;
                // 每次进入推荐页都重新获取推荐内容
                if (position == 1) {
                    // true makes it a refresh: the request starts at offset 0 and the result
                    // replaces the list and is cached.
                    mMainFitnessRecommend.loadDataFromServer(true);
                }
            }
        };
    }

    private void initView() {
        mDragLayout = (DragLayout) mView.findViewById(R.id.lay_main_fitness_page);
        mDragLayout.setPageChangeListener(nextPage);
        // 首页的上滑由 MainFitnessLayoutView 打开健身圈，推荐页只从推送打开
        mDragLayout.setFirstPageDragEnabled(false);
    }

    private void bindData() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // An inner fragment already held by the child manager is reused; otherwise the one created
        // in initVariable just before this is added.
        Fragment first = fm.findFragmentById(R.id.fl_main_fitness_first_part);
        if (first instanceof FragmentMainFitness) {
            mMainFitness = (FragmentMainFitness) first;
        } else {
            ft.add(R.id.fl_main_fitness_first_part, mMainFitness);
        }
        Fragment second = fm.findFragmentById(R.id.fl_main_fitness_second_part);
        if (second instanceof FragmentMainFitnessRecommend) {
            mMainFitnessRecommend = (FragmentMainFitnessRecommend) second;
        } else {
            ft.add(R.id.fl_main_fitness_second_part, mMainFitnessRecommend);
        }
        // Commits even if this fragment's state was already saved, in which case the adds are not
        // kept in the saved state.
        ft.commitAllowingStateLoss();
    }

    /**
     * Only the first page is reloaded; the recommend page refreshes on entry instead.
     */
    public void refreshPage() {
        if (mMainFitness != null) {
            mMainFitness.getDataFromService();
        }
    }

    public void showMainFitnessRecommendPage() {
        // The page is checked when the delay ends, not now, so nothing scrolls if the user already
        // moved to page 1 within the 800 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCurrentFragmentPage == 0) {
                    mDragLayout.scrollToPage(1);
                }
            }
        }, 800);
    }
}
