/*
 * Spinner adapter for training body parts that draws both the closed spinner and its drop-down
 * rows from its own layouts, labelling each with the name at the same index of partNames.
 * Drop-down rows read the spinner's current selection to set the chosen part apart.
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
 * 自定义动作中训练部位 Spinner 的适配器
 */

public class AdapterSpinnerActionBodyPart extends ArrayAdapter<String> {

    private Spinner spinner;
    private String[] partNames;

    public AdapterSpinnerActionBodyPart(Context context, Spinner spinner, String[] partNames) {
        // Resource id 0 is passed because both view methods inflate their own layouts instead of
        // using ArrayAdapter's default one.
        super(context, 0, Arrays.asList(partNames));
        this.spinner = spinner;
        this.partNames = partNames;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = View.inflate(getContext(), R.layout.view_spinner_action_unit, null);
        TextView tvSpinner = (TextView) convertView.findViewById(R.id.tv_spinner);
        tvSpinner.setText(partNames[position]);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = View.inflate(getContext(), R.layout.view_spinner_action_unit_item, null);

        TextView tvSpinner = (TextView) convertView.findViewById(R.id.tv_spinner);
        // Text and colour are reset on every call, since convertView may be a row last used for
        // another position.
        tvSpinner.setText(partNames[position]);

        // 判断当前的选中状态，设置不同的文字颜色
        if (spinner.getSelectedItemPosition() == position)
            tvSpinner.setTextColor(Color.parseColor("#333333"));
        else
            tvSpinner.setTextColor(Color.parseColor("#808080"));

        return convertView;
    }
}
