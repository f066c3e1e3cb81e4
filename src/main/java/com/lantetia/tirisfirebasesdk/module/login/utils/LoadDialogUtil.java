/*
 * Keeps at most one loading dialog per helper instance, replacing and hiding it on request.
 */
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
        // A dialog shown earlier but never hidden is closed before the stored one is replaced.
        hideProgressDialog();
        mProgressDialog = CommonBaseDialog.showDialog(context, R.layout.dialog_loading)
                .setOnTouchOutside(false)
                .setDialogLocation(Gravity.CENTER,50,0,50,0);
        mProgressDialog.show();
    }

    /**
     * 隐藏Dialog
     */
    public void hideProgressDialog() {
        // Does nothing when no dialog was shown or it is already dismissed; the reference is kept
        // after dismissal.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
