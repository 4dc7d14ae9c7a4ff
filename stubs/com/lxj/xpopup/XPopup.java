/*
 * A small replacement of XPopup (com.lxj.xpopup): the builder that sets up and shows a popup.
 */
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.DrawerPopupView;
import com.lxj.xpopup.enums.PopupPosition;

public class XPopup {

    public static class Builder {
        private final Context context;
        private PopupPosition popupPosition = PopupPosition.Left;
        private boolean hasStatusBarShadow;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder popupPosition(PopupPosition popupPosition) {
            this.popupPosition = popupPosition;
            return this;
        }

        /**
         * @param hasStatusBarShadow true: the shade also covers the status bar
         */
        public Builder hasStatusBarShadow(boolean hasStatusBarShadow) {
            this.hasStatusBarShadow = hasStatusBarShadow;
            return this;
        }

        public DrawerPopupView asCustom(DrawerPopupView popupView) {
            popupView.setOptions(popupPosition, hasStatusBarShadow);
            return popupView;
        }
    }
}
