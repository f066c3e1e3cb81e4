/*
 * Base activity for the login screens: it keeps one progress-dialog helper per activity, hides the
 * soft keyboard when asked, and hides the dialog whenever the activity stops.
 */
package com.lantetia.tirisfirebasesdk.module.login.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lantetia.tirisfirebasesdk.module.login.utils.LoadDialogUtil;

public class BaseActivity extends AppCompatActivity {

    public LoadDialogUtil mProgressDialog;


    public void showProgressDialog() {
        // The helper is created on the first show and then reused, so repeated calls don't make
        // new helpers.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadDialogUtil();
        }
        mProgressDialog.showProgressDialog(this);
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.hideProgressDialog();
        }
    }


    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        hideProgressDialog();
    }
}
