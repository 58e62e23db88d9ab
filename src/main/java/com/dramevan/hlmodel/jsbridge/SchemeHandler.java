/*
 * Sends tel: links to the system dialer with the number filled in and returns true; every other
 * URL is left to the caller, signalled by false.
 */
package com.dramevan.hlmodel.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Links the web pages hand to the phone: tel: opens the dialer with the number.
 */
public class SchemeHandler {

    public static boolean handle(Context context, String url, String source) {
        if (!url.startsWith("tel:")) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        // NEW_TASK lets the dial screen start from any Context, not only from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
