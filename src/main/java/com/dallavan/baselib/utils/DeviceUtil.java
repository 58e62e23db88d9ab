/*
 * Supplies identity strings for the current device: a stable id from getDeviceId, plus the model
 * name and OS release read from Build. The id needs a Context because both the ANDROID_ID lookup
 * and the fallback preference store go through it.
 */
package com.dallavan.baselib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device identity sent with requests. The id is the ANDROID_ID; where the system has none, a
 * random id made once and kept in the app's preferences.
 */
public class DeviceUtil {

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID may be null or empty, and only then is the stored fallback used, so a device
        // that has an ANDROID_ID never touches the preference.
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
            id = sp.getString("deviceId", null);
            if (id == null) {
                // This gives 32 hex characters. apply() writes in the background but updates the
                // in-memory preferences at once, so a second call in the same process reads the
                // same id.
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("deviceId", id).apply();
            }
        }
        return id;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
