/*
 * Process-wide gate in front of the default EventBus. register and unregister pass an object on
 * only when its class or a superclass declares an @Subscribe method with exactly one parameter,
 * and the upward scan stops at classes whose names start with java., javax. or android.
 */
package com.dallavan.dmbaselib.framework.eventbus;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EventBusHelper {
	/**
	 * volatile lets the double-checked lazy creation in getInstance publish a fully built
	 * instance.
	 */
	private static volatile EventBusHelper instance;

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

	public void register(Object object) {
		if (!hasSubscriberMethods(object))
			return;
		EventBus.getDefault().register(object);
	}

	public void unregister(Object object) {
		if (!hasSubscriberMethods(object))
			return;
		EventBus.getDefault().unregister(object);
	}

	private boolean hasSubscriberMethods(Object object) {
		Class<?> clazz = object.getClass();
		Method[] methods;
		boolean methodSkipped = false;

		while (clazz != null && !isFrameworkClass(clazz.getName()) && !methodSkipped) {
			try {
				methods = clazz.getDeclaredMethods();
			} catch (Throwable th) {
				try {
					// getMethods already includes inherited public methods, so methodSkipped ends
					// the walk after this pass.
					methods = clazz.getMethods();
					methodSkipped = true;
				} catch (Throwable th2) {
					methodSkipped = true;
					// continue re-tests the loop condition, which now fails, so the scan returns
					// false.
					continue;
				}
			}

			for (int i = 0; i < methods.length; i++) {
				Method method = methods[i];
				Class<?>[] subscriberMethodParameterTypes = method.getParameterTypes();

				if (method.isAnnotationPresent(Subscribe.class) && subscriberMethodParameterTypes.length == 1) {
					return true;

				}
			}

			clazz = clazz.getSuperclass();
		}

		return false;
	}

	private boolean isFrameworkClass(String name) {
		return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
	}

}
