/*
 * Abstract activity that hosts a WebView loading the "url" intent extra, hands every navigation to
 * the subclass's handleUri, feeds picked images back to page file inputs, and starts payments. For
 * uploads, the chrome client stores the page's pending callback, ImageUploadHelper opens the
 * picker, its result comes back through onActivityResult, and providePicToH5 answers the stored
 * callback once and clears it. doPay stops unless the subclass gives a pay type and a user is
 * logged in, then sets PayConfig from the session and builds a PayProcessor from the subclass
 * hooks. Back presses walk the web history before closing.
 */
package com.dallavan.chat.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.chat.R;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.UserSession;
import com.dallavan.common.util.ImageUploadHelper;
import com.dallavan.common.util.PermissionHelper;
import com.dallavan.common.util.UrlConfig;
import com.dallavan.paylib.PayConfig;
import com.dallavan.paylib.UserType;
import com.dallavan.paylib.callback.PayCallback;
import com.dallavan.paylib.callback.PayResultListener;
import com.dallavan.paylib.model.pay.PayBodyVo;
import com.dallavan.paylib.pay.PayExecutor;
import com.dallavan.paylib.pay.PayProcessor;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * webview页面
 */
public abstract class BasePayWebActivity extends BaseActivity implements PayExecutor {
    /**
     * Read from the intent in onCreate; initWebView loads it only when it is non-empty.
     */
    protected String mUrl;
    private ProgressBar mProgressBar;
    private WebView mWebView;
    private TextView mTitleTv;
    private ImageUploadHelper mUploadPicHelper;// 图片上传工具类
    /**
     * Pending answer for the page's file input; whichever of this and the field below is set must
     * be answered once and then nulled.
     */
    private ValueCallback<Uri[]> mValueCallback;// android_版本大于5
    private ValueCallback<Uri> mValueCallbackLess5;// android_版本小于5
    protected double mAmount;// 支付金额（如果有的话）
    /**
     * Replaced by a newly built processor on every successful doPay call.
     */
    private PayExecutor mPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_web);

        mUrl = getIntent().getStringExtra("url");
        Log.e("webUrl", mUrl);
        // initView runs before setClick because setClick's handlers use mToolbar and mWebView.
        initView();
        setClick();
    }

    private void initView() {
        initToolbar("");
        // Page titles from onReceivedTitle are written into this view; it starts empty from
        // initToolbar("").
        mTitleTv = mToolbar.findViewById(R.id.title_tv);
        mProgressBar = findViewById(com.dallavan.common.R.id.progress_bar);

        mWebView = findViewById(R.id.web_view);
        initWebView();
    }

    public void doPay(double amount, PayCallback callback) {
        // Default listener used by this overload: a success toast, or the failure message shown as
        // is.
        PayResultListener listener = new PayResultListener() {
            @Override
            public void onPaySucceed() {
                ToastUtil.show("支付成功");
            }

            @Override
            public void onPayFailed(String msg) {
                ToastUtil.show(msg);
            }
        };
        doPay(amount, listener, callback);
    }

    /**
     * 发起支付请求
     */
    @Override
    public void doPay(double amount, @Nullable PayResultListener listener, PayCallback callback) {
        // A null or empty pay type shows a toast and returns before any payment config or
        // processor is touched.
        if (TextUtils.isEmpty(getPayType())) {
            Toast.makeText(this, "请选择支付方式", Toast.LENGTH_LONG).show();
            return;
        }
        // initPayConfig returns false when no user is logged in, and then no payment starts.
        if (initPayConfig()) {
            // The processor is built from getHospitalCode, getPayBody, getExtralJsonStr,
            // getPayType and the session mobile number, so subclasses shape the order through
            // those hooks.
            mPay = new PayProcessor.Builder(this)
                    .setHospitalCode(getHospitalCode())
                    .setBody(getPayBody())
                    .setMobile(UserSession.getMobile())
                    .setExtra(getExtralJsonStr())
                    .setPayTypeJson(getPayType())
                    .build();
            mPay.doPay(amount, listener, callback);
        }
    }

    protected String getHospitalCode() {
        return UserSession.getLoginUser().getHospitalCode();
    }

    /**
     * 生成额外支付信息 json 字符串。
     */
    protected String getExtralJsonStr() {
        // Default is an empty JSON object; subclasses override it to send extra fields.
        return "{}";
    }

    /**
     * 构造订单实体类
     */
    protected abstract PayBodyVo getPayBody();

    /**
     * 获取支付方式
     */
    protected abstract String getPayType();

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Taking focus lets page input fields receive key input.
        mWebView.requestFocus(View.FOCUS_DOWN);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network instead of the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);// 启用地理定位
        webSettings.setBlockNetworkImage(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);//设置支持缩放 启玩缩放图标
        webSettings.setDisplayZoomControls(false);//不显示缩放图标
        // Both shouldOverrideUrlLoading variants, the string one and the request one on API 24+,
        // delegate to handleUri so links behave the same on all versions; true stops the WebView
        // from loading the link.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                return handleUri(uri);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUri(request.getUrl());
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
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Not an override: a hidden method that older WebViews look up and call. This path
            // opens the album straight away, without the permission check.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mValueCallbackLess5 = uploadMsg;
                openAlbum();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true means this activity takes on the job of calling filePathCallback,
                // with null if cancelled; the WebView waits for that single answer.
                mValueCallback = filePathCallback;
                checkPermissionsToOpenAlbum();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // Progress runs 0 to 100; the bar is hidden once a load reports 100.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are skipped so the toolbar keeps its current text.
                if (!TextUtils.isEmpty(title)) {
                    mTitleTv.setText(title);
                }
            }
        });
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * 检查存储权限，打开相册
     */
    protected void checkPermissionsToOpenAlbum() {
        // Asks for storage and camera together. On grant the album opens; on any denial the
        // pending chooser gets null and a toast is shown for each denied permission. The
        // never-ask-again variant adds a hint to allow the permission in settings.
        PermissionHelper.requestPermission(new RxPermissions(this), new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                openAlbum();
            }

            @Override
            public void onPermissionDenied(List<String> refusePermissions) {
                cancelFileChooser();
                showPermissionDeniedToast(refusePermissions, false);
            }

            @Override
            public void onPermissionDeniedWithAskNeverAgain(List<String> refuseAskNeverAgainPermissions) {
                cancelFileChooser();
                showPermissionDeniedToast(refuseAskNeverAgainPermissions, true);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private void cancelFileChooser() {
        // Clears only the Uri[] callback, because the permission check runs only on the
        // onShowFileChooser path.
        if (mValueCallback != null) {
            mValueCallback.onReceiveValue(null);
            mValueCallback = null;
        }
    }

    /**
     * 权限申请被拒绝，给出相应的引导
     *
     * @param deniedPermissions        权限被拒绝的list
     * @param neverAskAgainPermissions 权限是否被彻底拒绝
     */
    private void showPermissionDeniedToast(List<String> deniedPermissions, boolean neverAskAgainPermissions) {
        // Example: a list of only CAMERA with the never-ask flag true gives a single camera toast
        // ending in the settings hint; permissions other than storage and camera produce no toast.
        String s = neverAskAgainPermissions ? ",请在设置中允许相关权限" : "";
        for (String permission : deniedPermissions) {
            if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ToastUtil.show("存储权限被拒绝" + s);
            } else if (permission.equals(Manifest.permission.CAMERA)) {
                ToastUtil.show("相机权限被拒绝" + s);
            }
        }
    }

    private void openAlbum() {
        // Built lazily once and then reused. Above API 21 up to 6 images can be picked; on API 21
        // and below only 1, matching the single-Uri callback.
        if (mUploadPicHelper == null) {
            mUploadPicHelper = new ImageUploadHelper(this)
                    .setMaxSelectable(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ? 6 : 1)
                    .setCompleteListener(result -> providePicToH5(getPicFileList(result)));
        }
        mUploadPicHelper.openPicker();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Null data means no picker result, so any pending callback is answered with null to
        // release the page's input, and the helper is not consulted.
        if (data == null) {
            if (mValueCallback != null) {
                mValueCallback.onReceiveValue(null);
                mValueCallback = null;
            }
            if (mValueCallbackLess5 != null) {
                mValueCallbackLess5.onReceiveValue(null);
                mValueCallbackLess5 = null;
            }
            return;
        }
        if (mUploadPicHelper != null) {
            // Otherwise the helper handles the result, and its complete listener calls
            // providePicToH5 with the chosen paths.
            mUploadPicHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 根据返回的图片地址集合，获取 file 集合
     */
    private List<File> getPicFileList(List<String> result) {
        List<File> fileList = new ArrayList<>();
        for (String path : result) {
            fileList.add(new File(path));
        }
        return fileList;
    }

    /**
     * 将图片交给 h5 使用
     */
    private void providePicToH5(List<File> fileList) {
        // Any loading dialog is dismissed before the page is answered.
        dismissLoadingDialog();
        Uri[] results = new Uri[fileList.size()];
        for (int i = 0; i < fileList.size(); i++) {
            File file = fileList.get(i);
            // API 24 and up gets a FileProvider content Uri; older versions get a plain file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                results[i] = getProviderUri(file.getAbsolutePath());
            } else {
                results[i] = Uri.fromFile(file);
            }
        }
        // The Uri[] callback takes priority and gets every picture; the single-Uri callback gets
        // only the first. Each is nulled after use so it is answered once.
        if (mValueCallback != null) {
            mValueCallback.onReceiveValue(results);
            mValueCallback = null;
        } else if (mValueCallbackLess5 != null) {
            mValueCallbackLess5.onReceiveValue(results[0]);
            mValueCallbackLess5 = null;
        }
    }

    private Uri getProviderUri(String cameraPicturePath) {
        // FileProvider throws IllegalArgumentException unless this authority matches a provider
        // declared in the manifest whose paths cover the file.
        return FileProvider.getUriForFile(mContext, "com.dallavan.xamrmyy.pub" + ".provider", new File(cameraPicturePath));
    }

    private void setClick() {
        // The toolbar's back arrow steps back through web history and finishes the activity only
        // when there is none.
        mToolbar.setNavigationOnClickListener(v -> {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        });
    }

    /**
     * 处理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            // Returning true consumes the key, so the activity stays open.
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed first. CookieSyncManager.createInstance makes sure the legacy
        // sync manager exists on older versions, then all cookies are removed so that web session
        // state is not kept after the page closes.
        mWebView.destroy();
        super.onDestroy();
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * 处理 uri
     *
     * @return true 终止加载，false 继续加载
     */
    protected abstract boolean handleUri(Uri uri);

    /**
     * Runs on every doPay. When logged in, it copies the session token and sn, a fixed user type
     * and the base service URL with "/" appended into PayConfig, sets test mode, then calls init
     * with the application; otherwise it asks the user to log in again and returns false.
     */
    private boolean initPayConfig() {
        if (UserSession.isLogin()) {
            PayConfig.setToken(UserSession.getLoginUser().token);
            PayConfig.setSerialNumber(UserSession.getLoginUser().sn);
            PayConfig.setUserType(UserType.HLWYY);
            PayConfig.setBaseUrl(UrlConfig.getBaseServiceUrl() + "/");
            PayConfig.setTestMode(true);
            PayConfig.init(getApplication());
            return true;
        } else {
            ToastUtil.show("请重新登录");
            return false;
        }
    }
}
