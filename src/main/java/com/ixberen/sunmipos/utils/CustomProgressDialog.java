/*
 * Dialog subclass built through createDialog, which applies the app's progress style and layout
 * and centers the window.
 */
package com.ixberen.sunmipos.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.ixberen.sunmipos.R;

/**
 * 加载中的转圈对话框
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.custom_progress_dialog);
        // A constructed Dialog already has its window, so gravity is set on its attributes before
        // the dialog is shown.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }
}
