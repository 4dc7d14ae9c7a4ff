/*
 * Shows five question-and-answer pages in a ViewPager, with a matching row of five radio buttons
 * and five indicator lines, and keeps them in sync in both directions. Swiping to a page calls
 * onPageSelected, which checks the button and shows the line at the same index while hiding the
 * others. Checking a button calls onCheckedChanged, which maps the button's id to a page index and
 * moves the pager there. The arrays rbt and images share that index with the pager's pages.
 */
package com.galvebex.healthaide.behave.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.behave.adapter.AdapterQuestionPager;

public class FragmentDiscoverQuestion extends Fragment implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    private static final int FIRST_PAGE = 0;
    private static final int SECOND_PAGE = 1;
    private static final int THIRD_PAGE = 2;
    private static final int FOURTH_PAGE = 3;
    private static final int FIFTH_PAGE = 4;
    private View mView;
    private FragmentManager mFragmentManager;
    private AdapterQuestionPager mAdapter;
    private ViewPager vPQuestion;
    private RadioGroup rg;
    /**
     * Indexed by page position, parallel to rbt; both are sized 5 to match the five page
     * constants.
     */
    private ImageView[] images;
    private RadioButton[] rbt;
    /**
     * Holds the page index last chosen by a button; onPageSelected does not update it when the
     * user swipes.
     */
    private int mPageCurrent;
    private Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_discover_question_answer, null);
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    private void initVariable() {
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        mFragmentManager = getChildFragmentManager();
        mActivity = getActivity();

        images = new ImageView[5];
        rbt = new RadioButton[5];
        mAdapter = new AdapterQuestionPager(mFragmentManager);
    }

    private void initView() {
        vPQuestion = (ViewPager) mView.findViewById(R.id.vp_discover_qa);
        rg = (RadioGroup) mView.findViewById(R.id.rg_discover_qa);
        rbt[0] = (RadioButton) mView.findViewById(R.id.rbt_question_answer_all);
        rbt[1] = (RadioButton) mView.findViewById(R.id.rbt_question_answer_ruduce_fit);
        rbt[2] = (RadioButton) mView.findViewById(R.id.rbt_question_answer_add_muscle);
        rbt[3] = (RadioButton) mView.findViewById(R.id.rbt_question_answer_shape);
        rbt[4] = (RadioButton) mView.findViewById(R.id.rbt_question_answer_health);
        images[0] = (ImageView) mView.findViewById(R.id.iv_question_answer_line1);
        images[1] = (ImageView) mView.findViewById(R.id.iv_question_answer_line2);
        images[2] = (ImageView) mView.findViewById(R.id.iv_question_answer_line3);
        images[3] = (ImageView) mView.findViewById(R.id.iv_question_answer_line4);
        images[4] = (ImageView) mView.findViewById(R.id.iv_question_answer_line5);
    }

    private void initListener() {
        rg.setOnCheckedChangeListener(this);
        vPQuestion.addOnPageChangeListener(this);
    }

    private void bindData() {
        // With five pages, a limit of four keeps every other page within the retained range from
        // any position.
        vPQuestion.setOffscreenPageLimit(4);
        vPQuestion.setAdapter(mAdapter);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Calling setChecked on a button notifies the RadioGroup listener, so onCheckedChanged can
        // run and request the page that is already being shown.
        for (int i = 0; i < images.length; i++) {
            if (i == position) {
                images[i].setVisibility(ImageView.VISIBLE);
                rbt[i].setChecked(true);
            } else {
                images[i].setVisibility(ImageView.INVISIBLE);
                rbt[i].setChecked(false);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each button id to its page; an id not listed, such as -1 when the group is cleared,
        // leaves mPageCurrent at its previous value.
        switch (checkedId) {
            case R.id.rbt_question_answer_add_muscle:
                mPageCurrent = THIRD_PAGE;
                break;
            case R.id.rbt_question_answer_all:
                mPageCurrent = FIRST_PAGE;
                break;
            case R.id.rbt_question_answer_health:
                mPageCurrent = FIFTH_PAGE;
                break;
            case R.id.rbt_question_answer_ruduce_fit:
                mPageCurrent = SECOND_PAGE;
                break;
            case R.id.rbt_question_answer_shape:
                mPageCurrent = FOURTH_PAGE;
                break;
        }
        vPQuestion.setCurrentItem(mPageCurrent);
    }

    /**
     * Exposes the pager adapter so other code can reach the pages.
     */
    public AdapterQuestionPager getAdapter() {
        return mAdapter;
    }
}
