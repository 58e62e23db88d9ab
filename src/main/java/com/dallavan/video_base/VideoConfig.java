/*
 * Process-wide holder for the video service URL, app id, sp id and secret. `getInstance` creates
 * the single instance on first use, and each setter returns it for chaining, as in
 * `getInstance().setHttpUrl(u).setAppId(a)`. `VideoSdkInitializer` refuses to run unless all four
 * values are non-empty.
 */
package com.dallavan.video_base;

public class VideoConfig {
    private static VideoConfig instance;
    private String httpUrl;
    private String appId;
    private String spId;
    private String secret;

    private VideoConfig() {

    }

    public static VideoConfig getInstance() {
        if (instance == null) {
            instance = new VideoConfig();
        }
        return instance;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public VideoConfig setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public VideoConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getSpId() {
        return spId;
    }

    public VideoConfig setSpId(String spId) {
        this.spId = spId;
        return this;
    }

    public String getSecret() {
        return secret;
    }

    public VideoConfig setSecret(String secret) {
        this.secret = secret;
        return this;
    }
}
