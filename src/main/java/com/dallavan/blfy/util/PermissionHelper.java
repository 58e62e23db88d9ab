/*
 * Process-wide singleton that checks the camera and storage-write permissions. If a permission is
 * granted, it calls the registered listener at once; otherwise it asks the system with request
 * code 1 or 2. The hosting activity must forward its onRequestPermissionsResult here, where codes
 * 1 to 5 map to the matching listener or a refusal toast. Listeners live on the single instance,
 * so a later setter replaces a listener set by another screen.
 */
package com.dallavan.blfy.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dallavan.baselib.util.ToastUtil;

/**
 * <p>内容摘要: Permission工具类</p>
 */
public class PermissionHelper {

    private static PermissionHelper instance;

    private PermissionHelper() {
    }

    /**
     * Creates the instance on the first call and checks again inside the lock, so two threads
     * racing here create only one.
     */
    public static PermissionHelper getInstance() {
        if (instance == null) {
            synchronized (PermissionHelper.class) {
                if (instance == null) {
                    instance = new PermissionHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Each listener may be null; every call site checks for null before invoking it.
     */
    private WriteCallback writeListener;
    private CameraCallback cameraListener;
    private LocationCallback locationListener;
    private CallPhoneCallback callPhoneListener;
    private RecordAudioCallback recordAudioListener;

    public PermissionHelper setCameraListener(CameraCallback cameraListener) {
        this.cameraListener = cameraListener;
        return this;
    }

    public PermissionHelper setWriteListener(WriteCallback writeListener) {
        this.writeListener = writeListener;
        return this;
    }

    /**
     * 申请拍照权限
     */
    public PermissionHelper requestCameraPermission(Activity activity) {
        // If already granted, calls the listener right away with no system prompt; otherwise the
        // listener fires later from onRequestPermissionsResult with code 1.
        if (hasPermission(activity, Manifest.permission.CAMERA)) {
            if (cameraListener != null) {
                cameraListener.cameraPermissionGranted();
            }
        } else {
            // Request code 1 must match the camera case below.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
        }
        return this;
    }

    /**
     * Same flow as the camera request, using the storage-write permission and code 2.
     */
    public PermissionHelper requestWritePermission(Activity activity) {
        if (hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (writeListener != null) {
                writeListener.writePermissionGranted();
            }
        } else {
            // Request code 2 must match the storage case below.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
        return this;
    }

    /**
     * Compares the current grant state with PERMISSION_GRANTED; any other state counts as missing.
     */
    private boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request codes without a case are ignored and show no toast.
        switch (requestCode) {
            case 1: // 拍照权限
                // An empty grantResults array, as when the request is interrupted, counts as
                // denied and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (cameraListener != null) {
                        cameraListener.cameraPermissionGranted();
                    }
                } else {
                    ToastUtil.show("未获取到拍照权限，无法拍照");
                }
                break;
            case 2:// 读写权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (writeListener != null) {
                        writeListener.writePermissionGranted();
                    }
                } else {
                    ToastUtil.show("未获取到读写权限，无法选择图片");
                }
                break;
            case 3:
                // Needs at least two results and treats the permission as granted if either of the
                // first two was granted.
                if (grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    if (locationListener != null) {
                        locationListener.onGranted();
                    }
                } else {
                    ToastUtil.show("定位权限被拒绝，您可以在系统设置中开启");
                }
                break;
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (callPhoneListener != null) {
                        callPhoneListener.onGranted();
                    }
                } else {
                    ToastUtil.show("未获取到拨打电话权限，无法拨打电话");
                }
                break;
            case 5:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (recordAudioListener != null) {
                        recordAudioListener.onGranted();
                    }
                } else {
                    ToastUtil.show("未获取到录音权限，无法录音");
                }
                break;
        }
    }


    public interface CameraCallback {
        /**
         * 已开启拍照权限
         */
        void cameraPermissionGranted();
    }

    public interface WriteCallback {
        /**
         * 已开启读写权限
         */
        void writePermissionGranted();
    }

    public interface LocationCallback {
        /**
         * 已开启定位权限
         */
        void onGranted();
    }

    public interface CallPhoneCallback {
        /**
         * 已开启拨打电话权限
         */
        void onGranted();
    }

    public interface RecordAudioCallback {
        /**
         * 已开启录音权限
         */
        void onGranted();
    }
}
