/*
 * Samples heart rate from the band roughly once a second and uploads the readings in batches.
 * onCreate starts a thread that, while the application's isStartRealTimeHeartRate flag stays true,
 * waits 10 seconds once and then 1 second per round before posting a message to a static handler.
 * Each message builds a GetHeartRateAction whose success callback stamps the reading in seconds
 * and appends it to the application's shared list. When that list holds at least five readings and
 * no upload is in flight, a copy is posted as JSON through Volley, and on success only the copied
 * entries are removed. The static mQueue and mUploading are shared by the handler, its callbacks
 * and the upload, and onCreate must run first because it sets mQueue.
 */
package com.galvebex.healthaide.handring.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.galvebex.healthaide.HealthAideApplication;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.handring.action.AbstractAction;
import com.galvebex.healthaide.handring.action.GetHeartRateAction;
import com.galvebex.healthaide.handring.listener.WatchControllerListener;
import com.galvebex.healthaide.handring.manager.WatchControllerManager;
import com.galvebex.healthaide.handring.model.HeartRateData;
import com.galvebex.healthaide.handring.model.LKLDecodeResult;
import com.galvebex.healthaide.handring.model.LKLICCardInfo;
import com.galvebex.healthaide.handring.model.RealTimeBackData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RealTimeHeartRateService extends Service {

    /**
     * Set in onCreate; uploadRealTimeHeartRateData posts through it, so an upload has no queue
     * until the service has been created.
     */
    private static RequestQueue mQueue;
    /**
     * The only message type the handler acts on; any other what value is ignored.
     */
    private static final int GET_HEART_RATE_TO_UPLOAD = 1;
    /**
     * True from just before a post until either Volley callback runs, so at most one upload from
     * this class is in flight; clearing it in both callbacks keeps later uploads possible.
     */
    private static boolean mUploading = false;

    /**
     * A no-argument Handler binds to the looper of the thread that first initializes this class,
     * so handleMessage runs there rather than on the polling thread.
     */
    private static Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each message creates a new action and a new result listener, so every tick asks the
            // band for one fresh reading.
            if (msg.what == GET_HEART_RATE_TO_UPLOAD){
                GetHeartRateAction action = new GetHeartRateAction();
                action.setActionResultListener(new GetHeartRateAction.GetHeartRateResultListener() {
                    @Override
                    public void onActionProgress() {
                    }

                    @Override
                    public void onGetHeartRateSuccess(int heartRate) {
                        Date date = new Date();
                        // Milliseconds are truncated to whole seconds, e.g. 12345678 ms becomes
                        // 12345.
                        long current_time = date.getTime() / 1000;
                        Log.e("ZYN","-----------------" + heartRate + "-------------------"
                                + current_time);
                        synchronized (this){
                            HealthAideApplication.getInstance().addHeartRateDataToList(new HeartRateData(heartRate,
                                    current_time,"YES"));

                            // upload once at least five readings have been collected
                            if (HealthAideApplication.getInstance().getHeartRateCount() >= 5 && !mUploading){
                                // The live list is passed in; the upload copies it first, so
                                // readings that arrive during the request are not lost.
                                uploadRealTimeHeartRateData(HealthAideApplication.getInstance().getAllHeartRateDataList());
                            }
                        }
                    }

                    @Override
                    public void onActionFailed() {
                        Log.e("ZYN","-----------------失败-------------------");
                    }
                });
                // Every callback of this controller listener is empty, so only the heart-rate
                // result listener above reacts to the outcome.
                action.setDevice(WatchControllerManager.getInstance(new WatchControllerListener() {
                    @Override
                    public void onCardSwipeDetected() {

                    }

                    @Override
                    public void onError(String errorState) {

                    }

                    @Override
                    public void onDecodeError(LKLDecodeResult result) {

                    }

                    @Override
                    public void onTimeout() {

                    }

                    @Override
                    public void onInterrupted() {

                    }

                    @Override
                    public void onNoDeviceDetected() {

                    }

                    @Override
                    public void onDeviceDisconnected() {

                    }

                    @Override
                    public void onDeviceConnected() {

                    }

                    @Override
                    public void otherError(int errorState, String errorMessage) {

                    }

                    @Override
                    public void onDecodeCompleted(String pan, String expiry, String tracks, int trackOneLength, int trackTwoLength, int trackThreeLength, String serialNumber, String ksn, String track2, String panSeqNumber) {

                    }

                    @Override
                    public void onEmvFinished(boolean success, LKLICCardInfo cardInfo) throws Exception {

                    }

                    @Override
                    public void onWaitingForDevice() {

                    }

                    @Override
                    public void onDevicePlugged() {

                    }

                    @Override
                    public void onDeviceUnplugged() {

                    }

                    @Override
                    public void onRequestSelectApplication() throws Exception {

                    }

                    @Override
                    public void onRequestOnline(LKLICCardInfo cardInfo) throws Exception {

                    }

                    @Override
                    public void onRequestTransferConfirm() throws Exception {

                    }

                    @Override
                    public void onRequestPinEntry() throws Exception {

                    }

                    @Override
                    public void onFallback() throws Exception {

                    }

                    @Override
                    public void onDecodingStart() {

                    }

                    @Override
                    public void onWaitingForCardSwipe() {

                    }

                    @Override
                    public void onWaitingForPinEnter() {

                    }

                    @Override
                    public void onPinInputCompleted(String pin, String currentWorkingKey, int keyID) {

                    }
                }));
                execAction(action);
            }
        }
    };

    /**
     * If isValidation returns false the action is dropped without notice and no reading is taken
     * for that tick.
     */
    private static void execAction(AbstractAction action) {
        if (action.isValidation()) {
            action.start();
        }
    }

    /**
     * Zero only before the first wait; after it the value is set to Integer.MAX_VALUE, and only
     * zero versus non-zero matters.
     */
    private int flag = 0;
    @Override
    public void onCreate() {
        super.onCreate();
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        // The flag is checked before each sleep, so if it turns false mid-sleep one more message
        // is still sent before the loop ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (HealthAideApplication.getInstance().isStartRealTimeHeartRate){
                    // wait longer before the first request
                    if (flag == 0){
                        SystemClock.sleep(10 * 1000);
                        flag = Integer.MAX_VALUE;
                    }else {
                        SystemClock.sleep(1000);
                    }

                    mHandler.sendEmptyMessage(GET_HEART_RATE_TO_UPLOAD);
                }

                // Clears every pending message and callback on the shared static handler, so ticks
                // queued but not yet handled are dropped once polling stops.
                mHandler.removeCallbacksAndMessages(null);
            }
        }).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }


    /**
     * Packs the band serial and user id from SPUtils, a fixed app build and type "HEART", the
     * application's startRealTimeHeartRateDate as index, and the readings as [seconds, rate] pairs
     * into a RealTimeBackData. It then serializes that with Gson and posts it as the form field
     * "data".
     */
    public static void uploadRealTimeHeartRateData(List<HeartRateData> list){
        // The copy is what the success callback removes, so entries added to the shared list after
        // this point survive the removal.
        final List<HeartRateData> sent = new ArrayList<>(list);
        HashMap<String,String> paramas = new HashMap<>();
        RealTimeBackData backData = new RealTimeBackData();
        backData.setLakala_sn(SPUtils.getInstance().getString("band_sn"));
        backData.setApp_build("com.galvebex.healthaide");
        backData.setType("HEART");
        backData.setIndex(HealthAideApplication.getInstance().startRealTimeHeartRateDate);
        backData.setUser_id(SPUtils.getInstance().getInt("userid"));

        // each entry is [update time, heart rate]
        List<List<Long>> lists = new ArrayList<>();
        for (int i = 0; i < list.size(); i ++){
            List<Long> longList = new ArrayList<>();
            longList.add(list.get(i).getUpdateTime());
            // The int rate is widened so both values fit one List<Long>; a reading of 72 taken at
            // 12345 s becomes [12345, 72].
            longList.add((long)list.get(i).getHeartRate());
            lists.add(longList);
        }

        backData.setData(lists);
        String json = new Gson().toJson(backData);
        paramas.put("data",json);
        // Set before the request so ticks handled while it is in flight keep adding readings
        // without starting a second upload.
        mUploading = true;

        // The endpoint comes from the "healthaide.band.push.url" system property, falling back to
        // the built-in default when it is unset.
        VolleyUtils.post(mQueue, System.getProperty("healthaide.band.push.url", "https://activity.iot-service.example/v1/mamboPush"), paramas, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                Log.e("ZYN","---------------" + response + "---------------");
                // Only the readings sent are removed; those that arrived meanwhile stay.
                HealthAideApplication.getInstance().getAllHeartRateDataList().removeAll(sent);
                // Once cleared, the next reading that leaves five or more in the list starts a new
                // upload.
                mUploading = false;
            }

            @Override
            public void onError(VolleyError errorMsg) {
                Log.e("ZYN","---------------上传失败---------------");
                // Nothing is removed on failure, so the list keeps growing and the next upload
                // resends the failed readings along with the new ones.
                mUploading = false;
            }
        });
    }
}
