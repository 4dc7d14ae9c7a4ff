/*
 * Fetches the device information object from the controller on a background thread and delivers it
 * on the main thread to a GetDeviceInfoActionResultListener.
 */
package com.galvebex.healthaide.handring.action;

import com.galvebex.healthaide.handring.model.LKLDeviceInfo;

public class GetDeviceInfoAction extends BaseAction {
    private final String TAG = getClass().getSimpleName();
    private LKLDeviceInfo mLKLDeviceInfo;

    @Override
    public void execAction() {
        mLKLDeviceInfo = getDeviceController().getDeviceInfo();
        execProcessSuccess();
    }

    /**
     * mLKLDeviceInfo stays null until execAction has assigned it. The listener must implement the
     * nested interface, or the cast throws.
     */
    @Override
    public void processSuccess() {
        ((GetDeviceInfoActionResultListener)getActionResultListener()).onGetDeviceInfoSuccess(mLKLDeviceInfo);
    }

    @Override
    public boolean isValidation() {
        return true;
    }

    public interface GetDeviceInfoActionResultListener extends ActionResultListener{
        void onGetDeviceInfoSuccess(LKLDeviceInfo deviceInfo);
    }
}
