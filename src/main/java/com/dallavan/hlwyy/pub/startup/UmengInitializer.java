/*
 * Passes a fixed app key and channel to UMConfigure.init for a phone-type device, returns null and
 * declares no dependencies.
 */
package com.dallavan.hlwyy.pub.startup;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.umeng.commonsdk.UMConfigure;

import java.util.Collections;
import java.util.List;

/**
 * Starts Umeng analytics; it runs once the user has agreed to the privacy policy.
 */
public class UmengInitializer implements Initializer<Void> {

    /**
     * The app key ties the collected data to one Umeng app.
     */
    private static final String APP_KEY = "YOUR_UMENG_APP_KEY";
    /**
     * This channel name is handed to Umeng together with the app key.
     */
    private static final String CHANNEL = "official";

    @Override
    public Void create(@NonNull Context context) {
        UMConfigure.init(context, APP_KEY, CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "");
        return null;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
