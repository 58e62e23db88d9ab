/*
 * Payment success page that shows a back button and success tips fetched as copywriting under
 * "MR_payment_success". A loading dialog covers the fetch, and cancelling it cancels the loader.
 * The dialog is dismissed whether the fetch succeeds or fails.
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

public class BlfyPaySuccessActivity extends BlfyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blfy_activity_pay_success);
        initToolbar("支付成功");
        // The back button only finishes this activity and leaves no result.
        ClickThrottler.throttleClicks(findViewById(R.id.back_rtv), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadSuccessTips();
    }

    private void loadSuccessTips() {
        // The cancel hook lets the user abort the copywriting request by cancelling the dialog.
        showLoadingDialog(CopywritingLoader::cancel);
        CopywritingLoader.load(this, "MR_payment_success", new CopywritingLoader.Callback() {
            @Override
            public void onSuccess(TextConfigVo vo) {
                // The WebView is looked up when the callback runs rather than being cached in a
                // field.
                CopywritingLoader.loadContent((WebView) findViewById(R.id.web_view), vo);
                dismissLoadingDialog();
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(String msg) {
                // On failure the dialog closes and the tips area stays empty, with no retry.
                dismissLoadingDialog();
            }
        });

    }
}
