/*
 * RecyclerView adapter for the step-count page. It reports a fixed count of five and inflates
 * fragment_steps_item for each row. Each holder looks up the date, steps, consume and statu views
 * once.
 */
package com.galvebex.healthaide.bluetoothbracelet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvebex.healthaide.R;

public class FragmentStepsApapter extends RecyclerView.Adapter<FragmentStepsApapter.myViewHolder> {

	private LayoutInflater mInflater;

	private Context mContext;

	public FragmentStepsApapter(Context context){
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the view itself; parent is still passed
		// so the layout's own params are applied.
		View view = mInflater.inflate(R.layout.fragment_steps_item, parent, false);
		myViewHolder holder = new myViewHolder(view);
		return holder;
	}

	@Override
	public int getItemCount() {
		return 5;
	}

	@Override
	public void onBindViewHolder(myViewHolder holder, int position) {

	}

	/**
	 * Finds each child view once, when the holder is created, so later binds do not repeat
	 * findViewById.
	 */
	class myViewHolder extends RecyclerView.ViewHolder {
		TextView date;
		TextView steps;
		TextView consume;
		ImageView statu;

		public myViewHolder(View view) {
			super(view);
			date = (TextView) view.findViewById(R.id.tv_fragment_step_item_date);
			steps = (TextView) view.findViewById(R.id.tv_fragment_step_item_steps);
			consume = (TextView) view.findViewById(R.id.tv_fragment_step_item_consume);
			statu = (ImageView) view.findViewById(R.id.img_fragment_step_item_statu);
		}
	}

}
