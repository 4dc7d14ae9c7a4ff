/*
 * Keeps one shared Bluetooth LE connection to a wristband and offers blocking reads over it:
 * battery level, serial number, firmware revision and heart rate. connectDevice opens a GATT
 * connection; the callback then discovers services, marks the manager connected and posts the
 * result on the main thread, while a disconnect tears everything down. Each read or descriptor
 * write runs in a synchronized method that arms a latch, sends the request and waits up to 10
 * seconds for the matching callback. Heart-rate notifications store the latest value and wake a
 * waiting getHeartRate.
 */
package com.galvebex.healthaide.handring.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvebex.healthaide.handring.listener.LKLDeviceConnectListener;
import com.galvebex.healthaide.handring.listener.WatchControllerListener;
import com.galvebex.healthaide.handring.model.Device;
import com.galvebex.healthaide.handring.model.LKLDeviceInfo;
import com.galvebex.healthaide.handring.model.WatchType;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 手环控制器，全局只有一个实例（网页和实时心率服务共用同一个连接）。
 * 通过蓝牙 GATT 的标准服务和手环通信：电量(0x180F)、心率(0x180D)、设备信息(0x180A)。
 * 获取数据的方法都会阻塞等待手环返回，只能在子线程调用；连接结果在主线程回调。
 */
public class WatchControllerManager {

    private static final String TAG = "WatchControllerManager";

    /**
     * 连接失败的错误码
     */
    public static final int ERROR_BLUETOOTH_UNAVAILABLE = -1;
    public static final int ERROR_INVALID_ADDRESS = -2;
    public static final int ERROR_SERVICE_DISCOVERY = -3;

    /**
     * Upper limit for each blocking read, descriptor write and heart-rate wait.
     */
    private static final long TIMEOUT_SECONDS = 10;

    private static final UUID SERVICE_BATTERY = uuid16(0x180F);
    private static final UUID CHAR_BATTERY_LEVEL = uuid16(0x2A19);
    private static final UUID SERVICE_HEART_RATE = uuid16(0x180D);
    private static final UUID CHAR_HEART_RATE_MEASUREMENT = uuid16(0x2A37);
    private static final UUID SERVICE_DEVICE_INFO = uuid16(0x180A);
    private static final UUID CHAR_SERIAL_NUMBER = uuid16(0x2A25);
    private static final UUID CHAR_FIRMWARE_REVISION = uuid16(0x2A26);
    /**
     * Client Characteristic Configuration descriptor; writing it turns notifications on or off on
     * the wristband.
     */
    private static final UUID DESCRIPTOR_CLIENT_CONFIG = uuid16(0x2902);

    private static WatchControllerManager instance;

    private WatchControllerListener mListener;
    private Context mContext;
    private WatchType mWatchType;
    /**
     * Connection results and listener events are posted through this handler, so they run on the
     * main thread whichever thread the GATT callback uses.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * volatile because GATT callbacks on another thread compare against it.
     */
    private volatile BluetoothGatt mGatt;
    private Device mDevice;
    private volatile LKLDeviceConnectListener mConnectListener;
    private volatile boolean mIsConnected;

    // 当前一次读写操作的等待和结果
    private volatile CountDownLatch mOperationLatch;
    private volatile boolean mOperationSuccess;
    private volatile byte[] mOperationValue;
    /**
     * Tells which callback completes the current operation; callbacks for other UUIDs are dropped.
     */
    private volatile UUID mOperationUuid;

    // 心率：最近一次测量值和等待下一次测量的锁
    private volatile boolean mIsRealTimeHeartRate;
    private volatile int mLastHeartRate;
    /**
     * Replaced by each getHeartRate call; a notification releases whichever latch is current.
     */
    private volatile CountDownLatch mHeartRateLatch;

    private WatchControllerManager(WatchControllerListener listener) {
        mListener = listener;
    }

    /**
     * 获取全局的控制器，第一次调用时的监听一直有效
     */
    public static synchronized WatchControllerManager getInstance(WatchControllerListener listener) {
        if (instance == null) {
            instance = new WatchControllerManager(listener);
        }
        return instance;
    }

    /**
     * 设置手环型号
     */
    public void setWatchType(Context context, WatchType watchType) {
        // The application context is kept so the singleton does not hold an Activity;
        // connectDevice fails until this method has been called.
        mContext = context.getApplicationContext();
        mWatchType = watchType;
    }

