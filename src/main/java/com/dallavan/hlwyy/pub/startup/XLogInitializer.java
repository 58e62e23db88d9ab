/*
 * Delegates to LogUtils.initXLog and ignores the context it is given. It returns null and depends
 * on no other initializer.
 */
package com.dallavan.hlwyy.pub.startup;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.dallavan.common.util.LogUtils;

import java.util.Collections;
import java.util.List;

/**
 * Starts XLog at the level of the app's log switch.
 */
public class XLogInitializer implements Initializer<Void> {

    @Override
    public Void create(@NonNull Context context) {
        LogUtils.initXLog();
        return null;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
