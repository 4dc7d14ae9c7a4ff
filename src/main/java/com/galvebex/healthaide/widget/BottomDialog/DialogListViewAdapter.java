/*
 * Backs a bottom dialog's list by showing each item's text in a single TextView per row, and
 * reuses row views through a holder stored in each view's tag.
 */
package com.galvebex.healthaide.widget.BottomDialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvebex.healthaide.R;

import java.util.List;

public class DialogListViewAdapter extends BaseAdapter {
	private List<DialogListViewItem> mList;
	private LayoutInflater layoutInflater;

	public DialogListViewAdapter(Context context, List<DialogListViewItem> mList) {
		layoutInflater = LayoutInflater.from(context);
		this.mList = mList;
	}

	class ViewHolder {
		TextView text;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the dialog shows no rows.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so an id stays tied to its item only while the list
		// order is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its holder as a tag, so the TextView lookup runs only
		// once per inflated row.
		if (view == null) {
			holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.bottom_dialog_item, null);
			holder.text = (TextView) view.findViewById(R.id.txt_list_item);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		CharSequence s = mList.get(position).getText();
		holder.text.setText(s);
		return view;
	}
}
