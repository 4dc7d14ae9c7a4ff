/*
 * Reads the battery level from the device controller on the worker thread and stores it in a
 * field. It then posts success so that the main thread hands the value to the listener.
 */
package com.galvebex.healthaide.handring.action;

public class GetBatteryAction extends BaseAction {
    private final String TAG = getClass().getSimpleName();
    private int mBatterPercent = 0;

    @Override
    public void execAction() {
        mBatterPercent = getDeviceController().getBattery();
        execProcessSuccess();
    }

    /**
     * The listener must implement GetBatteryActionResultListener, or this cast throws
     * ClassCastException.
     */
    @Override
    public void processSuccess() {
        ((GetBatteryActionResultListener)getActionResultListener()).onGetBatterySuccess(mBatterPercent);
    }

    @Override
    public boolean isValidation() {
        return true;
    }

    public interface GetBatteryActionResultListener extends ActionResultListener{
        void onGetBatterySuccess(int percent);
    }
}
