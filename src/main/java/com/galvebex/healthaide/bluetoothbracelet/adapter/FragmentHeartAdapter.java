/*
 * RecyclerView adapter for the heart-rate page that always shows five rows, each inflated from
 * fragment_heart_item. Every bind creates a fresh ChildListviewAdapter for the row's nested
 * ChildListview. That adapter gets only the context, and the position argument is not used.
 */
package com.galvebex.healthaide.bluetoothbracelet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.bluetoothbracelet.widget.ChildListview;

public class FragmentHeartAdapter extends RecyclerView.Adapter<FragmentHeartAdapter.myViewHolder> {
	private LayoutInflater mInflater;

	private Context mContext;

	public FragmentHeartAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.fragment_heart_item, parent, false);
		myViewHolder holder = new myViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(myViewHolder holder, int position) {
		// A new adapter is made on every bind, including when a recycled holder is rebound, and it
		// replaces the one the list had before.
		ChildListviewAdapter adapter = new ChildListviewAdapter(mContext);
		holder.listview.setAdapter(adapter);
	}

	@Override
	public int getItemCount() {
		return 5;
	}

	class myViewHolder extends RecyclerView.ViewHolder {
		TextView date;
		ChildListview listview;

		public myViewHolder(View view) {
			super(view);
			date = (TextView) view.findViewById(R.id.tv_fragment_heart_item_date);
			listview = (ChildListview) view.findViewById(R.id.lv_fragment_heart_item_listview);
		}
	}

}
