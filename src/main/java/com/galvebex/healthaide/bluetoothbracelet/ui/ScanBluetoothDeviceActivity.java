/*
 * Lists nearby Bluetooth LE devices while the screen is visible, using the SDK's BLEServiceOperate
 * singleton to scan. onCreate checks BLE 4.0 support, binds the views and registers this activity
 * as the scan listener. onResume asks the system to turn Bluetooth on if it is off, builds a fresh
 * adapter and starts a ten-second scan. Results arrive through LeScanCallback and are added to the
 * adapter on the UI thread. onPause stops the scan and clears the list, and onDestroy unbinds the
 * SDK service.
 */
package com.galvebex.healthaide.bluetoothbracelet.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.bluetoothbracelet.adapter.ScanBluetoothDevicesAdapter;
import com.galvebex.healthaide.bluetoothbracelet.model.BluetoothDevices;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.yc.pedometer.sdk.BLEServiceOperate;
import com.yc.pedometer.sdk.DeviceScanInterfacer;

public class ScanBluetoothDeviceActivity extends BaseActivity implements View.OnClickListener, DeviceScanInterfacer {

    private BLEServiceOperate mBLEServiceOperate;
    private RelativeLayout back;

    private TextView sure;
    /**
     * The handler is created on the main thread when the activity is built, so the delayed stop
     * runnables posted by scanLeDevice run on the UI thread.
     */
    private Handler mhandler = new Handler();


    private RecyclerView mRecyclerview;

    private final int REQUEST_ENABLE_BT = 1;
    private boolean mScanning;
    /**
     * Scan length in milliseconds. 10000 ms means each scan started by scanLeDevice(true) stops
     * itself after ten seconds unless onPause stops it first.
     */
    private final long SCAN_PERIOD = 10000;

    private ScanBluetoothDevicesAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bluetooth_scan_device);
        initVariable();
        initView();
        initListener();
    }

    private void initVariable() {
        // Passing the application context gives the SDK singleton a context whose lifetime is not
        // tied to this activity.
        mBLEServiceOperate = BLEServiceOperate.getInstance(getApplicationContext());
        // When BLE 4.0 is unsupported, a toast is shown and finish() is requested, but onCreate
        // still goes on to initView and initListener.
        if(!mBLEServiceOperate.isSupportBle4_0()){
            ToastUtils.show(R.string.not_suport_ble);
            finish();
        }
    }

    private void initView() {
        back = (RelativeLayout) findViewById(R.id.ry_title_back);
        sure = (TextView) findViewById(R.id.blutooth_scan_devices_sure);

        mRecyclerview = (RecyclerView) findViewById(R.id.blutooth_scan_devices_recycler);
        // Tells RecyclerView that adding or removing items does not change its own size, so it can
        // skip a full relayout on each change.
        mRecyclerview.setHasFixedSize(true);
        mRecyclerview.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerview.setLayoutManager(linearLayoutManager);

    }

    private void initListener() {
        back.setOnClickListener(this);
        sure.setOnClickListener(this);
        // After this call, every device the SDK reports during a scan is delivered to
        // LeScanCallback.
        mBLEServiceOperate.setDeviceScanListener(this);
    }

    @Override
    public void onClick(View v) {
        // The confirm view and the back view both just close the screen.
        switch (v.getId()) {
            case R.id.blutooth_scan_devices_sure:
                finish();
                break;
            case R.id.ry_title_back:
                finish();
                break;

        }

    }


    @Override
    public void LeScanCallback(final BluetoothDevice bluetoothDevice, final int rssi) {
        /**
         * 由于扫描蓝牙的回调函数，是在子线程执行，所以，需要切换到主线程去操作，方法：runonUI
         */
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null devices are dropped. Each other device becomes a BluetoothDevices holding
                // its name, address and rssi, is added to the adapter, and the whole list is
                // redrawn.
                if(bluetoothDevice!=null){
                    BluetoothDevices bluetoothDevices = new BluetoothDevices(bluetoothDevice.getName(),bluetoothDevice.getAddress(),rssi);
                    Log.i("111111111111111","=======1======"+bluetoothDevice.getName());
                    mAdapter.addDevice(bluetoothDevices);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If Bluetooth is off, the system enable dialog is started, but the code below does not
        // wait for its result and starts the scan anyway.
        if (!mBLEServiceOperate.isBleEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
        // A new adapter is created on every resume, so the list starts empty each time the screen
        // comes back. onPause has already cleared the previous adapter.
        mAdapter = new ScanBluetoothDevicesAdapter(this);
        mRecyclerview.setAdapter(mAdapter);
        mAdapter.setmOnItemClickListener(new ScanBluetoothDevicesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String address) {
                Log.i("1111111111111", "=============" + address);
                ToastUtils.show("" + address);
            }
        });

        // Starting the scan here and stopping it in onPause keeps scanning limited to the time the
        // activity is in the foreground.
        scanLeDevice(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanLeDevice(false);
        // mAdapter is assigned in onResume, which always runs before onPause, so it is set by this
        // point.
        mAdapter.clear();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the SDK service binding once the activity is being destroyed.
        mBLEServiceOperate.unBindService();
    }

    /**
     * true starts a scan and posts a stop after SCAN_PERIOD. false stops at once. Each true call
     * posts its own delayed stop, and false removes any pending posts.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBLEServiceOperate.stopLeScan();
                    invalidateOptionsMenu();
                }
            }, SCAN_PERIOD);

            mScanning = true;
            mBLEServiceOperate.startLeScan();
        } else {
            // removeCallbacksAndMessages(null) drops every pending post on mhandler, including a
            // delayed stop. Without it, a stop left over from an earlier scan could end a later
            // one early.
            mhandler.removeCallbacksAndMessages(null);
            mScanning = false;
            mBLEServiceOperate.stopLeScan();
        }
        // The options menu is rebuilt after both a start and a stop.
        invalidateOptionsMenu();
    }


}
