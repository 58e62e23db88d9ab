/*
 * Calls JPushInterface.init with the startup context and returns null, since there is no result to
 * keep. The empty dependency list means no other initializer has to run before it.
 */
package com.dallavan.hlwyy.pub.startup;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import cn.jpush.android.api.JPushInterface;

import java.util.Collections;
import java.util.List;

/**
 * Starts JPush, which gives the device the registration id it is registered with ("auth/device").
 */
public class JpushInitializer implements Initializer<Void> {

    @Override
    public Void create(@NonNull Context context) {
        JPushInterface.init(context);
        return null;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
