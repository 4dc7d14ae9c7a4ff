/*
 * Array adapter that shows the string at each position in the text view of one expression cell.
 */
package com.galvebex.healthaide.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galvebex.healthaide.R;

import java.util.List;

/**
 * 表情面板一页的表情格子
 */
public class AdapterChatExpression extends ArrayAdapter<String> {

    public AdapterChatExpression(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent view, so the cell gets the default layout parameters of
            // the grid that holds it.
            convertView = View.inflate(getContext(), R.layout.item_chat_expression, null);
        }
        // The text view is looked up on every call, because no holder is stored on the cell.
        TextView tvExpression = (TextView) convertView.findViewById(R.id.tv_chat_expression);
        tvExpression.setText(getItem(position));
        return convertView;
    }
}
