/*
 * Generic in-app browser reached through the "/blfy/BlfyWebActivity" route. It shows the url and
 * title it receives in a toolbar-titled WebView. On creation both values come from a nested bundle
 * under "key"; onNewIntent reads them as flat extras and reloads the same WebView. setupWebView
 * turns on JavaScript, DOM storage and zoom and turns off caching. A chrome client drives the
 * progress bar, and a view client swallows URLs with the app-scheme prefix. The page title fills
 * the toolbar only when the caller gave no title. Toolbar back and the hardware back key both step
 * back through web history before closing. Teardown destroys the WebView and clears cookies.
 */
package com.dallavan.blfy.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.blfy.R;
import com.dallavan.blfy.activity.base.BlfyBaseActivity;

@Route(path = "/blfy/BlfyWebActivity")
public class BlfyWebActivity extends BlfyBaseActivity {
    private WebView webView;
    private TextView titleTv;
    private ProgressBar progressBar;
    private String url;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blfy_activity_web);
        // The first launch reads url and title from a bundle stored under "key", under "key1" and
        // "key2".
        Bundle bundle = getIntent().getBundleExtra("key");
        url = bundle.getString("key1");
        title = bundle.getString("key2");
        initViews();
        initListeners();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A re-delivered intent carries "key1" and "key2" as top-level extras, unlike onCreate's
        // nested bundle.
        url = intent.getStringExtra("key1");
        title = intent.getStringExtra("key2");
        initToolbar(TextUtils.isEmpty(title) ? "" : title);
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }

    private void initViews() {
        initToolbar(TextUtils.isEmpty(title) ? "" : title);
        // Kept so onPageFinished can show the page's own title.
        titleTv = toolbar.findViewById(R.id.title_tv);
        progressBar = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.webView);
        // setupWebView also starts the first load, so url must already be set, which onCreate does
        // before initViews.
        setupWebView();
    }

    private void initListeners() {
        toolbar.setNavigationOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView.requestFocus(View.FOCUS_DOWN);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Every load goes to the network and the HTTP cache is not used.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);
        // 启用地理定位
        settings.setGeolocationEnabled(true);

        settings.setBlockNetworkImage(false);

        settings.setSupportZoom(true); //支持缩放
        settings.setBuiltInZoomControls(true); //支持内置缩放
        // Pinch zoom works, but the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                // Returning true stops the WebView from loading the URL: links with the app-scheme
                // prefix are swallowed, and any other link loads inside this WebView. This string
                // overload serves devices below Android N.
                return isAppScheme(Uri.parse(urlString));
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // On Android N and later this request-based overload is used, with the same rule.
                return isAppScheme(request.getUrl());
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                // Page titles fill in only when no title was passed; for example, if the caller's
                // title is null and the page title is "Help", the toolbar shows "Help".
                if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(BlfyWebActivity.this.title)) {
                    titleTv.setText(title);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is hidden once progress reaches 100, and nothing here shows it again.
                if (newProgress == 100)
                    progressBar.setVisibility(View.GONE);
                super.onProgressChanged(view, newProgress);
            }
        });

        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }

    private boolean isAppScheme(Uri uri) {
        // A plain prefix test on the full URL string.
        return uri.toString().startsWith("blfy://...");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors onBackClick for the hardware key; when there is no history, super handles the
        // key and the activity closes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy.
        webView.destroy();
        super.onDestroy();
        CookieSyncManager.createInstance(BlfyWebActivity.this);
        // removeAllCookie clears every WebView cookie of the app, not only those of this page.
        CookieManager.getInstance().removeAllCookie();
    }
}
