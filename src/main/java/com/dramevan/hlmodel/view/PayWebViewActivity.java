package com.dramevan.hlmodel.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

public class PayWebViewActivity extends BaseWebActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean handleUrl(WebView view, String url) {
        // WeChat pay links are handed to the WeChat app
        if (url != null && url.startsWith("weixin://")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri ur = Uri.parse(url);
            intent.setData(ur);
            try {
                startActivity(intent);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
                // Returning true keeps the WebView from loading the scheme itself; the screen
                // closes 2 seconds after the app is launched.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                clearCookies();
                return true;
            }
        }
        return super.handleUrl(view, url);
    }

    /**
     * Shows a notice that WeChat must be installed; confirming closes this screen, and cancelling
     * does nothing.
     */
    public void clearCookies() {
        DialogHelper.DialogListener listener =  new DialogHelper.DialogListener(){

            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        };
        DialogHelper.showDialog(this, "温馨提示", "微信支付需要安装微信客户端，请先下载安装",
                listener);
    }
}
