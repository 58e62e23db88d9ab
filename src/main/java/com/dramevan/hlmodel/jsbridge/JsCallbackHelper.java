/*
 * Builds and parses the query part of bridge URLs, answers a page's call by running its callback
 * through the WebView, and checks a call's signature. parseUrlParams leaves values encoded, while
 * parseQueryParams passes them through decodeParams; both use splitQuery, which always returns a
 * map, possibly empty. sendResponse posts to the UI thread because the WebView may only be touched
 * there.
 */
package com.dramevan.hlmodel.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dallavan.baselib.util.SignUtil;
import com.dramevan.hlmodel.bsincp.BSINCPManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * URL and query helpers of the bridge, and the answer to a page's dallavan:// call: the page's
 * callback function is called with the JSON result.
 */
public class JsCallbackHelper {

    /**
     * Marks the page as opened inside the app's bridge.
     */
    public static String appendBridgeParams(Context context, String url) {
        // A null or empty URL is returned unchanged, with no parameter added.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // "a?b=1" becomes "a?b=1&platform=android" and "a" becomes "a?platform=android".
        return url + (url.contains("?") ? "&" : "?") + "platform=android";
    }

    public static String getQueryString(String url) {
        int index = url.indexOf("?");
        // Everything after the first '?', including any fragment: "a?x=1" gives "x=1"; a URL
        // without '?' gives null.
        return index != -1 ? url.substring(index + 1) : null;
    }

    /**
     * The decoded parameters of a query string.
     */
    public static Map<String, String> parseQueryParams(String query) {
        return decodeParams(splitQuery(query));
    }

    /**
     * The parameters of the URL's query, still encoded.
     */
    public static HashMap<String, String> parseUrlParams(String url) {
        // A URL without a query gives null here, which splitQuery turns into an empty map.
        return splitQuery(getQueryString(url));
    }

    /**
     * Decodes the values in place and returns the same map.
     */
    public static HashMap<String, String> decodeParams(HashMap<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                // A value with a broken escape such as "%zz" makes decode throw; the stack trace
                // is printed and that value stays encoded.
                entry.setValue(URLDecoder.decode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    private static HashMap<String, String> splitQuery(String query) {
        HashMap<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(query)) {
            return params;
        }
        for (String pair : query.split("&")) {
            int index = pair.indexOf("=");
            // Pairs with no '=' or with nothing before it are dropped: "a=1&=2&b&c=x=y" gives
            // {a=1, c=x=y}, since only the first '=' splits. A repeated key keeps its last value.
            if (index > 0) {
                // Only the key is trimmed; the value is kept exactly as it appears.
                params.put(pair.substring(0, index).trim(), pair.substring(index + 1));
            }
        }
        return params;
    }

    /**
     * Calls the page's function named callbackId with the response, on the main thread.
     */
    public static void sendResponse(Activity activity, final String callbackId, final String response, final WebView webView) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The response is inserted into the script text as it is, so it must already be a
                // JavaScript expression, such as a JSON object.
                webView.loadUrl("javascript:" + callbackId + "(" + response + ")");
            }
        });
    }

    /**
     * The call is valid when sign is the digest (SignUtil) of timestamp, openid and the merchant
     * code joined.
     */
    public static boolean verifySign(Activity activity, String callbackId, String timestamp, String openid, String sign, WebView webView) {
        // An empty sign or timestamp fails at once; an openid of null is joined as the text
        // "null".
        if (TextUtils.isEmpty(sign) || TextUtils.isEmpty(timestamp)) {
            return false;
        }
        String merchantCode = BSINCPManager.getInstance(activity).getMerchantCode();
        // The comparison ignores case, so an upper-case hex signature also matches.
        return sign.equalsIgnoreCase(SignUtil.sign(timestamp + openid + merchantCode));
    }

    public static JSONObject mapToJson(Map<String, String> map) {
        return new JSONObject(map);
    }
}
