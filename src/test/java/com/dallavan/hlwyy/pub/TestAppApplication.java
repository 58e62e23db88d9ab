package com.dallavan.hlwyy.pub;

import com.dallavan.backend.HospitalServer;
import com.dallavan.hlwyy.pub.startup.ArouterInitializer;

/**
 * Robolectric's application for the tests (found by its name): the app's own, started once the
 * backend replacement is up and pointed at by hospital.host, with ARouter started as LoadingActivity
 * starts it, so a test may open any route, and the host's onTerminate finds it.
 */
public class TestAppApplication extends AppApplication {

    @Override
    public void onCreate() {
        try {
            HospitalServer.shared();
            // Robolectric's pid is 0, which has no /proc entry for the app's tracer check to read.
            org.robolectric.shadows.ShadowProcess.setPid(Integer.parseInt(new java.io.File("/proc/self").getCanonicalFile().getName()));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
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
}
