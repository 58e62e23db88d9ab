/*
 * Wraps the default EventBus in a lazily built singleton so that register and unregister pass
 * through one reflective check. An object reaches EventBus only if its class, or a superclass
 * outside the java., javax. and android. packages, declares a method annotated with Subscribe that
 * takes exactly one parameter. Objects that fail the check are skipped silently, so register and
 * unregister behave the same way for the same object.
 */
package com.dallavan.checkbaselib.framework.eventbus;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EventBusHelper {

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private volatile static EventBusHelper instance;

    public static EventBusHelper getInstance() {
        if (instance == null) {
            synchronized (EventBusHelper.class) {
                if (instance == null) {
                    instance = new EventBusHelper();
                }
            }
        }
        return instance;
    }

    private EventBusHelper() {
    }

    public void register(Object registrar) {
        if (hasSubscribeMethod(registrar)) {
            EventBus.getDefault().register(registrar);
        }
    }

    public void unregister(Object registrar) {
        if (hasSubscribeMethod(registrar)) {
            EventBus.getDefault().unregister(registrar);
        }

    }

    /**
     * Walks from the runtime class up the superclass chain and stops at the first framework class
     * or at null. If getDeclaredMethods throws, getMethods is scanned once and the flag ends the
     * walk after that scan. If both calls throw, the walk ends and the result is false.
     */
    private boolean hasSubscribeMethod(Object caller) {
        Class<?> caz = caller.getClass();
        boolean threadPoolSize = false;

        while (caz != null && !isFrameworkClass(caz.getName()) && !threadPoolSize) {
            Method[] tempClass;
            try {
                tempClass = caz.getDeclaredMethods();
            } catch (Throwable th) {
                try {
                    tempClass = caz.getMethods();
                    threadPoolSize = true;
                } catch (Throwable th1) {
                    threadPoolSize = true;
                    continue;
                }
            }
            for (int i = 0; i < tempClass.length; i++) {
                Method method = tempClass[i];
                Class<?>[] parameterTypes = method.getParameterTypes();
                if (method.isAnnotationPresent(Subscribe.class)) {
                    if (parameterTypes.length == 1) {
                        return true;
                    }
                }
            }
            caz = caz.getSuperclass();
        }
        return false;
    }

    private boolean isFrameworkClass(String name) {
        return name.startsWith("java.")
                || name.startsWith("javax.")
                || name.startsWith("android.");
    }

}
