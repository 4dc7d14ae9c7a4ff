/*
 * A plain Dialog that shows the dialog_my_profile layout with the theme passed in by the caller.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.galvebex.healthaide.R;

/**
 * 个人资料中编辑单项（昵称、性别、姓名、电话）的对话框，
 * 内容由 ActivityProfile.showEditDialog 设置并检查
 */
public class MyProfileDialog extends Dialog {

    public MyProfileDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs when the dialog is first shown, so the layout's views exist only from then on.
        setContentView(R.layout.dialog_my_profile);
    }
}
