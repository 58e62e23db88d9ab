/*
 * Initializes the HuanXinHelper singleton with the startup context and returns that same instance,
 * which androidx.startup keeps as this initializer's result. It depends on no other initializer.
 */
package com.dallavan.hlwyy.pub.startup;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.dallavan.chat.helper.HuanXinHelper;

import java.util.Collections;
import java.util.List;

/**
 * Starts the HuanXin IM client.
 */
public class HuanxinInitializer implements Initializer<HuanXinHelper> {

    @NonNull
    @Override
    public HuanXinHelper create(@NonNull Context context) {
        HuanXinHelper.getInstance().init(context);
        return HuanXinHelper.getInstance();
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
