/*
 * Web screen built on BaseWebActivity that adds payment return handling, image picking and extra
 * header controls. When BSINCPManager is enabled, two header controls appear: one opens a dialog
 * to edit and load a stored server URL, and the other switches to ChooseMActivity to pick a
 * merchant. URL handling goes through UrlSchemeHandler, with the parent's handling as fallback.
 * For Alipay returns, the return_url query value is extracted and later reloaded with a code
 * parameter once the payment result is known. Activity results, permission results and destruction
 * are forwarded to the BSINCPManager bridge after the parent handles them.
 */
package com.dramevan.hlmodel.view;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dramevan.hlmodel.R;
import com.dallavan.baselib.utils.AppInfo;
import com.dramevan.hlmodel.jsbridge.AppLogger;
import com.dallavan.common.util.image.MatisseImageEngine;
import com.dramevan.hlmodel.jsbridge.ServerUrlStore;
import com.dramevan.hlmodel.jsbridge.UrlSchemeHandler;
import com.dramevan.hlmodel.bsincp.BSINCPManager;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

public class HealthyCareCommonActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingView = (TextView) findViewById(R.id.tv_set);
        changeView = (TextView) findViewById(R.id.tv_change);

        // Both controls are shown only when BSINCPManager reports enabled; otherwise they are
        // hidden and get no listeners.
        if (BSINCPManager.getInstance(this).isEnabled()) {
            settingView.setVisibility(View.VISIBLE);
            changeView.setVisibility(View.VISIBLE);
            settingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearCookies();
                }
            });

            changeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No "fromwhere" extra is passed, so ChooseMActivity stores the picked code
                    // itself; this screen finishes instead of waiting for a result.
                    startActivity(new Intent(HealthyCareCommonActivity.this, ChooseMActivity.class));
                    finish();
                }
            });
        } else {
            settingView.setVisibility(View.GONE);
            changeView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getDefaultReferer() {
        boolean production = BSINCPManager.getInstance(this).isProductionEnv();
        // The referer follows the environment: production uses the portal host, and anything else
        // uses the test gateway.
        return production ? "https://portal.example" : "https://test-gateway.example";
    }

    @Override
    public boolean handleUrl(WebView view, String url) {
        // UrlSchemeHandler decides first; runDefault lets it fall back to the parent's handleUrl.
        return UrlSchemeHandler.shouldOverrideUrl(this, view, url, new UrlSchemeHandler.DefaultAction() {
            @Override
            public boolean runDefault() {
                return HealthyCareCommonActivity.super.handleUrl(view, url);
            }
        });
    }

    @Override
    protected String extractTitle(String returnUrl) {
        AppLogger.log("HealthyCareCommonActivity", "initAlipayReturnURL url = " + returnUrl);
        String targetReturnUrl = "";
        // Only URLs containing both "alipay" and "nursingPayNo" are parsed. For example, a URL
        // carrying return_url=X yields X, and any other URL yields "".
        if (!TextUtils.isEmpty(returnUrl)
                && returnUrl.contains("alipay")
                && returnUrl.contains("nursingPayNo")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                targetReturnUrl = (String) parseQuery(returnUrl).get("return_url");
            }
        }
        return targetReturnUrl;
    }

    @Override
    protected void handlePayResult(WebView webView, String returnUrl, boolean success) {
        int code = success ? 1 : 2;
        if (!TextUtils.isEmpty(returnUrl)) {
            webView.loadUrl(returnUrl + "&code=" + code);
        } else {
            // With no URL passed in, the returnUrl field kept by the parent is used; if that is
            // empty too, nothing is loaded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                if (!TextUtils.isEmpty(this.returnUrl)) {
                    webView.loadUrl(this.returnUrl + "&code=" + code);
                }
            }
        }
    }

    @Override
    public void updateTitle(WebView webView, String reallyTitle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            this.titleView.setText(reallyTitle);
        }
    }

    /**
     * Shows a dialog prefilled with the URL from ServerUrlStore. Confirm saves the edited text and
     * starts loading it, clear empties the field, and cancel just closes the dialog.
     */
    public void clearCookies() {
        final Dialog dialog = new Dialog(this, R.style.hl_DialogStyle);
        final View startView = LayoutInflater.from(this).inflate(R.layout.hl_url_dialog, null);
        dialog.setContentView(startView);
        final TextView tvConfirm = (TextView) startView.findViewById(R.id.tv_confirm);
        TextView tvCancel = (TextView) startView.findViewById(R.id.tv_cancel);
        final TextView tvClear = (TextView) startView.findViewById(R.id.tv_clear);
        final EditText urlText = (EditText) startView.findViewById(R.id.et_url);
        urlText.setText(ServerUrlStore.getUrl(this));
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServerUrlStore.saveUrl(HealthyCareCommonActivity.this, urlText.getText().toString());
                startLoad(urlText.getText().toString());
                dialog.dismiss();
            }
        });
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                urlText.setText("");
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Puts the cursor after the prefilled URL so that typing appends to it.
        urlText.setSelection(urlText.getText().toString().length());
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int orientation = getResources().getConfiguration().orientation;
        // Landscape uses 80% of the height, which is the short edge; portrait takes the full
        // screen width.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = getScreenHeight(this) / 10 * 8;
        } else {
            lp.width = getScreenWidth(this);
        }
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.hl_dialogAnim);
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    @Override
    public void onChooseFile() {
        // Falls back to "<package>.provider" when no authority is configured
        String packageName = AppInfo.getPackageName(this);
        // Example: package com.a.b with no configured authority gives com.a.b.provider, which has
        // to match a FileProvider the app declares for camera capture to work.
        String contentProvider = BSINCPManager.getInstance(this).getFileProviderAuthority();
        if (TextUtils.isEmpty(contentProvider)) {
            contentProvider = packageName + ".provider";
        }

        // JPEG and PNG only, camera capture allowed, at most 6 images; the picks come back through
        // onActivityResult with request code 8888.
        Matisse.from(HealthyCareCommonActivity.this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, contentProvider))
                .maxSelectable(6)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .theme(R.style.MatisseTheme)
                .imageEngine(new MatisseImageEngine())
                .forResult(8888);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bridge is notified only after the parent's own teardown has run.
        BSINCPManager.getInstance(this).getBridge().onDestroy(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including the 8888 image pick, reaches the bridge after the parent has
        // seen it.
        BSINCPManager.getInstance(this).getBridge().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BSINCPManager.getInstance(this).getBridge().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Header controls looked up in onCreate; they are visible only in enabled mode.
     */
    TextView settingView;
    TextView changeView;
}
