/*
 * Fills a Spinner with four fixed unit names, taken from the static array. The constructor
 * attaches the adapter to the given Spinner. The closed Spinner and its dropdown each inflate
 * their own layout, and the dropdown shows the selected unit in dark gray #333333 and every other
 * unit in lighter #808080. Since the list comes from Arrays.asList, the adapter cannot add or
 * remove items.
 */
package com.galvebex.healthaide.mine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvebex.healthaide.R;

import java.util.Arrays;

/**
 * 动作计划中完成组数类型的 Spinner 适配器
 */

public class AdapterSpinnerActionUnit extends ArrayAdapter<String> {

    private Spinner spinner;
    private static final String[] unitNames = {"个", "秒", "RM", "次"};

    public AdapterSpinnerActionUnit(Context context, Spinner spinner) {
        // A layout resource of 0 works because both view methods inflate their own layouts and
        // never use the default one.
        super(context, 0, Arrays.asList(unitNames));
        this.spinner = spinner;
        this.spinner.setAdapter(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = View.inflate(getContext(), R.layout.view_spinner_action_unit, null);
        TextView tvSpinner = (TextView) convertView.findViewById(R.id.tv_spinner);
        // Positions index the static array directly, so they must stay from 0 to 3.
        tvSpinner.setText(unitNames[position]);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = View.inflate(getContext(), R.layout.view_spinner_action_unit_item, null);

        TextView tvSpinner = (TextView) convertView.findViewById(R.id.tv_spinner);
        tvSpinner.setText(unitNames[position]);

        // 判断当前的选中状态，设置不同的文字颜色
        if (spinner.getSelectedItemPosition() == position)
            tvSpinner.setTextColor(Color.parseColor("#333333"));
        else
            tvSpinner.setTextColor(Color.parseColor("#808080"));

        return convertView;
    }
}
