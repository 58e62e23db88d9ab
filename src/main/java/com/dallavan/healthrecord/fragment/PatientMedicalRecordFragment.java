/*
 * Shows a web page inside a WebView, taking the address from the "webUrl" fragment argument.
 * onCreateView calls initViews, which reads the argument, finds the views, configures the WebView
 * and loads the page. The progress bar is hidden once loading reports 100. setUrl only stores a
 * new address, so loadPage must be called afterwards for it to take effect.
 */
package com.dallavan.healthrecord.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallavan.common.fragment.BaseFragment;
import com.dallavan.healthrecord.R;

/**
 * 病历WebviewFragment
 */
public class PatientMedicalRecordFragment extends BaseFragment {

    private String url;
    private WebView webView;
    private ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.health_record_fragment_patient_medical_record, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        // The address is read before setupWebView runs, because setupWebView ends by calling
        // loadPage, which needs it.
        url = getArguments().getString("webUrl");
        progressBar = rootView.findViewById(com.dallavan.common.R.id.progress_bar);
        webView = rootView.findViewById(com.dallavan.common.R.id.web_view);
        setupWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView.requestFocus(View.FOCUS_DOWN);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Pages are always fetched from the network rather than the HTTP cache, so each load shows
        // current content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);//启用或禁用DOM缓存
        webSettings.setGeolocationEnabled(true);
        webSettings.setBlockNetworkImage(false);//是否阻止加载网络图片  协议http or https
        webSettings.setSupportZoom(true); //是否可以缩放，默认true
        webSettings.setBuiltInZoomControls(true); //是否使用内置的缩放机制，默认false
        webSettings.setDisplayZoomControls(false);//隐藏内置的缩放控件
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//单列布局
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);//支持viewport
        webSettings.setTextZoom(100);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only full progress hides the bar. Nothing here shows it again, so later loads in
                // the same view run without it.
                if (newProgress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        loadPage();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void loadPage() {
        // A null or empty address loads nothing and leaves the WebView blank.
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }

    /**
     * 销毁WebView并清除Cookie
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
        super.onDestroy();
        // Cookies are cleared after the WebView is destroyed. This removes every cookie held by
        // the app's CookieManager, not only the cookies of this page.
        CookieSyncManager.createInstance(getActivity());
        CookieManager.getInstance().removeAllCookie();
    }
}