    /**
     * 连接手环，结果在主线程回调
     */
    public synchronized void connectDevice(Device device, LKLDeviceConnectListener listener) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Early failures are also posted, so the listener is called back on the main thread rather
        // than inside this call.
        if (mContext == null || adapter == null || !adapter.isEnabled()) {
            postConnectResult(listener, false, ERROR_BLUETOOTH_UNAVAILABLE);
            return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(device.getAddress())) {
            postConnectResult(listener, false, ERROR_INVALID_ADDRESS);
            return;
        }
        // Any earlier connection is closed first; its callbacks then no longer match mGatt and are
        // ignored.
        closeGatt();
        mDevice = device;
        mConnectListener = listener;
        BluetoothDevice bluetoothDevice = adapter.getRemoteDevice(device.getAddress());
        // autoConnect false asks for a direct connection attempt; the outcome arrives in
        // mGattCallback.
        mGatt = bluetoothDevice.connectGatt(mContext, false, mGattCallback);
    }

    /**
     * 获取电量百分比，失败返回 0
     */
    public int getBattery() {
        byte[] value = readCharacteristic(SERVICE_BATTERY, CHAR_BATTERY_LEVEL);
        // The byte is read as unsigned (0 to 255); a failed read and a real 0% both give 0.
        return value == null || value.length == 0 ? 0 : value[0] & 0xFF;
    }

    /**
     * 获取设备信息，没有连接时返回 null
     */
    public LKLDeviceInfo getDeviceInfo() {
        // Name and address come from the stored Device; serial number and firmware are read over
        // GATT and become null if a read fails or times out.
        if (!mIsConnected) {
            return null;
        }
        LKLDeviceInfo info = new LKLDeviceInfo();
        info.setName(mDevice.getName());
        info.setAddress(mDevice.getAddress());
        // Each read can block for up to 10 seconds, so this method can take up to 20.
        info.setSN(readString(SERVICE_DEVICE_INFO, CHAR_SERIAL_NUMBER));
        info.setFirmwareVersion(readString(SERVICE_DEVICE_INFO, CHAR_FIRMWARE_REVISION));
        return info;
    }

    /**
     * 获取当前心率：等待手环的下一次心率测量，超时返回 0
     */
    public int getHeartRate() {
        CountDownLatch latch = new CountDownLatch(1);
        // The latch is installed before notifications are enabled, so a measurement that arrives
        // during the descriptor write is not lost.
        mHeartRateLatch = latch;
        // Snapshot, so that only a call that found real-time mode off turns off the notification
        // it turned on.
        boolean isRealTime = mIsRealTimeHeartRate;
        // 没有开启实时心率时临时打开一次心率通知
        if (!isRealTime && !setHeartRateNotification(true)) {
            return 0;
        }
        int heartRate = 0;
        try {
            // On timeout await returns false and the result stays 0; otherwise the value stored by
            // the notification is returned.
            if (latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                heartRate = mLastHeartRate;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that await cleared, so the calling thread can still see
            // it.
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            // Checked again under the lock: if real-time mode was started while this call waited,
            // notifications stay on.
            if (!isRealTime && !mIsRealTimeHeartRate) {
                setHeartRateNotification(false);
            }
        }
        return heartRate;
    }

    /**
     * 开启实时心率（打开心率测量通知）
     */
    public synchronized boolean startRealTimeHeartRate() {
        // Failure is recorded too, so a failed start leaves real-time mode off.
        mIsRealTimeHeartRate = setHeartRateNotification(true);
        return mIsRealTimeHeartRate;
    }

    /**
     * 停止实时心率（关闭心率测量通知）
     */
    public boolean stopRealTimeHeartRate() {
        // The mode is cleared only after the wristband confirms the write, so a failed stop leaves
        // it marked as on.
        boolean success = setHeartRateNotification(false);
        if (success) {
            mIsRealTimeHeartRate = false;
        }
        return success;
    }

    /* ---------------------------- GATT ---------------------------- */

    private String readString(UUID service, UUID characteristic) {
        byte[] value = readCharacteristic(service, characteristic);
        // Bytes are decoded as UTF-8, Android's default charset, and trim removes leading and
        // trailing whitespace and control characters such as NUL.
        return value == null ? null : new String(value).trim();
    }

    /**
     * synchronized so operations run one at a time and share the single set of mOperation fields.
     */
    private synchronized byte[] readCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            return null;
        }
        // Set before the request so a callback that arrives at once already matches.
        mOperationUuid = characteristicUuid;
        // The latch is armed before the request is sent; arming it afterwards could let a fast
        // callback count down an old latch and be missed.
        startOperation();
        if (!mGatt.readCharacteristic(characteristic)) {
            // If the stack rejects the request, no callback will come, so this returns at once
            // instead of waiting for the timeout.
            return null;
        }
        // A timeout or a failed status gives null.
        return waitOperation() ? mOperationValue : null;
    }

    private synchronized boolean setHeartRateNotification(boolean enable) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(SERVICE_HEART_RATE, CHAR_HEART_RATE_MEASUREMENT);
        // setCharacteristicNotification only enables delivery on the phone; the wristband starts
        // sending once the descriptor below has been written.
        if (characteristic == null || !mGatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_CLIENT_CONFIG);
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        mOperationUuid = DESCRIPTOR_CLIENT_CONFIG;
        startOperation();
        if (!mGatt.writeDescriptor(descriptor)) {
            return false;
        }
        // True only when onDescriptorWrite reports success within the timeout.
        return waitOperation();
    }

    private BluetoothGattCharacteristic findCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGatt gatt = mGatt;
        // Returns null until services have been discovered, so reads and writes fail at once
        // before a connection is ready.
        if (!mIsConnected || gatt == null) {
            return null;
        }
        BluetoothGattService service = gatt.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }

    private void startOperation() {
        mOperationSuccess = false;
        mOperationValue = null;
        // Each operation gets a new latch, and any latch from an earlier timed-out operation is
        // dropped.
        mOperationLatch = new CountDownLatch(1);
    }

    private boolean waitOperation() {
        try {
            // After a timeout the result is false even if a late callback sets the success flag
            // afterwards.
            return mOperationLatch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS) && mOperationSuccess;
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private void finishOperation(boolean success, byte[] value) {
        // Result and value are stored before countDown, so the waiting thread sees them once it
        // wakes.
        mOperationSuccess = success;
        mOperationValue = value;
        if (mOperationLatch != null) {
            mOperationLatch.countDown();
        }
    }

    private synchronized void closeGatt() {
        if (mGatt != null) {
            // After close, mGatt is null, so later callbacks for the old object are ignored.
            mGatt.close();
            mGatt = null;
        }
        mIsConnected = false;
        // Real-time mode ends with the connection and has to be started again after reconnecting.
        mIsRealTimeHeartRate = false;
    }

    private void postConnectResult(final LKLDeviceConnectListener listener, final boolean result, final int errorCode) {
        // Without a listener the result is dropped.
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.connectResult(result, errorCode);
            }
        });
    }

    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Ignores callbacks from a connection that has been replaced or closed.
            if (gatt != mGatt) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                // The connection alone is not reported as success; that waits for
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Read before closeGatt clears it, to tell a lost connection from a failed
                // attempt.
                boolean wasConnected = mIsConnected;
                // 先结束正在等待的读写，再释放连接
                finishOperation(false, null);
                closeGatt();
                if (wasConnected) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onDeviceDisconnected();
                            }
                        }
                    });
                } else {
                    // 还没连上就断开，算作连接失败
                    postConnectResult(mConnectListener, false, status);
                    // Cleared so that one attempt produces only one connection result.
                    mConnectListener = null;
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (gatt != mGatt) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The manager only counts as connected once services are known, because
                // findCharacteristic needs them.
                mIsConnected = true;
                postConnectResult(mConnectListener, true, 0);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onDeviceConnected();
                        }
                    }
                });
            } else {
                Log.e(TAG, "discover services failed: " + status);
                // Closes the half-open connection; its later disconnect callback then fails the
                // gatt == mGatt check and is ignored.
                closeGatt();
                postConnectResult(mConnectListener, false, ERROR_SERVICE_DISCOVERY);
            }
            // Cleared on both outcomes, so this listener gets no second result from a later
            // disconnect.
            mConnectListener = null;
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Matches by characteristic UUID only; reads that nothing is waiting for are dropped.
            if (!characteristic.getUuid().equals(mOperationUuid)) {
                return;
            }
            finishOperation(status == BluetoothGatt.GATT_SUCCESS, characteristic.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (!descriptor.getUuid().equals(mOperationUuid)) {
                return;
            }
            finishOperation(status == BluetoothGatt.GATT_SUCCESS, null);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (!CHAR_HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
                return;
            }
            byte[] value = characteristic.getValue();
            // At least a flags byte and one value byte are needed.
            if (value == null || value.length < 2) {
                return;
            }
            // 标志位第0位为1时心率是16位，否则是8位
            if ((value[0] & 0x01) != 0 && value.length >= 3) {
                // Little-endian: the bytes 0x2C then 0x01 give 0x012C = 300.
                mLastHeartRate = (value[1] & 0xFF) | ((value[2] & 0xFF) << 8);
            } else {
                mLastHeartRate = value[1] & 0xFF;
            }
            // Releases whichever getHeartRate is waiting; with none waiting, only mLastHeartRate
            // changes.
            CountDownLatch latch = mHeartRateLatch;
            if (latch != null) {
                latch.countDown();
            }
        }
    };

    private static UUID uuid16(int shortUuid) {
        // Places a 16-bit assigned number into the Bluetooth base UUID: 0x180F becomes
        // 0000180f-0000-1000-8000-00805f9b34fb.
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
    }
}
