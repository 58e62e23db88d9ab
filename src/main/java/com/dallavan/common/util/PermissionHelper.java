/*
 * Requests runtime permissions through RxPermissions and turns the answer for each permission into
 * one callback for the whole set. requestPermission does the work, and the call and location
 * helpers only fix which names are asked for. PermissionCallback2 fills the two denial callbacks
 * with toasts.
 */
package com.dallavan.common.util;

import android.Manifest;

import com.dallavan.baselib.util.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports the outcome once for the whole set: granted when every
 * permission is granted, else the denied ones (split by whether the system may still ask again).
 */
public class PermissionHelper {

    /**
     * Asked when no permission is named: the camera and the storage, for the scanner, the camera
     * and the image pickers.
     */
    private static final String[] CAMERA_AND_STORAGE = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static void requestPermission(RxPermissions rxPermissions, PermissionCallback callback, String... permissions) {
        // Fresh lists for each call; they fill while requestEach emits one result per permission
        // and are read only when the stream ends.
        List<String> denied = new ArrayList<>();
        List<String> deniedForever = new ArrayList<>();
        // An empty argument list falls back to CAMERA_AND_STORAGE, so requestPermission(rx, cb)
        // asks for the camera and storage.
        rxPermissions.requestEach(permissions.length == 0 ? CAMERA_AND_STORAGE : permissions)
                .subscribe(permission -> {
                    if (!permission.granted) {
                        // A denial the system may still ask about again goes to denied; one it may
                        // no longer ask about goes to deniedForever.
                        if (permission.shouldShowRequestPermissionRationale) {
                            denied.add(permission.name);
                        } else {
                            deniedForever.add(permission.name);
                        }
                    }
                }, throwable -> callback.onPermissionDenied(denied), () -> {
                    // Exactly one callback is made, in this order: a re-askable denial wins, so
                    // CAMERA denied and storage denied forever reports
                    // onPermissionDenied([CAMERA]) and nothing else; only when both lists are
                    // empty does onPermissionGranted run. On error, onPermissionDenied gets
                    // whatever was collected before it, which may be empty.
                    if (!denied.isEmpty()) {
                        callback.onPermissionDenied(denied);
                    } else if (!deniedForever.isEmpty()) {
                        callback.onPermissionDeniedWithAskNeverAgain(deniedForever);
                    } else {
                        callback.onPermissionGranted();
                    }
                });
    }

    public static void requestCallPermission(RxPermissions rxPermissions, PermissionCallback callback) {
        requestPermission(rxPermissions, callback, Manifest.permission.CALL_PHONE);
    }

    public static void requestLocationPermission(RxPermissions rxPermissions, PermissionCallback callback) {
        requestPermission(rxPermissions, callback, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public interface PermissionCallback {
        void onPermissionGranted();

        /**
         * The denial callbacks do nothing by default, so an implementation needs to handle only
         * the granted case.
         */
        default void onPermissionDenied(List<String> deniedPermissions) {
        }

        default void onPermissionDeniedWithAskNeverAgain(List<String> deniedPermissions) {
        }
    }

    /**
     * Tells the user when a permission is refused.
     */
    public abstract static class PermissionCallback2 implements PermissionCallback {
        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            ToastUtil.show("权限被拒绝，无法使用该功能");
        }

        @Override
        public void onPermissionDeniedWithAskNeverAgain(List<String> deniedPermissions) {
            ToastUtil.show("权限已被禁止，请在系统设置中开启");
        }
    }
}
