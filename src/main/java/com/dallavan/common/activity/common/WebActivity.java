/*
 * In-app browser. onCreate reads the url extra, sets up the toolbar title view, progress bar and
 * WebView, then loads url if it is non-empty. The WebView runs with JavaScript, DOM storage,
 * geolocation and zoom enabled and with no cache. Every navigation inside the page goes through
 * shouldOverrideUrl, which subclasses override to intercept links. The toolbar title comes from
 * the title extra, falling back to the page's own title. Back navigation walks the web history
 * before closing, and destroying the activity removes all WebView cookies.
 */
package com.dallavan.common.activity.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.common.R;
import com.dallavan.common.activity.base.BaseActivity;

@Route(path = "/common/WebActivity")
public class WebActivity extends BaseActivity {
    @Autowired(name = "title")
    String pageTitle;
    protected WebView webView;
    private TextView titleView;
    private ProgressBar progressBar;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_web);
        url = getIntent().getStringExtra("url");
        // Log.e rejects a null message, and the url extra may be absent
        Log.e("WebURL===", String.valueOf(url));
        initViews();
        bindToolbarClick();
    }

    public void initViews() {
        initToolbar("");
        // titleView is looked up inside mToolbar, which initToolbar provides, so initToolbar must
        // run first.
        titleView = (TextView) mToolbar.findViewById(R.id.title_tv);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.web_view);
        // initWebView must come after titleView and progressBar are assigned, since its chrome
        // client writes to both.
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.requestFocus(View.FOCUS_DOWN);
        WebSettings webSettings = webView.getSettings();
        //如果访问的页面中有Javascript，则WebView必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);

        /* 设置缓存 */
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setBlockNetworkImage(false);//是否不加载图片

        webSettings.setSupportZoom(true);//是否支持缩放
        webSettings.setBuiltInZoomControls(true);//是否能缩放
        // Pinch zoom works through the built-in controls while their on-screen buttons stay
        // hidden.
        webSettings.setDisplayZoomControls(false);//是否显示缩放控件

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both overloads funnel into shouldOverrideUrl so links are handled the same way
                // on every API level; the request-based one is the one called from API 24 on.
                return shouldOverrideUrl(Uri.parse(url));
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                return shouldOverrideUrl(uri);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // The passed title takes priority. With none passed, each title the WebView
                // reports replaces the text, for example after following a link.
                if (!TextUtils.isEmpty(WebActivity.this.pageTitle)) {
                    titleView.setText(WebActivity.this.pageTitle);
                } else if (!TextUtils.isEmpty(pageTitle)) {
                    titleView.setText(pageTitle);
                }
            }

            public void onProgressChanged(WebView view, int progress) {
                WebActivity.this.progressBar.setProgress(progress);
                if (progress == 100) {
                    // The bar is hidden once a load reports 100 percent.
                    WebActivity.this.progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, progress);
            }
        });
        // With no url extra the WebView stays blank instead of loading an empty address.
        if (!TextUtils.isEmpty(this.url)) {
            this.webView.loadUrl(this.url);
        }
    }

    protected boolean shouldOverrideUrl(Uri uri) {
        // Returning false lets the WebView load every link itself; a subclass returns true for a
        // URL it handles instead.
        return false;
    }

    private void bindToolbarClick() {
        mToolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    private void onNavigationClick(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    // 拦截点回退键发现有界面，就回到上一界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity stays open while there is web
        // history to go back through.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { // 表示按返回键 时的操作
            webView.goBack(); // 后退
            return true; // 已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy, then the shared cookie store is cleared
        // so the next web screen starts with no cookies.
        webView.destroy();
        super.onDestroy();
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }
}
