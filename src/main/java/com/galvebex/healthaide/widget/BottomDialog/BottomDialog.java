/*
 * A Dialog that lists DialogListViewItem options from the bottom edge of the screen, with a cancel
 * button below them. Items and the click listener are set before the dialog is shown. onCreate
 * runs on the first show, builds the list adapter from mItems and attaches the handlers. A chosen
 * option dismisses the dialog and is reported together with its position.
 */
package com.galvebex.healthaide.widget.BottomDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galvebex.healthaide.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从底部弹出的选项对话框：选项列表加一个"取消"。点选项后关闭并回调；点取消或点外面为 cancel，
 * 回调 OnCancelListener。
 */
public class BottomDialog extends Dialog {

    private List<DialogListViewItem> mItems = new ArrayList<>();
    private OnBottomDialogItemOnClickListener mOnItemClickListener;

    public BottomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Call this before the first show, since the list adapter is created from these items in
     * onCreate.
     */
    public void addItem(DialogListViewItem item) {
        mItems.add(item);
    }

    public void setOnBottomDialogItemOnClickListener(OnBottomDialogItemOnClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_dialog);
        setCanceledOnTouchOutside(true);

        // The window is stretched to full width, anchored to the bottom and sized to its content.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView lvItems = (ListView) findViewById(R.id.lv_bottom_dialog);
        lvItems.setAdapter(new DialogListViewAdapter(getContext(), mItems));
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the callback, so the listener sees a closed dialog; dismiss,
                // unlike cancel, does not fire OnCancelListener.
                dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(mItems.get(position), position);
                }
            }
        });
        findViewById(R.id.tv_bottom_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    public interface OnBottomDialogItemOnClickListener {
        void onItemClick(DialogListViewItem item, int position);
    }
}
