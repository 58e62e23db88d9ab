/*
 * Starts the shared backend and sets a real process id before the app's own startup. It then
 * records every activity the app creates, so that onTerminate can walk them newest first. Each one
 * is driven through pause, stop and destroy, as far as its lifecycle got. The ARouter setup and
 * the FileProvider roots cache last for the whole JVM, so they are refreshed on every start: each
 * test gets a new application in the same JVM.
 */
package com.dallavan.hlwyy.pub;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.dallavan.backend.HospitalServer;
import com.dallavan.common.AppConfig;
import com.dallavan.hlwyy.pub.callback.ActivityLifecycleAdapter;
import com.dallavan.hlwyy.pub.startup.ArouterInitializer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Robolectric's application for the tests (found by its name): the app's own, started once the
 * backend replacement is up and pointed at by hospital.host, with ARouter started as LoadingActivity
 * starts it, so a test may open any route, and the host's onTerminate finds it. When the test ends
 * (onTerminate) the screens it left open are taken down as the system would, so none of them stays
 * on EventBus or answers the backend in a later test.
 */
public class TestAppApplication extends AppApplication {

    /**
     * Activities created and not yet destroyed, newest at index 0, so teardown starts with the
     * screen on top.
     */
    private final List<Activity> open = new ArrayList<>();

    @Override
    public void onCreate() {
        try {
            // Runs before super.onCreate so the backend exists when the app starts. The pid is the
            // numeric name that /proc/self resolves to, which is the JVM's own process.
            HospitalServer.shared();
            // Robolectric's pid is 0, which has no /proc entry for the app's tracer check to read.
            org.robolectric.shadows.ShadowProcess.setPid(Integer.parseInt(new java.io.File("/proc/self").getCanonicalFile().getName()));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Inserting at the front keeps the list newest first.
                open.add(0, activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                open.remove(activity);
            }
        });
        // AppInitializer keeps its first answer for the whole JVM, while each test's teardown destroys ARouter
        new ArouterInitializer().create(this);
        // FileProvider keeps the roots it read for the whole JVM, while each test has its own files dir
        try {
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onTerminate() {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // A copy is walked because callActivityOnDestroy leads to onActivityDestroyed above, which
        // removes entries from open during the loop.
        for (Activity activity : new ArrayList<>(open)) {
            // An activity without a Lifecycle counts as CREATED and is only destroyed. A STARTED
            // one is stopped but not paused, and a RESUMED one gets both, in the system's order.
            Lifecycle.State state = activity instanceof LifecycleOwner
                    ? ((LifecycleOwner) activity).getLifecycle().getCurrentState() : Lifecycle.State.CREATED;
            if (state.isAtLeast(Lifecycle.State.RESUMED)) {
                instrumentation.callActivityOnPause(activity);
            }
            if (state.isAtLeast(Lifecycle.State.STARTED)) {
                instrumentation.callActivityOnStop(activity);
            }
            instrumentation.callActivityOnDestroy(activity);
            // peekDecorView gives null when no window content was built. Only an attached decor is
            // removed, and removeViewImmediate detaches it before the next test.
            View decor = activity.getWindow().peekDecorView();
            if (decor != null && decor.isAttachedToWindow()) {
                activity.getWindowManager().removeViewImmediate(decor);
            }
        }
        // the update check's flags live in memory, which the next start has fresh
        AppConfig.updateDialogShowing = AppConfig.optionalDialogShown = AppConfig.forceUpdate = AppConfig.downloading = false;
        super.onTerminate();
    }
}
