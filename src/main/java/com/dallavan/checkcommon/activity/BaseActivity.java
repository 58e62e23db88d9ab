/*
 * Base activity for the module's screens: it wires the title bar and shows one non-cancelable
 * loading dialog at a time. showLoading and hideLoading are not counted: a second show is ignored,
 * and the first hide closes the dialog.
 */
package com.dallavan.checkcommon.activity;

import android.widget.TextView;

import com.dallavan.checkappointment.R;
import com.dallavan.checkbaselib.framework.mvc.BaseMvcActivity;
import com.dallavan.checkcommon.view.dialog.LoadingDialog;

/**
 * Base screen of the module: the layout's title bar (title, back) and a loading dialog that
 * shows while a request runs.
 */
public abstract class BaseActivity extends BaseMvcActivity {

    /**
     * Null exactly while no loading dialog is showing.
     */
    private LoadingDialog.Builder loadingDialog;

    /**
     * Shows the title in the layout's title bar; its back icon closes the screen.
     */
    public void initTitle(String title) {
        ((TextView) findViewById(R.id.check_title_tv)).setText(title);
        findViewById(R.id.check_back_iv).setOnClickListener(v -> finish());
    }

    /**
     * Shows the loading dialog, unless it shows already (the requests of two pages overlap).
     */
    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            // A non-cancelable dialog means the back key cannot close it while a request runs.
            loadingDialog = new LoadingDialog.Builder(this).setCancelable(false).setLayout(R.layout.checkappoint_dialog_loading);
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    /**
     * Hides the loading dialog.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field lets the next showLoading build a new dialog.
            loadingDialog = null;
        }
    }
}
