/*
 * Routes dialog button clicks by view id. The dismissOnConfirm flag, chosen at construction,
 * decides both whether confirm closes the dialog and whether a cancel click calls onCancel
 * directly.
 */
package com.galvebex.healthaide.common.util;

import android.app.Dialog;
import android.view.View;

import com.galvebex.healthaide.R;

/**
 * DialogUtils 对话框按钮的点击处理：tv_dialog_confirm 回调 onConfirm，其他按钮（取消、关闭）回调 onCancel，
 * 点击后关闭对话框。listener 可以为 null。
 */
public class OnButtonClickListener implements View.OnClickListener {

    private Dialog mDialog;
    private DialogUtils.OnDialogButtonClickListener mListener;
    private boolean mDismissOnConfirm;

    public OnButtonClickListener(Dialog dialog, DialogUtils.OnDialogButtonClickListener listener) {
        this(dialog, listener, true);
    }

    /**
     * dismissOnConfirm 为 false 时（编辑对话框），确定不关闭对话框，由调用者检查输入后自己关闭；
     * 取消只关闭对话框，onCancel 由对话框自己的 OnDismissListener 回调。
     */
    public OnButtonClickListener(Dialog dialog, DialogUtils.OnDialogButtonClickListener listener,
                                 boolean dismissOnConfirm) {
        mDialog = dialog;
        mListener = listener;
        mDismissOnConfirm = dismissOnConfirm;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_dialog_confirm) {
            if (mDismissOnConfirm) {
                // The dialog is dismissed before onConfirm runs, so the listener sees it already
                // closing.
                mDialog.dismiss();
            }
            if (mListener != null) {
                mListener.onConfirm();
            }
        } else {
            // Any view other than the confirm id takes this branch, so close icons and cancel
            // buttons behave the same.
            mDialog.dismiss();
            // Only the default mode calls onCancel here, and a null listener is skipped in both
            // branches.
            if (mDismissOnConfirm && mListener != null) {
                mListener.onCancel();
            }
        }
    }
}
