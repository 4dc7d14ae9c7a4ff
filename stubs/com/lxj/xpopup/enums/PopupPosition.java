/*
 * A small replacement of XPopup (com.lxj.xpopup): the side a drawer popup slides in from.
 */
package com.lxj.xpopup.enums;

public enum PopupPosition {
    Left,
    Right
}
