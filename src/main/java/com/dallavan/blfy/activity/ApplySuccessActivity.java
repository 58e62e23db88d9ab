/*
 * Shows the result page after an application is submitted. It loads the "MR_apply_success" text
 * config into a web view behind a loading dialog; cancelling that dialog cancels the load. A
 * throttled button opens the application record list and closes this page.
 */
package com.dallavan.blfy.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dallavan.blfy.R;
import com.dallavan.blfy.activity.base.BlfyBaseActivity;
import com.dallavan.common.model.TextConfigVo;
import com.dallavan.blfy.util.ClickThrottler;
import com.dallavan.blfy.util.CopywritingLoader;
import com.dallavan.blfy.util.IntentHelper;

/**
 * 申请成功
 */
public class ApplySuccessActivity extends BlfyBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blfy_activity_apply_success);
        initToolbar("\u63d0\u4ea4\u7ed3\u679c");
        bindCheckRecordButton();
        loadSuccessText();
    }

    private void loadSuccessText() {
        // Cancelling the dialog calls CopywritingLoader.cancel, which stops the pending load.
        showLoadingDialog(CopywritingLoader::cancel);
        CopywritingLoader.load(
                this,
                "MR_apply_success",
                new CopywritingLoader.Callback() {
                    @Override
                    public void onSuccess(TextConfigVo textConfig) {
                        CopywritingLoader.loadContent((WebView) ApplySuccessActivity.this.findViewById(R.id.web_view), textConfig);
                        ApplySuccessActivity.this.dismissLoadingDialog();
                    }
                    @Override
                    public void onFailure(String errorInfo) {
                        // On failure, the dialog is dismissed and the web view keeps no content.
                        ApplySuccessActivity.this.dismissLoadingDialog();
                    }
                });
    }

    private void bindCheckRecordButton() {
        ClickThrottler.throttleClicks(
                findViewById(R.id.check_record_tv), v -> onCheckRecordClick(v));
    }

    private void onCheckRecordClick(View view) {
        IntentHelper.startActivity(mContext, ApplyRecordActivity.class);
        // Finishing here means going back from the record list skips this result page.
        finish();
    }
}
