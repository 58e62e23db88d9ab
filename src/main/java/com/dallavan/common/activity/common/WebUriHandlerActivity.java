/*
 * Hosts a WebView that loads the routed URL and passes every navigation to IWebUriHandler services
 * found through ServiceLoader. It also answers the page's file chooser with images picked through
 * Matisse. Picked images are compressed, any path containing Chinese characters is copied to a
 * cache file on a background thread, and once all expected paths are collected their URIs go back
 * to the waiting WebView callback. On resume, when a family is cached and a digital ward type was
 * passed, a URL is built through DigitalWardUrlHelper. The pickerLaunched flag skips that reload
 * on the one resume that follows the picker.
 */
package com.dallavan.common.activity.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ImageCompressor;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.baselib.util.ChineseCharUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.R;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.autoservice.IWebUriHandler;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.SystemConfigVo;
import com.dallavan.common.util.LogUtils;
import com.dallavan.common.util.PermissionHelper;
import com.dallavan.common.util.SystemConfigUtils;
import com.dallavan.common.util.h5url.DigitalWardUrlHelper;
import com.dallavan.common.util.image.MatisseImageEngine;
import com.dallavan.common.view.ChangeFamilyLayout;
import com.dallavan.common.view.CircularRippleButton;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

@Route(path = "/common/WebUriHandlerActivity")
public class WebUriHandlerActivity extends BaseActivity {

    @Autowired(name = "url")
    String url;

    @Autowired(name = "showFamily")
    boolean showFamily;

    @Autowired(name = "picCount")
    int picCount;

    @Autowired(name = "isBackClose")
    boolean isBackClose;//触发关闭逻辑

    @Autowired(name = "title")
    String title;

    @Autowired(name = "digitalWardType")
    String digitalWardType;//是否为数字病房h5

    @Autowired(name = "digitalWardScanResult")
    String digitalWardScanResult;//数字病房h5使用（))二维码应用扫描结果

    private ChangeFamilyLayout changeFamilyLayout;
    private CircularRippleButton callNurseButton;
    protected WebView webView;
    private ProgressBar progressBar;
    private TextView titleTextView;

    /**
     * Used when the picCount extra is absent or 0.
     */
    private static int defaultPicCount = 3;

    /**
     * Pending WebView chooser callbacks; each is answered at most once and then nulled, so a late
     * result cannot reach it a second time.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathsCallback;

    /**
     * Filled both on the UI thread and by copy threads, so every read and write of its size
     * happens inside synchronized (imagePaths).
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Number of compressed files in the current batch; delivery happens when imagePaths reaches
     * this size.
     */
    private int expectedCount;
    /**
     * Set when the loading dialog is cancelled; copy threads check it between buffers and drop
     * their result.
     */
    private boolean cancelled;

