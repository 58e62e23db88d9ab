/*
 * Sets up the application once per launch, but only in the process whose name equals a fixed
 * string, so any other process of the app skips setup. In that process it stores the static
 * instance, runs SignatureCheckHelper.verifyEnvironment, registers a process lifecycle observer,
 * initializes HTTP and several helper SDKs, and then tracks the started Activity through lifecycle
 * callbacks. getInstance and getCurrentActivity expose this shared state, and both return null in
 * a process where setup was skipped.
 */
package com.dallavan.hlwyy.pub;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.util.AppContext;
import com.dallavan.common.util.ProcessUtils;
import com.dallavan.hlwyy.pub.callback.ActivityLifecycleAdapter;
import com.dallavan.hlwyy.pub.helper.AppointmentHelper;
import com.dallavan.hlwyy.pub.helper.BlfySdkHelper;
import com.dallavan.hlwyy.pub.helper.DischargeMedicationHelper;
import com.dallavan.hlwyy.pub.helper.HealthCardHelper;
import com.dallavan.hlwyy.pub.helper.HttpInitializer;
import com.dallavan.hlwyy.pub.helper.OperationSearchHelper;
import com.dallavan.hlwyy.pub.helper.ProcessLifecycleObserver;
import com.dallavan.hlwyy.pub.helper.SignatureCheckHelper;

public class AppApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed in attachBaseContext, before onCreate runs, so that classes
        // in secondary dex files can be loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);

        String processName = ProcessUtils.getProcessName();
        // Calling equals on the literal means a null process name simply fails the check.
        if ("com.dallavan.xamrmyy.pub".equals(processName)) {
            instance = this;
            initComponents();
        }
    }

    private void initComponents() {
        // The environment check runs first, before the observer, services and SDKs are set up.
        SignatureCheckHelper.verifyEnvironment(this);
        registerProcessObserver();
        initServices();
        initSdks();
        registerActivityTracker();
    }

    public void initServices() {
        HttpInitializer.init(this);
    }

    private void initSdks() {
        OperationSearchHelper.initSdk(this);
        DischargeMedicationHelper.initSdk(this);
        AppointmentHelper.init(this);
        BlfySdkHelper.getInstance().init(this);
        HealthCardHelper.init(this);
    }

    private void registerProcessObserver() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ProcessLifecycleObserver());
    }

    // ------------------------------ 实例 ------------------------------

    private static AppApplication instance;
    /**
     * Set when an Activity starts and cleared when an Activity of the same class stops.
     */
    private Activity currentActivity;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Clears the static reference so getInstance returns null after termination, then releases
        // ARouter.
        instance = null;
        ARouter.getInstance().destroy();
    }

    private void registerActivityTracker(){
        registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter(){
            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // The check compares classes, not instances. In a switch from A to B, B is started
                // before A is stopped, so currentActivity stays B when the classes differ. If A
                // and B share a class, stopping A clears it.
                if (currentActivity != null && activity.getClass().equals(currentActivity.getClass())){
                    currentActivity = null;
                }
            }
        });
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }


}
