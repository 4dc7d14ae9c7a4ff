/*
 * A small replacement of XPopup (com.lxj.xpopup): a drawer that slides in from one side over a
 * shade, in its own full-screen dialog. Subclasses give the drawer layout in getImplLayoutId()
 * and find its views in onCreate(); a tap on the shade or dismiss() closes it.
 */
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.PopupPosition;

public abstract class DrawerPopupView extends FrameLayout {

    private static final int ANIM_DURATION = 250;

    private PopupPosition popupPosition = PopupPosition.Left;
    private boolean hasStatusBarShadow;
    private View drawer;
    private Dialog dialog;

    public DrawerPopupView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        // A tap on the shade always closes the drawer in this stub, while the library's
        // XPopup.Builder can turn that off with dismissOnTouchOutside, which this stub does not
        // offer.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected abstract int getImplLayoutId();

    /**
     * Called once, when the drawer layout has been inflated into this view.
     */
    protected void onCreate() {
    }

    public void setOptions(PopupPosition popupPosition, boolean hasStatusBarShadow) {
        this.popupPosition = popupPosition;
        this.hasStatusBarShadow = hasStatusBarShadow;
    }

    public DrawerPopupView show() {
        if (drawer == null) {
            drawer = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            // 抽屉内的点击不关闭弹窗
            drawer.setClickable(true);
            addView(drawer);
            onCreate();
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) drawer.getLayoutParams();
        lp.gravity = popupPosition == PopupPosition.Right ? Gravity.END : Gravity.START;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        drawer.setLayoutParams(lp);

        if (dialog == null) {
            dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(this);
        }
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (hasStatusBarShadow) {
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            }
        }
        dialog.show();
        post(new Runnable() {
            @Override
            public void run() {
                float from = popupPosition == PopupPosition.Right ? drawer.getWidth() : -drawer.getWidth();
                drawer.setTranslationX(from);
                drawer.animate().translationX(0).setDuration(ANIM_DURATION).start();
            }
        });
        return this;
    }

    public void dismiss() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        float to = popupPosition == PopupPosition.Right ? drawer.getWidth() : -drawer.getWidth();
        drawer.animate().translationX(to).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }).start();
    }
}
