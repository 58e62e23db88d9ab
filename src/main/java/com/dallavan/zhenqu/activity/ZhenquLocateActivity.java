/*
 * Hosts an in-hospital navigation page: a WebView driven by LocationApi, which opens Bluetooth and
 * then initializes with the WebView and starts locating once its runtime permissions are granted.
 * One of two title-bar ViewStubs is chosen by the showChangeHosp extra. Permission results and the
 * result for request code 10001 are routed back into LocationApi for locating, recording or QR
 * scanning. Back navigation walks the WebView history first, and onDestroy stops locating and
 * releases the API.
 */
package com.dallavan.zhenqu.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.zhenqu.R;
import com.hizhanhui.locatesdk.api.LocationApi;

/**
 * 定位、诊渠相关
 */
public class ZhenquLocateActivity extends BaseLoadingActivity {
    
    private WebView webView;

    private LocationApi locationApi;
    /**
     * Read from the showChangeHosp intent extra; chooses which title stub is inflated.
     */
    private boolean changeHosp;     //是否显示切换院区

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhenqu_activity_locate);
        changeHosp = getIntent().getBooleanExtra("showChangeHosp", false);
        // Views are set up before the back click is bound and before locating, because
        // handleBackClick and LocationApi.init both use webView.
        initViews();
        bindBackClick();

        // LocationApi is created before the permission check, which may call init and startLocate
        // on it at once.
        locationApi = new LocationApi();
        locationApi.openBlueTooth(this);
        checkPermissionAndLocate();
    }
    
    private void initViews() {
        setStatusBar();
        initTitleBar();
        webView = findViewById(R.id.wv_map);
    }

    private void initTitleBar() {
        // Exactly one of the two title stubs is inflated; a ViewStub can be inflated only once,
        // and this runs only from onCreate.
        if (changeHosp) {
            showChangeHospTitle();
        } else {
            showDefaultTitle();
        }
    }
    
    private void showDefaultTitle() {
        ((ViewStub) findViewById(R.id.view_stub_title)).inflate();
        ((TextView) findViewById(R.id.title_tv)).setText("院内导航");
    }
    
    private void showChangeHospTitle() {
        ((ViewStub) findViewById(R.id.view_stub_change_hosp)).inflate();
        TextView hospNameTv = findViewById(R.id.hosp_name_tv);
    }

    private void bindBackClick() {
        findViewById(R.id.back_iv).setOnClickListener(this::handleBackClick);
    }

    /**
     * The title-bar back button steps back through WebView history and closes the activity only
     * when there is no history left.
     */
    private void handleBackClick(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
    
    protected void setStatusBar() {
        // The white status bar with light styling is applied only above API level 21.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
            StatusBarUtil.setLightStatusBar(getWindow());
        }
    }
    
    private void checkPermissionAndLocate() {
        try {
            // Runtime permissions exist from API 23 on; below that, locating starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int write = ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
                int read = ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
                int fineLocation = ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION");
                int coarseLocation = ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION");
                int readPhoneState = ActivityCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE");
                // If any of the five permissions is missing, all five are requested together under
                // request code 16, and locating waits for onRequestPermissionsResult.
                if (write != PackageManager.PERMISSION_GRANTED ||
                        read != PackageManager.PERMISSION_GRANTED ||
                        fineLocation != PackageManager.PERMISSION_GRANTED ||
                        coarseLocation != PackageManager.PERMISSION_GRANTED ||
                        readPhoneState != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = new String[]{
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION",
                            "android.permission.READ_PHONE_STATE"
                    };
                    ActivityCompat.requestPermissions(this, permissions, 16);
                } else {
                    locationApi.init(this, webView);
                    locationApi.startLocate();
                }
            } else {
                locationApi.init(this, webView);
                locationApi.startLocate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 10001 is read; its "result" extra string is
        // passed to locationApi.setQrCodeResult.
        if (resultCode == RESULT_OK && requestCode == 10001) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            Log.e("LocateActivity", "扫描结果" + result);

            locationApi.setQrCodeResult(result);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 16:
                // Only the first grant result is checked. All five permissions are then queried
                // again, so locating starts only if every one was granted; otherwise nothing
                // further happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    boolean write = ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
                    boolean read = ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == 0;
                    boolean fineLocation = ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0;
                    boolean coarseLocation = ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == 0;
                    boolean readPhoneState = ActivityCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == 0;
                    if (write && read && fineLocation && coarseLocation && readPhoneState) {
                        locationApi.init(this, webView);
                        //可以定位，开始定位
                        locationApi.startLocate();
                    }
                }
                break;
            // Codes 1002 and 1001 are not requested in this class; a granted first result starts
            // recording or QR scanning on the LocationApi.
            case 1002:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationApi.startRecord();
                }
                break;
            case 1001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationApi.startScanQrCode();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // System back with WebView history goes to locationApi.h5Back rather than webView.goBack,
        // unlike the title-bar button.
        if (webView.canGoBack()) {
            locationApi.h5Back();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Locating is stopped before the API is released.
        if (locationApi != null) {
            locationApi.stopLocate();
            locationApi.release();
        }
        locationApi = null;
        finish();
    }
}
