/*
 * A plain holder whose fields are read directly. getParameters returns the raw JSON text without
 * parsing it.
 */
package com.dallavan.common.model;

/**
 * A banner of the home page or the start screen. bannerLinkType: 1 no link, 2 web page
 * (bannerLinkUrl), 3 in-app link described by parameters (JSON text for LinkDispatcher).
 */
public class BannerVo {
    public String bannerTitle;
    public String bannerUrl;
    public int bannerLinkType;
    public String bannerLinkUrl;
    public String parameters;

    public String getParameters() {
        return parameters;
    }
}
