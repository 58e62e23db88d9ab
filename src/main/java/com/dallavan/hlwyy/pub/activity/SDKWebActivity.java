/*
 * Shows a web page in a WebView under a toolbar, with the title and address taken from the intent
 * extras "title" and "url". onCreate sets a white status bar with dark icons and enables
 * JavaScript, DOM storage, geolocation and pinch zoom, with caching turned off. A progress bar
 * follows the load and hides at 100 percent. onDestroy destroys the WebView and then removes every
 * cookie held by the app's shared CookieManager, so later web screens start without the cookies
 * this page stored.
 */
package com.dallavan.hlwyy.pub.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.hlwyy.pub.R;

public class SDKWebActivity extends AppCompatActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private String url;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk_web);
        // Both extras may be absent; the values are passed on unchanged.
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView t = (TextView) findViewById(R.id.title_tv);
        StatusBarUtil.initToolbar(this, toolbar, t, title);
        // The white status bar with dark icons is applied only above Lollipop, from API 22 on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
            StatusBarUtil.setLightStatusBar(getWindow());
        }
        webView = (WebView) findViewById(R.id.webView);
        webView.requestFocus(View.FOCUS_DOWN);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load fetch from the network rather than the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setSupportZoom(true);  //设置可以支持缩放
        webSettings.setBuiltInZoomControls(true);  //设置出现缩放工具
        webSettings.setDisplayZoomControls(false);//不显示缩放按钮
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String newTitle) {
                super.onReceivedTitle(webView, newTitle);
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                // Once progress reaches 100 the bar is hidden and does not reappear while this
                // activity lives.
                progressBar.setProgress(i);
                if (i == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(webView, i);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy.
        webView.destroy();
        super.onDestroy();
        CookieSyncManager.createInstance(this);  //Create a singleton CookieSyncManager within a context

        CookieManager cookieManager = CookieManager.getInstance(); // the singleton CookieManager instance

        // CookieManager is shared by the whole process, so this clears cookies for every WebView
        // in the app, not only this one.
        cookieManager.removeAllCookie();// Removes all cookies.
    }
}
