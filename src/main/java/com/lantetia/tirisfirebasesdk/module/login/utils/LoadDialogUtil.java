package com.lantetia.tirisfirebasesdk.module.login.utils;

import android.content.Context;
import android.view.Gravity;

import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.login.dialog.CommonBaseDialog;

public class LoadDialogUtil {
    public CommonBaseDialog mProgressDialog;

    /**
     * 显示dialog
     */
    public void showProgressDialog(Context context) {
        // Each call replaces the stored dialog. A dialog shown earlier but never hidden can then
        // no longer be dismissed by hideProgressDialog.
        mProgressDialog = CommonBaseDialog.showDialog(context, R.layout.dialog_loading)
                .setOnTouchOutside(false)
                .setDialogLocation(Gravity.CENTER,50,0,50,0);
        mProgressDialog.show();
    }

    /**
     * 隐藏Dialog
     */
    public void hideProgressDialog() {
        // Does nothing if no dialog was created or it is already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
