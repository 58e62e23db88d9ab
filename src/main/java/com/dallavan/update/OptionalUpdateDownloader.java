/*
 * Remembers the latest started optional download in a static field so that cancelDownload can stop
 * it from elsewhere. Cancelling skips ApkDownloader.finish, so cancelDownload itself resets
 * AppConfig.downloading and, unless the screen is being destroyed, dismisses the loading dialog.
 */
package com.dallavan.update;

import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.common.AppConfig;

/**
 * Download of an optional update: the running one can be cancelled, e.g. when the screen that
 * started it is destroyed.
 */
public class OptionalUpdateDownloader extends ApkDownloader {

    private static OptionalUpdateDownloader current;

    public OptionalUpdateDownloader(BaseLoadingActivity activity, String url, String apkName) {
        super(activity, url, apkName);
    }

    @Override
    public void start() {
        // Recorded before starting, so a cancel that arrives right after start() still finds the
        // call.
        current = this;
        super.start();
    }

    /**
     * Cancels the running optional download; the partly downloaded APK is dropped.
     *
     * @param destroyed whether the screen that shows the download's loading dialog is being
     *                  destroyed; if not, the dialog is dismissed here
     */
    public static void cancelDownload(boolean destroyed) {
        if (current != null && current.call != null) {
            current.call.cancel();
            if (!destroyed) {
                current.activity.dismissLoadingDialog();
            }
            current = null;
        }
        // The flag is cleared even when no download was started.
        AppConfig.downloading = false;
    }
}
