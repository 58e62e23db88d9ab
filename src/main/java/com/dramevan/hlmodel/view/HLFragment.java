/*
 * Hosts a WebView-based page inside a layout that also has a title bar, back button, progress bar
 * and a shared empty/error view. The flow is: onCreateView inflates the layout, then initWebView
 * builds the WebView and installs its clients, then loadInitialPage reads the arguments and loads
 * the start URL with a Referer header. Every navigation goes through shouldInterceptUrl, which
 * gives UrlSchemeHandler the first chance before handlePayUrl dispatches payment, external-scheme
 * and target-based URLs. A Handler/Runnable pair animates the progress bar toward targetProgress.
 * File choosing runs from a permission check to the image picker, and onActivityResult hands the
 * picked files to the stored WebView callback; state shared across callbacks includes hasError,
 * referer, payReturnUrl and backClickAction.
 */
package com.dramevan.hlmodel.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.dramevan.hlmodel.R;
import com.dramevan.hlmodel.bsincp.BSINCPManager;
import com.dallavan.baselib.utils.AppInfo;
import com.dramevan.hlmodel.jsbridge.DrawableHelper;
import com.dramevan.hlmodel.jsbridge.JsCallbackHelper;
import com.dallavan.common.util.image.MatisseImageEngine;
import com.dramevan.hlmodel.jsbridge.SchemeHandler;
import com.dramevan.hlmodel.jsbridge.ServerUrlStore;
import com.dramevan.hlmodel.jsbridge.UrlSchemeHandler;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HLFragment extends androidx.fragment.app.Fragment {
    /**
     * Set only by setCurrentUrl, with the URL of each page that finishes loading.
     */
    protected String currentUrl;
    /**
     * Read from the "key2" argument; when true, handleBack never walks the WebView history.
     */
    public boolean backDisabled;
    /**
     * Fallback return target for reloadWithPayCode, captured from the return_url parameter of
     * pages seen in onPageStarted.
     */
    public String payReturnUrl;
    protected String title;
    protected WebView webView;
    /**
     * Reset at every page start and set by the error callbacks; while true, onPageFinished leaves
     * the error view showing and does not take the page title.
     */
    protected boolean hasError = false;
    /**
     * Last URL passed to loadUrlWithReferer; handlePayUrl compares against it so a "_blank" link
     * to the same URL is loaded in place rather than in a new activity.
     */
    protected String loadedUrl;
    ProgressBar progressBar;
    View rootView;
    boolean autoLoad = true;
    ImageView backButton;
    TextView titleView;
    TextView setView,changeView;
    View emptyView;
    RelativeLayout webViewLayout;
    /**
     * Sent as the Referer header on every load from this fragment and passed on to the payment
     * activity.
     */
    private String referer;
    /**
     * Armed by loadInitialPage so that the next history update wipes the back stack, making the
     * initial page the root.
     */
    private boolean clearHistoryPending;
    /**
     * At most one of the two file callbacks is pending; onActivityResult calls it once and then
     * nulls it so the WebView is never answered twice.
     */
    private ValueCallback<Uri> singleFileCallback;
    private ValueCallback<Uri[]> multiFileCallback;
    /**
     * All three permissions are requested together, even if only some of them are denied.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA };
    /**
     * Rebuilt on every requestFilePermissions call; only its size is used to decide whether to
     * ask.
     */
    List<String> deniedPermissions = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.hl_fragment, container, false);
        setView = (TextView) rootView.findViewById(R.id.tv_set);
        changeView = (TextView) rootView.findViewById(R.id.tv_change);
        // The developer controls appear only when BSINCPManager is enabled: one opens the URL
        // dialog, the other starts ChooseMActivity with request code 8889, which onActivityResult
        // handles.
        if (BSINCPManager.getInstance(getContext()).isEnabled()){
            changeView.setVisibility(View.VISIBLE);
            setView.setVisibility(View.VISIBLE);
            setView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUrlDialog();
                }
            });
            changeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(getContext(), ChooseMActivity.class).putExtra("fromwhere",1),8889);
                }
            });
        }else {
            setView.setVisibility(View.GONE);
            changeView.setVisibility(View.GONE);
        }
        // Must run after rootView is inflated, because initWebView looks up its views in it.
        initWebView();
        return rootView;
    }

    /**
     * Wipes all web storage, arms the history clearing, then loads the "url" argument after
     * JsCallbackHelper has appended its bridge parameters.
     */
    public void loadInitialPage() {
        WebStorage.getInstance().deleteAllData();
        clearHistoryPending = true;
        String url = readArguments();
        // readArguments has already set referer from getDefaultUrl; these checks repeat that and,
        // if it is still null, fall back to the page URL itself.
        if(TextUtils.isEmpty(referer)){
            referer = getDefaultUrl();
        }
        if(referer==null){
            referer = url;
        }
        loadPageUrl(JsCallbackHelper.appendBridgeParams(getContext(),url));
    }

    public void loadPageUrl(String url) {
        // An empty URL shows the no-data state instead of starting a load.
        if (TextUtils.isEmpty(url)) {
            showNoData("数据加载失败");
            return;
        }

        if (url.startsWith("www.")) url = "http://" + url;

        hideLoading();
        loadUrlWithReferer(url);
    }

    protected void loadUrlWithReferer(String url) {
        // Recording loadedUrl here means every load, including reloads after payment, updates the
        // value that handlePayUrl compares against.
        loadedUrl = url;
        HashMap<String, String> params = JsCallbackHelper.parseUrlParams(url);
        JsCallbackHelper.decodeParams(params);
        Map<String, String> header = new HashMap<>();
        header.put("Referer", referer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webView.loadUrl(url, header);
        }
    }

    public boolean handleBack() {
        // When the last intercepted URL carried backclick=close or backclick=index, back is never
        // consumed here, so the caller handles it.
        if (backClickAction!=null&&"close".equals(backClickAction)){
            return false;
        }
        if (backClickAction!=null&&"index".equals(backClickAction)){
            return false;
        }
        // Returns true only when it consumed back by stepping the WebView history; false leaves
        // the back action to the caller.
        if (webView != null && webView.canGoBack() && !backDisabled) {
            // Hides the empty layout so an error view from the current page does not cover the
            // previous page.
            rootView.findViewById(R.id.empty_layout).setVisibility(View.GONE);
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    protected void initWebView() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView.setText(TextUtils.isEmpty(title) ? "" : title);
        backButton = ((ImageView) rootView.findViewById(R.id.img_back));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        progressBar.setMax(100);
        // The WebView is created in code and inserted at index 0 of webviewLayout, so it is drawn
        // beneath that layout's other children.
        webView = new WebView(getContext());
        webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webViewLayout = (RelativeLayout) rootView.findViewById(R.id.webviewLayout);
        webViewLayout.addView(webView, 0);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);//设置webview推荐使用的窗口，使html界面自适应屏幕
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setLoadWithOverviewMode(true);
            //支持DOM storage API
            webSettings.setDomStorageEnabled(true);
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
            webSettings.setAllowFileAccess(true);    // 是否可访问本地文件，默认值 true
            // 是否允许通过file url加载的Javascript读取本地文件，默认值 false
            webSettings.setAllowFileAccessFromFileURLs(false);
            // 是否允许通过file url加载的Javascript读取全部资源(包括文件,http,https)，默认值 false
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);

        // From Lollipop on, mixed content is allowed, file access is switched off again
        // (overriding the earlier true), and text zoom is fixed at 100 so the system font size
        // does not rescale pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setTextZoom(100);
        }
        webView.setWebViewClient((new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {

                if(!BSINCPManager.getInstance(getContext()).isProductionEnv()) {
                    Log.i(BSINCPManager.getInstance(getContext()).getMerchantCode(), "onPageStarted：" + url);
                }
                super.onPageStarted(webView, url, bitmap);
                progressBar.setVisibility(View.VISIBLE);
                // Network images are blocked while the page loads and unblocked in onPageFinished.
                HLFragment.this.webView.getSettings().setBlockNetworkImage(true);
                // Starts the progress runnable stepping toward whatever target onProgressChanged
                // reports.
                progressHandler.postDelayed(progressRunnable, progressInterval);
                hasError = false;
                String returnUrl = getPayReturnUrl(url);
                // Only a non-empty value replaces payReturnUrl, so later pages without a return
                // URL keep the one already captured.
                if (!TextUtils.isEmpty(returnUrl)) payReturnUrl = returnUrl;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                HLFragment.this.webView.getSettings().setBlockNetworkImage(false);

                // Setting the target to 100 lets the runnable climb to the end and then fade the
                // bar out.
                targetProgress = 100;
                progressHandler.postDelayed(progressRunnable, progressInterval);
                if (!hasError) {
                    hideEmptyView();
                    updateTitle(webView, HLFragment.this.webView.getTitle());

                }

                // Back button visibility follows whether the WebView has history to go back to.
                if (view.canGoBack()) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.GONE);
                }
                setCurrentUrl(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The older callback fires for any load error; the retry action shows the loading
                // state and reloads.
                hasError = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                    showEmptyView("加载失败,重试以刷新", R.drawable.hl_bad, false, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            showLoading();
                            HLFragment.this.webView.reload();
                            return false;
                        }
                    });
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors for subresources such as images or scripts are ignored; only a main-frame
                // failure switches to the error view.
                if (!request.isForMainFrame()) return;
                hasError = true;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                    showEmptyView("加载失败,重试以刷新", R.drawable.hl_bad, false, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            showLoading();
                            HLFragment.this.webView.reload();
                            return false;
                        }
                    });
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Runs once after loadInitialPage, so back from the first page leaves the fragment
                // instead of returning to content loaded earlier.
                if (clearHistoryPending) {
                    view.clearHistory();
                    clearHistoryPending = false;
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                String failedUrl = view.getUrl();
                // An HTTP error counts as a page failure only when the failing request is the
                // current page, so 4xx/5xx responses for subresources are ignored.
                if (failedUrl.equals(request.getUrl().toString())) {
                    hasError = true;
                    updateTitle(view, "加载失败");
                    showEmptyView("加载失败,重试以刷新", R.drawable.hl_bad, false, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            showLoading();
                            HLFragment.this.webView.reload();
                            return false;
                        }
                    });
                }
            }

            //界面内跳转或跳转第三方
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the URL was handled and must not be loaded.
                if (shouldInterceptUrl(view, url)) return true;
                return super.shouldOverrideUrlLoading(view, url);
            }
        }));
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                // Downloads are handed to the system as a view intent; if no activity can take the
                // URL, the exception is swallowed.
                try {
                    Uri uri = Uri.parse(s);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception ex) {
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);

                // onReceivedHttpError exists only from Marshmallow on, so older versions detect
                // failed pages from error markers in the page title.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && (title.contains("404") || title.contains("500") || title.contains("Error") || title.contains("找不到网页"))) {
                    hasError = true;
                    updateTitle(webView, "加载失败");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                        showEmptyView("加载失败,重试以刷新", R.drawable.hl_bad, false, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                showLoading();
                                HLFragment.this.webView.reload();
                                return false;
                            }
                        });
                }
                // A title is shown only while the page is not in an error state.
                if (!hasError) updateTitle(webView, title);
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);

                targetProgress = newProgress;

                // Once loading reports 100, the runnable steps every 10 ms instead of 30, so it
                // catches up quickly.
                if (newProgress == 100) {
                    progressInterval = 10;
                } else {
                    if (!progressBar.isShown()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Grants geolocation to every origin without asking the user and without retaining
                // the grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
                    callback.invoke(origin, true, false);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true commits to calling filePathCallback later; that happens in
                // onActivityResult after the permission check and the picker.
                multiFileCallback = filePathCallback;
                requestFilePermissions();
                return true;
            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                // A long press on an image is consumed; any other long press falls through to the
                // default behaviour.
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                    hitTestResult.getExtra();

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The displayed progress moves one point per progressInterval milliseconds toward
     * targetProgress.
     */
    private int currentProgress = 0;
    private int progressInterval = 30;
    private int targetProgress;
    /**
     * Receives the message sent when the fade-out ends and resets the bar for the next load:
     * progress 0, hidden, alpha restored to 1, interval back to 30, pending steps removed.
     */
    private Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            currentProgress = 0;
            progressInterval = 30;
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                progressBar.setAlpha(1);
            progressHandler.removeCallbacks(progressRunnable);
            return false;
        }
    });
    /**
     * Each run advances one point and reposts itself; it stops when it has caught up with a target
     * below 100 and resumes only when a page start or finish posts it again. For example, from 40
     * at a 10 ms interval it takes about 60 steps, roughly 600 ms, to reach 100, and then it
     * fades.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentProgress == targetProgress && currentProgress == 100) {
                //消失
                if (!webView.canGoBack()) {
                    backButton.setVisibility(View.GONE);
                } else {
                    backButton.setVisibility(View.VISIBLE);
                }

                // The fade animator is created once and reused; the isRunning check keeps a second
                // posted runnable from restarting it.
                if (progressAnimator == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        progressAnimator = ObjectAnimator.ofFloat(HLFragment.this.progressBar, "alpha", 1f, 0f).setDuration(500);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        progressAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                progressHandler.sendEmptyMessage(0);
                            }
                        });
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    if (progressAnimator.isRunning()) {
                        return;
                    } else {
                        progressAnimator.start();
                    }
                }
                return;
            } else if (currentProgress == targetProgress) {
                return;
            }

            // Clamps the progress so it never goes past 100.
            if (currentProgress > 100) {
                currentProgress = 100;
                targetProgress = 100;
            } else {
                currentProgress++;
            }

            progressBar.setProgress(currentProgress);
            progressHandler.postDelayed(this, progressInterval);
        }
    };
    ObjectAnimator progressAnimator;

    /**
     * If any permission is missing, all are requested with code 5268, and the result is only
     * forwarded to the bridge in onRequestPermissionsResult; the picker opens directly only when
     * everything is already granted.
     */
    private void requestFilePermissions() {
        deniedPermissions.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(getContext(), permissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }
        if (deniedPermissions.size() > 0){
            ActivityCompat.requestPermissions(getActivity(), permissions, 5268);
        }else {
            onPermissionsGranted();
        }
    }

    /**
     * Loading state: the shared empty view with a spinner, no icon and no retry button.
     */
    public View showLoading() {
        return showEmptyView("加载中...", 0, true, null);
    }

    public void onPermissionsGranted(){
        openImagePicker();
    }


    /**
     * Called with the finished URL after every page load; subclasses can override it.
     */
    protected void setCurrentUrl(WebView webView, String url) {
        currentUrl = url;
    }


    public void hideEmptyView() {
        if (emptyView != null){
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Requires an arguments bundle; reads "title", "url" and "key2", and resets referer to the
     * environment default.
     */
    public String readArguments() {
        title = getArguments().getString("title");
        String url = getArguments().getString("url");
        backDisabled = getArguments().getBoolean("key2");

        referer = getDefaultUrl();
        return url;
    }
    /**
     * Picks the test or production base URL from BSINCPManager's environment flag.
     */
    public String getDefaultUrl(){
        if (!BSINCPManager.getInstance(getContext()).isProductionEnv()) {
            return "https://test.server.example";
        } else {
            return "https://prod.server.example";
        }

    }

    public boolean shouldInterceptUrl(WebView view, final String url) {
        // UrlSchemeHandler decides first; handlePayUrl runs only as its default action, through
        // runDefault.
        return UrlSchemeHandler.shouldOverrideUrl(getActivity(), view, url, new UrlSchemeHandler.DefaultAction() {
            @Override
            public boolean runDefault() {
                return handlePayUrl(view, url);
            }
        });
    }

    /**
     * @param url 要访问的url
     */
    public boolean handlePayUrl(final WebView view, final String url) {
        // An empty URL is reported as handled, so the WebView loads nothing.
        if (TextUtils.isEmpty(url)) return true;

        //判断是否为支付宝H5支付

        if (new PayTask(getActivity()).payInterceptorWithUrl(url, true, new H5PayCallback() {
            @Override
            public void onPayResult(final H5PayResultModel result) {
                final String return_url = result.getReturnUrl();
                final String result_code = result.getResultCode();
                // 支付结果返回之后，通过此接口获取支付结果，并通过loadUrl()方式返回给 h5。
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no return URL from either the SDK result or earlier pages, the page
                        // is not reloaded.
                        if (TextUtils.isEmpty(payReturnUrl) && TextUtils.isEmpty(return_url))
                            return;
                        reloadWithPayCode(view, TextUtils.isEmpty(return_url) ? payReturnUrl : return_url, TextUtils.equals("9000", result_code));
                    }
                });
            }
        })) {
            return true;
        } else if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("https://openapi.alipay.com")) { //支付宝相关的scheme，尝试主动跳转
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
                return true;
            } catch (Exception e) {
                //未安装支付宝APP，解析错误
                showToast("抱歉，您当前设备不支持支付");
                return true;
            }
        } else {
            // URLs containing that host open in PayWebViewActivity, carrying this fragment's
            // referer, instead of loading here.
            if (url.contains("wx.tenpay.com")) {
                Intent intent = new Intent(getContext(), PayWebViewActivity.class);
                intent.putExtra("url",url);
                intent.putExtra("title", "微信支付");
                intent.putExtra("referer", referer);
                startActivity(intent);
                return true;
            }

            if (SchemeHandler.handle(getContext(), url,"")) return true;
            HashMap<String, String> params = JsCallbackHelper.decodeParams(JsCallbackHelper.parseUrlParams(url));
            // The close URL is matched case-insensitively and consumed without any navigation.
            if (url.toLowerCase().startsWith("hcn://native/page/close")) {
                String backevent = params.get("backevent");
                if (backevent != null) {
                    if ("index".equals(backevent)) {

                    }
                }
                return true;
            }
            // Non-http(s) schemes go to the system and return true even when no app matches, so
            // the WebView never tries to load them itself.
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                //判读是否有相对应的应用来处理url，如果有则直接打开对应应用
                try {
                    startActivity(intent);
                } catch (Exception e) {//如果没有匹配的应用，会抛出异常
                    e.printStackTrace();
                }
                return true;
            } else if (params.containsKey("target")) {
                String target = params.get("target");
                // "_blank" opens BaseWebActivity unless the URL equals loadedUrl, in which case it
                // falls through and loads in place; "_browser" opens an external viewer and
                // returns false on failure, letting the WebView load the URL.
                if ("_blank".equals(target)) {
                    if (loadedUrl != null && !loadedUrl.equals(url)) {
                        Intent intent = new Intent(getContext(), BaseWebActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        return true;
                    }
                } else if ("_browser".equals(target)) {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return true;
                    } catch (Exception ex) {
                        return false;
                    }
                }
            }

            // Reset on every http(s) navigation that reaches this point, then taken from the
            // backclick parameter; handleBack reads it.
            backClickAction=null;
            if (params.containsKey("backclick")){
                backClickAction = params.get("backclick");
            }
        }
        // False lets the WebView load the URL itself.
        return false;
    }
    //alert
    private void showToast(String paramString)
    {
        Toast.makeText(getContext(), paramString, Toast.LENGTH_LONG).show();
    }
    public String backClickAction=null;

    @Nullable
    protected String getPayReturnUrl(String url) {
        // Only URLs containing both "alipay" and "nursingPayNo" yield their return_url parameter;
        // any other URL gives "", so onPageStarted keeps the earlier value.
        if (!TextUtils.isEmpty(url) && url.contains("alipay") && url.contains("nursingPayNo")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                return (String) JsCallbackHelper.parseUrlParams(url).get("return_url");
        }
        return "";
    }

    protected void reloadWithPayCode(WebView webView, String h5PayURL, boolean paySuccess) {
        // Success appends "&code=1" and failure "&code=2"; the URL is expected to already carry a
        // query string, because the suffix starts with "&".
        int code = paySuccess ? 1 : 2;
        if (!TextUtils.isEmpty(h5PayURL)) {
            webView.loadUrl(h5PayURL + "&code=" + code);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE&&!TextUtils.isEmpty(payReturnUrl)) {
            webView.loadUrl(payReturnUrl + "&code=" + code);
        }

    }
    /**
     * Ignores its WebView argument and always writes to this fragment's title view.
     */
    public void updateTitle(WebView webView, String title) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
            titleView.setText(title);
    }
    ///////////////设置URL//////////////////

    public void showUrlDialog() {
        // The dialog is prefilled with the URL saved in ServerUrlStore; confirm saves the edited
        // text and passes it to BSINCPManager.showInFragment for this fragment.
        final Dialog dialog = new Dialog(getContext(), R.style.hl_DialogStyle);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.hl_url_dialog, null);
        dialog.setContentView(view);
        TextView confirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView clear =  view.findViewById(R.id.tv_clear);
        final EditText urlEdit = (EditText) view.findViewById(R.id.et_url);
        urlEdit.setText(ServerUrlStore.getUrl(getContext()));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServerUrlStore.saveUrl(getContext(), urlEdit.getText().toString());
                BSINCPManager.getInstance(getActivity()).showInFragment(HLFragment.this, urlEdit.getText().toString());
                dialog.dismiss();

            }
        });
        /**
         * 清空
         */
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                urlEdit.setText("");
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // Places the cursor after the prefilled text.
        urlEdit.setSelection(urlEdit.getText().toString().length());

        Window mWindow = dialog.getWindow();
        //改变内部view位置
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // In landscape the width is 80% of the screen height, with integer division first: a
        // height of 1085 gives 108 * 8 = 864. In portrait it is the full screen width.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = DrawableHelper.getScreenHeight(getContext()) / 10 * 8;
        } else {
            lp.width = DrawableHelper.getScreenWidth(getContext());
        }

        //dialog位置设置
        mWindow.setGravity(Gravity.CENTER); //可以在此设置显示动画
        mWindow.setWindowAnimations(R.style.hl_dialogAnim);
        mWindow.setAttributes(lp);
        //展示dialog
        dialog.show();
    }

    //////////////////////调用相机/////////////////////
    public void openImagePicker(){
        // The FileProvider authority comes from BSINCPManager, or is the package name plus
        // ".provider" when that is empty; camera captures use it to build their file URIs.
        String packgeName = AppInfo.getPackageName(getContext());
        String authority = BSINCPManager.getInstance(getContext()).getFileProviderAuthority();
        if (TextUtils.isEmpty(authority))
            authority=packgeName+".provider";
               // Up to six JPEG or PNG images, with camera capture allowed; the result comes back
               // under request code 8888.
               Matisse.from(this)
                            .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                            .capture(true)
                            .captureStrategy(
                                    new CaptureStrategy(true, authority))
                            .maxSelectable(6)
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .thumbnailScale(0.85f)
                            .theme(R.style.MatisseTheme)
                            .imageEngine(new MatisseImageEngine())
                            .forResult(8888);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results become a Uri array for whichever file callback is pending; a cancel
        // delivers null so the page's file input can be used again.
        if (requestCode==8888){
            if (resultCode ==  Activity.RESULT_OK) {
                List<Uri> mSelected = Matisse.obtainResult(data);
                final Uri[] array = new Uri[mSelected.size()];
                if (mSelected != null) {
                    for (int i = 0; i < mSelected.size(); i++) {
                        array[i] = mSelected.get(i);
                    }
                }
                if (multiFileCallback != null) {
                    multiFileCallback.onReceiveValue(array);
                    multiFileCallback = null;
                } else if (singleFileCallback != null) {
                    // Old-style single-file callbacks get only the first picked image, or null if
                    // none was picked.
                    if (array.length > 0) {
                        singleFileCallback.onReceiveValue(array[0]);
                    } else {
                        singleFileCallback.onReceiveValue(null);
                    }
                    singleFileCallback = null;
                }
            } else {
                if (multiFileCallback != null) {
                    multiFileCallback.onReceiveValue(null);
                    multiFileCallback = null;
                } else if (singleFileCallback != null) {
                    singleFileCallback.onReceiveValue(null);
                    singleFileCallback = null;
                }
            }
        }else if (requestCode==8889 && data != null){
            String merchantCode = data.getStringExtra("merchantCode");
            BSINCPManager.getInstance(getActivity()).loadUrl(getActivity(), merchantCode, new BSINCPManager.UrlCallback() {
                @Override
                public void onUrlReady(String url) {
                    ServerUrlStore.saveUrl(getActivity(),url);
                    loadPageUrl(url);
                }
            });
        }
        // Every result, including 8888 and 8889, is also forwarded to the bridge.
        BSINCPManager.getInstance(getContext()).getBridge().onActivityResult(getActivity(), requestCode, resultCode, data);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are handled only by the bridge, including those for code 5268.
        BSINCPManager.getInstance(getContext()).getBridge().onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }

      /////////////////PageState/////////////////////////////
    public View showNoData(String text) {
        // Empty state with the no-data icon and no retry button.
        return showEmptyViewWithIcon(text, R.drawable.hl_nodata);
    }

    public View showEmptyViewWithIcon(String text, int drawableRes) {
        return showEmptyView(text, drawableRes, false, null);
    }
    /**
     * Does the same as hideEmptyView, since loading and empty states share one view.
     */
    public void hideLoading() {

        if (emptyView != null){
            emptyView.setVisibility(View.GONE);
        }
    }
    /**
     * The view is looked up once and cached. If the layout lacks empty_layout, the standalone
     * empty layout is inflated instead; every later call reuses whichever view was found.
     */
    public View showEmptyView(String text, int drawable, boolean loading, final Handler.Callback action) {
        if (this.emptyView == null) {
            this.emptyView = rootView.findViewById(R.id.empty_layout);

            if (this.emptyView != null){
                this.emptyView.setVisibility(View.VISIBLE);
            }
            else {
                this.emptyView = LayoutInflater.from(getContext()).inflate(R.layout.hl_layout_list_empty_view_ylibs, null);
            }
        }
        this.emptyView.setVisibility(View.VISIBLE);
        TextView textView = (TextView) this.emptyView.findViewById(R.id.empty_toast);
        // Empty text keeps whatever message was shown before.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
        // A drawable of 0 or less clears the icon.
        if (drawable > 0) {
            DrawableHelper.setDrawable(getContext(), drawable, textView);
        } else {
            textView.setCompoundDrawables(null, null, null, null);
        }
        // The animated indicator is always hidden; the loading flag toggles only the spinner.
        View view = this.emptyView.findViewById(R.id.empty_load_anim);
        view.setVisibility(View.GONE);
        ProgressBar loadingView = (ProgressBar) this.emptyView.findViewById(R.id.empty_load);
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
        View reload = this.emptyView.findViewById(R.id.empty_reload);
        // A retry button appears only when an action is given, and a click runs it with a freshly
        // obtained Message.
        if (action != null) {
            reload.setVisibility(View.VISIBLE);
            reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.handleMessage(Message.obtain());
                }
            });
        } else {
            reload.setVisibility(View.GONE);
        }

        return this.emptyView;
    }
}
