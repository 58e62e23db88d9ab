/*
 * Stand-in for cn.jpush.android.api.JPushInterface (JPush SDK), which no registry serves and which
 * registers the device with JPush's servers. Here init gives the installation one registration id,
 * kept in the app's preferences; before init the id is empty, as with the SDK.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    private static final String PREFS = "jpush";
    private static final String KEY_REGISTRATION_ID = "registrationId";

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains(KEY_REGISTRATION_ID)) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
        }
    }

    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
    }
}
