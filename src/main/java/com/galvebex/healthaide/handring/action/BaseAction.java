/*
 * Default action whose hooks only log under the runtime class name, and subclasses override the
 * ones they need. Its failure handler also forwards to the listener, so set a listener before
 * execProcessFailed is called.
 */
package com.galvebex.healthaide.handring.action;

import android.util.Log;

public class BaseAction extends AbstractAction{
    private final String TAG = getClass().getSimpleName();
    @Override
    public void execAction() {
        Log.e(TAG,"execAction");
    }

    @Override
    public void cancelAction() {
        Log.e(TAG,"cancelAction");
    }

    @Override
    public void processSuccess() {
        Log.e(TAG,"processSuccess");
    }

    @Override
    public void processFailed() {
        Log.e(TAG,"processFailed");
        // 调用失败接口
        getActionResultListener().onActionFailed();
    }

    @Override
    public void processProgress() {
        Log.e(TAG,"processProgress");
    }

    @Override
    public boolean isValidation() {
        return true;
    }
}
