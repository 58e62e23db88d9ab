/*
 * Hosts a hospital introduction web page and handles three custom link schemes from the page
 * itself instead of loading them. Doctor links open the doctor home screen through the router,
 * with the codes taken from the link's query string. Map links ask for location permission, get
 * the user's position (reusing a cached fix when one exists) and offer Baidu navigation to the
 * hospital in a confirm dialog. Tel links open the dialer. The locator is created in onStart and
 * stopped in onStop, and an appointment-success event closes the screen.
 */
package com.dallavan.hosp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.AppContext;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.common.activity.common.WebActivity;
import com.dallavan.common.feature.CallPhoneHelper;
import com.dallavan.common.model.HospAreaVo;
import com.dallavan.common.util.PermissionHelper;
import com.dallavan.hosp.R;
import com.dallavan.map_baidu.BaiduLocator;
import com.dallavan.map_baidu.BaiduNavigationHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * 医院介绍网页，拦截网页中的预约医生、地图导航和拨号链接。
 */
@Route(path = "/hosp/HospIntroduceActivity")
public class HospIntroduceActivity extends WebActivity {

    private BaiduNavigationHelper navigator;
    /**
     * Created in onStart, so it exists before the page can trigger a map link; stopped in onStop.
     */
    private BaiduLocator locator;
    /**
     * Created lazily on the first tel link and reused afterwards.
     */
    private CallPhoneHelper phoneDialer;
    /**
     * Last successful location fix, cached so later map links skip locating and go straight to the
     * navigation dialog.
     */
    private BDLocation currentLocation;

    @Override
    protected boolean shouldOverrideUrl(Uri uri) {
        // Returning true for a handled scheme keeps the WebView from loading it; any other URL
        // falls through to the parent at the end.
        if (uri.toString().startsWith("app://doctor")){
            String doctorCode = uri.getQueryParameter("doctorCode");
            String departmentCode = uri.getQueryParameter("departmentCode");
            // Only code and title are filled in from the query; the doctor screen receives it as a
            // Parcelable under the key hospAreaVo.
            HospAreaVo hospAreaVo = new HospAreaVo();
            hospAreaVo.code = uri.getQueryParameter("hospAreaCode");
            hospAreaVo.title = uri.getQueryParameter("hospitalName");
            ARouter.getInstance().build("/appoint/DocHomeActivity")
                    .withString("docCode", doctorCode)
                    .withString("depCode", departmentCode)
                    .withParcelable("hospAreaVo", hospAreaVo)
                    .navigation();
            return true;
        }

        /*URL：app://map?longitude=...&latitude=...&title=... */
        if (uri.toString().startsWith("app://map")) {
            // Coordinates stay as strings and are passed unchanged to the navigation helper.
            final String latitude = uri.getQueryParameter("latitude");
            final String longitude = uri.getQueryParameter("longitude");
            final String title = uri.getQueryParameter("title");

            // Navigation needs the user's position as the start point, so location permission is
            // requested before any locating or dialog.
            PermissionHelper.requestLocationPermission(new RxPermissions(this), new PermissionHelper.PermissionCallback2() {
                @Override
                public void onPermissionGranted() {
                    if (currentLocation != null) {
                        showNavigationDialog(currentLocation, latitude, longitude, title);
                    } else {
                        // The result arrives asynchronously in the listener, which either caches
                        // the fix and shows the dialog or reports the failure.
                        locator.startLocationWithListener(AppContext.getContext(), new BDAbstractLocationListener() {

                            @Override
                            public void onReceiveLocation(BDLocation location) {
                                if (location != null) {
                                    // A longitude equal to Double.MIN_VALUE is treated as a failed
                                    // fix, so the user is offered the GPS settings prompt instead
                                    // of navigation.
                                    if (location.getLongitude() != Double.MIN_VALUE) {
                                        currentLocation = location;
                                        showNavigationDialog(location, latitude, longitude, title);
                                    } else {
                                        showLocationFailedDialog();
                                    }
                                } else {
                                    // A null location gets only a toast, not the settings dialog.
                                    ToastUtil.show("定位失败，请打开GPS完成定位");
                                }
                            }

                        });
                    }

                }
            });
            return true;
        }

        if (uri.toString().startsWith("tel://")) {
            String uriString = uri.toString();
            String phone = uriString.substring(6, uriString.length());
            if (phoneDialer == null)
                phoneDialer = new CallPhoneHelper(this);
            phoneDialer.dial(phone);
            return true;
        }

        return super.shouldOverrideUrl(uri);
    }

    /**
     * Asks for confirmation first; navigation starts only from the positive button.
     */
    private void showNavigationDialog(BDLocation location, String latitude, String longitude, String title) {
        new DialogViews.AlertDialogBuilder(mContext)
                .setMessage("是否打开百度地图导航到医院？")
                .setButtonColor(ContextCompat.getColor(mContext, R.color.main))
                .setNegativeButton("取消", HospIntroduceActivity::dismissDialog)
                .setPositiveButton("确定", (di, i) -> navigateToHospital(location, latitude, longitude, title, di, i))
                .create().show();
    }

    private static void dismissDialog(DialogInterface di, int i) {
        di.dismiss();
    }

    private void navigateToHospital(BDLocation location, String latitude, String longitude, String title, DialogInterface di, int i) {
        di.dismiss();
        // The navigation helper is built on first use and reused for later map links.
        if (navigator == null) {
            navigator = new BaiduNavigationHelper(mContext);
        }
        navigator.openNavigationFromLocation(location, latitude, longitude, title);
    }

    /*定位失败时提示打开GPS*/
    private void showLocationFailedDialog() {
        new DialogViews.AlertDialogBuilder(mContext)
                .setMessage("定位失败，无法导航，是否打开GPS完成定位？")
                .setButtonColor(ContextCompat.getColor(mContext, R.color.main))
                .setPositiveButton("确定", this::openLocationSettings)
                .setNegativeButton("取消", HospIntroduceActivity::cancelDialog)
                .create().show();
    }

    /**
     * Opens the system location source settings so the user can enable GPS and then tap the map
     * link again.
     */
    private void openLocationSettings(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        mContext.startActivity(intent);
    }

    private static void cancelDialog(DialogInterface di, int i) {
        di.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (locator == null)
            locator = new BaiduLocator();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any locating still in progress when the screen leaves the foreground, so the
        // listener does not run in the background.
        locator.stopLocation();
    }

    @Override
    public void onEventBus(Event event) {
        // Closes the introduction page once an appointment made from it succeeds.
        if ("AppointSuccessEvent".equals(event.tag)) {
            finish();
        }
    }
}
