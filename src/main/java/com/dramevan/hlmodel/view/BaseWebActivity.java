/*
 * Hosts a WebView page screen: it reads the start URL and options from the launching Intent, sets
 * up the title bar and WebView, and loads the page with a Referer header. The WebViewClient and
 * WebChromeClient callbacks share state with the rest of the class: the loadFailed flag, the
 * fake-progress counters, backClick and the pending file-chooser callbacks. Every navigation
 * passes through handleUrl, which routes payment links, custom schemes and target hints before the
 * WebView loads the rest. File uploads run as a chain: the chooser callback is stored, permissions
 * are requested, onChooseFile is called, and the picker result is delivered back in
 * onActivityResult.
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
import android.content.pm.PackageManager;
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
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.dramevan.hlmodel.R;
import com.dramevan.hlmodel.bsincp.BSINCPManager;
import com.dramevan.hlmodel.jsbridge.AppLogger;
import com.dramevan.hlmodel.jsbridge.SchemeHandler;
import com.dramevan.hlmodel.titlebar.TitleBar;
import com.zhihu.matisse.Matisse;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
public class BaseWebActivity extends BaseCoreActivity implements View.OnClickListener {
    private ProgressBar progressBar;
    /**
     * Read from the "show_features" extra; when true the title bar shows a share image that opens
     * the features dialog, and otherwise it shows a "关闭" text button that finishes the activity.
     */
    private boolean showFeatures;
    private ImageButton shareButton;
    protected WebView webView;
    protected TextView titleView;

    /**
     * Set in loadPage after any preprocessing, so it holds the URL actually requested.
     * updateBackState and the "_blank" check in handleUrl compare against it, and feature action 1
     * opens it externally.
     */
    protected String currentUrl;//记录当前加载的URL
    protected String pageTitle;
    /**
     * Taken from the "needHead" extra. When true, loadPage passes the URL through preprocessUrl
     * first, and the flag is forwarded to child pages opened from handleUrl.
     */
    protected boolean needHead;
    /**
     * Filled from the "key2" extra. While true, onBackPressed never steps back through WebView
     * history and finishes instead.
     */
    public boolean extraFlag;
    /**
     * Created lazily on the first tap of the share image in onClick. performFeatureAction
     * dismisses it unconditionally, so that method needs the dialog to exist already.
     */
    public Dialog featuresDialog;

    /**
     * Records the URL reported by the last onPageFinished. Subclasses can change this by
     * overriding setLoadedUrl.
     */
    protected String loadedUrl;
    /**
     * Single-file chooser callback. onActivityResult hands it at most the first picked Uri, and
     * only when fileCallback is null.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * Multi-file chooser callback stored by onShowFileChooser. It is nulled after each
     * onReceiveValue so that each chooser request gets exactly one answer.
     */
    private ValueCallback<Uri[]> fileCallback;
    /**
     * Navigation hint taken from a "backclick" query parameter or set by updateBackState. "close"
     * makes Back finish, "index" makes Back do nothing, and any other value or null falls through
     * to history navigation.
     */
    public String backClick = null;

    /**
     * Reset in onPageStarted and set by any error callback. While it is true, onPageFinished and
     * onReceivedTitle leave the empty view and the error title in place.
     */
    protected boolean loadFailed = false;//当前页面是否加载失败
    /**
     * Read from the "intercept" extra in onCreate. When true the default load is skipped and
     * onInterceptLoad runs instead.
     */
    private boolean intercept = false;
    /**
     * Filled only when extractTitle returns a non-empty value for a started page. The pay callback
     * in handleUrl ignores results while it is empty.
     */
    public String returnUrl;//支付宝支付的返回地址


    protected TextView closeView;//关闭按钮

    /**
     * Request code that onActivityResult expects for picker results; results with any other code
     * are ignored by this class.
     */
    public final static int CALLBACK_FOR_ADDFILE_REQCODE = 8888;
    protected TitleBar titleBar;//顶部栏

    /**
     * Fade-out animator for the progress bar. It is built once, on the first completed load, and
     * reused afterwards.
     */
    ObjectAnimator progressAnimator;

    //----------------------------------initView--------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findCachedView can locate the WebView, and webView must be
        // assigned before either load path runs.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        webView = findCachedView(R.id.webview);
        // With intercept set, initWebView is never called here, so onInterceptLoad must set up the
        // title bar and WebView itself before loading.
        intercept = getIntent().getBooleanExtra("intercept", false);
        if (intercept) {
            onInterceptLoad();
        } else
            loadInitialUrl();
    }

    /**
     * readIntentUrl runs first because it may set referer, pageTitle and the other option fields
     * that initWebView and loadPage read.
     */
    public void loadInitialUrl() {
        String url = readIntentUrl();
        // Referer priority: the "referer" extra, then getDefaultReferer, then the page URL itself.
        // For example, with no extra and the default hook returning null, the header ends up equal
        // to the start URL.
        if (TextUtils.isEmpty(referer))
            referer = getDefaultReferer();
        if (referer == null)
            referer = url;
        // initWebView must come before startLoad because loadPage calls setTitleBarVisible, which
        // dereferences the titleBar that initWebView creates.
        initWebView();
        startLoad(url);
    }

    //intercept 为 true 时代替默认加载调用
    public void onInterceptLoad() {
    }

    public int getLayoutId() {
        return R.layout.hl_activity_base_webview;
    }

    /**
     * Hook for subclasses to supply a Referer when the Intent has none; returning null falls back
     * to the page URL.
     */
    public String getDefaultReferer() {
        return null;
    }

    /**
     * Sent as the Referer header on every loadPage call and forwarded to the payment page opened
     * from handleUrl.
     */
    private String referer;//请求头中 Referer 使用的地址

    /**
     * An empty or null URL shows the empty view with a load-failed message and loads nothing.
     */
    public void startLoad(String url) {
        if (TextUtils.isEmpty(url)) {
            showEmptyView("数据加载失败");
            return;
        }
        if (url.startsWith("www.")) {
            url = "http://" + url;
        }

        // Hides any empty or error view left by a previous failure before the new load starts.
        GONE(findCachedView(R.id.empty_layout));
        loadPage(url);
    }

    /**
     * needHead 为 true 时调用，重写该方法对Url进行处理。
     */
    protected String preprocessUrl(String url) throws UnsupportedEncodingException {
        return url;
    }

    protected void loadPage(String url) {
        // If preprocessUrl throws, the exception is swallowed and the unprocessed URL is loaded.
        if (needHead)
            try {
                url = preprocessUrl(url);
            } catch (UnsupportedEncodingException e) {
            }
        this.currentUrl = url;
        String queryString = getQuery(url);
        Map<String, String> maps = parseQuery(queryString);
        // A "titlebar=hide" query parameter hides the bar; every other value, or no parameter at
        // all, shows it, so each load resets the bar's visibility.
        if ("hide".equals(maps.get("titlebar"))) {
            setTitleBarVisible(false);
        } else
            setTitleBarVisible(true);
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", referer);
        // The header map is only applied on API levels where loadUrl accepts extra headers; on
        // lower levels nothing is loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webView.loadUrl(url, extraHeaders);
        }
    }

    /**
     * An ACTION_VIEW Intent supplies the URL through the "url" query parameter of its data Uri.
     * The bundle extras, including title, needHead, key2, show_features and referer, are read only
     * when that yields nothing, so a deep-link launch leaves those fields at their defaults.
     */
    public String readIntentUrl() {
        Bundle bundle = getIntent().getExtras();
        String url;
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null)
                url = uri.getQueryParameter("url");
            else
                url = "";
        } else {
            url = "";
        }
        if (bundle != null && TextUtils.isEmpty(url)) {
            pageTitle = bundle.getString("title");
            url = bundle.getString("url");
            needHead = bundle.getBoolean("needHead");
            extraFlag = bundle.getBoolean("key2");
            showFeatures = bundle.getBoolean("show_features", false);
            referer = bundle.getString("referer");
        }
        return url;
    }

    /**
     * Returns everything after the first "?", or null when there is none. For example
     * "h/p?a=1&b=2" gives "a=1&b=2".
     */
    public String getQuery(String url) {
        int tag = url.indexOf("?");
        return tag != -1 ? url.substring(tag + 1) : null;
    }

    /**
     * Always returns a map, which is empty for null input. For "titlebar=hide&name=a%20b&=x&flag"
     * it yields {titlebar=hide, name=a b}: "=x" is dropped because its key is empty, and "flag" is
     * dropped because it has no "=". A repeated key keeps its last value.
     */
    public HashMap<String, String> parseQuery(String queryString) {
        HashMap<String, String> maps = new HashMap<String, String>();
        if (queryString == null) return maps;
        String[] segments = queryString.split("&");
        for (String map : segments) {
            if (map.contains("=")) {
                int idx = map.indexOf("=");
                // Splits at the first "=", so "k=a=b" maps k to "a=b".
                if (idx > 0) {
                    String key = map.substring(0, idx);
                    String value = map.substring(idx + 1);
                    // A value that fails URL-decoding drops the whole pair rather than storing it
                    // raw. Keys are trimmed but values are not.
                    try {
                        value = URLDecoder.decode(value, "UTF-8");
                        maps.put(key.trim(), value);
                    } catch (Exception e) {

                    }
                }
            }
        }
        return maps;
    }

    @Override
    public void onDestroy() {
        // Stops loading and detaches the WebView from its parent before destroy, so the view is no
        // longer in the hierarchy when destroyed.
        if (webView != null) {
            webView.stopLoading();
            ViewGroup viewparent = (ViewGroup) webView.getParent();
            if (viewparent != null)
                viewparent.removeView(webView);
            webView.destroy();
        }
        // Clears cookies through the process-wide CookieManager, which also affects any other
        // WebView in the app.
        clearCookies();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // backClick comes from a "backclick" query parameter or from updateBackState.
        if (backClick != null && "close".equals(backClick)) {
            finish();
        } else if (backClick != null && "index".equals(backClick)) {
            // index 时不处理返回键
        } else {
            // The empty view is hidden before goBack so that an error overlay from the current
            // page does not cover the previous one.
            if (webView != null && webView.canGoBack() && !extraFlag) {
                GONE(findCachedView(R.id.empty_layout));
                webView.goBack();
            } else
                finish();
        }
    }

    /**
     * The canback argument is not read. The decision is whether currentUrl with its query removed
     * equals the WebView's current URL: for example, currentUrl "h/p?x=1" and a WebView at "h/p"
     * give "close", and anything else clears backClick to "".
     */
    protected void updateBackState(boolean canback) {
        if (currentUrl != null) {
            if (currentUrl.split("\\?")[0].equals(webView.getUrl())) {// 回到初始页面时，返回键直接关闭
                backClick = "close";
            } else {
                backClick = "";
            }
        }
    }

    //设置头部栏状态
    protected void setTitleBarVisible(boolean isVisible) {
        if (isVisible)
            VISIBLE(titleBar.getRootView());
        else
            GONE(titleBar.getRootView());
    }

    /**
     * 初始化标题栏和 WebView
     */
    protected void initWebView() {
        if (!TextUtils.isEmpty(pageTitle))
            titleBar = titleBar(pageTitle);
        else
            titleBar = titleBar("");
        titleView = titleBar.getTitleView();
        // Only one of shareButton and closeView is created, and onClick tells them apart by view
        // id and by identity respectively.
        if (showFeatures) {
            shareButton = titleBar.setRightImage(R.drawable.hl_news_share);
            addPressEffect(shareButton).setOnClickListener(this);
        } else {
            closeView = titleBar.setRightText("关闭");
            closeView.setOnClickListener(this);
        }
        progressBar = findCachedView(R.id.progressBar1);
        progressBar.setMax(maxProgress);
        WebSettings webSettings = webView.getSettings();

        // Settings inside the JELLY_BEAN block are skipped on older devices. The LOLLIPOP block
        // runs afterwards and turns file access back off.
        webSettings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源
            webSettings.setAllowFileAccess(true);    // 是否可访问本地文件
            // 是否允许通过file url加载的Javascript读取本地文件
            webSettings.setAllowFileAccessFromFileURLs(false);
            // 是否允许通过file url加载的Javascript读取全部资源(包括文件,http,https)
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setTextZoom(100);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Logs each page start, under the merchant code as tag, only when the manager
                // reports a non-production environment.
                if (!BSINCPManager.getInstance(BaseWebActivity.this).isProductionEnv())
                    Log.i(BSINCPManager.getInstance(BaseWebActivity.this).getMerchantCode(),"onPageStarted--url:"+url);
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                // Network images stay blocked until onPageFinished unblocks them, which lets the
                // page text render first.
                webView.getSettings().setBlockNetworkImage(true);

                // Starts the fake-progress ticker. loadFailed is reset here, so each new page
                // starts out clean.
                progressHandler.postDelayed(progressTicker, progressInterval);
                loadFailed = false;
                // returnUrl is only overwritten with non-empty values, so a value from an earlier
                // page survives later navigations.
                String title = extractTitle(url);

                if (!TextUtils.isEmpty(title)) {
                    returnUrl = title;
                }
                onPageLoadStart(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.getSettings().setBlockNetworkImage(false);
                // Forcing the target to 100 lets the ticker run to the end and then fade the bar
                // out, even if onProgressChanged never reported 100.
                targetProgress = 100;

                progressHandler.postDelayed(progressTicker, progressInterval);
                // Skipped after a failure so that the error view and the "加载失败" title stay
                // visible.
                if (!loadFailed) {
                    //没有错误的情况校验标题等
                    hideEmptyView();
                    updateTitle(webView, webView.getTitle());
                }
                if (view.canGoBack()) {
                    updateBackState(true);
                } else {
                    updateBackState(false);
                }
                setLoadedUrl(view, url);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                VISIBLE(findCachedView(R.id.empty_layout));
                loadFailed = true;//标记加载失败
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                    showEmptyView("加载失败,重试以刷新", R.drawable.hl_bad, false, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            showLoading();
                            webView.reload();
                            return false;
                        }
                    });
                }

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Sub-resource failures such as images or scripts are ignored; only a main-frame
                // failure shows the retry view.
                if (!request.isForMainFrame())
                    return;
                VISIBLE(findCachedView(R.id.empty_layout));
                loadFailed = true;//标记加载失败
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                    showEmptyView("加载失败,重试以刷新", R.drawable.hl_bad, false, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            showLoading();
                            webView.reload();
                            return false;
                        }
                    });
                }

            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Handles an HTTP error only when the failing request is the page's own URL, so
                // errors from embedded resources do not replace the page.
                if (view.getUrl().equals(request.getUrl().toString())) {

                    VISIBLE(findCachedView(R.id.empty_layout));
                    loadFailed = true;//标记加载失败
                    updateTitle(view, "加载失败");
                    showEmptyView("加载失败,重试以刷新", R.drawable.hl_bad, false, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            showLoading();
                            webView.reload();
                            return false;
                        }
                    });
                }
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the WebView navigation; false lets the WebView load the
                // URL itself.
                if (handleUrl(view, url)) return true;
                return super.shouldOverrideUrlLoading(view, url);
            }


        });
        // Downloads are handed to whatever app handles ACTION_VIEW for the URL. If no app can open
        // it, the exception is swallowed and nothing happens.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {

                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                }

            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Below API level M the title text is the only error signal used here, so any
                // title containing "404", "500", "Error" or "找不到网页" marks the page as failed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && (title.contains("404") || title.contains("500") || title.contains("Error") || title.contains("找不到网页"))) {
                    loadFailed = true;//标记加载失败
                    updateTitle(view, "加载失败");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                        showEmptyView("加载失败,重试以刷新", R.drawable.hl_bad, false, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                showLoading();
                                webView.reload();
                                return false;
                            }
                        });
                    }
                }
                // The failure branch above sets loadFailed first, so a failing title is never
                // written over "加载失败".
                if (!loadFailed)
                    updateTitle(view, title);
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only the target moves here; the ticker steps the visible bar toward it. Once 100
                // is reached the step delay drops from 30 to 10 ms, so finishing from 60 takes
                // about 40 × 10 = 400 ms.
                targetProgress = newProgress;
                if (newProgress == maxProgress)
                    progressInterval = 10;//加快进度
                else if (!progressBar.isShown()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }


            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                    // Grants geolocation to every origin without asking, with retain false so the
                    // grant is not remembered for later requests.
                    callback.invoke(origin, true, false);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView vieww, ValueCallback<Uri[]> uploadFiles, FileChooserParams fileChooserParams) {
                //android 5.0以上版本
                fileCallback = uploadFiles;
                // Returning true tells the WebView the app will answer through fileCallback, which
                // happens in onActivityResult or in the permission-denied branch.
                requestFilePermissions();
                return true;
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Only image hits consume the long press; every other hit type returns false so
                // the default handling still applies.
                WebView.HitTestResult result = webView.getHitTestResult();
                // 仅处理图片的长按
                if (result.getType() != WebView.HitTestResult.IMAGE_TYPE)
                    return false;
                result.getExtra();// 获得图片的路径
                return true;
            }
        });
    }

    /**
     * Hook called at the end of every onPageFinished; by default it only records the URL.
     */
    protected void setLoadedUrl(WebView view, String url) {
        this.loadedUrl = url;
    }

    public void updateTitle(WebView view, String title) {
        // An explicit "title" extra always wins: page titles are applied only when pageTitle is
        // empty, and an empty page title shows "详情".
        if (TextUtils.isEmpty(pageTitle)) {
            if (TextUtils.isEmpty(title)) title = "详情";
            titleView.setText(title);
        }
    }

    //支付返回的处理
    protected void handlePayResult(WebView webView, String url, boolean isPayed) {
        // url is the return URL from the pay result; when it is empty the current page stays where
        // it is.
        if (isPayed)
            showToast("支付成功");
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }

    public boolean handleUrl(final WebView view, String url) {
        // Empty URLs are consumed, so the WebView does not navigate.
        if (TextUtils.isEmpty(url)) return true;

        PayTask alipay = new PayTask(this);
        // The interceptor returns true when it takes over the URL as a payment; the result then
        // arrives later on another path, which is why the callback switches to the UI thread.
        boolean status = alipay.payInterceptorWithUrl(url, true, new H5PayCallback() {
            @Override
            public void onPayResult(final H5PayResultModel result) {
                final String url = result.getReturnUrl();
                final String code = result.getResultCode();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.log("BaseWebActivity", "return_url_alipay = " + returnUrl);
                        AppLogger.log("BaseWebActivity", "url = " + url);
                        // Pay results are dropped unless returnUrl was set by extractTitle during
                        // a page start.
                        if (TextUtils.isEmpty(returnUrl)) {
                            return;
                        }
                        // Only the result code "9000" counts as paid; any other code still loads
                        // the return URL, just without the success toast.
                        boolean isPayed = TextUtils.equals("9000", code);
                        handlePayResult(view, url, isPayed);
                    }
                });
            }
        });
        if (status)//是否支付宝支付。true 表示系统将处理 url scheme 请求,否则交由程序继续处理
            return true;
        //支付宝支付地址交由系统处理
        else if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("https://openapi.alipay.com")) {
            // These payment URLs go to the system, so an installed payment app can handle them; if
            // none can, a toast is shown and the URL is still consumed.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (Exception e) {
                showToast("抱歉，您当前设备不支持支付");
            }
            return true;
        } else if (url.contains("wx.tenpay.com")) { //微信支付在单独页面打开
            // URLs containing this payment host open in a separate PayWebViewActivity that
            // receives the same option extras plus the Referer.
            Intent intent = new Intent(context, PayWebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "微信支付");
            intent.putExtra("needHead", needHead);
            intent.putExtra("referer", referer);
            intent.putExtra("key2", extraFlag);
            intent.putExtra("show_features", showFeatures);
            startActivity(intent);
            return true;
        } else {
            // Custom schemes that SchemeHandler recognizes are consumed before any query parsing.
            if (SchemeHandler.handle(context, url, "")) return true;
            String queryString = getQuery(url);
            Map<String, String> maps = parseQuery(queryString);

            // The prefix is matched case-insensitively. Both branches finish, so the backevent
            // value does not change the outcome.
            if (url.toLowerCase().startsWith("hcn://native/page/close")) {//scheme 关闭当前页面
                String backevent = maps.get("backevent");
                if (backevent != null && "index".equals(backevent)) {
                    finish();
                } else
                    finish();
                return true;
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                // target=_blank opens the URL in a new BaseWebActivity only when it differs from
                // currentUrl; the same URL falls through and loads in place. The title and referer
                // are not passed on.
                if (maps.containsKey("target")) {
                    String target = maps.get("target");
                    if ("_blank".equals(target)) {
                        if (currentUrl != null && !currentUrl.equals(url)) {
                            Intent intent = new Intent(context, BaseWebActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("needHead", needHead);
                            intent.putExtra("key2", extraFlag);
                            intent.putExtra("show_features", showFeatures);
                            startActivity(intent);
                            return true;
                        }
                    } else if ("_browser".equals(target)) {
                        // target=_browser sends the URL to an external browser; if starting it
                        // throws, false is returned so the WebView loads it instead.
                        try {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            return false;
                        }
                    }
                }
                // backClick is reset on each in-page http(s) navigation, so a "backclick" hint
                // applies only to the page that carried it.
                backClick = null;
                if (maps.containsKey("backclick")) {
                    backClick = maps.get("backclick");
                }
                if ("hide".equals(maps.get("titlebar"))) {
                    setTitleBarVisible(false);
                } else
                    setTitleBarVisible(true);
                // Returning false lets the WebView load the link itself, keeping it in history.
                return false;
            } else {
                //其他 scheme 交由系统处理
                Intent intent = new Intent();
                // Any other scheme goes to the system. It is consumed even when no app handles it,
                // so the WebView never tries to load it.
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
    }

    //----------------------------progress--------------------------------
    private final int maxProgress = 100;
    /**
     * Progress the WebView last reported, or 100 once a page finishes; the ticker climbs toward
     * it.
     */
    private int targetProgress;
    /**
     * Value currently shown on the bar; it moves one step per tick.
     */
    private int currentProgress = 0;
    /**
     * Delay in ms between ticks: 30 by default, 10 once loading reaches 100, and reset to 30 by
     * progressHandler.
     */
    private int progressInterval = 30;

    /**
     * Each run moves the bar one step toward targetProgress and reposts itself. It stops reposting
     * when the two values meet; at 100 it also fades the bar out, and progressHandler clears the
     * state when the fade ends.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (currentProgress == targetProgress
                    && currentProgress == maxProgress) {
                // onLoadComplete runs only when the finished page has no back history, matching
                // its documented contract.
                if (!webView.canGoBack()) {
                    onLoadComplete();
                }
                if (progressAnimator == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        progressAnimator = ObjectAnimator
                                .ofFloat(progressBar, "alpha", 1.0f, 0.0f)
                                .setDuration(500);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        progressAnimator
                                .addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        progressHandler.sendEmptyMessage(0);
                                    }
                                });
                }
                // The running check keeps a tick that lands while the fade is already playing from
                // restarting it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !progressAnimator.isRunning()) {// 进度到达最大值时淡出进度条
                    progressAnimator.start();
                }
                return;
            } else if (currentProgress == targetProgress)
                return;
            else {
                // Clamps both values to 100 if the counter ever goes past the maximum.
                if (currentProgress > maxProgress) {
                    currentProgress = targetProgress = maxProgress;
                } else
                    currentProgress++;
            }
            progressBar.setProgress(currentProgress);
            progressHandler.postDelayed(this, progressInterval);
        }
    };

    /**
     * Any message resets the bar: progress back to 0, hidden, full opacity, and the ticker
     * unscheduled. It is triggered by the end of the fade and by the refresh action.
     */
    private Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            currentProgress = 0;
            progressInterval = 30;
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                progressBar.setAlpha(1.0f);// 恢复透明度，否则下次无法显示
            progressHandler.removeCallbacks(progressTicker);
            return false;
        }
    });

    //清除cookies即session（即与用户相关的数据）缓存
    private void clearCookies() {
        // The CookieSyncManager instance must exist before getInstance is called below.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        CookieSyncManager.getInstance().sync();
        CookieSyncManager.getInstance().startSync();
    }

    public void onPageLoadStart(WebView view, String url) {
    }


    /**
     * Hook that returns "" by default. A non-empty result for a started URL becomes returnUrl,
     * which enables handling of pay results.
     */
    protected String extractTitle(String url) {
        return "";
    }

    public void performFeatureAction(int type) {
        titleView.getText().toString();
        // Only types 0 (refresh) and 1 (open in another app) have cases; other types just dismiss
        // the dialog.
        switch (type) {
            case 0:
                // The reset message is queued ahead of the ticker post, so the bar restarts from 0
                // and then climbs to 100 while the page reloads.
                progressHandler.sendEmptyMessage(0);
                targetProgress = 100;
                progressHandler.post(progressTicker);
                webView.reload();
                break;
            case 1:
                // Opens the URL this activity last requested, not the one the WebView is showing
                // after in-page navigation.
                Uri uri = Uri.parse(currentUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Called for every type, so featuresDialog must already have been created through onClick.
        featuresDialog.dismiss();
    }

    /**
     * 页面加载完成且无法后退时调用
     */
    public void onLoadComplete() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right image creates the dialog on first use and reuses it afterwards. The remaining
        // ids belong to views inside that dialog.
        if (id == R.id.title_bar_right_img) {
            if (featuresDialog == null)
                featuresDialog = createFeaturesDialog();
            featuresDialog.show();
        } else if (id == R.id.webview_refresh) {
            featuresDialog.dismiss();
            performFeatureAction(0);
        } else if (id == R.id.webview_share_to_wx_circle) {
            featuresDialog.dismiss();
            performFeatureAction(2);
        } else if (id == R.id.webview_share_to_wx_friend) {
            featuresDialog.dismiss();
            performFeatureAction(3);
        } else if (id == R.id.webview_open_url_in_other_browser) {
            featuresDialog.dismiss();
            performFeatureAction(1);
        } else if (id == R.id.webview_feature_cancel) {
            featuresDialog.dismiss();
        } else if (v == closeView) {
            // closeView is compared by identity because it is the title bar's right text view and
            // has no id check here.
            finish();
        }
    }

    /**
     * Every option in the dialog routes back to onClick on this activity.
     */
    public Dialog createFeaturesDialog() {
        Dialog dialog = new Dialog(context, R.style.hl_DialogStyle);
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.hl_layout_base_webview_features, null);
        dialog.setContentView(contentView);
        addPressEffect(contentView.findViewById(R.id.webview_refresh))
                .setOnClickListener(this);
        addPressEffect(contentView.findViewById(R.id.webview_share_to_wx_circle))
                .setOnClickListener(this);
        addPressEffect(contentView.findViewById(R.id.webview_share_to_wx_friend))
                .setOnClickListener(this);
        addPressEffect(
                contentView
                        .findViewById(R.id.webview_open_url_in_other_browser))
                .setOnClickListener(this);
        contentView.findViewById(R.id.webview_feature_cancel)
                .setOnClickListener(this);
        // 对话框铺满屏幕宽度并从底部弹出
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is set to the full screen width, and the dialog slides in from the bottom using
        // the hl_dialogAnim style.
        params.width = getScreenWidth(context);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.hl_dialogAnim);
        window.setAttributes(params);
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for this code are delivered to whichever chooser callback is pending, preferring
        // fileCallback.
        if (requestCode == CALLBACK_FOR_ADDFILE_REQCODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Picker results are read through Matisse and copied into an array for the
                // multi-file callback; the single-file callback receives only the first entry, or
                // null when none was picked.
                List<Uri> uris = Matisse.obtainResult(data);
                Uri[] uri_array = new Uri[uris.size()];
                if (uris != null) {
                    for (int k = 0; k < uris.size(); k++) {
                        Uri uri = uris.get(k);
                        uri_array[k] = uri;
                    }
                }
                if (fileCallback != null) {//android 5.0以上版本处理
                    fileCallback.onReceiveValue(uri_array);
                    fileCallback = null;
                } else if (uploadCallback != null) {
                    if (uri_array.length > 0) {
                        uploadCallback.onReceiveValue(uri_array[0]);
                    } else {
                        uploadCallback.onReceiveValue(null);
                    }
                    uploadCallback = null;
                }
            } else {
                // Cancelling the picker still answers the pending callback with null, so the
                // WebView is not left waiting on the chooser.
                if (fileCallback != null) {//android 5.0以上版本处理
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                } else if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(null);
                    uploadCallback = null;
                }
            }
        }
    }
    //----------------------授权---------------------
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    /**
     * Rebuilt on every request; it only decides whether a request is needed at all.
     */
    List<String> deniedPermissions = new ArrayList<>();

    /**
     * 请求获取文件或拍照权限
     */
    private void requestFilePermissions() {
        deniedPermissions.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED)
                deniedPermissions.add(permissions[i]);
        }
        // When anything is missing, all three permissions are requested together with code 100,
        // which onRequestPermissionsResult matches. When none is missing, the picker path
        // continues at once.
        if (deniedPermissions.size() > 0)
            ActivityCompat.requestPermissions(this, permissions, 100);
        else
            onPermissionsGranted();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // The flag becomes true when any permission is denied; that branch answers the
                // pending chooser callback with null. An empty results array counts as granted.
                boolean isAllGranted = false;
                for (int grant : grantResults) {
                    if (grant == PackageManager.PERMISSION_DENIED) {
                        isAllGranted = true;
                    }
                }
                if (isAllGranted) {
                    if (fileCallback != null) {//android 5.0以上版本处理
                        fileCallback.onReceiveValue(null);
                        fileCallback = null;
                    } else if (uploadCallback != null) {
                        uploadCallback.onReceiveValue(null);
                        uploadCallback = null;
                    }
                } else {
                    // All permissions granted, so the chain continues: onPermissionsGranted calls
                    // onChooseFile.
                    onPermissionsGranted();
                }
                break;
            default:
                break;
        }
    }

    public void onPermissionsGranted() {
        onChooseFile();
    }

    /**
     * Empty hook where subclasses start the picker; onActivityResult expects the picker to report
     * with CALLBACK_FOR_ADDFILE_REQCODE.
     */
    public void onChooseFile() {
    }
    //----------------------授权---------------------
}
