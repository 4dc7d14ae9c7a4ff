/*
 * Asks the controller to start real-time heart-rate monitoring and always reports through
 * processSuccess. Whether the start worked travels as the boolean argument, so a false result
 * still reaches the listener's success callback instead of processFailed.
 */
package com.galvebex.healthaide.handring.action;

public class StartRealTimeHeartRateAction extends BaseAction {
    private boolean isStartSuccess = false;

    @Override
    public void execAction() {
        isStartSuccess = getDeviceController().startRealTimeHeartRate();// 启动实时心率监测
        execProcessSuccess();
    }

    @Override
    public void processSuccess() {
        ((StartRealTimeHeartRateResultListener)getActionResultListener()).onStartRealTimeHeartRateResult(isStartSuccess);
    }

    @Override
    public boolean isValidation() {
        return true;
    }

    public interface StartRealTimeHeartRateResultListener extends ActionResultListener{
        void onStartRealTimeHeartRateResult(boolean isStartRealTimeSuccess);
    }
}
