/*
 * Configures the VideoConfig singleton through one chain of setters, each of which returns the
 * config. It returns the config so that androidx.startup keeps it.
 */
package com.dallavan.hlwyy.pub.startup;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.dallavan.common.util.UrlConfig;
import com.dallavan.video_base.VideoConfig;

import java.util.Collections;
import java.util.List;

/**
 * Fills VideoConfig: the video service under the base service, and the app's gateway credentials.
 */
public class VideoInitializer implements Initializer<VideoConfig> {

    /**
     * The app id, sp id and secret go unchanged into VideoConfig.
     */
    private static final String APP_ID = "YOUR_VIDEO_APP_ID";
    private static final String SP_ID = "YOUR_VIDEO_SP_ID";
    private static final String SECRET = "YOUR_VIDEO_SECRET";

    @NonNull
    @Override
    public VideoConfig create(@NonNull Context context) {
        // A slash is appended to the base service address, so a base of host/svc becomes
        // host/svc/.
        return VideoConfig.getInstance()
                .setHttpUrl(UrlConfig.getBaseServiceUrl() + "/")
                .setAppId(APP_ID)
                .setSpId(SP_ID)
                .setSecret(SECRET);
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
