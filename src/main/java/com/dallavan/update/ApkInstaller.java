/*
 * Installs a downloaded APK through the system package installer. `install` stores the activity
 * and file, then `checkPermissionAndInstall` decides the path. On Android O and later, if the app
 * may not request package installs, a dialog leads to this app's unknown-sources settings page,
 * opened for a result. The host activity must forward `onActivityResult` here, so the check
 * repeats until the permission is granted. While that dialog is up, the shared
 * `AppConfig.permissionDialogShowing` flag is set so other dialogs can hold back.
 */
package com.dallavan.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dallavan.baselib.view.DialogViews;
import com.dallavan.common.AppConfig;

import java.io.File;

public class ApkInstaller {
    /**
     * Set by `install` and reused by the later dialog, settings and result callbacks, so `install`
     * must run before any of them.
     */
    private Activity activity;
    private File apkFile;
    /**
     * Built lazily once and then reused, so repeated denials show the same dialog instead of
     * stacking new ones.
     */
    private DialogViews permissionDialog;

    public void install(Activity activity, File apkFile) {
        // A null file leaves everything unchanged, including any activity and file stored by an
        // earlier call.
        if (apkFile == null) {
            return;
        }
        this.activity = activity;
        this.apkFile = apkFile;
        checkPermissionAndInstall();
    }

    private void checkPermissionAndInstall() {
        // Below Android O there is no per-app install permission to check, so installation starts
        // at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (canInstallUnknownApps()) {
                startInstall();
            } else {
                showPermissionDialog();
            }
        } else {
            startInstall();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean canInstallUnknownApps() {
        return activity.getPackageManager().canRequestPackageInstalls();
    }

    private void showPermissionDialog() {
        // Runs on the UI thread so the dialog can be built and shown whichever thread calls in.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (permissionDialog == null) {
                    permissionDialog = new DialogViews.AlertDialogBuilder(activity)
                            .setMessage("安装应用需要打开未知来源权限，请去设置中开启权限")
                            .setButtonColor(ContextCompat.getColor(activity, R.color.main))
                            .setPositiveButton("去设置", this::onSettingsClicked)
                            .setCancelable(false)
                            .create();
                }
                // The `isShowing` guard keeps the shared flag and the dialog in step when this is
                // reached while the dialog is already visible.
                if (!permissionDialog.isShowing()) {
                    permissionDialog.show();
                    AppConfig.permissionDialogShowing = true;
                }
            }

            private void onSettingsClicked(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The shared flag is cleared on dismissal so update dialogs elsewhere may show
                // again.
                AppConfig.permissionDialogShowing = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    openUnknownSourceSettings();
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openUnknownSourceSettings() {
        // The `package:` URI makes the settings screen open directly on this app's own entry.
        Uri packageUri = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        // 12345 is the request code checked in onActivityResult
        activity.startActivityForResult(intent, 12345);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The settings screen answers RESULT_CANCELED on Back whether or not the user allowed it,
        // so only the request code is checked and the permission is asked again.
        if (requestCode != 12345) {
            return;
        }
        // If the user still hasn't granted the permission, the dialog comes back, so the user can
        // only install or leave the dialog up.
        if (canInstallUnknownApps()) {
            startInstall();
        } else {
            showPermissionDialog();
        }
    }

    public void startInstall() {
        // Returns without effect when `install` has never been given a file.
        if (apkFile == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authorities = activity.getPackageName() + ".provider";
            data = FileProvider.getUriForFile(activity, authorities, apkFile);
            activity.grantUriPermission(activity.getPackageName(), data, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The read flag on the intent lets the installer that receives it open the content
            // URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(apkFile);
        }
        // The APK MIME type is what routes this `VIEW` intent to the package installer.
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}
