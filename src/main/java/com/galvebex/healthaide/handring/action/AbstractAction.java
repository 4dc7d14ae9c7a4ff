/*
 * Base for one-shot watch commands. start runs execAction on a fresh background thread. When the
 * subclass has its answer, it calls one of the exec wrappers, which post processSuccess,
 * processFailed or processProgress to the main looper so those handlers run on the UI thread. Call
 * setDevice and setActionResultListener before start, because subclasses read both.
 */
package com.galvebex.healthaide.handring.action;

import android.os.Handler;
import android.os.Looper;

import com.galvebex.healthaide.handring.manager.WatchControllerManager;

public abstract class AbstractAction {
    private WatchControllerManager deviceController;
    private ActionResultListener actionResultListener;

    public WatchControllerManager getDeviceController() {
        return deviceController;
    }

    public void setDevice(WatchControllerManager device) {
        this.deviceController = device;
    }

    public ActionResultListener getActionResultListener() {
        return actionResultListener;
    }

    public void setActionResultListener(ActionResultListener actionResultListener) {
        this.actionResultListener = actionResultListener;
    }

    /**
     * 在新线程中启动命令的执行
     */
    public void start() {
        // Each call spawns a new thread, so calling start twice runs execAction twice at the same
        // time against the same fields.
        new Thread() {
            @Override
            public void run() {
                // The thread was given no Runnable target, so Thread.run does nothing here.
                super.run();
                execAction();
            }
        }.start();
    }

    /**
     * 子类重写的的处理方法
     */
    public abstract void execAction();

    /**
     * 成功处理，这里确保在主线程中运行
     */
    public void execProcessSuccess() {
        // Each call creates a new Handler on the main looper. post returns at once, so the worker
        // thread may finish before processSuccess runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                processSuccess();
            }
        });
    }

    /**
     * 子类重写的处理成功的方法，跟业务相关
     */
    public abstract void processSuccess();

    /**
     * 处理失败
     */
    public void execProcessFailed() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                processFailed();
            }
        });
    }

    /**
     * 子类重写的处理失败的方法
     */
    public abstract void processFailed();

    /**
     * 执行进度处理
     */
    public void execProcessProgress() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                processProgress();
            }
        });
    }

    /**
     * 子类重写的处理进度的方法
     */
    public abstract void processProgress();

    /**
     * 验证是否通过
     */
    public abstract boolean isValidation();
    /**
     * 取消一个Action
     */
    public abstract void cancelAction() ;
}
