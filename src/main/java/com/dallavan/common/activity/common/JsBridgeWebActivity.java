/*
 * Hosts a BridgeWebView page. initViews binds the custom action bar, shows it only when
 * toolBarVisible is true, and wires the back arrow. initWebView then runs JsBridgeInjector on the
 * view before loading url. Both the back key and the back arrow step through the web history
 * first, and close the activity only when none is left. On destroy the view is destroyed and all
 * WebView cookies are removed.
 */
package com.dallavan.common.activity.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.common.R;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.jsbridge.BridgeWebView;
import com.dallavan.common.jsbridge.JsBridgeInjector;

@Route(path = "/common/JsBrdigeWebActivity")
public class JsBridgeWebActivity extends BaseActivity {
    @Autowired(name = "title")
    String title;
    @Autowired(name = "toolBarVisible")
    boolean toolBarVisible;
    @Autowired(name = "url")
    String url;

    private ImageView backButton;
    private TextView titleView;
    private RelativeLayout actionBar;
    private BridgeWebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_webview_activity_jswebview);
        initViews();
        initWebView();
    }

    private void initWebView() {
        final JsBridgeWebActivity activity = this;
        // The injector runs before loadUrl, so whatever it installs on the view is in place for
        // the first page.
        JsBridgeInjector.inject(activity, webView);
        Log.e("WebUrl", String.valueOf(url));
        webView.loadUrl(url);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // A non-empty title passed in always wins over the page's own title; the page
                // title is used only when none was passed.
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                } else if (!TextUtils.isEmpty(pageTitle)) {
                    titleView.setText(pageTitle);
                }
            }
        });
    }

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        actionBar = (RelativeLayout) findViewById(R.id.action_bar);
        webView = (BridgeWebView) findViewById(R.id.webView);
        actionBar.setVisibility(toolBarVisible ? View.VISIBLE : View.GONE);
        // Reading the extra directly shows the passed title before the page reports one.
        titleView.setText(getIntent().getStringExtra("title"));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    // 拦截点回退键发现有界面，就回到上一界面
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { // 表示按返回键 时的操作
            webView.goBack(); // 后退
            return true; // 已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
        // CookieManager serves the whole app's WebViews, so clearing it here leaves the next web
        // screen with no cookies from this one.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }
}
