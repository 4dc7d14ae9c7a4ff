/*
 * Fills a difficulty Spinner with three drawable ids for levels 1 to 3. The closed Spinner always
 * shows the colored icon for its position. In the dropdown only the selected position is colored
 * and the others use the gray icon of the same index. Unlike the unit adapter, the constructor
 * does not attach itself, so the caller has to pass it to the Spinner.
 */
package com.galvebex.healthaide.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.galvebex.healthaide.R;

import java.util.Arrays;

/**
 * 创建动作计划中针对计划难度 Spinner 的适配器
 */

public class AdapterSpinnerPlanDifficulty extends ArrayAdapter<Integer> {

    private Spinner spinner;
    /**
     * The colored icons are both the adapter's items and the pictures shown for the selected
     * level.
     */
    private static final Integer[] ivSelectedRes = {
            R.drawable.ic_make_plan_diffculty1,
            R.drawable.ic_make_plan_diffculty2,
            R.drawable.ic_make_plan_diffculty3
    };

    /**
     * Must keep the same length and order as ivSelectedRes, because both arrays are read with the
     * same position.
     */
    private static final Integer[] ivNotSelectedRes = {
            R.drawable.ic_make_plan_gray_diffculty1,
            R.drawable.ic_make_plan_gray_diffculty2,
            R.drawable.ic_make_plan_gray_diffculty3
    };


    public AdapterSpinnerPlanDifficulty(Context context, Spinner spinner) {
        super(context, 0, Arrays.asList(ivSelectedRes));
        this.spinner = spinner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = View.inflate(getContext(), R.layout.view_spinner_plan_difficulty, null);

        ImageView ivSpinner = (ImageView) convertView.findViewById(R.id.iv_spinner_plan_difficulty);
        ivSpinner.setImageResource(ivSelectedRes[position]);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = View.inflate(getContext(), R.layout.view_spinner_plan_difficulty_item, null);

        ImageView ivSpinner = (ImageView) convertView.findViewById(R.id.iv_spinner_plan_difficulty);

        // If position 1 is selected, row 1 gets ic_make_plan_diffculty2 and rows 0 and 2 get their
        // gray versions.
        if (spinner.getSelectedItemPosition() == position)
            ivSpinner.setImageResource(ivSelectedRes[position]);
        else
            ivSpinner.setImageResource(ivNotSelectedRes[position]);

        return convertView;
    }
}
