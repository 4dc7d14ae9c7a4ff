/*
 * Holds the text of one option shown in BottomDialog; it is set once and read through getText.
 */
package com.galvebex.healthaide.widget.BottomDialog;

/**
 * 底部对话框中的一项
 */
public class DialogListViewItem {

    private CharSequence mText;

    public DialogListViewItem(String text) {
        mText = text;
    }

    public CharSequence getText() {
        return mText;
    }
}
