/*
 * An androidx.startup initializer that registers the ARouter classes listed by the build, then
 * calls ARouter.init. It hands back the ARouter singleton as its result.
 */
package com.dallavan.hlwyy.pub.startup;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

/**
 * Starts ARouter. The route, provider and interceptor classes that arouter-compiler generated are
 * listed by the build in META-INF/arouter-routes.txt and registered first, as the register plugin's
 * loadRouterMap does, since there are no dex files to scan.
 */
public class ArouterInitializer implements Initializer<ARouter> {

    private static final String ROUTES = "META-INF/arouter-routes.txt";

    @NonNull
    @Override
    public ARouter create(@NonNull Context context) {
        // Registration comes first, so the classes are already in LogisticsCenter when init runs.
        registerRoutes();
        ARouter.init((Application) context.getApplicationContext());
        return ARouter.getInstance();
    }

    private void registerRoutes() {
        // If the list file is missing, this returns quietly and init runs with nothing registered
        // here.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(ROUTES)) {
            if (in == null) {
                return;
            }
            // register is static, since it is invoked with a null target, and it is reached by
            // reflection with access checks turned off.
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String className;
            // The file holds one class name per line; each name is trimmed and blank lines are
            // skipped.
            while ((className = reader.readLine()) != null) {
                if (!className.trim().isEmpty()) {
                    register.invoke(null, className.trim());
                }
            }
        } catch (Exception e) {
            // Any failure, from a missing method to a class that will not load, stops startup with
            // this exception.
            throw new IllegalStateException("ARouter routes not registered", e);
        }
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
