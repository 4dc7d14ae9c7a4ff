package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;

/**
 * Flattens a two-level choice list into one ListView. The second-level entries of the expanded
 * first-level item are inserted directly after it. getCount and getView share the same index
 * mapping, and a checkmark marks the selected second-level entry only inside the group it belongs
 * to.
 */
public class AdapterDrawerPopup extends BaseAdapter {
    String[] firstSelection;
    String[][] secondSelection;
    Context context;
    /**
     * -1 means no group is expanded; otherwise it is the index of the expanded first-level entry.
     */
    public int firstSelectIndex = -1;
    public int secondSelectIndex = -1;
    /**
     * The first-level index under which secondSelectIndex was chosen, fixed at construction. It
     * can differ from firstSelectIndex after a caller expands another group.
     */
    public int trueSelectIndex = -1;

    public AdapterDrawerPopup(Context context, String[] firstSelection, String[][] secondSelection,
                              int firstSelectIndex, int secondSelectIndex) {
        this.context = context;
        this.firstSelection = firstSelection;
        this.secondSelection = secondSelection;
        this.firstSelectIndex = firstSelectIndex;
        this.secondSelectIndex = secondSelectIndex;

        trueSelectIndex = firstSelectIndex;
    }

    @Override
    public int getCount() {
        if (firstSelectIndex == -1) {
            return firstSelection.length;
        }
        // The count includes the expanded group's children. With 3 first-level entries, group 1
        // expanded and 2 children, the count is 3 + 2 = 5.
        return firstSelection.length + secondSelection[firstSelectIndex].length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated for every position and convertView is not reused, because each
        // row hides a different half of the layout.
        convertView = View.inflate(context, R.layout.adapter_drawer_popup, null);

        // 展开的一级选项下面的二级选项
        if (firstSelectIndex != -1 && position > firstSelectIndex && position <= firstSelectIndex + secondSelection[firstSelectIndex].length) {
            String[] ss = secondSelection[firstSelectIndex];
            ((LinearLayout) convertView.findViewById(R.id.ly_first)).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.tv_second_type)).setText(ss[position - firstSelectIndex - 1]);

            ImageView ivSelected = (ImageView) convertView.findViewById(R.id.iv_selected);
            // The selected child sits at firstSelectIndex + secondSelectIndex + 1. For group 1 and
            // child 0, that is position 2, and the mark appears only when this group holds the
            // real selection.
            if (trueSelectIndex == firstSelectIndex && position == firstSelectIndex + secondSelectIndex + 1) {
                ivSelected.setVisibility(View.VISIBLE);
            } else {
                ivSelected.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        TextView textView = (TextView) convertView.findViewById(R.id.tv_type);
        // Rows after the children shift back by the child count. In the 5-row example, position 4
        // maps to firstSelection[4 - 2] = firstSelection[2], while positions 0 and 1 map directly.
        if (firstSelectIndex > -1 && position > firstSelectIndex + secondSelection[firstSelectIndex].length) {
            textView.setText(firstSelection[position - secondSelection[firstSelectIndex].length]);
        } else {
            textView.setText(firstSelection[position]);
        }
        ((LinearLayout) convertView.findViewById(R.id.ly_second)).setVisibility(View.GONE);
        return convertView;
    }


}
