/*
 * Backs a list of member rows that label each item with its real name, or its nickname when no
 * real name is set, and dims one row to mark it as being dragged. Callers replace or extend the
 * backing list through the notify methods and bracket a drag with setDraggingItemPosition and
 * finishDragging. Each of those calls rebuilds the rows, so the dimmed row follows the stored
 * position.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.fitness.model.ItemVipUser;

import java.util.ArrayList;
import java.util.List;

public class AdapterScheduleDayStudentList extends BaseAdapter {

    private Context mContext;
    private List<ItemVipUser> mItems;
    /**
     * Position of the row drawn half transparent; -1 means no drag, which matches no real
     * position.
     */
    private int mDraggingItemPosition;

    public AdapterScheduleDayStudentList(Context context) {
        this.mContext = context;
        mItems = new ArrayList<>();
        mDraggingItemPosition = -1;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemVipUser getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The dragged row gets its own view type so the list recycles its view apart from normal
        // rows; getViewTypeCount must stay 2 to cover types 0 and 1.
        return position != mDraggingItemPosition ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_schedule_day_student, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_schedule_day_student_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ItemVipUser item = getItem(position);
        // Alpha is set on both branches because a recycled view may still carry 0.5 from an
        // earlier dragged row.
        if (position == mDraggingItemPosition) {
            convertView.setAlpha(0.5f);
        } else {
            convertView.setAlpha(1f);
        }
        // With both names empty the text is cleared, so a recycled view never shows a stale name.
        if (!TextUtils.isEmpty(item.realName)) {
            viewHolder.tvName.setText(item.realName);
        } else if (!TextUtils.isEmpty(item.nickname)) {
            viewHolder.tvName.setText(item.nickname);
        } else {
            viewHolder.tvName.setText("");
        }
        return convertView;
    }


    private ViewHolder viewHolder;

    public class ViewHolder {
        private TextView tvName;
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * don't show until the next notify call.
     */
    public void notifyDataSetChanged(List<ItemVipUser> list) {
        mItems.clear();
        mItems.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows, so the positions of rows already shown, including a stored
     * dragging position, stay valid.
     */
    public void notifyDataSetChangedMore(List<ItemVipUser> list) {
        mItems.addAll(list);
        super.notifyDataSetChanged();
    }

    public  void setDraggingItemPosition(int positon){
        mDraggingItemPosition = positon;
        notifyDataSetChanged();
    }

    public void finishDragging(){
        mDraggingItemPosition = -1;
        notifyDataSetChanged();
    }
}
