/*
 * Fetches an APK over OkHttp into the app's external Downloads folder, then installs it through
 * ApkInstaller or shows a failure toast. start() enqueues the request, and OkHttp's background
 * callback writes the file. finish() then runs on the UI thread to reset AppConfig.downloading and
 * dismiss the activity's loading dialog. A cancelled call skips finish entirely, so whoever
 * cancels must do that cleanup. The call field is protected so that a subclass can cancel it.
 */
package com.dallavan.update;

import android.content.Intent;
import android.os.Environment;

import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the new version's APK into the app's download folder, then hands it to ApkInstaller.
 * The loading dialog that UpdateChecker shows is dismissed when the download ends.
 */
abstract class ApkDownloader {

    protected final BaseLoadingActivity activity;
    private final String url;
    private final File apkFile;
    private final ApkInstaller installer = new ApkInstaller();
    /**
     * Null until start() runs.
     */
    protected Call call;

    ApkDownloader(BaseLoadingActivity activity, String url, String apkName) {
        this.activity = activity;
        this.url = url;
        this.apkFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName);
    }

    public void start() {
        call = new OkHttpClient().newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Cancelling makes OkHttp report a failure, so this check keeps a deliberate
                // cancel from showing the failure toast.
                if (!call.isCanceled()) {
                    activity.runOnUiThread(() -> finish(false));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx reply counts as failure and writes nothing; the response is closed in
                // every case before the result is posted.
                boolean saved = response.isSuccessful() && save(response);
                response.close();
                if (!call.isCanceled()) {
                    activity.runOnUiThread(() -> finish(saved));
                }
            }
        });
    }

    private boolean save(Response response) {
        // The parent folder is created first, because FileOutputStream fails when it is missing.
        apkFile.getParentFile().mkdirs();
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apkFile)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the body.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            // A failed copy deletes the partial file, and false keeps finish from installing it.
            apkFile.delete();
            return false;
        }
    }

    private void finish(boolean saved) {
        AppConfig.downloading = false;
        activity.dismissLoadingDialog();
        if (saved) {
            installer.install(activity, apkFile);
        } else {
            ToastUtil.show("新版本下载失败，请稍后重试");
        }
    }

    /**
     * The answer of the unknown-sources settings screen that ApkInstaller opened.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        installer.onActivityResult(requestCode, resultCode, data);
    }
}