    private List<IWebUriHandler> uriHandlers = new ArrayList<>();
    /**
     * Set just before the picker opens so the resume that follows it does not rebuild the page.
     */
    private boolean pickerLaunched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_web);
        // For example, a missing extra leaves picCount at 0, which becomes 3 here and caps the
        // picker at 3 images.
        picCount = picCount == 0 ? defaultPicCount : picCount;
        LogUtils.error("webURl==>", TextUtils.isEmpty(url) ? "" : url);
        initViews();
        loadUriHandlers();
        // Needs mToolbar, which initToolbar inside initViews has already set up.
        setupToolbar();
    }

    private void initViews() {
        initToolbar("");
        titleTextView = mToolbar.findViewById(R.id.title_tv);
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }
        progressBar = findViewById(R.id.progress_bar);
        callNurseButton = findViewById(R.id.call_nurse_btn);
        // With no URL nothing is ever loaded, so progress would never reach 100 to hide the bar.
        if (TextUtils.isEmpty(url)) {
            progressBar.setVisibility(View.GONE);
        }
        webView = findViewById(R.id.web_view);
        changeFamilyLayout = findViewById(R.id.change_family_layout);
        changeFamilyLayout.setVisibility(showFamily ? View.VISIBLE : View.GONE);

        setupWebView();
    }

    private void loadUriHandlers() {
        //扫描所有的uri拦截处理器
        ServiceLoader<IWebUriHandler> uriInterceptors = ServiceLoader.load(IWebUriHandler.class);
        // Iterating the loader creates each provider; their order decides which handler gets the
        // first chance at a URI.
        for (IWebUriHandler uriInterceptor : uriInterceptors) {
            Log.i("uriInterceptor", "add uriInterceptor " + uriInterceptor.getClass().getName());
            uriHandlers.add(uriInterceptor);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView.requestFocus(View.FOCUS_DOWN);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content mode exists only from API 21, hence the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Pre-N overload; returning true stops the WebView from loading the URL itself,
                // false lets it proceed.
                return handleUri(Uri.parse(url));
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest resourceRequest) {
                // N+ overload, funnelled into the same handler chain.
                return handleUri(resourceRequest.getUrl());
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
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView this callback will be answered later, either
                // with URIs or with null.
                filePathsCallback = callback;
                openImagePicker();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown on every tick and hidden once progress reports 100.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

            //用于接收网页标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Skips placeholder or URL-like titles, for example an "about:blank" title, so the
                // routed title stays visible.
                if (!TextUtils.isEmpty(title) && !title.contains("blank") && !title.contains("http")) {
                    titleTextView.setText(title);
                }
            }
        });

        if (!TextUtils.isEmpty(url)) {
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Content-Type", "text/html");
            webView.loadUrl(url, extraHeaders);
        }
    }

    private void openImagePicker() {
        // Every denial path answers the chooser with null so the page is not left waiting for a
        // result.
        PermissionHelper.requestPermission(new RxPermissions(this), new PermissionHelper.PermissionCallback2() {
            @Override
            public void onPermissionGranted() {
                pickerLaunched = true;
                // Request code 123 is the one onActivityResult checks; selection is capped at
                // picCount.
                Matisse.from(WebUriHandlerActivity.this)
                        .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                        .capture(true)
                        .captureStrategy(new CaptureStrategy(true, "com.dallavan.xamrmyy.pub.provider"))
                        .maxSelectable(picCount)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .thumbnailScale(0.85f)
                        .theme(R.style.MatisseTheme)
                        .imageEngine(new MatisseImageEngine())
                        .forResult(123);
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                super.onPermissionDenied(deniedPermissions);
                cancelFileChooser();
            }

            @Override
            public void onPermissionDeniedWithAskNeverAgain(List<String> deniedPermissions) {
                super.onPermissionDeniedWithAskNeverAgain(deniedPermissions);
                cancelFileChooser();
            }
        });
    }

    private void cancelFileChooser() {
        if (filePathsCallback != null) {
            filePathsCallback.onReceiveValue(null);
            filePathsCallback = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null result, such as backing out of the picker, cancels whichever callback is pending.
        if (data == null) {
            if (filePathsCallback != null) {
                filePathsCallback.onReceiveValue(null);
                filePathsCallback = null;
            }
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            return;
        }
        if (requestCode == 123 && resultCode == RESULT_OK) {
            // 获取图片
            List<String> list = Matisse.obtainPathResult(data);
            // Only picker paths reach compression; other request codes are ignored here.
            if (list != null) {
                //压缩所有图片
                compressImages(list);
            } else {
                ToastUtil.show("获取图片失败");
            }
        }
    }

    //压缩所有图片
    private void compressImages(List<String> list) {
        // 重置状态
        expectedCount = 0;
        // Clears leftovers from an earlier batch before counting starts again.
        imagePaths.clear();
        cancelled = false;
        // Dismissing the dialog runs cancelPending, which stops copies and answers the chooser
        // with null.
        showLoadingDialog("图片处理中...", this::cancelPending);
        // Compressed files land in the session cache directory and come back through
        // onImagesCompressed.
        new ImageCompressor(mContext).setFiles(list).setMaxSize(1024).setTargetDir(UserSession.getCachePath()).setCallback(this::onImagesCompressed).start();
    }

    private void cancelPending() {
        cancelled = true;
        cancelFileChooser();
    }

    private void onImagesCompressed(List<File> files, int i) {
        // An empty result returns without answering the chooser or closing the dialog.
        if (files == null || files.size() == 0) return;
        handleCompressedFiles(files);
    }

    private void handleCompressedFiles(List<File> files) {
        // Set before the loop so the inline branch and the copy threads compare against the full
        // count. For example, with 3 files where one path has Chinese characters, two are added
        // here and the copy thread adds the third, reaching 3 and delivering.
        expectedCount = files.size();
        for (File file : files) {
            String filePath = file.getAbsolutePath();
            if (ChineseCharUtils.containsChinese(filePath)) {// 开启子线程拷贝文件
                LogUtils.debug("TAG", "包含中文字符的图片路径：" + filePath);
                copyInBackground(filePath);
            } else {
                synchronized (imagePaths) {
                    imagePaths.add(filePath);
                    // Delivers here when no copy is outstanding, that is, when this add completes
                    // the batch.
                    if (imagePaths.size() == expectedCount) {
                        deliverFileUris(toFileList());
                    }
                }
            }
        }
    }

    // 封装File转换
    private List<File> toFileList() {
        // Builds a fresh list so delivery works on its own copy of the collected paths.
        List<File> files = new ArrayList<>();
        for (String path : imagePaths) {
            files.add(new File(path));
        }
        return files;
    }

    private void copyInBackground(String original) {
        new Thread(() -> copyFileToSafePath(original)).start();
    }

    private void copyFileToSafePath(String original) {
        long start = System.currentTimeMillis();
        // The name joins the cache path, the current millis, "_", the thread id and the original
        // extension, so copies started in the same millisecond still get distinct names.
        String safePath = UserSession.getCachePath() + System.currentTimeMillis() + "_" + Thread.currentThread().getId() + original.substring(original.lastIndexOf("."));
        try {
            InputStream inputStream = new FileInputStream(new File(original));
            OutputStream outputStream = new FileOutputStream(new File(safePath));
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) > 0) {
                // Stops copying mid-file once the user has cancelled.
                if (cancelled) break; // 每次循环检查
                outputStream.write(buffer, 0, len);
            }
            outputStream.close();
            inputStream.close();
            // A cancelled copy is never added, so the batch never reaches expectedCount and is
            // never delivered.
            if (cancelled) return;
            long end = System.currentTimeMillis();
            LogUtils.debug("TAG", "中文字符路径转图片存耗时：" + ((end - start) / 1000f) + "秒");
            boolean allDone;
            synchronized (imagePaths) {
                imagePaths.add(safePath);
                // The count is checked inside the lock, so exactly one thread sees the final size
                // and triggers delivery.
                allDone = imagePaths.size() == expectedCount;
            }
            if (allDone) {
                // Delivery touches the dialog and the WebView callback, so it runs on the UI
                // thread.
                runOnUiThread(this::onAllFilesCopied);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // On failure only the dialog is closed; the chooser callback stays pending.
            runOnUiThread(this::dismissLoadingDialog);
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(this::dismissLoadingDialog);
        }
    }

    private void onAllFilesCopied() {
        List<File> files = toFileList();
        deliverFileUris(files);
    }

    // 统一回调分发
    private void deliverFileUris(List<File> files) {
        dismissLoadingDialog();
        Uri[] uris = new Uri[files.size()];
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            uris[i] = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? getFileUri(file.getAbsolutePath()) : Uri.fromFile(file);
        }
        // The array callback takes every URI; the single-value callback gets only the first.
        if (filePathsCallback != null) {
            filePathsCallback.onReceiveValue(uris);
            filePathsCallback = null;
        } else if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uris[0]);
            filePathCallback = null;
        }
    }

    private Uri getFileUri(String path) {
        // The authority is the same one given to the Matisse capture strategy.
        return FileProvider.getUriForFile(mContext, "com.dallavan.xamrmyy.pub.provider", new File(path));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden on every resume and shown again only when a type "01" URL is ready.
        callNurseButton.setVisibility(View.GONE);
        if (pickerLaunched) {
            // Resets the flag, so only this one resume skips the URL rebuild.
            pickerLaunched = false; // 仅标记，不加载
        } else {
            // Without a cached family or a ward type, the page keeps whatever it already loaded.
            FamilyVo familyVo = CacheManager.getInstance().get("SelectedFamilyVo", FamilyVo.class);
            if (familyVo == null || TextUtils.isEmpty(digitalWardType)) return;
            // Type "08" first loads the hospital code config and stores it as the org code, then
            // builds the URL.
            if ("08".equals(digitalWardType)) {
                SystemConfigUtils.loadSystemConfig("digitalward_hospital_code",
                        new SystemConfigUtils.SystemParamAdapter() {
                            @Override
                            protected void handleConfig(SystemConfigVo config) {
                                DigitalWardUrlHelper.setOrgCode(config.parameterValue);
                                loadH5Url(familyVo);
                            }

                            @Override
                            public void onError(String message) {
                                ToastUtil.showLong(message);
                            }
                        });
            } else {
                loadH5Url(familyVo);
            }
        }
    }

    private void loadH5Url(FamilyVo familyVo) {
        DigitalWardUrlHelper.loadDigitalWardUrl(familyVo,
                digitalWardType,
                digitalWardScanResult,
                new DigitalWardUrlHelper.UrlCallback() {
                    @Override
                    public void onUrlReady(String url) {
                        // For type "01" the URL loads only when the call button is tapped, and the
                        // button animates until a DigitalWardCallNurseEvent stops it.
                        if ("01".equals(digitalWardType)) {
                            callNurseButton.setVisibility(View.VISIBLE);
                            callNurseButton.setOnClickListener(v -> {
                                callNurseButton.startAnimation();
                                webView.loadUrl(url);
                                Log.e("webURl==>", url);
                            });
                        } else {
                            Log.e("webURl==>", url);
                            webView.loadUrl(url);
                        }
                        // Afterwards the current page is reloaded through a javascript: URL, and
                        // the WebView is shown again in case onNoData hid it earlier.
                        webView.loadUrl("javascript:window.location.reload(true)");
                        webView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNoData() {
                        // With no URL to show, the old content is cleared and the WebView is
                        // hidden.
                        webView.clearView();
                        webView.setVisibility(View.GONE);
                    }
                });
    }

    protected void setupToolbar() {
        mToolbar.setNavigationOnClickListener(this::onNavigateBack);
    }

    private void onNavigateBack(View view) {
        // isBackClose closes the page even when the WebView still has history.
        if (isBackClose) {
            finish();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //如果不做任何处理，点击系统回退键，整个webview退出
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() && digitalWardType == null) {  //表示按返回键
            webView.goBack();   //后退
            return true;    //已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy, and afterwards all WebView cookies are
        // cleared so the next page starts without them.
        webView.destroy();
        super.onDestroy();
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * eventBus接收事件
     *
     * @param event
     */
    @Override
    public void onEventBus(Event event) {
        if ("WebViewReloadEvent".equals(event.tag)) {
            webView.reload();
        } else if ("DigitalWardCallNurseEvent".equals(event.tag) && null != callNurseButton) {
            callNurseButton.stopAnimation();
        }
    }

    protected boolean handleUri(Uri uri) {
        // The first handler that returns true wins and later ones are not asked; if none claims
        // the URI, the WebView loads it itself.
        for (IWebUriHandler uriInterceptor : uriHandlers) {
            if (uriInterceptor.handleUri(this, uri)) return true;
        }
        return false;
    }
}
