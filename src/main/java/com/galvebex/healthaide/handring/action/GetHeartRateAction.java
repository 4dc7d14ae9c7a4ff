/*
 * Fetches the current heart rate from the device controller on a background thread. It delivers
 * the value to a GetHeartRateResultListener on the main thread, and takes the success path
 * whatever value comes back.
 */
package com.galvebex.healthaide.handring.action;

public class GetHeartRateAction extends BaseAction {
    private int mHeartRate;

    @Override
    public void execAction() {
        mHeartRate = getDeviceController().getHeartRate();// 获取当前心率
        execProcessSuccess();
    }

    @Override
    public void processSuccess() {
        ((GetHeartRateResultListener)getActionResultListener()).onGetHeartRateSuccess(mHeartRate);
    }

    @Override
    public boolean isValidation() {
        return true;
    }

    public interface GetHeartRateResultListener extends ActionResultListener{
        void onGetHeartRateSuccess(int heartRate);
    }
}
