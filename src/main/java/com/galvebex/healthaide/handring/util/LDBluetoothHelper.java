/*
 * Runs a time-limited Bluetooth Low Energy scan and reports each newly seen device once to a
 * SearchResultListener. Both entry points keep a per-call list of devices already reported, start
 * scanning, and post a stop task to the main looper that fires after scanPeriod seconds.
 * searchBluetoothDevice uses the adapter-level LE scan and only reports devices, while
 * startScanDevice uses BluetoothLeScanner and also reports a failure or the end of the scan.
 */
package com.galvebex.healthaide.handring.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class LDBluetoothHelper {

    public interface SearchResultListener{
        void onSearchFaild(String errorMsg);
        void onSearchOneDevice(BluetoothDevice bluetoothDevice, int rssi);
        void onSearchStop();
    }

    /**
     * 搜索蓝牙设备
     * @param scanPeriod 扫描时间
     * @param context
     */
    public static void searchBluetoothDevice(final int scanPeriod, Context context, final SearchResultListener listener){

        // Used to drop repeat sightings. It lives only for this call, so a second scan reports the
        // same devices again.
        final ArrayList<BluetoothDevice> deviceArrayList = new ArrayList<>();

        BluetoothManager manager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);

        final BluetoothAdapter adapter = manager.getAdapter();

        // Bound to the main looper, so the stop task runs there whatever thread called this
        // method.
        final Handler handler = new Handler(context.getMainLooper());

        final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, final int rssi, byte[] scanRecord) {

                // BluetoothDevice equality is by address, so repeat advertisements are ignored and
                // only the first RSSI seen reaches the listener.
                if (deviceArrayList.contains(device)){
                    return;
                }
                deviceArrayList.add(device);

                listener.onSearchOneDevice(device, rssi);

            }
        };

        // The same callback instance must be handed to stopLeScan, which is why it is a final
        // local. scanPeriod is in seconds, so 10 stops the scan after 10000 ms, and the listener
        // is not told when it stops.
        adapter.startLeScan(leScanCallback);
        //扫描时间 结束扫描
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                adapter.stopLeScan(leScanCallback);

            }
        }, scanPeriod * 1000);
    }

    /**
     * 使用BluetoothLeScanner扫描设备,扫描结束后回调onSearchStop
     * @param scanPeriod
     * @param context
     * @param listener
     */
    public static void startScanDevice(final int scanPeriod, Context context, final SearchResultListener listener){

        final ArrayList<BluetoothDevice> deviceArrayList = new ArrayList<>();

        // Uses the default adapter; context is used only to reach the main looper.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        final BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();//5.0以后的搜索方式
        // getBluetoothLeScanner returns null while Bluetooth is off, so the listener gets a
        // failure and neither a scan nor a timer starts.
        if (bluetoothLeScanner == null){
            String errorMsg = "未开启蓝牙";
            listener.onSearchFaild(errorMsg);
            return;
        }

        // Locals captured by anonymous classes must be final, so the flag set by the callback and
        // read by the stop task lives in an array slot.
        final boolean[] scanFailed = {false};

        final ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                BluetoothDevice device = result.getDevice();

                int rssi = result.getRssi();

                if (deviceArrayList.contains(device)){
                    return ;
                }
                deviceArrayList.add(device);

                listener.onSearchOneDevice(device, rssi);
            }

            // Batch results are not passed on to the listener.
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                scanFailed[0] = true;
                listener.onSearchFaild("扫描失败:" + errorCode);
            }
        };

        bluetoothLeScanner.startScan(scanCallback);

        Handler handler = new Handler(context.getMainLooper());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                bluetoothLeScanner.stopScan(scanCallback);
                // After a reported failure the stop notice is skipped, so the listener gets either
                // the failure or the stop, not both.
                if (!scanFailed[0]) {
                    listener.onSearchStop();
                }
            }
        }, scanPeriod * 1000);
    }


}
