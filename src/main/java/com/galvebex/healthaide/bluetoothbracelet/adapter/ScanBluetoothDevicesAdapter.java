/*
 * Lists Bluetooth devices found while scanning for the bracelet. addDevice keeps one row per
 * device address, replacing an existing row in place, and clear empties the list. Neither one
 * refreshes the RecyclerView, so the caller has to notify it afterwards. Each row shows the device
 * name, or Unknown device when the name is null or empty, and a click passes that same text to the
 * listener set through setmOnItemClickListener.
 */
package com.galvebex.healthaide.bluetoothbracelet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.bluetoothbracelet.model.BluetoothDevices;

import java.util.ArrayList;

/**
 * Description: 搜索手环的RecyclerView的Adapter
 *
 */
public class ScanBluetoothDevicesAdapter extends RecyclerView.Adapter<ScanBluetoothDevicesAdapter.myViewHolder> {


	private Context mContext;

	private LayoutInflater mInflator;

	private ArrayList<BluetoothDevices> mLeDevices = new ArrayList<>();

	private OnItemClickListener mOnItemClickListener;

	public ScanBluetoothDevicesAdapter(Context context) {
		this.mContext = context;
		mInflator = LayoutInflater.from(mContext);
	}

	/**
	 * Set the listener before rows bind: setUpIetmEvent attaches a click handler only when a
	 * listener exists, so rows bound earlier get none until they are rebound.
	 */
	public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	@Override
	public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflator.inflate(R.layout.item_scan_bluetooth_devices, parent, false);
		myViewHolder holder = new myViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(myViewHolder holder, int position) {
		String deviceName = mLeDevices.get(position).getName();
		if (deviceName != null && deviceName.length() > 0) {
			holder.name.setText(deviceName);
		} else {
			holder.name.setText("Unknown device");
		}
		setUpIetmEvent(holder);
	}

	private void setUpIetmEvent(final myViewHolder holder) {
		if (mOnItemClickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read at click time rather than captured at bind, so it
					// matches the holder's current place in the layout.
					int pos = holder.getLayoutPosition();
					String deviceName = mLeDevices.get(pos).getName();
					if (deviceName == null || deviceName.length() == 0) {
						deviceName = "Unknown device";
					}
					mOnItemClickListener.onItemClick(holder.itemView, deviceName);
				}
			});
		}
	}

	/**
	 * Example: rows [A addr1, B addr2]; adding C with addr2 removes B at index 1 and inserts C
	 * there, giving [A, C]. Adding D with addr3 then appends it, giving [A, C, D].
	 */
	public void addDevice(BluetoothDevices device) {
		boolean isExisting = false;
		for (int i = 0; i < mLeDevices.size(); i++) {
			if (mLeDevices.get(i).getAddress().equals(device.getAddress())) {
				mLeDevices.remove(i);
				mLeDevices.add(i, device);
				isExisting = true;
			}
		}
		if (!isExisting) {
			mLeDevices.add(device);
		}
	}

	public void clear() {
		mLeDevices.clear();
	}

	@Override
	public int getItemCount() {
		return mLeDevices.size();
	}

	class myViewHolder extends RecyclerView.ViewHolder {
		TextView name;

		public myViewHolder(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.tv_bluetooth_name);
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View view, String deviceName);
	}
}
