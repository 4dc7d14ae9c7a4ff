/*
 * Counterpart of the start action, for stopping real-time heart-rate monitoring. The controller's
 * boolean is kept in isStopSuccess and passed to a StopRealTimeHeartRateResultListener on the main
 * thread. This action never calls execProcessFailed.
 */
package com.galvebex.healthaide.handring.action;

public class StopRealTimeHeartRateAction extends BaseAction {
    private boolean isStopSuccess = false;

    @Override
    public void execAction() {
        isStopSuccess = getDeviceController().stopRealTimeHeartRate();// 停止实时心率监测
        execProcessSuccess();
    }

    @Override
    public void processSuccess() {
        ((StopRealTimeHeartRateResultListener)getActionResultListener()).onStopRealTimeHeartRateResult(isStopSuccess);
    }

    @Override
    public boolean isValidation() {
        return true;
    }

    public interface StopRealTimeHeartRateResultListener extends ActionResultListener{
        void onStopRealTimeHeartRateResult(boolean isStopSuccess);
    }
}
