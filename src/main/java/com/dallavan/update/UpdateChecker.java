/*
 * Asks the server whether a newer app version exists and drives the update flow. `checkUpdate`
 * posts the app code and current version name to `version` and parses the reply into
 * `UpdateInfoVo`. A non-empty download URL and description open the update dialog; anything else
 * shows an "already latest" notice unless the check is silent. The dialog starts either a forced
 * or an optional downloader. Global `AppConfig` flags, shared with `ApkInstaller`, stop update
 * dialogs from overlapping with each other, the permission dialog or a running download. The host
 * activity must forward `onActivityResult` to this class.
 */
package com.dallavan.update;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.utils.AppInfo;
import com.dallavan.baselib.util.ChineseCharUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.common.AppConfig;
import com.dallavan.common.network.HttpRequest;

public class UpdateChecker {
    /**
     * Dialogs, the app name and the version name all come from this constructor activity, while
     * the request in `checkUpdate` executes against the activity passed in there.
     */
    private BaseLoadingActivity activity;
    private HttpRequest httpRequest;
    /**
     * Kept from the last successful response because the download buttons read `appurl` from it
     * later.
     */
    private UpdateInfoVo updateInfo;

    public UpdateChecker(BaseLoadingActivity activity) {
        this.activity = activity;
        httpRequest = new HttpRequest();
    }

    /**
     * `silent` only suppresses the "already latest" notice; request failures still show a toast.
     */
    public void checkUpdate(BaseLoadingActivity activity, boolean silent) {
        httpRequest
                .setType(HttpRequest.RequestType.FORM)
                .setUrl("version")
                .addParam("appcode", "android_pub")
                .addParam("appversion", "" + AppInfo.getVersionName(this.activity))
                .onSuccess((code, result, msg) -> handleUpdateResponse(silent, code, result, msg))
                .onFail(UpdateChecker::showErrorMessage)
                .onFinish(this::hideLoading)
                .execute(activity);
    }

    private void handleUpdateResponse(boolean silent, String code, String result, String msg) {
        // A null parse result and a reply that lacks either field are both treated as "no update".
        updateInfo = JSON.parseObject(result, UpdateInfoVo.class);
        if (updateInfo != null) {
            // Both values must be non-empty: for example, a reply with an `appurl` but an empty
            // `des` counts as up to date.
            if (!TextUtils.isEmpty(updateInfo.appurl) && !TextUtils.isEmpty(updateInfo.des)) {
                showUpdateDialog();
            } else {
                showAlreadyLatest(silent);
            }
        } else {
            showAlreadyLatest(silent);
        }
    }

    private static void showErrorMessage(int statusCode, String msg) {
        // The status code is ignored and only the server message is shown.
        ToastUtil.show(msg);
    }

    private void hideLoading() {
        ((BaseLoadingActivity) activity).dismissLoadingDialog();
    }

    private void showAlreadyLatest(boolean silent) {
        if (silent) {
            return;
        }
        String msg = "" + AppInfo.getAppName(activity) + ",\n已是最新版,无需更新!";
        new DialogViews.AlertDialogBuilder(activity)
                .setMessage(msg)
                .setCancelable(true)
                .setButtonColor(ContextCompat.getColor(activity, R.color.main))
                .setPositiveButton("", UpdateChecker::dismissDialog)
                .create()
                .show();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * The message is the app name, a blank line, the formatted description, then a newline; the
     * appended empty strings contribute nothing.
     */
    private void showUpdateDialog() {
        String title = AppInfo.getAppName(activity);
        StringBuilder msg = new StringBuilder();
        msg.append("").append(title).append("\n").append("").append("\n");
        if (updateInfo.des != null) {
            msg.append(ChineseCharUtils.format(updateInfo.des, "", "\n")).append("\n");
        }
        msg.append("");
        DialogViews.AlertDialogBuilder builder = new DialogViews.AlertDialogBuilder(activity);
        builder.setMessage(msg.toString());
        builder.setCancelable(false);
        builder.setButtonColor(ContextCompat.getColor(activity, R.color.main));
        // String concatenation names the file after the version, so `appversion` "2.1.0" gives
        // "2.1.0.apk" and a null version gives "null.apk".
        String apkName = "" + updateInfo.appversion + ".apk";
        // A forced update gets only a download button, and neither dialog is cancelable, so a
        // forced update can only be accepted.
        if (updateInfo.isForceUpdate()) {
            // The flag is updated before the guards below, so it reflects the latest reply even
            // when no dialog ends up being shown.
            AppConfig.forceUpdate = true;
            builder.setPositiveButton("立即更新", (dialogInterface, i) -> startForceDownload(apkName, dialogInterface, i));
        } else {
            AppConfig.forceUpdate = false;
            builder.setPositiveButton("立即更新", (dialogInterface, i) -> startOptionalDownload(apkName, dialogInterface, i));
            builder.setNegativeButton("以后再说", UpdateChecker::onOptionalCancel);
        }
        // A finishing activity gets no dialog, and the shared flags stay untouched.
        if (activity.isFinishing()) {
            return;
        }
        // Only show while no other update dialog, permission dialog or download is active;
        // an optional update is offered once
        if (!AppConfig.updateDialogShowing && !AppConfig.permissionDialogShowing && !AppConfig.downloading) {
            // A forced update can reappear on every check, whereas `optionalDialogShown` is only
            // ever set here, so an optional update appears at most once while the process lives.
            if (AppConfig.forceUpdate) {
                builder.create().show();
                AppConfig.updateDialogShowing = true;
            } else {
                if (AppConfig.optionalDialogShown) {
                    return;
                }
                builder.create().show();
                AppConfig.updateDialogShowing = true;
                AppConfig.optionalDialogShown = true;
            }
        }
    }

    private void startForceDownload(String apkName, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        ((BaseLoadingActivity) activity).showLoadingDialog();
        forceDownloader = new ForceUpdateDownloader(activity, updateInfo.appurl, apkName);
        forceDownloader.start();
        // Setting `downloading` keeps later checks from opening another update dialog during the
        // download.
        AppConfig.downloading = true;
        AppConfig.updateDialogShowing = false;
    }

    /**
     * Assigned only when the user starts a download; the dialog choice means at most one of the
     * two is created per dialog.
     */
    private ForceUpdateDownloader forceDownloader;
    private OptionalUpdateDownloader optionalDownloader;

    private void startOptionalDownload(String apkName, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        ((BaseLoadingActivity) activity).showLoadingDialog();
        optionalDownloader = new OptionalUpdateDownloader(activity, updateInfo.appurl, apkName);
        optionalDownloader.start();
        AppConfig.downloading = true;
        AppConfig.updateDialogShowing = false;
    }

    private static void onOptionalCancel(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // Only the showing flag is cleared; `optionalDialogShown` stays true, so the optional
        // offer isn't repeated.
        AppConfig.updateDialogShowing = false;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If both downloaders exist, the forced one takes the result; if neither has been started,
        // the result is dropped.
        if (forceDownloader != null) {
            forceDownloader.onActivityResult(requestCode, resultCode, data);
        } else if (optionalDownloader != null) {
            optionalDownloader.onActivityResult(requestCode, resultCode, data);
        }
    }

}
