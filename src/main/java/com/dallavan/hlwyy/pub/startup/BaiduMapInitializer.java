/*
 * Runs SDKInitializer.initialize with the context that androidx.startup passes and returns null,
 * because no result is kept. The empty dependency list lets it run in any order.
 */
package com.dallavan.hlwyy.pub.startup;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.baidu.mapapi.SDKInitializer;

import java.util.Collections;
import java.util.List;

/**
 * Starts the Baidu map SDK.
 */
public class BaiduMapInitializer implements Initializer<Void> {

    @Override
    public Void create(@NonNull Context context) {
        SDKInitializer.initialize(context);
        return null;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
