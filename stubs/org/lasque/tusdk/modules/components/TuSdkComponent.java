/*
 * A stand-in for the TuSDK image SDK's TuSdkComponent: a flow (album, editor) that reports its picture to
 * a delegate.
 */
package org.lasque.tusdk.modules.components;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;

public abstract class TuSdkComponent {

    public interface TuSdkComponentDelegate {
        void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment);
    }

    protected final TuSdkComponentDelegate delegate;
    private boolean autoDismissWhenCompleted;

    protected TuSdkComponent(TuSdkComponentDelegate delegate) {
        this.delegate = delegate;
    }

    public TuSdkComponent setAutoDismissWhenCompleted(boolean autoDismiss) {
        autoDismissWhenCompleted = autoDismiss;
        return this;
    }

    public abstract void showComponent();

    /** 报告结果，需要时关闭最后一步的界面 */
    protected void finish(TuSdkResult result, Error error, TuFragment lastFragment) {
        delegate.onComponentFinished(result, error, lastFragment);
        if (autoDismissWhenCompleted && lastFragment != null) {
            lastFragment.dismissActivityWithAnim();
        }
    }
}
