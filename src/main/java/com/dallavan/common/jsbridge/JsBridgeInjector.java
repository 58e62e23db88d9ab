/*
 * Finds every IJsBridgeNativeHandler implementation through ServiceLoader, using the activity's
 * class loader, and registers each on the view by handler name. When two handlers share a name,
 * the one loaded later wins. DOM storage is also turned on for the page.
 */
package com.dallavan.common.jsbridge;

import android.app.Activity;
import android.webkit.WebSettings;

import com.dallavan.common.autoservice.IJsBridgeNativeHandler;

import java.util.ServiceLoader;

/**
 * Makes a BridgeWebView answer the page's bridge calls with every IJsBridgeNativeHandler service
 * the app declares (META-INF/services).
 */
public class JsBridgeInjector {

    public static void inject(Activity activity, BridgeWebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // ServiceLoader creates each implementation lazily during iteration through its public
        // no-argument constructor. A class that cannot be loaded or created throws
        // ServiceConfigurationError here.
        for (IJsBridgeNativeHandler handler : ServiceLoader.load(IJsBridgeNativeHandler.class, activity.getClassLoader())) {
            webView.registerHandler(handler);
        }
    }
}
