/*
 * Adds nothing to ApkDownloader; unlike OptionalUpdateDownloader it is never recorded for
 * cancelDownload, so that method cannot stop it.
 */
package com.dallavan.update;

import com.dallavan.baselib.activity.BaseLoadingActivity;

/**
 * Download of a forced update: it runs until the APK is there and cannot be cancelled.
 */
public class ForceUpdateDownloader extends ApkDownloader {

    public ForceUpdateDownloader(BaseLoadingActivity activity, String url, String apkName) {
        super(activity, url, apkName);
    }
}
