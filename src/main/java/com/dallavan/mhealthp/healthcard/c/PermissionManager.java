/*
 * Process-wide singleton that tracks one callback for each permission kind. The request methods
 * run the callback right away when the permission is already granted; otherwise they ask the
 * system with a fixed request code (1 camera, 2 storage). The hosting activity must forward its
 * own permission result to onRequestPermissionsResult, which maps the code back to its callback,
 * or shows a toast when the permission is denied. A callback must be set before the request, and
 * because it lives in the singleton, the last one set wins across all activities.
 */
package com.dallavan.mhealthp.healthcard.c;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dallavan.baselib.util.ToastUtil;

/**
 * 权限管理类
 */
public class PermissionManager {

    private static PermissionManager instance;

    /**
     * Double-checked locking creates the single instance lazily on the first call.
     */
    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    private PermissionManager() {

    }


    /**
     * Camera Permission Setting : start
     */
    private CameraCallback mCameraCallback;

    public interface CameraCallback {
        void cameraPermissionGranted();
    }

    public PermissionManager setCameraCallback(CameraCallback callback) {
        mCameraCallback = callback;
        return this;
    }

    /**
     * When the permission is already granted, the callback runs synchronously inside this call;
     * otherwise the result arrives later through onRequestPermissionsResult with code 1.
     */
    public PermissionManager requestCameraPermission(Activity activity) {
        if (hasPermission(activity, Manifest.permission.CAMERA)) {
            if (mCameraCallback != null)
                mCameraCallback.cameraPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA}, 1);
        }
        return this;
    }

    /* Camera Permission Setting : end */

    /**
     * External write Permission Setting : start
     */
    private StorageCallback mWriteExternalCallback;

    public interface StorageCallback {
        void writePermissionGranted();
    }

    public PermissionManager setStorageCallback(StorageCallback callback) {
        mWriteExternalCallback = callback;
        return this;
    }

    /**
     * Same flow as the camera request, using request code 2 and the storage callback.
     */
    public PermissionManager requestStoragePermission(Activity activity) {
        if (hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (mWriteExternalCallback != null) {
                mWriteExternalCallback.writePermissionGranted();
            }
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
        return this;
    }
    /* External write Permission Setting : end */

    private LocationCallback mLocationCallback;

    public interface LocationCallback {
        void onLocationPermissionGranted();
    }

    /**
     * Compares checkSelfPermission against PERMISSION_GRANTED, so any other result counts as not
     * granted.
     */
    private boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    private CallPhoneCallback callPhoneCallback;

    public interface CallPhoneCallback {
        void onCallPhonePermissionGranted();
    }

    private AudioPermissionCallback audioCallback;

    public interface AudioPermissionCallback {
        void onAudioPermissionGranted();
    }

    /**
     * Request user authorization result
     *
     * @param requestCode  The request code passed in {@link Activity#requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {

        // Request codes must match the ones passed to requestPermissions: 1 camera, 2 storage, 3
        // location, 4 phone call, 5 audio; unknown codes are ignored.
        switch (requestCode) {
            case 1: {   //CAMERA permission callback
                // An empty result array, which Android can return when a request is interrupted,
                // is treated as a denial and shows the toast.
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (mCameraCallback != null) {
                        mCameraCallback.cameraPermissionGranted();
                    }
                } else {
                    ToastUtil.show("未获取到拍照权限，无法拍照");
                }
                break;
            }

            case 2: {   //Write Storage
                if ((grantResults.length > 0)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mWriteExternalCallback != null)
                        mWriteExternalCallback.writePermissionGranted();
                } else {
                    ToastUtil.show("未获取到读写权限，无法选择图片");
                }
                break;
            }

            case 3: {
                // Location needs at least two results and succeeds when either of the first two is
                // granted, so one granted location permission is enough.
                if ((grantResults.length > 1)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    if (mLocationCallback != null) {
                        mLocationCallback.onLocationPermissionGranted();
                    }
                } else {
                    ToastUtil.show("定位权限被拒绝，您可以在系统设置中开启");
                }
                break;
            }
            case 4:
                // Phone call and audio follow the same rule as camera: only the first result is
                // checked, and a denial shows a toast instead of calling the callback.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (callPhoneCallback != null) {
                        callPhoneCallback.onCallPhonePermissionGranted();
                    }
                } else {
                    ToastUtil.show("未获取到拨打电话权限，无法拨打电话");
                }
                break;
            case 5:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (audioCallback != null) {
                        audioCallback.onAudioPermissionGranted();
                    }
                } else {
                    ToastUtil.show("未获取到录音权限，无法录音");
                }
                break;

            default:
                break;
        }
    }

}
